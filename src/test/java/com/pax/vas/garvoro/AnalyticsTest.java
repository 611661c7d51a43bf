/*
 * Robolectric tests of usage analytics: the app-start upload and its hourly cache, per-day session
 * counting, the device upload and daily alarm, the broadcast that uploads past days, and the
 * disabled switch. TestHost supplies the app and init, answers and records requests by "METHOD
 * path" key, and runs queued work. Database reads go through TestHost.offMain. Several tests poll
 * with short sleeps because uploads finish asynchronously.
 */
package com.pax.vas.garvoro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pax.vas.garvoro.common.db.GlobalDatabase;
import com.pax.vas.garvoro.reporter.Garvoro;
import com.pax.vas.garvoro.useranalysis.bean.AppStartInfo;
import com.pax.vas.garvoro.useranalysis.receiver.UserAnalysisReceiver;
import com.pax.vas.garvoro.useranalysis.service.StartInfoService;

import app.db.entity.UsageInfoEntity;
import app.net.multipart.PrefsHelper;
import crash.report.setup.UserAnalysisManager;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest extends HostTest {

    private static final String START = "POST operation/start";
    private static final String USAGE = "POST operation/usage";
    private static final String DEVICE = "POST operation/device";
    /**
     * One hour in milliseconds (3,600,000); 48 * HOUR is two days back.
     */
    private static final long HOUR = 3600000L;

    /**
     * Runs the Callable through TestHost.offMain and returns its result. Every Room DAO call in
     * these tests goes through it.
     */
    private static <T> T db(Callable<T> work) throws Exception {
        return TestHost.offMain(work);
    }

    private static List<UsageInfoEntity> usage() throws Exception {
        return db(new Callable<List<UsageInfoEntity>>() {
            @Override
            public List<UsageInfoEntity> call() {
                return GlobalDatabase.getInstance(TestHost.app()).usageInfoDao().getAllUsage();
            }
        });
    }

    private static int cachedStarts() throws Exception {
        return db(new Callable<Integer>() {
            @Override
            public Integer call() {
                return GlobalDatabase.getInstance(TestHost.app()).startupInfoDao().getAll().size();
            }
        });
    }

    /**
     * Sends one start record through StartInfoService with the fixed alias and version that the
     * upload assertions check for.
     */
    private static void start(long time) throws Exception {
        AppStartInfo info = new AppStartInfo();
        info.setAlias("alias-1");
        info.setStartTime(time);
        info.setVersionName("1.8.1");
        info.setVersionCode(71L);
        TestHost.run(StartInfoService.createIntent(TestHost.app()).putExtra(StartInfoService.EXTRA_START_INFO, info));
    }

    /**
     * Polls up to 100 times at 50 ms, roughly 5 s, then asserts the exact count. Too many requests
     * fail at once; too few fail only after the wait.
     */
    private static void awaitRequests(String methodAndPath, int count) throws InterruptedException {
        for (int i = 0; i < 100 && TestHost.sent(methodAndPath).size() < count; i++) {
            Thread.sleep(50);
        }
        assertEquals(count, TestHost.sent(methodAndPath).size());
    }

    @Test
    public void handleStartInfoUploadsTheFirstStart() throws Exception {
        TestHost.init(url);
        TestHost.runQueued();
        Garvoro.handleStartInfo();
        TestHost.runQueued();

        // The first START request's startRequestList must hold one entry carrying the alias and
        // versions.
        JsonObject start = JsonParser.parseString(TestHost.sent(START).get(0).getBody().readUtf8()).getAsJsonObject()
                .getAsJsonArray("startRequestList").get(0).getAsJsonObject();
        assertEquals("alias-1", start.get("alias").getAsString());
        assertEquals("1.8.1", start.get("versionName").getAsString());
        assertEquals(71L, start.get("versionCode").getAsLong());
        // A successful upload must leave no start cached.
        assertEquals(0, cachedStarts());

        // Round-trips a start with only a start time through a Parcel. Unset fields must come back
        // as null rather than 0.
        AppStartInfo partial = new AppStartInfo();
        partial.setStartTime(5L);
        Parcel parcel = Parcel.obtain();
        partial.writeToParcel(parcel, 0);
        // Rewinds the parcel so reading starts at the first written value.
        parcel.setDataPosition(0);
        AppStartInfo read = AppStartInfo.CREATOR.createFromParcel(parcel);
        assertEquals(Long.valueOf(5L), read.getStartTime());
        assertNull(read.getVersionCode());
    }

    @Test
    public void startsAreCachedHourlyAndUploadedDailyOrOnFailure() throws Exception {
        TestHost.init(url);
        long now = System.currentTimeMillis();
        // With every START upload failing, starts stay in the cache. The test expects one cached
        // row after the first start.
        TestHost.answer(START, 500, "");
        start(now);
        assertEquals(1, cachedStarts());

        // Half an hour later, no new row is added. A full hour later, a second row is, and only
        // one START request has gone out so far.
        start(now + HOUR / 2);
        assertEquals(1, cachedStarts());
        start(now + HOUR);
        assertEquals(2, cachedStarts());
        assertEquals(1, TestHost.sent(START).size());

        // A day later the 402 answer still clears the cache. The second request must list four
        // starts.
        TestHost.answer(START, 402, "");
        start(now + 24 * HOUR);
        JsonArray sent = JsonParser.parseString(TestHost.sent(START).get(1).getBody().readUtf8()).getAsJsonObject()
                .getAsJsonArray("startRequestList");
        assertEquals(4, sent.size());
        assertEquals(0, cachedStarts());
    }

    @Test
    public void sessionsCountStartsAndDurationsIntoTheDaysRow() throws Exception {
        TestHost.init(url);
        // Two resume/pause pairs on the same day must produce a single row with one start and a
        // non-negative duration.
        Garvoro.INSTANCE.onResume(TestHost.app());
        Garvoro.INSTANCE.onPause(TestHost.app());
        Garvoro.INSTANCE.onResume(TestHost.app());
        Garvoro.INSTANCE.onPause(TestHost.app());
        TestHost.runQueued();

        List<UsageInfoEntity> rows = usage();
        assertEquals(1, rows.size());
        assertEquals(Integer.valueOf(1), rows.get(0).getNumberOfStarts());
        assertTrue(rows.get(0).getDurationOfUse() >= 0);
        assertEquals("1.8.1", rows.get(0).getVersionName());
        assertEquals(Integer.valueOf(71), rows.get(0).getVersionCode());
    }

    @Test
    public void startArmsTheDailyAlarmAndUploadsTheDeviceUntilCreated() throws Exception {
        // The first device upload fails with 500, so the device counts as not yet created.
        TestHost.answer(DEVICE, 500, "");
        TestHost.init(url);
        TestHost.runQueued();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) TestHost.app().getSystemService(Context.ALARM_SERVICE));
        // init must have armed the ACTION_USER_ANALYSIS alarm.
        assertTrue(usageAlarm(alarms) != null);
        awaitRequests(DEVICE, 1);
        JsonObject device = JsonParser.parseString(TestHost.sent(DEVICE).get(0).getBody().readUtf8()).getAsJsonObject();
        assertEquals("alias-1", device.get("alias").getAsString());
        assertEquals(android.os.Build.MODEL, device.get("model").getAsString());

        // After a 201, the second start uploads again. The loop then waits up to 2 s (40 × 50 ms)
        // for the success_upload_device flag.
        TestHost.answer(DEVICE, 201, "");
        UserAnalysisManager.instance.start(TestHost.app());
        awaitRequests(DEVICE, 2);
        for (int i = 0; i < 40 && !PrefsHelper.getBoolean(TestHost.app(), "success_upload_device", false); i++) {
            Thread.sleep(50);
        }
        // With the flag set, a third start must not upload. The 300 ms pause gives a stray request
        // time to arrive before the count is checked.
        UserAnalysisManager.instance.start(TestHost.app());
        Thread.sleep(300);
        assertEquals(2, TestHost.sent(DEVICE).size());
    }

    /**
     * Returns the scheduled alarm whose PendingIntent carries ACTION_USER_ANALYSIS, or null when
     * none is armed.
     */
    private static ShadowAlarmManager.ScheduledAlarm usageAlarm(ShadowAlarmManager alarms) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (UserAnalysisReceiver.ACTION_USER_ANALYSIS.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    /**
     * Inserts one usage row at the given time with two starts, 60,000 ms of use and the fixed
     * versions.
     */
    private static void storeUsage(final long time) throws Exception {
        db(new Callable<Object>() {
            @Override
            public Object call() {
                UsageInfoEntity row = new UsageInfoEntity();
                row.setTime(new Date(time));
                row.setNumberOfStarts(2);
                row.setDurationOfUse(60000L);
                row.setVersionName("1.8.1");
                row.setVersionCode(71);
                GlobalDatabase.getInstance(TestHost.app()).usageInfoDao().insert(row);
                return null;
            }
        });
    }

    @Test
    public void theDailyBroadcastUploadsPastDaysDeletesThemAndRearms() throws Exception {
        TestHost.init(url);
        TestHost.runQueued();
        // One row is two days old and one is from today. The broadcast must upload only the past
        // day and keep today's row.
        storeUsage(System.currentTimeMillis() - 48 * HOUR);
        storeUsage(System.currentTimeMillis());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) TestHost.app().getSystemService(Context.ALARM_SERVICE));
        long armedFor = usageAlarm(alarms).triggerAtTime;
        // A short pause before the broadcast, since the final check needs a strictly later trigger
        // time.
        Thread.sleep(5);

        new UserAnalysisReceiver().onReceive(TestHost.app(), new Intent(UserAnalysisReceiver.ACTION_USER_ANALYSIS));
        TestHost.runQueued();
        JsonObject body = JsonParser.parseString(TestHost.sent(USAGE).get(0).getBody().readUtf8()).getAsJsonObject();
        assertEquals("alias-1", body.get("alias").getAsString());
        assertEquals(1, body.getAsJsonArray("appUsageList").size());
        assertEquals(1, usage().size());
        // The receiver must have rearmed the alarm for a later time.
        assertTrue(usageAlarm(alarms).triggerAtTime > armedFor);
    }

    @Test
    public void aFailedUsageUploadKeepsTheRows() throws Exception {
        TestHost.init(url);
        TestHost.runQueued();
        storeUsage(System.currentTimeMillis() - 48 * HOUR);
        // A 500 on the usage upload must leave the two-day-old row in place after exactly one
        // attempt.
        TestHost.answer(USAGE, 500, "");
        new UserAnalysisReceiver().onReceive(TestHost.app(), new Intent(UserAnalysisReceiver.ACTION_USER_ANALYSIS));
        TestHost.runQueued();
        assertEquals(1, TestHost.sent(USAGE).size());
        assertEquals(1, usage().size());
    }

    @Test
    public void withStartAnalysisDisabledNothingRuns() throws Exception {
        // With start analysis disabled at init, none of the calls below may send a request, store
        // a row, arm an alarm or set the device flag.
        TestHost.prepare(url).disableStartAnalysis(true).init();
        TestHost.runQueued();
        Garvoro.handleStartInfo();
        Garvoro.INSTANCE.onResume(TestHost.app());
        Garvoro.INSTANCE.onPause(TestHost.app());
        new UserAnalysisReceiver().onReceive(TestHost.app(), new Intent(UserAnalysisReceiver.ACTION_USER_ANALYSIS));
        TestHost.runQueued();
        // Gives asynchronous work time to run, so the empty checks below are meaningful.
        Thread.sleep(300);

        assertTrue(TestHost.sent(START).isEmpty());
        assertTrue(TestHost.sent(DEVICE).isEmpty());
        assertTrue(TestHost.sent(USAGE).isEmpty());
        assertTrue(usage().isEmpty());
        assertNull(shadowOf((AlarmManager) TestHost.app().getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
        assertFalse(PrefsHelper.getBoolean(TestHost.app(), "success_upload_device", false));
    }
}
