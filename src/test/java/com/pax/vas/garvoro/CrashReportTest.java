/*
 * Robolectric tests of crash reporting end to end: capturing uncaught and handled exceptions into
 * report files, uploading all stored reports in one signed multipart POST, keeping or clearing
 * them by outcome, and the listener and pack-data hooks. They also cover the sender factories, the
 * debuggable and interaction-mode cases, the exception profile and the strategy filter chain.
 * TestHost answers and records requests per "METHOD path" key. stored() reads the crash-report
 * table, and uploaded() pulls the report JSON out of a recorded multipart body.
 */
package com.pax.vas.garvoro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pax.vas.garvoro.common.db.GlobalDatabase;
import com.pax.vas.garvoro.exception.bean.ExceptionProfile;
import com.pax.vas.garvoro.profile.service.ProfileService;
import com.pax.vas.garvoro.reporter.Garvoro;
import com.pax.vas.stackly.common.bean.StackType;
import com.pax.vas.stackly.exception.data.CrashReportData;
import com.pax.vas.stackly.exception.reporter.ErrorReporter;
import com.pax.vas.stackly.exception.reporter.ReportField;
import com.pax.vas.stackly.exception.sender.factory.EmailIntentSenderFactory;
import com.pax.vas.stackly.exception.sender.factory.ErrorReportSenderFactory;
import com.pax.vas.stackly.exception.sender.factory.HttpSenderFactory;
import com.pax.vas.stackly.exception.sender.filter.ReportFilter;
import com.pax.vas.stackly.exception.sender.filter.StrategyFilter;
import com.pax.vas.stackly.exception.sender.strategy.ReportFlags;
import com.pax.vas.stackly.sender.HttpReportSender;
import com.pax.vas.stackly.sender.NullSender;
import com.pax.vas.stackly.sender.PackReportData;
import com.pax.vas.stackly.sender.ReportSenderListener;

