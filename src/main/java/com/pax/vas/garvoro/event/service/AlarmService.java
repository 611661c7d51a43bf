/*
 * Runs on the IntentService worker thread to arm or disarm a single wake-up alarm that broadcasts
 * to EventReceiver: an intent with EXTRA_START true schedules it, and anything else cancels it.
 * Scheduling and cancelling both build the PendingIntent from buildIntent and REQUEST_CODE, so
 * they refer to the same alarm.
 */
package com.pax.vas.garvoro.event.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.Nullable;

import com.pax.vas.garvoro.event.receiver.EventReceiver;

import app.config2.GarvoroConfig;

public class AlarmService extends IntentService {

    public static final String EXTRA_START = "start";

    public static final int REQUEST_CODE = 7;

    public AlarmService() {
        super("AlarmService");
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, AlarmService.class);
    }

    private void scheduleAlarm() {
        // FLAG_CANCEL_CURRENT replaces any earlier matching PendingIntent, so rescheduling moves
        // the alarm instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent
                .getBroadcast(this, REQUEST_CODE, buildIntent(this), PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        long time = GarvoroConfig.ONE_DAY_MILLIS;
        // From KitKat on, set() may be deferred by the system, so setExact keeps the firing time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time, pendingIntent);
        }

    }

    private void cancelAlarm() {
        PendingIntent pendingIntent = PendingIntent
                .getBroadcast(this, REQUEST_CODE, buildIntent(this), PendingIntent.FLAG_NO_CREATE);

        if (pendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    private Intent buildIntent(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.garvoro.EVENT_ACTION");
        intent.setClass(context, EventReceiver.class);
        return intent;
    }

    @Override
    public void onHandleIntent(@Nullable Intent intent) {
        if (intent != null) {
            // A missing extra defaults to false, which takes the cancel branch.
            boolean start = intent.getBooleanExtra(EXTRA_START, false);
            if (start) {
                scheduleAlarm();
            } else {
                cancelAlarm();
            }
        }
    }
}
