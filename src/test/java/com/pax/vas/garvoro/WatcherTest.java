/*
 * Robolectric tests for three crash watchers: the ANR watchdog thread, the native watch service
 * driven by a flag file, and the foreground service that launches that watch. Each test switches
 * on one watcher through TestHost.prepare(url) and init(). It then drives time, the main looper or
 * a native crash, and checks the result through the report files that reports() lists and the flag
 * text that firstLine() reads. The tests share the app's folders, so each test releases what it
 * made in a finally block: the running watchdog thread in the first test, and the files folder in
 * the second.
 */
package com.pax.vas.garvoro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.pax.vas.stackly.exception.data.CrashReportData;
import com.pax.vas.stackly.exception.reporter.ErrorReporter;
import com.pax.vas.stackly.exception.reporter.ReportField;
import com.pax.vas.stackly.exception.service.NativeHideNotificationService;
import com.pax.vas.stackly.exception.service.NativeWatchService;

import lib.shared.core.base.report.file.CrashReportReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class WatcherTest extends HostTest {


    /**
     * Lists the reports still waiting in the unapproved folder, so a length of zero means nothing
     * was recorded yet.
     */
    private static File[] reports() {
        return ErrorReporter.getUnapprovedDirectory(TestHost.app()).listFiles();
    }

    /**
     * Reads only the first line, which is where the flag value sits. The reader is closed in
     * finally, so the file can be rewritten or deleted afterwards.
     */
    private static String firstLine(File file) throws Exception {
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try {
            return reader.readLine();
        } finally {
            reader.close();
        }
    }

    @Test
    public void aHeldMainLooperGivesOneAnrReportAndARunningOneNone() throws Exception {
        TestHost.prepare(url).watchANR(true).init();
        // The watchdog is found by its thread name among all live threads, so init() must already
        // have started it.
        Thread watchDog = null;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("|ANR-WatchDog|") && thread.isAlive()) {
                watchDog = thread;
            }
        }
        assertNotNull(watchDog);
        try {
            // For 6 s the main looper is idled every 100 ms, so it stays responsive and no report
            // may appear.
            for (long end = System.currentTimeMillis() + 6000; System.currentTimeMillis() < end; Thread.sleep(100)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(0, reports().length);

            // Sleeping 11 s without idling holds the main looper, and exactly one ANR report must
            // result.
            Thread.sleep(11000);
            assertEquals(1, reports().length);
            CrashReportData report = new CrashReportReader().read(reports()[0]);
            assertEquals("ANR", report.getValue(ReportField.STACK_TYPE));
            assertTrue(report.getValue(ReportField.STACK_TRACE).contains("Application Not Responding"));

            // The POST is answered first and the queued work is run afterwards, so the upload goes
            // out and can be read back.
            TestHost.answer("POST crash_report", 200, "");
            TestHost.runQueued();
            String hash = CrashReportTest.uploaded(TestHost.sent("POST crash_report").get(0))
                    .get(0).getAsJsonObject().get("HASH").getAsString();
            // The uploaded HASH must be 8 lowercase hex characters and must differ from the HASH
            // stored in the file.
            assertTrue(hash.matches("[0-9a-f]{8}"));
            assertTrue(!hash.equals(report.getValue(ReportField.HASH)));
        } finally {
            // Interrupting in finally stops the watchdog even when an assertion fails, so it does
            // not run into later tests.
            watchDog.interrupt();
        }
    }

    @Test
    public void theNativeWatchIgnoresOtherFlagsAndReportsABreakPadCrash() throws Exception {
        TestHost.prepare(url).watchNative(true).init();
        // init() must have queued a start of the native watch; that intent is run by hand a few
        // lines later.
        Intent watch = shadowOf(TestHost.app()).getNextStartedService();
        assertEquals(com.pax.vas.garvoro.NativeWatchService.class.getName(), watch.getComponent().getClassName());
        File folder = new File("data/data/" + TestHost.app().getPackageName() + "/files");
        File flag = new File(folder, "nativewatch.txt");
        try {
            FileWriter writer = new FileWriter(flag);
            // A flag of 10 is a value the watch must leave alone: after 5.5 s it still reads 10
            // and there are no reports.
            writer.write("10\n");
            writer.close();
            TestHost.run(watch);
            Thread.sleep(5500);
            assertEquals("10", firstLine(flag));
            assertEquals(0, reports().length);

            // The test crash must set the flag to 1 at once. The loop then polls up to 70 times at
            // 100 ms, about 7 s, for the report, after which the flag must read 0.
            com.pax.vas.garvoro.BreakPad.BreakPadTest();
            assertEquals("1", firstLine(flag));
            for (int i = 0; i < 70 && reports().length == 0; i++) {
                Thread.sleep(100);
            }
            assertEquals("0", firstLine(flag));
            CrashReportData report = new CrashReportReader().read(reports()[0]);
            assertEquals("NATIVE", report.getValue(ReportField.STACK_TYPE));
        } finally {
            // Deleting every file here, the flag included, lets later tests start from an empty
            // folder.
            for (File file : folder.listFiles()) {
                file.delete();
            }
        }
    }

    @Test
    public void theHiddenNotificationServiceGoesForegroundStartsTheWatchAndStops() {
        // create() and then startCommand with flags 0 and start id 1 run the service's start path
        // once.
        ServiceController<NativeHideNotificationService> controller =
                Robolectric.buildService(NativeHideNotificationService.class).create().startCommand(0, 1);
        NativeHideNotificationService service = controller.get();

        assertEquals(R.mipmap.logo_garvoro_white, shadowOf(service).getLastForegroundNotification().getSmallIcon().getResId());
        NotificationManager manager = (NotificationManager) TestHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // A foreground notification needs this channel on Android 8 and above, so its presence is
        // checked along with the icon.
        assertNotNull(manager.getNotificationChannel("NativeHideNotificationService"));
        assertEquals(NativeWatchService.class.getName(),
                shadowOf(TestHost.app()).getNextStartedService().getComponent().getClassName());
        // After starting the watch, the service must have stopped itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