import app.config.Logger;
import app.db.entity.CrashReportEntity;
import app.net.multipart.HmacSigner;
import app.net.multipart.PrefsHelper;
import lib.shared.core.base.report.file.CrashReportReader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest extends HostTest {

    private static final String CRASH = "POST crash_report";

    /** The report objects of the clientCrashReport field of a multipart upload. */
    static JsonArray uploaded(RecordedRequest request) {
        // Finds the clientCrashReport part and skips past the blank line that ends its headers (+4
        // for \r\n\r\n). It then cuts at the next "\r\n--", where the following boundary begins.
        // For example, name="clientCrashReport"…\r\n\r\n[{…}]\r\n--… yields [{…}].
        String body = request.getBody().readUtf8();
        int start = body.indexOf("\r\n\r\n", body.indexOf("name=\"clientCrashReport\"")) + 4;
        return JsonParser.parseString(body.substring(start, body.indexOf("\r\n--", start))).getAsJsonArray();
    }

    private static List<CrashReportEntity> stored() throws Exception {
        return TestHost.offMain(new Callable<List<CrashReportEntity>>() {
            @Override
            public List<CrashReportEntity> call() {
                return GlobalDatabase.getInstance(TestHost.app()).crashReportDao().getAll();
            }
        });
    }

    @Test
    public void uncaughtAndHandledExceptionsBecomeReportsAndThePreviousHandlerStillRuns() throws Exception {
        final List<Throwable> previous = new ArrayList<>();
        // Installed before init so Garvoro's handler wraps it. The assertion below proves the
        // wrapped handler still receives the crash.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                previous.add(e);
            }
        });
        // The custom data must appear in the CUSTOM_DATA JSON next to the message passed to
        // handleException.
        Garvoro.INSTANCE.putCustomErrorReportData("shop", "42");
        TestHost.init(url);
        RuntimeException crash = new IllegalStateException("boom");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertEquals(Collections.singletonList(crash), previous);

        Garvoro.handleException(new IllegalArgumentException("handled"), "while paying");
        File[] files = ErrorReporter.getUnapprovedDirectory(TestHost.app()).listFiles();
        // One file for the uncaught crash and one for the handled exception. After sorting by
        // path, the test expects the handled one second.
        assertEquals(2, files.length);
        Arrays.sort(files);
        CrashReportData report = new CrashReportReader().read(files[1]);
        assertEquals(StackType.CRASH.name(), report.getValue(ReportField.STACK_TYPE));
        // The HASH value must be 32 characters long.
        assertEquals(32, report.getValue(ReportField.HASH).length());
        assertEquals(files[1].getAbsolutePath(), report.getValue(ReportField.REPORT_FILE_PATH));
        assertTrue(report.getValue(ReportField.STACK_TRACE).contains("handled"));
        assertEquals("42", new org.json.JSONObject(report.getValue(ReportField.CUSTOM_DATA)).getString("shop"));
        assertEquals("while paying", new org.json.JSONObject(report.getValue(ReportField.CUSTOM_DATA)).getString("message"));
        assertEquals(TestHost.app().getPackageName(), report.getValue(ReportField.PACKAGE_NAME));
    }

    @Test
    public void everyStoredReportGoesOutInOneSignedMultipartPost() throws Exception {
        TestHost.init(url);
        Garvoro.handleException(new IllegalStateException("first"));
        Garvoro.handleException(new IllegalStateException("second"));
        // The first two reports fail with 500 and stay stored. Those requests are then cleared, so
        // get(0) below is the retry.
        TestHost.answer(CRASH, 500, "");
        TestHost.runQueued();
        TestHost.requests.clear();
        TestHost.answer(CRASH, 200, "");
        Garvoro.handleException(new IllegalStateException("third"));
        TestHost.runQueued();

        RecordedRequest request = TestHost.sent(CRASH).get(0);
        assertTrue(request.getHeader("Content-Type").startsWith("multipart/form-data"));
        assertEquals("access-1", request.getHeader("access-key"));
        assertEquals("71", request.getHeader("X-SDK-VERSION"));
        long timestamp = Long.parseLong(request.getHeader("timestamp"));
        // The signature must equal HmacSigner.signWithNonce over the access key "access-1", the
        // secret "secret-1" and the timestamp header sent with the request.
        assertEquals(HmacSigner.signWithNonce("access-1", "secret-1", timestamp), request.getHeader("signature"));
        JsonArray reports = uploaded(request);
        // The retry carries all three stored reports, so one POST uploads everything pending.
        assertEquals(3, reports.size());
        JsonObject report = reports.get(0).getAsJsonObject();
        assertEquals("CRASH", report.get("STACK_TYPE").getAsString());
        assertEquals("1", report.get("COUNT").getAsString());
        assertEquals(android.os.Build.MODEL, report.get("DEVICE_MODEL").getAsString());
        assertEquals(android.os.Build.VERSION.RELEASE, report.get("OS_VERSION").getAsString());
        assertEquals("android", report.get("OS_TYPE").getAsString());
        assertNotNull(report.get("HASH").getAsString());
    }

    @Test
    public void aFailureKeepsTheReportsAndSuccessClearsThemWithTheRepeatCount() throws Exception {
        TestHost.init(url);
        RuntimeException crash = new IllegalStateException("again");
        // A 503 keeps the report row and leaves last_upload_time at 0.
        TestHost.answer(CRASH, 503, "");
        Garvoro.handleException(crash);
        TestHost.runQueued();
        assertEquals(1, stored().size());
        assertEquals(0L, PrefsHelper.getLong(TestHost.app(), "last_upload_time", 0L));

        TestHost.requests.clear();
        // Put straight into the answers map so the 200 can also carry the
        // X-ExceptionProfile-Version header.
        TestHost.answers.put("POST " + TestHost.API + "crash_report",
                new MockResponse().setResponseCode(200).addHeader("X-ExceptionProfile-Version", "5"));
        Garvoro.handleException(crash);
        String file = stored().get(0).filePath;
        // Runs SenderJobService with the queued job's extras rather than through the queue.
        TestHost.run(new Intent(TestHost.app(), com.pax.vas.stackly.exception.service.SenderJobService.class)
                .putExtras(TestHost.QueuedJobs.work.remove(0)));

        // The same crash raised twice goes out once with COUNT "2". Success removes the row and
        // its file, records the upload time and starts ProfileService.
        assertEquals("2", uploaded(TestHost.sent(CRASH).get(0)).get(0).getAsJsonObject().get("COUNT").getAsString());
        assertTrue(stored().isEmpty());
        assertFalse(new File(file).exists());
        assertTrue(PrefsHelper.getLong(TestHost.app(), "last_upload_time", 0L) > 0);
        assertEquals(ProfileService.class.getName(), shadowOf(TestHost.app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aReportLeftByAProcessThatDiedIsSentAtTheNextStart() throws Exception {
        TestHost.init(url);
        Garvoro.handleException(new IllegalStateException("died before sending"));
        // Resets the host to stand in for a dead process. The report file must survive and be sent
        // after the next init.
        TestHost.reset();
        TestHost.init(url);
        TestHost.runQueued();
        JsonArray reports = uploaded(TestHost.sent(CRASH).get(0));
        assertTrue(reports.get(0).getAsJsonObject().get("STACK_TRACE").getAsString().contains("died before sending"));
    }

    @Test
    public void theListenerIsCalledCanBypassAndPackDataShapesTheJson() throws Exception {
        final List<String> calls = new ArrayList<>();
        // A one-element array so the anonymous listener reads the current value as the test
        // changes it.
        final boolean[] bypass = {true};
        Garvoro.INSTANCE.setReportSenderListener(new ReportSenderListener<CrashReportData>() {
            @Override
            public boolean bypass(CrashReportData report) {
                calls.add("bypass");
                // Always bypasses the "skipped" report, even after the flag is cleared, so that
                // report stays stored.
                return bypass[0] || report.getValue(ReportField.STACK_TRACE).contains("skipped");
            }

            @Override
            public void onSendCompleted() {
                calls.add("completed");
            }

            @Override
            public void onSendStart() {
                calls.add("start");
            }

            @Override
            public void onSendError(Throwable throwable) {
                calls.add("error");
            }
        }).setCustomPackData(new PackReportData() {
            @Override
            public String getReportContent(CrashReportData report) {
                return "{\"HASH\":\"" + report.getValue(ReportField.HASH) + "\",\"shaped\":true}";
            }
        });
        TestHost.init(url);
        Garvoro.handleException(new IllegalStateException("skipped"));
        TestHost.runQueued();
        assertTrue(TestHost.sent(CRASH).isEmpty());
        // Everything bypassed means no request at all, only the start and bypass callbacks.
        assertEquals(Arrays.asList("start", "bypass"), calls);

        calls.clear();
        bypass[0] = false;
        TestHost.answer(CRASH, 500, "");
        Garvoro.handleException(new IllegalStateException("failing"));
        TestHost.runQueued();
        // Two stored reports give two bypass calls. The 500 then triggers onSendError.
        assertEquals(Arrays.asList("start", "bypass", "bypass", "error"), calls);

        calls.clear();
        TestHost.answer(CRASH, 200, "");
        Garvoro.handleException(new IllegalStateException("sent"));
        TestHost.runQueued();
        // Three bypass calls and a success. The one left in storage is the "skipped" report.
        assertEquals(Arrays.asList("start", "bypass", "bypass", "bypass", "completed"), calls);
        assertEquals(1, stored().size());
        // Index 1 is the successful request. Its JSON comes from getReportContent, so it has
        // "shaped" and lacks STACK_TRACE.
        JsonObject report = uploaded(TestHost.sent(CRASH).get(1)).get(0).getAsJsonObject();
        assertTrue(report.get("shaped").getAsBoolean());
        assertFalse(report.has("STACK_TRACE"));
    }

    @Test
    public void theFactoriesGiveNullHttpAndEmailSenders() throws Exception {
        TestHost.init(url);
        Garvoro.handleException(new IllegalStateException("mail me"));
        List<CrashReportData> reports = Collections.singletonList(
                new CrashReportReader().read(ErrorReporter.getUnapprovedDirectory(TestHost.app()).listFiles()[0]));

        PackageInfo info = shadowOf(TestHost.app().getPackageManager()).getInternalMutablePackageInfo(TestHost.app().getPackageName());
        // The package is made to request no permissions before the factories build their senders.
        info.requestedPermissions = new String[0];
        com.pax.vas.stackly.common.config.Configuration config =
                crash.report.setup.GarvoroBootstrap.instance.createReportSenderBuilder().build();
        assertTrue(new ErrorReportSenderFactory().create(TestHost.app(), config) instanceof NullSender);
        assertTrue(new HttpSenderFactory().create(TestHost.app(), config) instanceof HttpReportSender);

        // The email sender must launch ACTION_SENDTO with the report's stack trace in the text.
        new EmailIntentSenderFactory().create(TestHost.app(), config).send(TestHost.app(), reports);
        Intent email = shadowOf(TestHost.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("mail me"));
    }

    @Test
    public void aDebuggableAppStoresReportsWithoutSendingThem() throws Exception {
        TestHost.init(url);
        ApplicationInfo info = shadowOf(TestHost.app().getPackageManager())
                .getInternalMutablePackageInfo(TestHost.app().getPackageName()).applicationInfo;
        // The app is marked debuggable after init. The report must then be stored but not sent.
        info.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        Garvoro.handleException(new IllegalStateException("debug"));
        TestHost.runQueued();
        assertEquals(1, stored().size());
        assertTrue(TestHost.sent(CRASH).isEmpty());
    }

    @Test
    public void theInteractionModeNotifiesOrToasts() throws Exception {
        // Mode 1 must post one notification. After reset, mode 2 must show a toast naming the
        // package.
        Garvoro.INSTANCE.mBaseConfig.setInteractionMode(1);
        TestHost.init(url);
        Garvoro.handleException(new IllegalStateException("notify"));
        NotificationManager manager = (NotificationManager) TestHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());

        TestHost.reset();
        Garvoro.INSTANCE.mBaseConfig.setInteractionMode(2);
        TestHost.init(url);
        Garvoro.handleException(new IllegalStateException("toast"));
        TestHost.runQueued();
        assertTrue(ShadowToast.getTextOfLatestToast().contains(TestHost.app().getPackageName()));
    }

    @Test
    public void theExceptionProfileDropsDisabledTypesAndHoldsWifiOnlyOnesOffWifi() throws Exception {
        TestHost.init(url);
        ExceptionProfile profile = new ExceptionProfile();
        profile.setJavaEnable(true);
        profile.setJavaWifiOnly(true);
        // Java reports enabled but Wi-Fi only. Off Wi-Fi, the report is held in storage with no
        // request.
        PrefsHelper.putObject(TestHost.app(), "exception_profile", profile);
        TestHost.setWifi(false);
        Garvoro.handleException(new IllegalStateException("held"));
        TestHost.runQueued();
        assertEquals(1, stored().size());
        assertTrue(TestHost.sent(CRASH).isEmpty());

        TestHost.setWifi(true);
        Garvoro.handleException(new IllegalStateException("on wifi"));
        TestHost.runQueued();
        // Back on Wi-Fi, the held report and the new one go out together, so there are 2 reports.
        assertEquals(2, uploaded(TestHost.sent(CRASH).get(0)).size());

        TestHost.answer(CRASH, 500, "");
        Garvoro.handleException(new IllegalStateException("kept"));
        TestHost.runQueued();
        assertEquals(1, stored().size());
        // Once Java reports are disabled, the test expects both the stored row and every
        // unapproved file to be gone.
        profile.setJavaEnable(false);
        PrefsHelper.putObject(TestHost.app(), "exception_profile", profile);
        Garvoro.handleException(new IllegalStateException("disabled"));
        TestHost.runQueued();
        assertTrue(stored().isEmpty());
        assertEquals(0, ErrorReporter.getUnapprovedDirectory(TestHost.app()).listFiles().length);
    }

    @Test
    public void eachStrategyFlagActsOnceOnTheNextReportOfItsType() throws Exception {
        TestHost.init(url);
        final List<CrashReportData> passed = new ArrayList<>();
        // Chains a StrategyFilter with three Java flags combined by bitwise OR ahead of a filter
        // that records whatever reaches it.
        final ReportFilter chain = new ReportFilter.Builder()
                .addFilter(new StrategyFilter(ReportFlags.FLAG_JAVA_DISABLE | ReportFlags.FLAG_JAVA_WIFI_ONLY
                        | ReportFlags.FLAG_JAVA_NOT_UPLOAD_TWO_HOURS))
                .addFilter(new ReportFilter() {
                    @Override
                    public void doFilter(Context context, CrashReportData reportData) {
                        passed.add(reportData);
                    }
                }).build();
        TestHost.setWifi(false);
        // Wi-Fi off and a last upload only one minute ago, so the two-hour hold applies until it
        // is moved back at i == 2.
        PrefsHelper.putLong(TestHost.app(), "last_upload_time", System.currentTimeMillis() - 60000L);

        for (int i = 0; i < 4; i++) {
            Garvoro.handleException(new IllegalStateException("report " + i));
            File[] files = ErrorReporter.getUnapprovedDirectory(TestHost.app()).listFiles();
            // files[0] is the only report, because the previous pass deleted its file.
            final CrashReportData report = new CrashReportReader().read(files[0]);
            TestHost.QueuedJobs.work.clear();
            TestHost.offMain(new Callable<Object>() {
                @Override
                public Object call() {
                    chain.doFilter(TestHost.app(), report);
                    return null;
                }
            });
            // Removing the file keeps the next pass's files[0] on the new report.
            new File(report.getValue(ReportField.REPORT_FILE_PATH)).delete();
            // delete, then Wi-Fi (stored off Wi-Fi), then the two-hour hold (stored), then passed on
            // once the last upload is over two hours old
            assertEquals(i == 3 ? 1 : 0, passed.size());
            // min(i, 2) gives 0, 1, 2, 2 for i = 0 to 3: nothing stored on the dropped first
            // report, then one more for each of the next two, and none once the last report
            // passes.
            assertEquals(i == 0 ? 0 : Math.min(i, 2), stored().size());
            if (i == 2) {
                PrefsHelper.putLong(TestHost.app(), "last_upload_time", System.currentTimeMillis() - 3 * 3600000L);
            }
        }
    }
}
