/*
 * Ends the chain: it stores the incoming report, then sends every stored report through each
 * configured sender, and never calls next. doFilter calls saveReport first, so the current report
 * is in the database before reportEntityToData reads all entries back with their occurrence
 * counts. Sending is skipped for debuggable builds unless the configuration allows sending in
 * debug. A ReportSenderException escapes sendCrashReport only when no sender succeeded, and
 * doFilter logs it instead of passing it up.
 */
package com.pax.vas.stackly.exception.sender.filter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.pax.vas.stackly.common.config.Configuration;
import com.pax.vas.garvoro.common.db.GlobalDatabase;
import com.pax.vas.stackly.exception.data.CrashReportData;
import com.pax.vas.stackly.exception.exception.ReportSenderException;
import com.pax.vas.stackly.exception.reporter.ReportField;
import com.pax.vas.stackly.exception.sender.ReportSender;

import app.config.Logger;
import lib.shared.core.base.report.file.CrashReportReader;
import app.db.entity.CrashReportEntity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FinalFilter extends ReportFilter {

    private static String TAG = "FinalFilter";
    private final List<ReportSender> reportSenders;
    private final Configuration config;

    public FinalFilter(List<ReportSender> reportSenders, Configuration config) {
        this.reportSenders = reportSenders;
        this.config = config;
    }

    private void sendCrashReport(Context context) throws ReportSenderException {
        // Example: a debuggable build with isSendInDebug false sends nothing, while a
        // non-debuggable build sends whatever that setting is.
        if (!isDebuggable(context) || config.isSendInDebug()) {
            boolean sendCompleted = false;
            String senderClass = null;

            ReportSenderException lastException = null;

            // Every sender is tried in list order, even after an earlier one has succeeded.
            for (ReportSender sender : reportSenders) {
                try {
                    if (Logger.DEBUG) {
                        Logger.logger.info(Logger.TAG, "Sending report using " + sender.getClass().getName());
                    }
                    // The stored reports are read again for each sender, so each one gets the
                    // database contents at that moment.
                    final List<CrashReportData> reportDataList = reportEntityToData(context);
                    sender.send(context, reportDataList);
                    if (Logger.DEBUG) {
                        Logger.logger.info(Logger.TAG, "Sent report using " + sender.getClass().getName());
                    }
                    // One success is enough to stop a later failure from being thrown.
                    sendCompleted = true;
                } catch (ReportSenderException e) {
                    lastException = e;
                    senderClass = sender.getClass().getName();
                }
            }
            // Example: if A fails and B succeeds, only A's class is logged; if every sender fails,
            // the last exception is rethrown to doFilter.
            if (lastException != null) {
                if (!sendCompleted) {
                    throw lastException;
                } else {
                    Logger.logger.warn(Logger.TAG, "ReportSender of class " + senderClass + " failed but other senders completed their task. ACRA will not send this report again.");
                }
            }
        }
    }

    private boolean isDebuggable(Context context) {
        final PackageManager pm = context.getPackageManager();

        boolean debuggable = false;
        try {
            final ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), 0);

            // Tests the FLAG_DEBUGGABLE bit of this package's own ApplicationInfo.
            debuggable = (0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (PackageManager.NameNotFoundException e) {
            // This should never happen as we are looking up
            // our own package.
            // But if it happens then we should not consider
            // it debuggable.
        }
        return debuggable;
    }

    /**
     * Rows whose file is gone or unreadable are skipped, so the list can be shorter than the table
     * or empty.
     */
    private List<CrashReportData> reportEntityToData(final Context context) {
        final List<CrashReportEntity> reportEntityList = GlobalDatabase.getInstance(context).crashReportDao().getAll();
        final List<CrashReportData> reportDataList = new ArrayList<>();
        final CrashReportReader reader = new CrashReportReader();
        for (CrashReportEntity entity : reportEntityList) {
            final File file = new File(entity.filePath);
            if (!file.exists()) {
                continue;
            }
            try {
                final CrashReportData crashReportData = reader.read(file);
                // The stored occurrence count is copied into the COUNT field as a decimal string.
                crashReportData.put(ReportField.COUNT, String.valueOf(entity.count));
                reportDataList.add(crashReportData);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return reportDataList;
    }

    @Override
    public void doFilter(Context context, CrashReportData crashReportData) {
        try {
            // Saving must come first so the current report is among those read back and sent.
            saveReport(context, crashReportData);
            sendCrashReport(context);
        } catch (ReportSenderException e) {
            e.printStackTrace();
            Log.e(TAG, "ReportSenderException: " + e);
        }
    }
}
