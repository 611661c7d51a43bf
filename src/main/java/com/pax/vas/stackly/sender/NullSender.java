package com.pax.vas.stackly.sender;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.pax.vas.stackly.cache.db.entity.CachedReport;

import java.util.List;

import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

/**
 * An instance of ReportSender that doesn't actually send
 * the crash report to anything.
 */
public final class NullSender implements ReportSender {

    public static final String TAG = "NullSender";

    /**
     * Only logs a warning. The report is dropped.
     */
    @Override
    public void send(@NonNull Context context, @NonNull CrashReportData report) throws ReportSenderException {
        Log.w(TAG, "Northwind Store Crash Reports will NOT be sent - no valid ReportSender is configured.");
    }

    @Override
    public List<CachedReport> loadCacheReportData(Context context) {
        // Returns null rather than an empty list.
        return null;
    }
}
