package com.pax.vas.garvoro.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.pax.vas.garvoro.TestHost;
import com.pax.vas.garvoro.event.bean.EventInfo;
import com.pax.vas.garvoro.reporter.Garvoro;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Runs the example host under Robolectric: ExampleApp has already initialised Garvoro; this sends
 * events, a handled exception, a start, a resume and a pause, then does the host's part of running
 * the services, jobs and alarm broadcasts the SDK queued. The stand-in server prints what it got.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    /**
     * Every event is stamped with the current time in milliseconds and carries the same single
     * parameter.
     */
    private static EventInfo event(String id) {
        return EventInfo.newBuilder().setEventId(id).setEventTime(System.currentTimeMillis())
                .setParam(Collections.singletonMap("amount", "12.50")).build();
    }

    @Test
    public void run() throws Exception {
        Context app = TestHost.app();
        // Runs the work ExampleApp.onCreate queued, so the calls below start from an initialised,
        // idle SDK.
        TestHost.runQueued();

        Garvoro.handleEvent(event("pay"));
        Garvoro.handleEvent(new ArrayList<>(Arrays.asList(event("scan"), event("refund"))));
        Garvoro.handleException(new IllegalStateException("card reader timed out"), "handled by the example");
        Garvoro.handleStartInfo();
        Garvoro.INSTANCE.onResume(app);
        Garvoro.INSTANCE.onPause(app);
        // Runs the services and jobs that the events, the exception, the start, the resume and the
        // pause queued.
        TestHost.runQueued();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Iterates over a copy, since firing an alarm may change the scheduled list while the loop
        // runs.
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
            alarms.fireAlarm(alarm);
        }
        // Runs whatever the fired alarms queued in turn.
        TestHost.runQueued();
        // the device info goes out on an RxJava io thread
        Thread.sleep(1000);
        System.out.println("[example] done: the server's lines above show what it received");
    }
}
