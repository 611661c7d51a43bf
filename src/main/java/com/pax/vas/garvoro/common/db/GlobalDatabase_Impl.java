/*
 * Implements the abstract database by supplying the open helper, the invalidation tracker, table
 * clearing and lazily created DAOs. On open, RoomOpenHelper uses the delegate to create every
 * table on a new file or to run the registered migrations on an older one, and then checks each
 * table against its expected columns. The delegate's version 4 has to match the version on the
 * database annotation. The same four table names appear in creation, dropping, validation,
 * invalidation tracking and clearing, so a new table must be added to each of them. Each DAO is
 * created once per database object and shared by all callers.
 */
package com.pax.vas.garvoro.common.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.crash.report.dao.CrashReportDao;
import app.crash.report.dao.CrashReportDaoImpl;
import app.usage.dao.EventInfoDao;
import app.usage.dao.EventInfoDaoImpl;
import app.crash.report.dao.StartupInfoDao;
import app.crash.report.dao.StartupInfoDaoImpl;
import app.usage.dao.UsageInfoDao;
import app.crash.report.dao.UsageInfoDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class GlobalDatabase_Impl extends GlobalDatabase {
  // The DAO fields are volatile so that a DAO published inside the lock in its accessor is seen
  // fully built by threads that read it outside the lock.
  private volatile EventInfoDao _eventDao;

  private volatile StartupInfoDao _startupInfoDao;

  private volatile CrashReportDao _crashReportDao;

  private volatile UsageInfoDao _usageInfoDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // RoomOpenHelper invokes these callbacks at the matching stage of opening: table creation for
    // a new file, the migrate hooks for an older version, then validation, and finally open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // EVENT_ID and EVENT_TIME form a composite primary key, so two events with the same id can
        // both be stored only if their times differ. PARAM is the only nullable column in the
        // schema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TB_EVENT_INFO` (`EVENT_ID` TEXT NOT NULL, `EVENT_TIME` INTEGER NOT NULL, `PARAM` TEXT, PRIMARY KEY(`EVENT_ID`, `EVENT_TIME`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TB_STARTUP_INFO` (`ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ALIAS` TEXT NOT NULL, `START_TIME` INTEGER NOT NULL, `VERSION_NAME` TEXT NOT NULL, `VERSION_CODE` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TB_CRASH_REPORT` (`ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `HASH` TEXT NOT NULL, `COUNT` INTEGER NOT NULL, `REPORT_FILE_PATH` TEXT NOT NULL, `TYPE` TEXT NOT NULL, `CRASH_DATE` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TB_USAGE_INFO` (`ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `TIME` INTEGER NOT NULL, `NUMBER_OF_STARTS` INTEGER NOT NULL, `DURATION_OF_USE` INTEGER NOT NULL, `VERSION_NAME` TEXT NOT NULL, `VERSION_CODE` INTEGER NOT NULL)");
        // The master table stores the schema hash. RoomOpenHelper compares it on later opens with
        // the hash passed to the constructor below, so this string and that argument must stay
        // identical.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '31d3ca1887aed7518cfc504839dd4e48')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops the four tables and then notifies each registered callback of the destructive
        // migration.
        _db.execSQL("DROP TABLE IF EXISTS `TB_EVENT_INFO`");
        _db.execSQL("DROP TABLE IF EXISTS `TB_STARTUP_INFO`");
        _db.execSQL("DROP TABLE IF EXISTS `TB_CRASH_REPORT`");
        _db.execSQL("DROP TABLE IF EXISTS `TB_USAGE_INFO`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored and the invalidation tracker is set up before user callbacks
        // run, so those callbacks already receive an initialised database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes any full-text-search sync triggers before migration SQL runs.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Builds the expected shape of each table and compares it with what TableInfo.read finds in
      // the file. The first mismatch returns a failed result whose message lists both shapes, and
      // Room then refuses the database. Tables are checked one at a time, so only the first
      // differing table is reported.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsTbEventInfo = new HashMap<String, TableInfo.Column>(3);
        // The Column arguments are name, SQL type, not-null flag, position in the primary key (0
        // means not part of it) and default value. Here EVENT_ID is key column 1 and EVENT_TIME is
        // key column 2, matching the composite key created above.
        _columnsTbEventInfo.put("EVENT_ID", new TableInfo.Column("EVENT_ID", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbEventInfo.put("EVENT_TIME", new TableInfo.Column("EVENT_TIME", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbEventInfo.put("PARAM", new TableInfo.Column("PARAM", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTbEventInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTbEventInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTbEventInfo = new TableInfo("TB_EVENT_INFO", _columnsTbEventInfo, _foreignKeysTbEventInfo, _indicesTbEventInfo);
        final TableInfo _existingTbEventInfo = TableInfo.read(_db, "TB_EVENT_INFO");
        if (! _infoTbEventInfo.equals(_existingTbEventInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "TB_EVENT_INFO(com.pax.vas.garvoro.common.db.entity.EventInfoEntity).\n"
                  + " Expected:\n" + _infoTbEventInfo + "\n"
                  + " Found:\n" + _existingTbEventInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsTbStartupInfo = new HashMap<String, TableInfo.Column>(5);
        _columnsTbStartupInfo.put("ID", new TableInfo.Column("ID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbStartupInfo.put("ALIAS", new TableInfo.Column("ALIAS", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbStartupInfo.put("START_TIME", new TableInfo.Column("START_TIME", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbStartupInfo.put("VERSION_NAME", new TableInfo.Column("VERSION_NAME", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbStartupInfo.put("VERSION_CODE", new TableInfo.Column("VERSION_CODE", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTbStartupInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTbStartupInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTbStartupInfo = new TableInfo("TB_STARTUP_INFO", _columnsTbStartupInfo, _foreignKeysTbStartupInfo, _indicesTbStartupInfo);
        final TableInfo _existingTbStartupInfo = TableInfo.read(_db, "TB_STARTUP_INFO");
        if (! _infoTbStartupInfo.equals(_existingTbStartupInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "TB_STARTUP_INFO(com.pax.vas.garvoro.common.db.entity.StartupInfoEntity).\n"
                  + " Expected:\n" + _infoTbStartupInfo + "\n"
                  + " Found:\n" + _existingTbStartupInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsTbCrashReport = new HashMap<String, TableInfo.Column>(6);
        // A migration must produce these entries exactly. For example, if the 3→4 step left out
        // REPORT_FILE_PATH, the comparison below would fail and the open would be rejected.
        _columnsTbCrashReport.put("ID", new TableInfo.Column("ID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbCrashReport.put("HASH", new TableInfo.Column("HASH", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbCrashReport.put("COUNT", new TableInfo.Column("COUNT", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbCrashReport.put("REPORT_FILE_PATH", new TableInfo.Column("REPORT_FILE_PATH", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbCrashReport.put("TYPE", new TableInfo.Column("TYPE", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbCrashReport.put("CRASH_DATE", new TableInfo.Column("CRASH_DATE", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTbCrashReport = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTbCrashReport = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTbCrashReport = new TableInfo("TB_CRASH_REPORT", _columnsTbCrashReport, _foreignKeysTbCrashReport, _indicesTbCrashReport);
        final TableInfo _existingTbCrashReport = TableInfo.read(_db, "TB_CRASH_REPORT");
        if (! _infoTbCrashReport.equals(_existingTbCrashReport)) {
          return new RoomOpenHelper.ValidationResult(false, "TB_CRASH_REPORT(com.pax.vas.garvoro.common.db.entity.CrashReportEntity).\n"
                  + " Expected:\n" + _infoTbCrashReport + "\n"
                  + " Found:\n" + _existingTbCrashReport);
        }
        final HashMap<String, TableInfo.Column> _columnsTbUsageInfo = new HashMap<String, TableInfo.Column>(6);
        _columnsTbUsageInfo.put("ID", new TableInfo.Column("ID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbUsageInfo.put("TIME", new TableInfo.Column("TIME", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbUsageInfo.put("NUMBER_OF_STARTS", new TableInfo.Column("NUMBER_OF_STARTS", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbUsageInfo.put("DURATION_OF_USE", new TableInfo.Column("DURATION_OF_USE", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbUsageInfo.put("VERSION_NAME", new TableInfo.Column("VERSION_NAME", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbUsageInfo.put("VERSION_CODE", new TableInfo.Column("VERSION_CODE", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTbUsageInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTbUsageInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTbUsageInfo = new TableInfo("TB_USAGE_INFO", _columnsTbUsageInfo, _foreignKeysTbUsageInfo, _indicesTbUsageInfo);
        final TableInfo _existingTbUsageInfo = TableInfo.read(_db, "TB_USAGE_INFO");
        if (! _infoTbUsageInfo.equals(_existingTbUsageInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "TB_USAGE_INFO(com.pax.vas.garvoro.common.db.entity.UsageInfoEntity).\n"
                  + " Expected:\n" + _infoTbUsageInfo + "\n"
                  + " Found:\n" + _existingTbUsageInfo);
        }
        // All four tables matched, so the open proceeds.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "31d3ca1887aed7518cfc504839dd4e48", "62c0551b0c07dbe3cb10c2054d9018de");
    // Passes the callback and the configured file name to whichever SQLite helper factory the
    // configuration carries.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables or views, so both maps are empty and only the four listed tables
    // are watched for changes that notify observers.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "TB_EVENT_INFO","TB_STARTUP_INFO","TB_CRASH_REPORT","TB_USAGE_INFO");
  }

  @Override
  public void clearAllTables() {
    // Clearing does blocking disk work, so it is rejected on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // The deletes run in one transaction. If any of them throws, setTransactionSuccessful is
    // skipped and endTransaction rolls back all four.
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `TB_EVENT_INFO`");
      _db.execSQL("DELETE FROM `TB_STARTUP_INFO`");
      _db.execSQL("DELETE FROM `TB_CRASH_REPORT`");
      _db.execSQL("DELETE FROM `TB_USAGE_INFO`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes logged pages into the main file,
      // and VACUUM then compacts it. VACUUM cannot run inside a transaction, hence the check.
      // These steps run even when the deletes failed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes its implementation needs, so Room can check
    // them against the converters supplied to the database.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(EventInfoDao.class, EventInfoDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(StartupInfoDao.class, StartupInfoDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(CrashReportDao.class, CrashReportDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(UsageInfoDao.class, UsageInfoDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public EventInfoDao eventDao() {
    // Uses double-checked creation. The unlocked read serves the common case, and the second check
    // under the lock stops two threads that both saw null from each building a DAO.
    if (_eventDao != null) {
      return _eventDao;
    } else {
      synchronized(this) {
        if(_eventDao == null) {
          _eventDao = new EventInfoDaoImpl(this);
        }
        return _eventDao;
      }
    }
  }

  @Override
  public StartupInfoDao startupInfoDao() {
    // Follows the same double-checked pattern as eventDao, giving one startup DAO per database
    // object.
    if (_startupInfoDao != null) {
      return _startupInfoDao;
    } else {
      synchronized(this) {
        if(_startupInfoDao == null) {
          _startupInfoDao = new StartupInfoDaoImpl(this);
        }
        return _startupInfoDao;
      }
    }
  }

  @Override
  public CrashReportDao crashReportDao() {
    // Follows the same double-checked pattern, giving one crash report DAO per database object.
    if (_crashReportDao != null) {
      return _crashReportDao;
    } else {
      synchronized(this) {
        if(_crashReportDao == null) {
          _crashReportDao = new CrashReportDaoImpl(this);
        }
        return _crashReportDao;
      }
    }
  }

  @Override
  public UsageInfoDao usageInfoDao() {
    // Follows the same double-checked pattern, giving one usage DAO per database object.
    if (_usageInfoDao != null) {
      return _usageInfoDao;
    } else {
      synchronized(this) {
        if(_usageInfoDao == null) {
          _usageInfoDao = new UsageInfoDaoImpl(this);
        }
        return _usageInfoDao;
      }
    }
  }
}
