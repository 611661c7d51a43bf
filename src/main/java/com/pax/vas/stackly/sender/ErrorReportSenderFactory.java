/*
 * Chooses how crash reports leave the device. When PackageInfoReader reports the INTERNET
 * permission, it builds an HttpReportSender wired to the listener and custom pack data registered
 * on Garvoro. Otherwise it logs an error and returns a NullSender.
 */
package com.pax.vas.stackly.sender;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.pax.vas.garvoro.reporter.Garvoro;

import com.pax.vas.stackly.common.config.Configuration;
import com.pax.vas.stackly.exception.sender.ReportSender;
import com.pax.vas.stackly.exception.sender.factory.ReportSenderFactory;

import app.net.multipart.PackageInfoReader;

public class ErrorReportSenderFactory implements ReportSenderFactory {
    public static final String TAG = "ErrorReportSenderFactory";

    @NonNull
    @Override
    public ReportSender create(@NonNull Context context, @NonNull Configuration config) {
        PackageInfoReader packageInfoReader = new PackageInfoReader(context);

        boolean reportPermissionGranted = packageInfoReader.hasPermission(android.Manifest.permission.INTERNET);
        if (!reportPermissionGranted) {
            Log.e(TAG, context.getPackageName() + " should be granted permission " + android.Manifest.permission.INTERNET);
            // NullSender only logs on send, so reports are neither uploaded nor cleared while the
            // permission is missing.
            return new NullSender();
        }

        // The form URI is passed as null, so the sender posts to the configuration's formUri.
        return new HttpReportSender(config, null, Garvoro.INSTANCE.getReportSenderListener(), Garvoro.INSTANCE.getCustomPackData());
    }

}
