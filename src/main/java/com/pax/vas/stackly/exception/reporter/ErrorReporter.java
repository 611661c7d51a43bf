/*
 * Each report follows a fixed order. collect fills a CrashReportData from the configured fields,
 * and report records the file path in it, writes it as UTF-8 JSON, informs the user according to
 * the interaction mode, and then starts the sender with the file path and the Configuration. One
 * custom-data map is shared by every later report of this instance. An exception while building or
 * writing is logged and that report is dropped; for an uncaught exception the previous handler
 * still runs afterwards.
 */
package com.pax.vas.stackly.exception.reporter;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.pax.vas.garvoro.R;
import com.pax.vas.garvoro.exception.builder.ReportingInteractionMode;
import com.pax.vas.garvoro.reporter.Garvoro;
import com.pax.vas.stackly.common.bean.StackType;
import com.pax.vas.stackly.common.config.Configuration;
import com.pax.vas.stackly.exception.data.CrashReportData;
import com.pax.vas.stackly.exception.service.SenderJobService;
import com.pax.vas.stackly.exception.service.SenderService;
import com.pax.vas.stackly.sender.HttpReportSender;

import app.config.Logger;
import app.config2.GarvoroConfig;
import app.net.multipart.PackageInfoReader;
import app.net.multipart.PrefsHelper;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The crash reporter: the default uncaught-exception handler, and the target of handled reports.
 * Each report gets the configured fields plus STACK_TYPE, HASH and REPORT_FILE_PATH, is written to
 * the unapproved folder and handed to the sender worker (SenderJobService from O on, SenderService
 * below), which runs the filter chain.
 */
public class ErrorReporter implements Thread.UncaughtExceptionHandler {

    /**
     * Intent extra keys under which startSender puts the report file path and the Configuration.
     */
    public static final String EXTRA_REPORT_FILE = "REPORT_FILE";
    public static final String EXTRA_CONFIG = "CONFIG";

    private final Application context;
    private final Configuration config;
    /**
     * The handler that was installed before this one; uncaughtException passes the crash on to it
     * last. It may be null.
     */
    private final Thread.UncaughtExceptionHandler defaultHandler;
    private final Map<String, String> customData = new HashMap<>();

    public ErrorReporter(Application context, Configuration config, Thread.UncaughtExceptionHandler defaultHandler) {
        this.context = context;
        this.config = config;
        this.defaultHandler = defaultHandler;
        // Data put through Garvoro before init is held there; it is copied in here.
        customData.putAll(Garvoro.INSTANCE.customDataMap);
    }

    /**
     * Context.getDir creates the folder when it is missing, so callers always get an existing
     * private directory.
     */
    public static File getUnapprovedDirectory(Context context) {
        return context.getDir("garvoro-unapproved", Context.MODE_PRIVATE);
    }

