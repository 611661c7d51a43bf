package com.pax.vas.stackly.exception.sender;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pax.vas.stackly.exception.data.CrashReportData;
import com.pax.vas.stackly.exception.exception.ReportSenderException;

import java.util.List;

/**
 * Sends the stored crash reports somewhere; FinalFilter hands over all of them at once.
 */
public interface ReportSender {

    /**
     * The list may hold several reports; failure is reported by throwing ReportSenderException.
     */
    void send(@NonNull Context context, @NonNull List<CrashReportData> reports) throws ReportSenderException;
}
