package com.pax.vas.stackly.exception.sender.listener;

import android.content.Context;

import com.pax.vas.garvoro.common.db.GlobalDatabase;
import com.pax.vas.stackly.exception.data.CrashReportData;
import com.pax.vas.stackly.exception.reporter.ReportField;

import app.config.Logger;
import app.db.entity.CrashReportEntity;
import app.net.multipart.PrefsHelper;

import java.io.File;
import java.util.List;

/**
 * Stands in for the user's listener when none is set; after an upload it clears the reports sent.
 */
public class DefaultReportSenderListener implements ReportSenderListener,
        com.pax.vas.stackly.sender.ReportSenderListener<CrashReportData> {

    private final static String TAG = DefaultReportSenderListener.class.getSimpleName();

    @Override
    public void onSendStart() {
        if (Logger.DEBUG)
            Logger.logger.debug(TAG, "Default ReportSenderListener onSendStart.");
    }

    @Override
    public boolean bypass(CrashReportData report) {
        return false;
    }

    @Override
    public void onSendCompleted() {
        if (Logger.DEBUG)
            Logger.logger.debug(TAG, "Default ReportSenderListener onSendCompleted.");
    }

    @Override
    public void onSendCompleted(Context context, List<CrashReportData> sentReports) {
        if (Logger.DEBUG)
            Logger.logger.debug(TAG, "Default ReportSenderListener onSendCompleted.");
        // Only the rows of the reports that were sent are removed, each with its file, so a report
        // that was bypassed or could not be read stays stored for the next send.
        for (CrashReportData sent : sentReports) {
            CrashReportEntity report = GlobalDatabase.getInstance(context).crashReportDao().findByHash(sent.getValue(ReportField.HASH));
            if (report == null)
                continue;
            File file = new File(report.filePath);
            if (file.exists())
                file.delete();
            GlobalDatabase.getInstance(context).crashReportDao().deleteById(report.id);
        }
        PrefsHelper.putLong(context, "last_upload_time", System.currentTimeMillis());
    }

    @Override
    public void onSendError(Throwable throwable) {
        if (Logger.DEBUG)
            Logger.logger.debugWithThrowable(TAG, ">>> Default ReportSenderListener onSendError.", throwable);
    }
}
