package com.pax.vas.stackly.sender;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.pax.vas.stackly.reporter.Garvoro;

import org.acra.config.ACRAConfiguration;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderFactory;
import org.acra.util.PackageManagerWrapper;

/**
 * Builds the sender used by the crash reporter. Without the INTERNET permission it returns a
 * NullSender, so reports are only logged and never uploaded.
 */
public class ErrorReportSenderFactory implements ReportSenderFactory {
    public static final String TAG = "ErrorReportSenderFactory";

    @NonNull
    @Override
    public ReportSender create(@NonNull Context context, @NonNull ACRAConfiguration acraConfiguration) {
        PackageManagerWrapper wrapper = new PackageManagerWrapper(context);

        boolean reportPermissionGranted = wrapper.hasPermission(android.Manifest.permission.INTERNET);
        if (!reportPermissionGranted) {
            Log.e(TAG, context.getPackageName() + " should be granted permission " + android.Manifest.permission.INTERNET);
            return new NullSender();
        }

        // The form URI is passed as null, so the sender posts to the formUri from the ACRA
        // configuration.
        return new HttpReportSender(acraConfiguration, null, Garvoro.I.getReportSenderListener(), Garvoro.I.getCustomPackData());
    }

}
