package com.pax.vas.stackly.exception.sender.listener;

import android.content.Context;

import com.pax.vas.stackly.common.db.GlobalDatabase;

import app.config.Logger;
import app.db.entity.CrashReportEntity;
import app.net.multipart.PrefsHelper;

import java.io.File;
import java.util.List;

public class DefaultReportSenderListener implements ReportSenderListener {

    private final static String TAG = DefaultReportSenderListener.class.getSimpleName();

    @Override
    public void onSendStart() {
        if (Logger.DEBUG)
            Logger.LOCK.d(TAG, "Default ReportSenderListener onSendStart.");
    }

    @Override
    public void onSendCompleted(Context context) {
        if (Logger.DEBUG)
            Logger.LOCK.d(TAG, "Default ReportSenderListener onSendCompleted.");
        // Each stored file path is removed from disk before the table is cleared, since once
        // deleteAll runs the paths are gone and the files could no longer be found.
        List<CrashReportEntity> reportList = GlobalDatabase.getInstance(context).crashReportDao().getAll();
        for (CrashReportEntity report : reportList) {
            File file = new File(report.file_path);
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
            Logger.LOCK.d(TAG, ">>> Default ReportSenderListener onSendError.", throwable);
    }
}
