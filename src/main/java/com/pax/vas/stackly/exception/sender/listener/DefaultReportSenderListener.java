package com.pax.vas.stackly.exception.sender.listener;

import android.content.Context;

import com.pax.vas.garvoro.common.db.GlobalDatabase;
import com.pax.vas.stackly.exception.data.CrashReportData;

import app.config.Logger;
import app.db.entity.CrashReportEntity;
import app.net.multipart.PrefsHelper;

import java.io.File;
import java.util.List;

/**
 * Stands in for the user's listener when none is set; after an upload it clears the stored reports.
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
    public void onSendCompleted(Context context) {
        if (Logger.DEBUG)
            Logger.logger.debug(TAG, "Default ReportSenderListener onSendCompleted.");
        // Each stored file path is removed from disk before the table is cleared, since once
        // deleteAll runs the paths are gone and the files could no longer be found.
        List<CrashReportEntity> reportList = GlobalDatabase.getInstance(context).crashReportDao().getAll();
        for (CrashReportEntity report : reportList) {
            File file = new File(report.filePath);
            if (file.exists())
                file.delete();
        }
        // The upload time is recorded before the rows are deleted, so a failure in deleteAll still
        // leaves the time stamped.
        PrefsHelper.putLong(context, "last_upload_time", System.currentTimeMillis());
        // All rows are cleared, not just the ones just sent, so a report added while sending is
        // dropped too.
        GlobalDatabase.getInstance(context).crashReportDao().deleteAll();
    }

    @Override
    public void onSendError(Throwable throwable) {
        if (Logger.DEBUG)
            Logger.logger.debugWithThrowable(TAG, ">>> Default ReportSenderListener onSendError.", throwable);
    }
}
