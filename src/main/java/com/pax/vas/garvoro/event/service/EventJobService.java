/*
 * Runs event intents through an EventIntentHandler off the main thread, using JobIntentService
 * queuing. Callers build the intent with createIntent and pass it to enqueueJob.
 */
package com.pax.vas.garvoro.event.service;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import app.event.receiver.EventIntentHandler;

/**
 * 处理事件 Intent 的后台任务服务
 */
public class EventJobService extends JobIntentService {
    /**
     * JobIntentService expects one fixed job id per service class across every enqueueWork call.
     */
    private static final int JOB_ID = 10006;

    private EventIntentHandler worker;

    public static Intent createIntent(Context context) {
        return new Intent(context, EventJobService.class);
    }

    public static void enqueueJob(Context context, Intent intent) {
        JobIntentService.enqueueWork(context, EventJobService.class, JOB_ID, intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created once per service instance, before any onHandleWork call reaches it.
        worker = new EventIntentHandler();
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        worker.handleIntent(intent, this);
    }


}
