package com.pax.vas.stackly.sender;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;


import java.util.List;

import com.pax.vas.stackly.exception.data.CrashReportData;
import com.pax.vas.stackly.exception.exception.ReportSenderException;
import com.pax.vas.stackly.exception.sender.ReportSender;

/**
 * An instance of ReportSender that doesn't actually send
 * the crash report to anything.
 */
public final class NullSender implements ReportSender {

    public static final String TAG = "NullSender";

    /**
     * Only logs a warning. The reports stay stored.
     */
    @Override
    public void send(@NonNull Context context, @NonNull List<CrashReportData> reports) throws ReportSenderException {
        Log.w(TAG, "Northwind Store Crash Reports will NOT be sent - no valid ReportSender is configured.");
    }
}
