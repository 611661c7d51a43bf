/*
 * Builds intents that carry a pending intent, a delay and a start flag, then queues them as
 * background work. Each queued intent is passed to a new AlarmHandler.
 */
package com.pax.vas.garvoro.common.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import app.alarm.AlarmHandler;

public class AlarmJobService extends JobIntentService {
    /**
     * A fixed job id given to enqueueWork, so all work queued here shares this id.
     */
    public static final int JOB_ID = 10001;

    public static Intent buildStartIntent(Context context, PendingIntent pendingIntent, long delay) {
        return new Intent(context, AlarmJobService.class)
                .setPackage(context.getPackageName())
                .putExtra("PENDING_INTENT", pendingIntent)
                .putExtra("DELAY", delay)
                .putExtra("start", true);
    }

    // Same extras as the start intent, but with "start" set to false.
    public static Intent buildStopIntent(Context context, PendingIntent pendingIntent) {
        // putExtra overwrites the "start" value of true set by buildStartIntent, and the delay
        // extra becomes 0.
        return buildStartIntent(context, pendingIntent, 0).putExtra("start", false);
    }

    public static void enqueue(Context context, Intent work) {
        enqueueWork(context, AlarmJobService.class, JOB_ID, work);
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        // A fresh handler is made for each work item, so no handler state carries over between
        // items.
        new AlarmHandler().handleIntent(intent, this);
    }
}
