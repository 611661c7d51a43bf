/*
 * Reacts to a broadcast by starting the event worker with the extra init=true. It does not look at
 * the incoming intent's action or extras.
 */
package com.pax.vas.garvoro.event.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.pax.vas.garvoro.event.service.EventJobService;
import com.pax.vas.garvoro.event.service.EventService;

/**
 * Event 接收器
 */
public class EventReceiver extends BroadcastReceiver {

    public static final String EVENT_ACTION = "com.garvoro.EVENT_ACTION";

    @Override
    public void onReceive(Context context, Intent intent) {
        // From Android 8.0, starting a service from the background is restricted, so work is
        // queued through the JobIntentService there. Older versions start the IntentService
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent service = EventJobService.createIntent(context);
            service.putExtra("init", true);
            EventJobService.enqueueJob(context, service);
        } else {
            Intent service = EventService.createIntent(context);
            service.putExtra("init", true);
            context.startService(service);
        }
    }
}
