/*
 * Keeps one usage row per local calendar day and reports finished days. handleIntent picks one
 * path per intent. An addition looks up the row whose time falls in the day of the given moment,
 * then either creates it, stamped with the app version, or adds the start count and duration to
 * it. The upload sends every row dated before today's midnight in one request tagged with the
 * stored alias, and deletes them only after a successful response, so a failed upload keeps them
 * for the next attempt.
 */
package app.useranalysis.upload;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.pax.vas.garvoro.common.db.GlobalDatabase;
import com.pax.vas.garvoro.useranalysis.bean.AppUsageRequest;

import app.config.Logger;
import app.config2.GarvoroConfig;
import app.db.entity.UsageInfoEntity;
import app.net.multipart.PackageInfoReader;
import app.net.multipart.PrefsHelper;
import app.network.service.AnalyticsRepository;
import app.usage.convert.UsageConverter;
import app.usage.dao.UsageInfoDao;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Handles the usage intents: add_number counts a start and add_duration adds a duration to the
 * day's TB_USAGE_INFO row; an intent with neither uploads the rows of the days before today and
 * deletes them after success.
 */
public class AppUsageTracker {

    private final Context context;

    public AppUsageTracker(Context context) {
        this.context = context;
    }

    public void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // add_number is checked first, so an intent carrying both flags only counts a start and
        // its duration is dropped.
        if (intent.getBooleanExtra("add_number", false)) {
            addUsage(System.currentTimeMillis(), 1, 0L);
        } else if (intent.getBooleanExtra("add_duration", false)) {
            // The duration goes to the day of creation_time, or of now when that extra is missing;
            // a session that began at 23:50 yesterday adds to yesterday's row.
            addUsage(intent.getLongExtra("creation_time", System.currentTimeMillis()), 0, intent.getLongExtra("duration", 0L));
        } else {
            uploadUsage();
        }
    }

    private UsageInfoDao dao() {
        return GlobalDatabase.getInstance(context).usageInfoDao();
    }

    /**
     * Truncates to midnight in the default time zone; 14:37:05.120 on a day becomes 00:00:00.000
     * of that same day.
     */
    private static Date startOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    private void addUsage(long time, int starts, long duration) {
        Date day = startOfDay(time);
        // The window runs from midnight to midnight plus ONE_DAY_MILLIS minus one millisecond, so
        // only a row stamped within that day matches.
        UsageInfoEntity record = dao().getUsageBetween(day, new Date(day.getTime() + GarvoroConfig.ONE_DAY_MILLIS - 1));
        if (record == null) {
            PackageInfo packageInfo = new PackageInfoReader(context).getPackageInfo();
            record = new UsageInfoEntity();
            record.setTime(day);
            record.setNumberOfStarts(starts);
            record.setDurationOfUse(duration);
            // Missing package info gives an empty version name and code 0 instead of failing the
            // insert.
            record.setVersionName(packageInfo == null || packageInfo.versionName == null ? "" : packageInfo.versionName);
            record.setVersionCode(packageInfo == null ? 0 : packageInfo.versionCode);
            dao().insert(record);
        } else {
            record.setNumberOfStarts(record.getNumberOfStarts() + starts);
            record.setDurationOfUse(record.getDurationOfUse() + duration);
            dao().update(record);
        }
    }

    private void uploadUsage() {
        // Only days strictly before today are sent; today's row keeps growing and goes out on a
        // later run.
        Date today = startOfDay(System.currentTimeMillis());
        List<UsageInfoEntity> records = dao().getUsageBefore(today);
        if (records.isEmpty()) {
            return;
        }
        AppUsageRequest request = new AppUsageRequest();
        request.setAlias(PrefsHelper.getString(context, "alias", ""));
        request.setAppUsageList(UsageConverter.toAppUsageList(records));
        try {
            // execute() is a synchronous Retrofit call, so handleIntent must run off the main
            // thread.
            Response<ResponseBody> response = AnalyticsRepository.instance.reportUsage(request).execute();
            // The same cutoff bounds the delete, so today's row survives; a non-2xx response or an
            // IOException leaves every row for a later try.
            if (response.isSuccessful()) {
                dao().deleteBefore(today);
            }
        } catch (IOException e) {
            Logger.logger.warnWithThrowable(Logger.TAG, "Usage upload failed", e);
        }
    }
}
