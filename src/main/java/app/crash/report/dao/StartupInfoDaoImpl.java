/*
 * Maps StartupInfoEntity rows to and from TB_STARTUP_INFO for the StartupInfoDao interface. Insert
 * and clear each run in their own transaction, getAll reads every row into new entities, and the
 * two time queries share __queryLong. The boxed fields are bound and read with explicit null
 * checks, so a null start time, version name or version code is stored and returned as NULL.
 */
package app.crash.report.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.db.entity.StartupInfoEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room DAO over TB_STARTUP_INFO, written by hand in the style Room generates.
 */
public final class StartupInfoDaoImpl implements StartupInfoDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<StartupInfoEntity> __insertionAdapterOfStartupInfoEntity;

  /**
   * One cached DELETE statement, acquired and released around each clear call.
   */
  private final SharedSQLiteStatement __preparedStmtOfClear;

  public StartupInfoDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStartupInfoEntity = new EntityInsertionAdapter<StartupInfoEntity>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 becomes NULL through nullif, so SQLite assigns a new row id.
        return "INSERT OR ABORT INTO `TB_STARTUP_INFO` (`ID`,`ALIAS`,`START_TIME`,`VERSION_NAME`,`VERSION_CODE`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StartupInfoEntity value) {
        stmt.bindLong(1, value.getId());
        if (value.getAlias() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAlias());
        }
        // Long fields are unboxed only after the null check; binding a null Long directly would
        // throw on unboxing.
        if (value.getStartTime() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getStartTime());
        }
        if (value.getVersionName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getVersionName());
        }
        if (value.getVersionCode() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getVersionCode());
        }
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM TB_STARTUP_INFO";
      }
    };
  }

  /**
   * No converters are needed: every column is a string or an integer.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(StartupInfoEntity startupInfo) {
    __db.assertNotSuspendingTransaction();
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction in finally
    // rolls it back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfStartupInfoEntity.insert(startupInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in finally, so the cached
    // statement is free for the next clear even after a failure.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public List<StartupInfoEntity> getAll() {
    // The query has no placeholders, so the pooled query is acquired with zero arguments. It is
    // released after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM TB_STARTUP_INFO", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
      final int _cursorIndexOfAlias = CursorUtil.getColumnIndexOrThrow(_cursor, "ALIAS");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "START_TIME");
      final int _cursorIndexOfVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "VERSION_NAME");
      final int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "VERSION_CODE");
      // An empty table gives an empty list, not null.
      final List<StartupInfoEntity> _result = new ArrayList<StartupInfoEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final StartupInfoEntity _item = new StartupInfoEntity();
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        _item.setAlias(_cursor.isNull(_cursorIndexOfAlias) ? null : _cursor.getString(_cursorIndexOfAlias));
        // START_TIME and VERSION_CODE are read back as boxed Longs, so a stored NULL becomes null
        // instead of 0.
        _item.setStartTime(_cursor.isNull(_cursorIndexOfStartTime) ? null : _cursor.getLong(_cursorIndexOfStartTime));
        _item.setVersionName(_cursor.isNull(_cursorIndexOfVersionName) ? null : _cursor.getString(_cursorIndexOfVersionName));
        _item.setVersionCode(_cursor.isNull(_cursorIndexOfVersionCode) ? null : _cursor.getLong(_cursorIndexOfVersionCode));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Long getEarliestStartTime() {
    // Example: with start times 1000 and 3000 cached, this returns 1000 and getLastRecordTime
    // returns 3000.
    return __queryLong("SELECT MIN(START_TIME) FROM TB_STARTUP_INFO");
  }

  @Override
  public Long getLastRecordTime() {
    return __queryLong("SELECT MAX(START_TIME) FROM TB_STARTUP_INFO");
  }

  /**
   * MIN and MAX give one row holding NULL on an empty table, which comes back as null.
   */
  private Long __queryLong(final String _sql) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
        return _cursor.getLong(0);
      }
      return null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
