package com.pax.vas.stackly.exception.sender.factory;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.pax.vas.stackly.common.config.Configuration;
import com.pax.vas.stackly.sender.HttpReportSender;
import com.pax.vas.stackly.sender.NullSender;
import com.pax.vas.stackly.exception.sender.ReportSender;

import app.net.multipart.PackageInfoReader;

/**
 * Creator of an HttpReportSender, or of a NullSender when the Internet permission is missing.
 */
public class ErrorReportSenderFactory implements ReportSenderFactory {

    private static final String TAG = "ErrorReportSenderFactory";

    /**
     * Falls back to a NullSender instead of throwing, so a missing Internet permission disables
     * HTTP reporting without stopping the app.
     */
    @NonNull
    @Override
    public ReportSender create(@NonNull Context context, @NonNull Configuration config) {
        // Using HTTP POST requires the Internet permission.
        if (!new PackageInfoReader(context).hasPermission("android.permission.INTERNET")) {
            Log.e(TAG, context.getPackageName() + " should be granted permission " + "android.permission.INTERNET");
            return new NullSender();
        }

        return new HttpReportSender(config);
    }
}
