/*
 * Tests the SDK's database through its DAOs under Robolectric: crash reports saved by the report
 * filter, custom events, startup records, and opening a database file written at schema version 3.
 * Each test resets the SDK's static state, so `setUp` gets a newly opened `GlobalDatabase`
 * singleton. Each DAO call runs inside `TestHost.offMain`. The `report` helper creates a real
 * stacktrace file, so the filter's handling of report files can be checked on disk.
 */
package com.pax.vas.garvoro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.pax.vas.garvoro.common.db.GlobalDatabase;
import com.pax.vas.stackly.exception.data.CrashReportData;
import com.pax.vas.stackly.exception.reporter.ErrorReporter;
import com.pax.vas.stackly.exception.reporter.ReportField;
import com.pax.vas.stackly.exception.sender.filter.NoOpReportFilter;

import app.crash.report.dao.CrashReportDao;
import app.crash.report.dao.StartupInfoDao;
import app.db.entity.CrashReportEntity;
import app.db.entity.EventInfoEntity;
import app.db.entity.StartupInfoEntity;
import app.usage.dao.EventInfoDao;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * Fetched in `setUp` after the reset. The migration test ignores it and calls `getInstance`
     * itself once its hand-written file is in place.
     */
    private GlobalDatabase database;

    @Before
    public void setUp() throws Exception {
        // `reset` closes and clears the cached `GlobalDatabase` instance, so `getInstance` opens a
        // fresh one instead of reusing the previous test's.
        TestHost.reset();
        database = GlobalDatabase.getInstance(TestHost.app());
    }

    @After
    public void tearDown() throws Exception {
        // Resetting after the test also closes the database and restores the default
        // uncaught-exception handler.
        TestHost.reset();
    }

    /**
     * The nanoTime suffix keeps file names apart when one hash is reported twice. For example, two
     * "h0" reports get two different files, and `createNewFile` asserts that each file is new.
     */
    private static CrashReportData report(String hash) throws Exception {
        File file = new File(ErrorReporter.getUnapprovedDirectory(TestHost.app()), hash + "-" + System.nanoTime() + ".stacktrace");
        assertTrue(file.createNewFile());
        CrashReportData data = new CrashReportData();
        data.put(ReportField.HASH, hash);
        data.put(ReportField.STACK_TYPE, "CRASH");
        data.put(ReportField.REPORT_FILE_PATH, file.getAbsolutePath());
        return data;
    }

    @Test
    public void saveReportStoresAHashOnceCountsRepeatsAndKeepsTwentyPerType() throws Exception {
        TestHost.offMain(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                CrashReportDao dao = database.crashReportDao();
                NoOpReportFilter filter = new NoOpReportFilter();
                CrashReportData first = report("h0");
                filter.saveReport(TestHost.app(), first);
                CrashReportEntity stored = dao.findByHash("h0");
                assertEquals(1L, stored.count);
                assertTrue(new File(stored.filePath).exists());
                // The report's own file is gone because the stored row points at a different path
                // that does exist.
                assertFalse(new File(first.getValue(ReportField.REPORT_FILE_PATH)).exists());

                CrashReportData repeat = report("h0");
                filter.saveReport(TestHost.app(), repeat);
                assertEquals(2L, dao.findByHash("h0").count);
                assertFalse(new File(repeat.getValue(ReportField.REPORT_FILE_PATH)).exists());
                assertEquals(1, dao.countByType("CRASH"));

                for (int i = 1; i <= 20; i++) {
                    // The short pause separates the saves in time, so h0 is the earliest of the 21
                    // when the type passes twenty.
                    Thread.sleep(2);
                    filter.saveReport(TestHost.app(), report("h" + i));
                }
                assertEquals(20, dao.countByType("CRASH"));
                assertNull(dao.findByHash("h0"));
                assertFalse(new File(stored.filePath).exists());
                return null;
            }
        });
    }

    @Test
    public void theEventDaoCountsListsAndDeletesPerId() throws Exception {
        TestHost.offMain(new Callable<Object>() {
            @Override
            public Object call() {
                EventInfoDao dao = database.eventDao();
                EventInfoEntity[] events = new EventInfoEntity[5];
                for (int i = 0; i < events.length; i++) {
                    events[i] = new EventInfoEntity();
                    events[i].setEventId(i < 3 ? "pay" : "scan");
                    // Distinct times within each id give an order, so the test can check which row
                    // `deleteOldest` removes and how rows are listed.
                    events[i].setEventTime(1000L + i);
                    events[i].setParam(Collections.singletonMap("n", String.valueOf(i)));
                }
                dao.insertAll(Arrays.asList(events));
                assertEquals(3L, dao.countById("pay"));
                dao.deleteOldest("pay", 1);
                assertEquals(2L, dao.countById("pay"));
                // The first remaining "pay" row has n "1", so the row removed was the one at time
                // 1000.
                assertEquals("1", dao.getEventsById("pay").get(0).getParam().get("n"));
                assertEquals(Arrays.asList("pay", "scan"), dao.getDistinctEventIds());
                // Index 1 of "scan" is the time-1004 row (n "4"), so rows come back in ascending
                // time.
                assertEquals("4", dao.getEventsById("scan").get(1).getParam().get("n"));

                dao.deleteByIds(Collections.singletonList("pay"));
                assertEquals(0L, dao.countById("pay"));
                dao.deleteById("scan");
                assertTrue(dao.getDistinctEventIds().isEmpty());
                return null;
            }
        });
    }

    @Test
    public void theStartupDaoGivesTheEarliestAndLatestCachedStart() throws Exception {
        TestHost.offMain(new Callable<Object>() {
            @Override
            public Object call() {
                StartupInfoDao dao = database.startupInfoDao();
                assertNull(dao.getEarliestStartTime());
                assertNull(dao.getLastRecordTime());
                for (long time : new long[]{200L, 100L, 300L}) {
                    StartupInfoEntity start = new StartupInfoEntity();
                    start.setAlias("alias-1");
                    start.setStartTime(time);
                    start.setVersionName("1.0");
                    start.setVersionCode(1L);
                    dao.insert(start);
                }
                assertEquals(Long.valueOf(100L), dao.getEarliestStartTime());
                assertEquals(Long.valueOf(300L), dao.getLastRecordTime());
                dao.clear();
                assertTrue(dao.getAll().isEmpty());
                return null;
            }
        });
    }

    @Test
    public void aVersionThreeDatabaseOpensAtFourKeepingItsUsageRows() throws Exception {
        // Closes and clears any open singleton, so the next `getInstance` opens the file written
        // here.
        TestHost.reset();
        File path = TestHost.app().getDatabasePath(GlobalDatabase.DATABASE_NAME);
        // A fresh app may not have its databases directory yet, and `openOrCreateDatabase` needs
        // the directory to exist.
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("CREATE TABLE `TB_EVENT_INFO` (`EVENT_ID` TEXT NOT NULL, `EVENT_TIME` INTEGER NOT NULL, `PARAM` TEXT, PRIMARY KEY(`EVENT_ID`, `EVENT_TIME`))");
        old.execSQL("CREATE TABLE `TB_STARTUP_INFO` (`ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ALIAS` TEXT NOT NULL, `START_TIME` INTEGER NOT NULL, `VERSION_NAME` TEXT NOT NULL, `VERSION_CODE` INTEGER NOT NULL)");
        old.execSQL("CREATE TABLE `TB_CRASH_REPORT` (`ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `HASH` TEXT NOT NULL, `COUNT` INTEGER NOT NULL, `REPORT` TEXT NOT NULL)");
        old.execSQL("CREATE TABLE `TB_USAGE_INFO` (`ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `TIME` INTEGER NOT NULL, `NUMBER_OF_STARTS` INTEGER NOT NULL, `DURATION_OF_USE` INTEGER NOT NULL, `VERSION_NAME` TEXT NOT NULL, `VERSION_CODE` INTEGER NOT NULL)");
        old.execSQL("INSERT INTO TB_USAGE_INFO (TIME, NUMBER_OF_STARTS, DURATION_OF_USE, VERSION_NAME, VERSION_CODE) VALUES (86400000, 3, 5000, '1.0', 1)");
        old.execSQL("INSERT INTO TB_CRASH_REPORT (HASH, COUNT, REPORT) VALUES ('old', 1, 'text')");
        // Sets SQLite's user_version, which is the stored version the library compares on open.
        old.setVersion(3);
        old.close();

        TestHost.offMain(new Callable<Object>() {
            @Override
            public Object call() {
                GlobalDatabase migrated = GlobalDatabase.getInstance(TestHost.app());
                assertEquals(Integer.valueOf(3), migrated.usageInfoDao().getAllUsage().get(0).getNumberOfStarts());
                // The crash row inserted above does not survive the open.
                assertEquals(0L, migrated.crashReportDao().countAll());
                return null;
            }
        });
    }
}