    /**
     * From O on, background service starts are restricted, so the work is enqueued as a job; below
     * O a plain service is started. Both paths carry the same two extras.
     */
    public static void startSender(Context context, Configuration config, File report) {
        Intent intent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? SenderJobService.createIntent(context) : new Intent(context, SenderService.class);
        intent.putExtra(EXTRA_REPORT_FILE, report.getAbsolutePath());
        intent.putExtra(EXTRA_CONFIG, config);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SenderJobService.enqueue(context, intent);
        } else {
            context.startService(intent);
        }
    }

    public void putCustomData(String key, String value) {
        customData.put(key, value);
    }

    /**
     * Changes the shared Configuration, so only senders started after this call see the new URL.
     */
    public void setReportUrl(String url) {
        config.setFormUri(url);
    }

    public void handleException(Throwable e) {
        handleException(e, null);
    }

    /**
     * The message, when given, goes into this report's CUSTOM_DATA under "message".
     */
    public void handleException(Throwable e, String message) {
        // A null throwable is replaced by a new Exception, whose stack trace then points at this
        // call.
        report(e == null ? new Exception("Report requested by developer") : e, message);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        try {
            report(e, null);
        } catch (RuntimeException error) {
            Logger.logger.errorWithThrowable(Logger.TAG, "Could not build the crash report", error);
        }
        // The previous handler runs only after the report is written and the sender is started, so
        // the report exists before the default crash handling takes over.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, e);
        }
    }

    private void report(Throwable e, String message) {
        try {
            CrashReportData data = collect(e, message);
            // Names take the form <millis>-<uuid>.stacktrace, so they sort by time and two reports
            // in the same millisecond do not collide.
            File file = new File(getUnapprovedDirectory(context),
                    System.currentTimeMillis() + "-" + UUID.randomUUID() + ".stacktrace");
            // Set before writing, so the stored JSON names its own file.
            data.put(ReportField.REPORT_FILE_PATH, file.getAbsolutePath());
            Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
            // The finally closes the writer even when toJSON or write throws, so the file handle
            // is not left open.
            try {
                writer.write(data.toJSON().toString());
            } finally {
                writer.close();
            }
            notifyUser();
            startSender(context, config, file);
        } catch (Exception error) {
            Logger.logger.errorWithThrowable(Logger.TAG, "Could not write the crash report", error);
        }
    }

    private CrashReportData collect(Throwable e, String message) throws Exception {
        StringWriter stackTrace = new StringWriter();
        // The stack text is built once and used for both STACK_TRACE and HASH, so HASH is present
        // even when STACK_TRACE is not configured.
        e.printStackTrace(new PrintWriter(stackTrace));
        CrashReportData data = new CrashReportData();
        PackageInfo packageInfo = new PackageInfoReader(context).getPackageInfo();
        // StatFs over the data partition: TOTAL_MEM_SIZE and AVAILABLE_MEM_SIZE report storage
        // bytes, not RAM.
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Only configured fields are filled here; COUNT and LOG_FILE fall to default and are
        // skipped, and HASH, STACK_TYPE and REPORT_FILE_PATH are set outside this loop.
        for (ReportField field : config.getReportFields()) {
            switch (field) {
                case REPORT_ID:
                    data.put(field, UUID.randomUUID().toString());
                    break;
                case INSTALLATION_ID:
                    data.put(field, installationId());
                    break;
                case BUILD:
                    data.put(field, Build.FINGERPRINT);
                    break;
                case OS_VERSION:
                    data.put(field, Build.VERSION.RELEASE);
                    break;
                case APP_VERSION_CODE:
                    // A missing PackageInfo stores null, and org.json drops a key whose value is
                    // put as null, so toJSON leaves the field out.
                    data.put(field, packageInfo == null ? null : String.valueOf(packageInfo.versionCode));
                    break;
                case APP_VERSION_NAME:
                    data.put(field, packageInfo == null ? null : packageInfo.versionName);
                    break;
                case PACKAGE_NAME:
                    data.put(field, context.getPackageName());
                    break;
                case DEVICE_MODEL:
                    data.put(field, Build.MODEL);
                    break;
                case TOTAL_MEM_SIZE:
                    data.put(field, String.valueOf(stat.getTotalBytes()));
                    break;
                case AVAILABLE_MEM_SIZE:
                    data.put(field, String.valueOf(stat.getAvailableBytes()));
                    break;
                case CUSTOM_DATA:
                    // new JSONObject copies the shared map, so the message goes into this report
                    // only and not into later ones.
                    JSONObject custom = new JSONObject(customData);
                    if (message != null) {
                        custom.put("message", message);
                    }
                    data.put(field, custom.toString());
                    break;
                case STACK_TRACE:
                    data.put(field, stackTrace.toString());
                    break;
                default:
                    break;
            }
        }
        String className = e.getClass().getName();
        // Matching is by exact class name, so a subclass of either error type counts as CRASH.
        data.put(ReportField.STACK_TYPE, (GarvoroConfig.NATIVE_ERROR_CLASS_NAME.equals(className) ? StackType.NATIVE
                : GarvoroConfig.ANR_ERROR_CLASS_NAME.equals(className) ? StackType.ANR : StackType.CRASH).name());
        // The hash covers the whole printed trace, message text included, so identical crashes
        // share one HASH while ones differing only in message do not.
        data.put(ReportField.HASH, hash(stackTrace.toString()));
        return data;
    }

    private static String hash(String stackTrace) throws NoSuchAlgorithmException {
        // Every Java platform must provide MD5, so the declared NoSuchAlgorithmException is not
        // expected here.
        MessageDigest md = MessageDigest.getInstance("MD5");
        return HttpReportSender.bytesToHexString(md.digest(stackTrace.getBytes(StandardCharsets.UTF_8)));
    }

    private String installationId() {
        // The first call stores a random UUID; later calls read that stored value back.
        String id = PrefsHelper.getString(context, "installation_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            PrefsHelper.putString(context, "installation_id", id);
        }
        return id;
    }

    /**
     * SILENT and DIALOG say nothing (there is no dialog screen); NOTIFICATION posts a
     * notification; TOAST shows a toast on the main thread.
     */
    private void notifyUser() {
        final String text = "An error report was saved for " + context.getPackageName();
        ReportingInteractionMode[] modes = ReportingInteractionMode.values();
        int ordinal = config.getInteractionMode();
        // An ordinal outside the enum's range, such as -1, falls back to SILENT.
        ReportingInteractionMode mode = ordinal >= 0 && ordinal < modes.length ? modes[ordinal] : ReportingInteractionMode.SILENT;
        if (mode == ReportingInteractionMode.NOTIFICATION) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Channels are required from O on; creating the same channel id again for each
                // report changes nothing.
                manager.createNotificationChannel(new NotificationChannel(Logger.TAG, Logger.TAG, NotificationManager.IMPORTANCE_DEFAULT));
            }
            // The fixed id 1 makes a newer report replace the earlier notification instead of
            // adding another.
            manager.notify(1, new NotificationCompat.Builder(context, Logger.TAG)
                    .setSmallIcon(R.mipmap.logo_garvoro_white)
                    .setContentTitle(Logger.TAG)
                    .setContentText(text)
                    .build());
        } else if (mode == ReportingInteractionMode.TOAST) {
            // report can run on any thread, including a crashing background thread, so the toast
            // is posted to the main looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
