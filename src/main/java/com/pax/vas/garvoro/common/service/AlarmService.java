/*
 * Uses the same intent extras as the job-based service, but the intents are handled by an
 * IntentService. It runs each intent in turn on its worker thread and passes it to one shared
 * AlarmHandler.
 */
package com.pax.vas.garvoro.common.service;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import app.alarm.AlarmHandler;

public class AlarmService extends IntentService {

    /**
     * One handler instance is kept for the life of the service and reused for every intent it
     * handles.
     */
    public AlarmHandler handler = new AlarmHandler();

    public AlarmService() {
        // The name given here labels the IntentService worker thread.
        super("AlarmService");
    }

    public static Intent buildStartIntent(Context context, PendingIntent pendingIntent, long delay) {
        return new Intent(context, AlarmService.class)
                .setPackage(context.getPackageName())
                .putExtra("PENDING_INTENT", pendingIntent)
                .putExtra("DELAY", delay)
                .putExtra("start", true);
    }

    // Same extras as the start intent, but with "start" set to false.
    public static Intent buildStopIntent(Context context, PendingIntent pendingIntent) {
        return buildStartIntent(context, pendingIntent, 0).putExtra("start", false);
    }

    @Override
    public void onHandleIntent(@Nullable Intent intent) {
        // The intent may be null, as its annotation marks, and it is passed to the handler without
        // a check.
        handler.handleIntent(intent, this);
    }
}
