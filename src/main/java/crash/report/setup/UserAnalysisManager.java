/*
 * Starts usage analytics: start launches the analytics reporter, schedules a daily broadcast to
 * UserAnalysisReceiver through a job service on Android O and later or a plain service before, and
 * uploads device info until the server confirms it. The started and alarmScheduled flags live only
 * in this singleton and change only through their setters. Upload success persists in preferences
 * under success_upload_device.
 */
package crash.report.setup;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.config.Logger;
import app.network.service.AnalyticsRepository;
import crash.report.sdk.core.internal.observer.ResponseObserver;
import app.net.multipart.PrefsHelper;

import com.pax.vas.garvoro.common.service.AlarmJobService;
import com.pax.vas.garvoro.common.service.AlarmService;
import com.pax.vas.garvoro.useranalysis.bean.DeviceInfo;
import com.pax.vas.garvoro.useranalysis.receiver.UserAnalysisReceiver;
import com.pax.vas.garvoro.useranalysis.service.UsageAlarmService;

import io.reactivex.schedulers.Schedulers;

import java.net.HttpURLConnection;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class UserAnalysisManager {

    public static UserAnalysisManager instance = getInstance();

    public static UserAnalysisManager getInstance() {
        if (instance == null) {
            synchronized (UserAnalysisManager.class) {
                if (instance == null) {
                    instance = new UserAnalysisManager();
                }
            }
        }
        return instance;
    }

    private boolean alarmScheduled = false;
    private boolean started = false;

    public void start(Context context) {
        // start reads the started flag but never sets it, so repeated calls redo the work until
        // setStarted(true) is called.
        if (context == null || isStarted()) {
            return;
        }
        // The reporter starts only while no alarm is marked scheduled, yet the alarm below is
        // requested on every call.
        if (!isAlarmScheduled()) {
            Logger.getAnalytics().start();
        }
        scheduleDailyAlarm(context);

        // The flag is written only after a 201 response, so each start retries the upload until
        // the server has created the record once.
        if (!PrefsHelper.getBoolean(context, "success_upload_device", false)) {
            uploadDeviceInfo(context);
        }
    }

    public void scheduleDailyAlarm(Context context) {

        Intent intent = new Intent();
        intent.setAction("com.garvoro.USER_ANALYSIS_ACTION");
        intent.setClass(context, UserAnalysisReceiver.class);
        // FLAG_NO_CREATE returns the existing matching broadcast or null when none exists, so
        // pending may be null; it is passed on unchanged with a one-day interval.
        PendingIntent pending = PendingIntent.getBroadcast(context,UsageAlarmService.REQUEST_CODE,intent,PendingIntent.FLAG_NO_CREATE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AlarmJobService.enqueue(context, AlarmJobService.buildStartIntent(context,pending, AlarmManager.INTERVAL_DAY));
        } else {
            context.startService(AlarmService.buildStartIntent(context,pending, AlarmManager.INTERVAL_DAY));
        }
    }

    private void uploadDeviceInfo(final Context context) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setModel(Build.MODEL);
        deviceInfo.setAndroidVersion(Build.VERSION.RELEASE);
        // The alias is the one GarvoroConfig.setAlias stored in preferences, or an empty string
        // when never set.
        deviceInfo.setAlias(PrefsHelper.getString(context, "alias", ""));

        // The request runs on the IO scheduler; only onSuccess is overridden, so errors go to
        // ResponseObserver's own handling and leave the flag unset for a later retry.
        AnalyticsRepository.instance.uploadDeviceInfo(deviceInfo)
                .subscribeOn(Schedulers.io())
                .subscribe(new ResponseObserver<Response<ResponseBody>>() {
                    @Override
                    public void onSuccess(Response<ResponseBody> response) {
                        super.onSuccess(response);
                        // Only 201 Created counts as done; a 200 response, for example, leaves the
                        // flag false.
                        if (response.code() == HttpURLConnection.HTTP_CREATED) {
                            PrefsHelper.putBoolean(context, "success_upload_device", true);
                        }
                    }
                });
    }

    public boolean isAlarmScheduled() {
        return alarmScheduled;
    }

    public void setAlarmScheduled(boolean alarmScheduled) {
        this.alarmScheduled = alarmScheduled;
    }

    public boolean isStarted() {
        return started;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }
}
