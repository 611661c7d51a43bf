/*
 * A JobIntentService that passes each enqueued intent to an AppUsageTracker created in onCreate.
 * The work runs on the service's background thread. newIntent builds the explicit intent, and
 * enqueueUsage queues it under JOB_ID.
 */
package com.pax.vas.garvoro.useranalysis.service;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import app.useranalysis.upload.AppUsageTracker;

public class UsageJobService extends JobIntentService {

    /**
     * Every enqueueWork call for this class must use this same id. JobIntentService rejects a
     * different id for the same service.
     */
    private static final int JOB_ID = 10002;

    private AppUsageTracker worker;

    public static Intent newIntent(Context context) {
        return new Intent(context, UsageJobService.class);
    }

    public static void enqueueUsage(Context context, Intent intent) {
        enqueueWork(context, UsageJobService.class, JOB_ID, intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here so the tracker exists before the first onHandleWork call.
        worker = new AppUsageTracker(this);
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        worker.handleIntent(intent);
    }

}
