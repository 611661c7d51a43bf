/*
 * Queues report sending on a JobIntentService: callers build the Intent with createIntent and pass
 * it to enqueue, and onHandleWork gives each Intent to the ReportSender made in onCreate.
 */
package com.pax.vas.stackly.exception.service;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import app.sdk.core.internal.report.sender.ReportSender;

public class SenderJobService extends JobIntentService {

        /**
         * Every enqueue uses this one fixed job id, so all work shares one queue.
         */
        private final static int JOB_ID = 10003;

        private ReportSender sender;

        public static void enqueue(Context context, Intent intent) {
                enqueueWork(context, SenderJobService.class, JOB_ID, intent);
        }

        public static Intent createIntent(Context context) {
                return new Intent(context, SenderJobService.class);
        }

        @Override
        public void onCreate() {
                super.onCreate();
                sender = new ReportSender(SenderJobService.this);
        }

        @Override
        public void onHandleWork(@NonNull Intent intent) {
                sender.send(intent);
        }
}
