/*
 * Counterpart of EventJobService for versions before Android 8.0. It is an IntentService that
 * passes each started intent, with itself as the context, to an EventIntentHandler.
 */
package com.pax.vas.garvoro.event.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import app.event.receiver.EventIntentHandler;

/**
 * 处理事件 Intent 的后台服务
 */
public class EventService extends IntentService {

    private EventIntentHandler worker;

    public static Intent createIntent(Context context) {
        return new Intent(context, EventService.class);
    }

    public EventService() {
        // IntentService uses this name for its worker thread, where intents are handled one at a
        // time.
        super("EventService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        worker = new EventIntentHandler();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        worker.handleIntent(intent, this);
    }


}
