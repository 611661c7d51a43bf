/*
 * Provides one shared Room database that holds the event, startup, crash report and usage tables.
 * It also defines the schema steps that bring older on-device files up to version 4. Callers get
 * the instance through getInstance and then reach each table through its DAO accessor. The three
 * migrations are registered on the builder so Room can chain them; a file at version 1 runs 1→2,
 * then 2→3, then 3→4.
 */
package com.pax.vas.garvoro.common.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.db.converter.DateConverter;
import app.db.converter.StringMapConverter;
import app.crash.report.dao.CrashReportDao;
import app.usage.dao.EventInfoDao;
import app.crash.report.dao.StartupInfoDao;
import app.usage.dao.UsageInfoDao;
import app.db.entity.CrashReportEntity;
import app.db.entity.EventInfoEntity;
import app.db.entity.StartupInfoEntity;
import app.db.entity.UsageInfoEntity;

@Database(entities = {
        EventInfoEntity.class,
        StartupInfoEntity.class,
        CrashReportEntity.class,
        UsageInfoEntity.class
}, version = 4, exportSchema = false)
@TypeConverters({StringMapConverter.class, DateConverter.class})
public abstract class GlobalDatabase extends RoomDatabase {

    // This is the file name handed to Room. It is read only when the instance is first built, so
    // changing it later does not affect an instance that already exists.
    public static String DATABASE_NAME = "garvoro-db";
    // Guards creation of the instance, so concurrent first calls cannot build two databases over
    // the same file.
    private static final Object LOCK = new Object();
    private static GlobalDatabase instance;


    // Returns the one instance and builds it on the first call; the context passed on later calls
    // is ignored. Every call takes the lock, including calls made after the instance exists.
    public static GlobalDatabase getInstance(Context context) {
        synchronized (LOCK) {
            if (instance == null) {
                instance = Room.databaseBuilder(context, GlobalDatabase.class, DATABASE_NAME)
                        .addMigrations(MIGRATION_1_2)
                        .addMigrations(MIGRATION_2_3)
                        .addMigrations(MIGRATION_3_4)
                        .build();
            }
            return instance;
        }
    }

    public abstract EventInfoDao eventDao();
    public abstract StartupInfoDao startupInfoDao();
    public abstract CrashReportDao crashReportDao();
    public abstract UsageInfoDao usageInfoDao();


    // Adds the startup and crash report tables. IF NOT EXISTS lets it run on a file that already
    // has them.
    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `TB_STARTUP_INFO` (`ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ALIAS` TEXT NOT NULL, `START_TIME` INTEGER NOT NULL, `VERSION_NAME` TEXT NOT NULL, `VERSION_CODE` INTEGER NOT NULL)");
            database.execSQL("CREATE TABLE IF NOT EXISTS `TB_CRASH_REPORT` (`ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `HASH` TEXT NOT NULL, `COUNT` INTEGER NOT NULL, `REPORT` TEXT NOT NULL)");
        }
    };


    // Adds only the usage table; no other table changes between versions 2 and 3.
    public static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `TB_USAGE_INFO` (`ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `TIME` INTEGER NOT NULL, `NUMBER_OF_STARTS` INTEGER NOT NULL, `DURATION_OF_USE` INTEGER NOT NULL, `VERSION_NAME` TEXT NOT NULL, `VERSION_CODE` INTEGER NOT NULL)");
        }
    };


    // Drops and recreates the crash report table with the file-path, type and date columns, so
    // rows stored before version 4 are discarded rather than converted.
    public static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("DROP TABLE IF EXISTS `TB_CRASH_REPORT`");
            database.execSQL("CREATE TABLE IF NOT EXISTS `TB_CRASH_REPORT` (`ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `HASH` TEXT NOT NULL, `COUNT` INTEGER NOT NULL, `REPORT_FILE_PATH` TEXT NOT NULL, `TYPE` TEXT NOT NULL, `CRASH_DATE` INTEGER NOT NULL)");
        }
    };
}
