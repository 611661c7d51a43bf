/*
 * Base of a singly linked chain of report filters, plus shared helpers that manage stored reports.
 * Builder links filters in the order they are added and returns the first one; each doFilter
 * decides whether to call next. saveReport, deleteByType and deleteFile act on both the report
 * files on disk and the crash report rows in GlobalDatabase.
 */
package com.pax.vas.stackly.exception.sender.filter;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pax.vas.garvoro.common.db.GlobalDatabase;
import com.pax.vas.stackly.exception.data.CrashReportData;
import com.pax.vas.stackly.exception.reporter.ReportField;

import app.config.Logger;
import lib.shared.core.base.report.file.ApprovedReportDirectory;
import app.db.entity.CrashReportEntity;

import java.io.File;
import java.util.List;

public abstract class ReportFilter {

    /**
     * Set only through Builder; null on the last filter of a chain.
     */
    public ReportFilter next;

    private void next(ReportFilter next) {
        this.next = next;
    }

    public abstract void doFilter(Context context, CrashReportData reportData);

    /**
     * Moves the report file into the approved reports directory and returns its new path.
     */
    private String markReportsAsApproved(Context context, CrashReportData reportData) {
        final ApprovedReportDirectory approvedReportDirectory = new ApprovedReportDirectory(context);
        final File srcFile = new File(reportData.getValue(ReportField.REPORT_FILE_PATH));
        final File dstFile = new File(approvedReportDirectory.getDirectory(), srcFile.getName());
        // On a failed rename only a warning is logged, and the destination path is still returned
        // and stored.
        if (!srcFile.renameTo(dstFile)) {
            Logger.logger.warn(Logger.TAG, "Could not rename approved report from " + srcFile + " to " + dstFile);
        }
        return dstFile.getAbsolutePath();
    }

    /**
     * Reports are deduplicated by HASH: a new hash gets a row with count 1 and its file moved to
     * the approved directory, while a known hash only bumps the stored count and deletes the
     * incoming file, keeping the first copy.
     */
    public void saveReport(Context context, CrashReportData reportData) {
        final String hash = reportData.getValue(ReportField.HASH);
        final String stackType = reportData.getValue(ReportField.STACK_TYPE);
        final CrashReportEntity entity = GlobalDatabase.getInstance(context).crashReportDao().findByHash(hash);
        if (entity == null) {
            final CrashReportEntity crashReportEntity = new CrashReportEntity();
            crashReportEntity.setFilePath(markReportsAsApproved(context, reportData));
            crashReportEntity.setCount(1L);
            crashReportEntity.setHash(hash);
            crashReportEntity.setStackType(reportData.getValue(ReportField.STACK_TYPE));
            crashReportEntity.setTimestamp(System.currentTimeMillis());
            GlobalDatabase.getInstance(context).crashReportDao().insert(crashReportEntity);
        } else {
            deleteFile(reportData);
            GlobalDatabase.getInstance(context).crashReportDao().incrementCount(hash);
        }
        final int count = GlobalDatabase.getInstance(context).crashReportDao().countByType(stackType);
        // keep at most 20 stored reports per stack type, dropping the oldest
        if (count > 20) {
            final CrashReportEntity oldestEntity = GlobalDatabase.getInstance(context).crashReportDao().findFirstByType(stackType);
            deleteFile(oldestEntity.filePath);
            GlobalDatabase.getInstance(context).crashReportDao().deleteByTimestamp(oldestEntity.getTimestamp());
        }
    }

    public void deleteFile(@NonNull CrashReportData reportData) {
        deleteFile(reportData.getValue(ReportField.REPORT_FILE_PATH));
    }

    /**
     * A missing file is ignored, and a failed delete only logs a warning.
     */
    public void deleteFile(@NonNull String filename) {
        final File reportFile = new File(filename);
        if (!reportFile.exists()) {
            return;
        }
        if (!reportFile.delete()) {
            Logger.logger.warn(Logger.TAG, "Could not delete error report : " + reportFile);
        }
    }

    /**
     * Files are removed before the rows because the rows hold their paths.
     */
    public void deleteByType(Context context, String stackType) {
        final List<CrashReportEntity> entityList = GlobalDatabase.getInstance(context).crashReportDao().getByType(stackType);
        if (entityList != null) {
            for (CrashReportEntity entity : entityList) {
                deleteFile(entity.filePath);
            }
        }
        GlobalDatabase.getInstance(context).crashReportDao().deleteByType(stackType);
    }

    public static class Builder {

        private ReportFilter head;
        private ReportFilter tail;

        /**
         * The first filter becomes both head and tail; each later one is linked after the current
         * tail and becomes the new tail.
         */
        public Builder addFilter(ReportFilter reportFilter) {
            if (head == null) {
                tail = reportFilter;
                head = tail;
            } else {
                tail.next(reportFilter);
                tail = reportFilter;
            }
            return this;
        }

        /**
         * Returns null if no filter was added.
         */
        public ReportFilter build() {
            return head;
        }
    }
}
