/*
 * IntentService that sets or cancels a one-shot alarm. The alarm broadcasts
 * com.garvoro.USER_ANALYSIS_ACTION to UserAnalysisReceiver. An intent with the start extra set to
 * true schedules it for 24 hours from now; false or a missing extra cancels it. Both paths build
 * the broadcast PendingIntent from the same request code and an equal intent, so cancel finds the
 * one that schedule created.
 */
package com.pax.vas.garvoro.useranalysis.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.pax.vas.garvoro.useranalysis.receiver.UserAnalysisReceiver;

/** 设置或取消每日发送用户分析广播的闹钟 */
public class UsageAlarmService extends IntentService {

    public static final int REQUEST_CODE = 10;
    public static final String EXTRA_START = "start";

    public UsageAlarmService() {
        super("AlarmService");
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, UsageAlarmService.class);
    }

    public void onHandleIntent(@Nullable Intent intent) {
        Log.d("UsageAlarmService", "onHandleIntent");
        if (intent != null) {
            if (intent.getBooleanExtra(EXTRA_START, false)) {
                scheduleAlarm();
            } else {
                cancelAlarm();
            }
        }
    }

    private void scheduleAlarm() {
        Log.d("UsageAlarmService", "startAlarm");
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
                REQUEST_CODE, createAlarmIntent(this), PendingIntent.FLAG_CANCEL_CURRENT);
        // setExact fires once; the alarm does not repeat unless it is scheduled again.
        alarmManager.setExact(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS, pendingIntent);
    }

    private void cancelAlarm() {
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
                REQUEST_CODE, createAlarmIntent(this), PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    private Intent createAlarmIntent(Context context) {
        // PendingIntent matching uses the action and component, not extras, so this intent must
        // stay identical in both paths.
        Intent intent = new Intent();
        intent.setAction("com.garvoro.USER_ANALYSIS_ACTION");
        intent.setClass(context, UserAnalysisReceiver.class);
        return intent;
    }

}
