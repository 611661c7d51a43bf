/*
 * Routes an incoming intent to the shared EventReportManager: an intent with the init flag fetches
 * the event config, and any other intent supplies an event list and alias to report.
 */
package app.event.receiver;

import android.content.Context;
import android.content.Intent;

import com.pax.vas.garvoro.event.bean.EventInfo;

import app.event.manager.EventReportManager;

import java.util.ArrayList;

public class EventIntentHandler {

    public static final String EXTRA_EVENTS = "events";
    public static final String EXTRA_ALIAS = "alias";
    public static final String EXTRA_INIT = "init";

    public void handleIntent(Intent intent, Context context) {
        if(intent == null) {
            return;
        }

        // Set first, because both branches below read the manager's context.
        EventReportManager.instance.setContext(context);
        boolean init = intent.getBooleanExtra(EXTRA_INIT, false);
        if(init) {
            EventReportManager.instance.fetchEventConfig();
        } else {
            // A missing extra gives null, which reportEvents ignores.
            ArrayList<EventInfo> events = intent.getParcelableArrayListExtra(EXTRA_EVENTS);
            String alias = intent.getStringExtra(EXTRA_ALIAS);
            EventReportManager.instance.reportEvents(events, alias);
        }
    }
}
