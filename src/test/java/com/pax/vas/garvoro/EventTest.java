/*
 * Runs the custom-event pipeline against `TestHost`'s mock server. `init` fetches the event
 * config. `Garvoro.handleEvent` checks each event's size and its id against that config, then
 * uploads events or keeps them in the database until an id's minimum count is reached, and a daily
 * alarm fetches the config again. Each test answers the config request, calls `init`, and then
 * `runQueued` to run the services and jobs that `init` queued. Upload bodies are parsed with Gson,
 * and stored counts are read from the event DAO on a worker thread.
 */
package com.pax.vas.garvoro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pax.vas.garvoro.common.db.GlobalDatabase;
import com.pax.vas.garvoro.event.bean.EventInfo;
import com.pax.vas.garvoro.event.exception.EventFailedException;
import com.pax.vas.garvoro.reporter.Garvoro;

import app.db.entity.EventInfoEntity;
import app.net.multipart.PrefsHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class EventTest extends HostTest {

    /**
     * Keys use `TestHost`'s "METHOD path" form. `answer` and `sent` insert the API prefix after
     * the space.
     */
    private static final String CONFIG = "GET custom/event";
    private static final String UPLOAD = "POST custom/event";

    /**
     * Using nanoTime as the event time gives two events of the same id different times.
     */
    private static EventInfo event(String id) {
        return EventInfo.newBuilder().setEventId(id).setEventTime(System.nanoTime())
                .setParam(Collections.singletonMap("amount", "10")).build();
    }

    private static JsonArray uploadedEvents(RecordedRequest request) {
        return JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject().getAsJsonArray("eventList");
    }

    /**
     * Counts the rows kept in the database for one event id.
     */
    private static long stored(final String id) throws Exception {
        return TestHost.offMain(new Callable<Long>() {
            @Override
            public Long call() {
                return GlobalDatabase.getInstance(TestHost.app()).eventDao().countById(id);
            }
        });
    }

    /** init with this event config answered, then run what init queued. */
    private void initWithConfig(String eventList) throws Exception {
        // Wraps the given entries into a config of version 7.
        TestHost.answer(CONFIG, 200, "{\"version\":7,\"eventList\":[" + eventList + "]}");
        TestHost.init(url);
        // Running the queued work performs the config fetch, so the config is stored before any
        // event is handled.
        TestHost.runQueued();
    }

    @Test
    public void withoutAConfigEventsAreUploadedAtOnce() throws Exception {
        TestHost.answer(CONFIG, 500, "");
        TestHost.init(url);
        TestHost.runQueued();
        Garvoro.handleEvent(event("pay"));
        Garvoro.handleEvent(Arrays.asList(event("scan"), event("refund")));
        TestHost.runQueued();

        List<RecordedRequest> uploads = TestHost.sent(UPLOAD);
        assertEquals(2, uploads.size());
        JsonObject body = JsonParser.parseString(uploads.get(1).getBody().readUtf8()).getAsJsonObject();
        assertEquals("alias-1", body.get("alias").getAsString());
        assertEquals("refund", body.getAsJsonArray("eventList").get(1).getAsJsonObject().get("eventId").getAsString());
        assertEquals(0L, stored("pay"));
    }

    @Test
    public void eventsAreCheckedForSizeAndMatchedAgainstTheConfig() throws Exception {
        initWithConfig("{\"eventId\":\"pay\",\"enable\":true,\"minNumOfReport\":5}");
        Map<String, String> tooMany = new HashMap<>();
        // The bound is inclusive, so this makes 101 entries: k0 through k100.
        for (int i = 0; i <= 100; i++) {
            tooMany.put("k" + i, "v");
        }
        char[] longKey = new char[65];
        Arrays.fill(longKey, 'k');
        char[] longValue = new char[257];
        Arrays.fill(longValue, 'v');
        for (Map<String, String> param : Arrays.asList(tooMany, Collections.singletonMap(new String(longKey), "v"),
                Collections.singletonMap("k", new String(longValue)))) {
            try {
                Garvoro.handleEvent(EventInfo.newBuilder().setEventId("pay").setParam(param).build());
                fail("size limit");
            } catch (EventFailedException e) {
                assertEquals(EventFailedException.EXCEPTION_SIZE_LIMIT, e.getMessage());
                assertNotEquals(EventFailedException.CODE_PARTIAL_MATCH, e.getErrCode());
            }
        }
        try {
            Garvoro.handleEvent(event("unknown"));
            fail("not configured");
        } catch (EventFailedException e) {
            assertEquals(EventFailedException.CODE_NOT_MATCH, e.getErrCode());
        }
        EventInfo unknown = event("unknown");
        try {
            Garvoro.handleEvent(Arrays.asList(event("pay"), unknown));
            fail("partly configured");
        } catch (EventFailedException e) {
            assertEquals(EventFailedException.EXCEPTION_PARTIAL_MATCH, e.getMessage());
            assertEquals(Collections.singletonList(unknown), e.getNotMatchList());
        }
        // The "pay" event from the mixed list was still accepted. It is below its minimum of 5, so
        // it stays stored and "unknown" does not.
        TestHost.runQueued();
        assertEquals(1L, stored("pay"));
        assertEquals(0L, stored("unknown"));
    }

    @Test
    public void configuredEventsGoOutAtTheirMinimumAndAreDeletedAfterSuccess() throws Exception {
        initWithConfig("{\"eventId\":\"pay\",\"enable\":true,\"minNumOfReport\":2,\"wifiOnly\":false}");
        Garvoro.handleEvent(event("pay"));
        TestHost.runQueued();
        assertTrue(TestHost.sent(UPLOAD).isEmpty());
        assertEquals(1L, stored("pay"));

        // The upload reply is registered only now because no upload is expected before the second
        // event.
        TestHost.answer(UPLOAD, 200, "{\"needUpdate\":true}");
        Garvoro.handleEvent(event("pay"));
        TestHost.runQueued();
        RecordedRequest upload = TestHost.sent(UPLOAD).get(0);
        assertEquals("7", upload.getHeader("X-CUSTOM-EVENT-VERSION"));
        assertEquals(2, uploadedEvents(upload).size());
        assertEquals(0L, stored("pay"));
        assertEquals(2, TestHost.sent(CONFIG).size());
    }

    @Test
    public void reportEventsWaitsForTheMinimumAndForWifiWhereRequired() throws Exception {
        initWithConfig("{\"eventId\":\"pay\",\"enable\":true,\"minNumOfReport\":3},"
                + "{\"eventId\":\"sync\",\"enable\":true,\"minNumOfReport\":1,\"wifiOnly\":true},"
                + "{\"eventId\":\"open\",\"enable\":true}");
        TestHost.setWifi(false);
        for (int i = 0; i < 2; i++) {
            Garvoro.handleEvent(new ArrayList<>(Arrays.asList(event("pay"), event("open"))));
        }
        Garvoro.handleEvent(event("sync"));
        TestHost.runQueued();
        assertTrue(TestHost.sent(UPLOAD).isEmpty());

        TestHost.setWifi(true);
        Garvoro.handleEvent(event("sync"));
        TestHost.runQueued();
        assertEquals("sync", uploadedEvents(TestHost.sent(UPLOAD).get(0)).get(0).getAsJsonObject().get("eventId").getAsString());

        Garvoro.handleEvent(event("pay"));
        TestHost.runQueued();
        JsonArray third = uploadedEvents(TestHost.sent(UPLOAD).get(1));
        assertEquals(3, third.size());
        assertEquals("pay", third.get(0).getAsJsonObject().get("eventId").getAsString());
        // Neither upload took the "open" events, so both are still in the database.
        assertEquals(2L, stored("open"));
    }

    @Test
    public void theInitIntentStoresTheConfigPrunesOldEventsAndArmsTheDailyAlarm() throws Exception {
        TestHost.reset();
        TestHost.offMain(new Callable<Object>() {
            @Override
            public Object call() {
                EventInfoEntity old = new EventInfoEntity();
                old.setEventId("retired");
                old.setEventTime(1L);
                GlobalDatabase.getInstance(TestHost.app()).eventDao().insertAll(Collections.singletonList(old));
                return null;
            }
        });
        initWithConfig("{\"eventId\":\"pay\",\"enable\":false}");
        assertEquals(7L, PrefsHelper.getLong(TestHost.app(), "event_version", -1L));
        assertTrue(PrefsHelper.getObject(TestHost.app(), "event_list",
                com.pax.vas.garvoro.event.bean.ConfigEventDto.class).containsKey("pay"));
        assertEquals(0L, stored("retired"));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) TestHost.app().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm daily = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // If several alarms carry this action, the last one scanned is kept.
            if (shadowOf(alarm.operation).getSavedIntent().getAction().equals("com.garvoro.EVENT_ACTION")) {
                daily = alarm;
            }
        }
        // 86,000,000 ms is slightly under 24 hours (86,400,000), which allows for the time that
        // has passed since the alarm was set.
        assertTrue(daily != null && daily.triggerAtTime > System.currentTimeMillis() + 86000000L);
        TestHost.answer(CONFIG, 200, "{\"version\":8,\"eventList\":[{\"eventId\":\"pay\",\"enable\":true}]}");
        alarms.fireAlarm(daily);
        TestHost.runQueued();
        assertEquals(2, TestHost.sent(CONFIG).size());
        assertEquals(8L, PrefsHelper.getLong(TestHost.app(), "event_version", -1L));
    }
}
