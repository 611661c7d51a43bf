/*
 * The IntentService counterpart of UsageJobService. Each started intent goes, one at a time, to an
 * AppUsageTracker created in onCreate, on the IntentService worker thread.
 */
package com.pax.vas.garvoro.useranalysis.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import app.useranalysis.upload.AppUsageTracker;

public class UsageService extends IntentService {

    /**
     * Passed to super, where it names the worker thread.
     */
    private static String TAG = UsageService.class.getSimpleName();
    private AppUsageTracker worker;

    public static Intent newIntent(Context context) {
        return new Intent(context, UsageService.class);
    }

    public UsageService() {
        super(TAG);
    }

    @Override public void onCreate() {
        super.onCreate();
        worker = new AppUsageTracker(this);
    }

    @Override public void onHandleIntent(@Nullable Intent intent) {
        // Passes the intent on as is, even when it is null.
        worker.handleIntent(intent);
    }
}
