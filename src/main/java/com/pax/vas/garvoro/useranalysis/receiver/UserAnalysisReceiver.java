/*
 * Handles the user-analysis broadcast. When UserAnalysisManager.instance.isStarted() returns
 * false, it sends usage work to UsageJobService and has an alarm service schedule the next
 * broadcast one day later. When it returns true, it only logs. Android O and later go through
 * enqueue calls, and earlier versions use startService.
 */
package com.pax.vas.garvoro.useranalysis.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.pax.vas.garvoro.common.service.AlarmJobService;
import com.pax.vas.garvoro.common.service.AlarmService;
import com.pax.vas.garvoro.useranalysis.service.UsageAlarmService;
import com.pax.vas.garvoro.useranalysis.service.UsageJobService;

import app.config.Logger;
import crash.report.setup.UserAnalysisManager;

// Runs the usage work and re-arms the daily alarm, unless start analysis is disabled
public class UserAnalysisReceiver extends BroadcastReceiver {
    /**
     * The alarm intent carries this action. Together with the receiver class and
     * UsageAlarmService.REQUEST_CODE, it decides which existing PendingIntent the lookup below
     * matches.
     */
    public static final String ACTION_USER_ANALYSIS = "com.garvoro.USER_ANALYSIS_ACTION";

    @Override public void onReceive(Context context, Intent intent) {
        // A null intent is ignored, so no work is queued and no alarm is set.
        if (intent == null) return;

        if (!UserAnalysisManager.instance.isStarted()) {
            Intent alarmIntent = new Intent();
            alarmIntent.setAction(ACTION_USER_ANALYSIS);
            alarmIntent.setClass(context, UserAnalysisReceiver.class);
            // FLAG_NO_CREATE only looks up a matching PendingIntent and never creates one. If none
            // exists, nextStartPendingIntent is null, and it goes to the alarm builders that way.
            PendingIntent nextStartPendingIntent = PendingIntent.getBroadcast(
                    context,
                    UsageAlarmService.REQUEST_CODE,
                    alarmIntent,
                    PendingIntent.FLAG_NO_CREATE
            );

            // Android O limits starting services from the background, so from that version on both
            // tasks are enqueued instead of started.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                UsageJobService.enqueueUsage(context, UsageJobService.newIntent(context));
                AlarmJobService.enqueue(
                        context,
                        AlarmJobService.buildStartIntent(context, nextStartPendingIntent, AlarmManager.INTERVAL_DAY)
                );
            } else {
                // Before O, the same two services are started directly. INTERVAL_DAY is 86,400,000
                // ms.
                context.startService(UsageJobService.newIntent(context));
                context.startService(AlarmService.buildStartIntent(context, nextStartPendingIntent, AlarmManager.INTERVAL_DAY));
            }
        } else {
            Logger.logger.verbose(Logger.TAG, "Start analysis is disabled");
        }
    }

}
