/*
 * Callbacks around a report upload: a start, a completion with the context and the reports that
 * were sent, or an error.
 */
package com.pax.vas.stackly.exception.sender.listener;

import android.content.Context;

import com.pax.vas.stackly.exception.data.CrashReportData;

import java.util.List;

public interface ReportSenderListener {

    void onSendStart();

    void onSendCompleted(Context context, List<CrashReportData> sentReports);

    void onSendError(Throwable throwable);

}
