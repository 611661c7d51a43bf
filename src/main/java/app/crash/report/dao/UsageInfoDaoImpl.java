/*
 * Implements UsageInfoDao over Room for TB_USAGE_INFO, whose rows hold an ID, a time, a start
 * count, a duration of use and a version name and code. The constructor builds one insert adapter,
 * one update adapter and one reusable delete statement, all tied to the same RoomDatabase, and
 * each write runs inside its own transaction. Reads bind dates as Long timestamps through
 * DateConverter and copy each cursor row into a new UsageInfoEntity, turning NULL columns into
 * null fields. Cursors and pooled statements are released in finally blocks, even when a query
 * throws.
 */
package app.crash.report.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.db.converter.DateConverter;
import app.usage.dao.UsageInfoDao;
import app.db.entity.UsageInfoEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public final class UsageInfoDaoImpl implements UsageInfoDao {
  /**
   * Every method below opens its transactions and queries through this one database instance.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<UsageInfoEntity> __insertionAdapterOfUsageInfoEntity;

  /**
   * Matches rows by ID, so an update only touches a row whose ID already exists in the table.
   */
  private final EntityDeletionOrUpdateAdapter<UsageInfoEntity> __updateAdapterOfUsageInfoEntity;

  /**
   * Prepared once and reused by deleteBefore; each call acquires it, binds it and releases it, so
   * bindings from one call never linger into the next.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteBefore;

  public UsageInfoDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUsageInfoEntity = new EntityInsertionAdapter<UsageInfoEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an ID of 0 into NULL, so an entity whose ID is 0 is inserted with a
        // NULL ID rather than 0. OR ABORT makes a constraint conflict throw and undo this
        // statement.
        return "INSERT OR ABORT INTO `TB_USAGE_INFO` (`ID`,`TIME`,`NUMBER_OF_STARTS`,`DURATION_OF_USE`,`VERSION_NAME`,`VERSION_CODE`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UsageInfoEntity value) {
        // Parameter positions follow the column list: 1 ID, 2 TIME, 3 starts, 4 duration, 5
        // version name, 6 version code.
        stmt.bindLong(1, value.getId());
        final Long _tmp;
        // When the converter returns null, the column is stored as SQL NULL. Each nullable field
        // below is handled the same way.
        _tmp = DateConverter.toTimestamp(value.getTime());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        if (value.getNumberOfStarts() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getNumberOfStarts());
        }
        if (value.getDurationOfUse() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getDurationOfUse());
        }
        if (value.getVersionName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getVersionName());
        }
        if (value.getVersionCode() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getVersionCode());
        }
      }
    };
    this.__updateAdapterOfUsageInfoEntity = new EntityDeletionOrUpdateAdapter<UsageInfoEntity>(__db) {
      @Override
      public String createQuery() {
        // SET rewrites every column, ID included, but WHERE selects by that same ID, so the row
        // keeps its key.
        return "UPDATE OR ABORT `TB_USAGE_INFO` SET `ID` = ?,`TIME` = ?,`NUMBER_OF_STARTS` = ?,`DURATION_OF_USE` = ?,`VERSION_NAME` = ?,`VERSION_CODE` = ? WHERE `ID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UsageInfoEntity value) {
        stmt.bindLong(1, value.getId());
        final Long _tmp;
        _tmp = DateConverter.toTimestamp(value.getTime());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        if (value.getNumberOfStarts() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getNumberOfStarts());
        }
        if (value.getDurationOfUse() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getDurationOfUse());
        }
        if (value.getVersionName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getVersionName());
        }
        if (value.getVersionCode() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getVersionCode());
        }
        // Binds the ID a second time for the WHERE clause. If no row has this ID, the update
        // affects nothing.
        stmt.bindLong(7, value.getId());
      }
    };
    this.__preparedStmtOfDeleteBefore = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Strictly less than, so a row stamped exactly at the cutoff is kept.
        final String _query = "DELETE FROM TB_USAGE_INFO WHERE TIME < ?";
        return _query;
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    // Returns an empty list, so this DAO reports no required converter classes.
    return Collections.emptyList();
  }

  @Override
  public void insert(UsageInfoEntity usageInfo) {
    // Rejects a call made from inside a suspending Room transaction before any work starts.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfUsageInfoEntity.insert(usageInfo);
      // Reached only when the insert did not throw. endTransaction in finally then commits;
      // otherwise it rolls the insert back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(UsageInfoEntity usageInfo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the UPDATE for this one entity. If no row has its ID, nothing changes and no
      // error is raised.
      __updateAdapterOfUsageInfoEntity.handle(usageInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteBefore(Date cutoffDate) {
    __db.assertNotSuspendingTransaction();
    // Takes the shared statement for this call. It must be handed back with release, which is done
    // in the finally block below.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBefore.acquire();
    int _argIndex = 1;
    final Long _tmp;
    // Example: a cutoff that converts to 5000 deletes a row at TIME 4999 but keeps one at 5000. If
    // the converter gives null, NULL is bound; TIME < NULL is never true in SQL, so no row is
    // deleted.
    _tmp = DateConverter.toTimestamp(cutoffDate);
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, _tmp);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after the transaction ends, even on failure, so the shared statement is free for
      // the next call.
      __preparedStmtOfDeleteBefore.release(_stmt);
    }
  }

  @Override
  public List<UsageInfoEntity> getUsageBefore(Date cutoffDate) {
    // Rows whose TIME is NULL never compare below the cutoff, so they are left out of the result.
    final String _sql = "SELECT * FROM TB_USAGE_INFO WHERE TIME < ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final Long _tmp;
    _tmp = DateConverter.toTimestamp(cutoffDate);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    __db.assertNotSuspendingTransaction();
    // false means the cursor is not copied, and null means no cancellation signal is passed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up once before the loop. A missing column throws instead of
      // reading the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "TIME");
      final int _cursorIndexOfNumberOfStarts = CursorUtil.getColumnIndexOrThrow(_cursor, "NUMBER_OF_STARTS");
      final int _cursorIndexOfDurationOfUse = CursorUtil.getColumnIndexOrThrow(_cursor, "DURATION_OF_USE");
      final int _cursorIndexOfVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "VERSION_NAME");
      final int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "VERSION_CODE");
      // Sized to the row count, so the list does not grow while it fills. No matching rows gives
      // an empty list, not null.
      final List<UsageInfoEntity> _result = new ArrayList<UsageInfoEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UsageInfoEntity _item;
        _item = new UsageInfoEntity();
        final long _tmpId;
        // ID is read as a primitive long and set with no NULL check, unlike the nullable fields
        // below.
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final Long _tmpTime;
        if (_cursor.isNull(_cursorIndexOfTime)) {
          _tmpTime = null;
        } else {
          _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        }
        _item.setTime(DateConverter.toDate(_tmpTime));
        final Integer _tmpNumberOfStarts;
        if (_cursor.isNull(_cursorIndexOfNumberOfStarts)) {
          _tmpNumberOfStarts = null;
        } else {
          // getInt reads the stored integer as an int for the Integer field.
          _tmpNumberOfStarts = _cursor.getInt(_cursorIndexOfNumberOfStarts);
        }
        _item.setNumberOfStarts(_tmpNumberOfStarts);
        final Long _tmpDurationOfUse;
        if (_cursor.isNull(_cursorIndexOfDurationOfUse)) {
          _tmpDurationOfUse = null;
        } else {
          _tmpDurationOfUse = _cursor.getLong(_cursorIndexOfDurationOfUse);
        }
        _item.setDurationOfUse(_tmpDurationOfUse);
        final String _tmpVersionName;
        if (_cursor.isNull(_cursorIndexOfVersionName)) {
          _tmpVersionName = null;
        } else {
          _tmpVersionName = _cursor.getString(_cursorIndexOfVersionName);
        }
        _item.setVersionName(_tmpVersionName);
        final Integer _tmpVersionCode;
        if (_cursor.isNull(_cursorIndexOfVersionCode)) {
          _tmpVersionCode = null;
        } else {
          _tmpVersionCode = _cursor.getInt(_cursorIndexOfVersionCode);
        }
        _item.setVersionCode(_tmpVersionCode);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Returns the pooled query to Room for reuse, so it must not be touched after this point.
      _statement.release();
    }
  }

  @Override
  public List<UsageInfoEntity> getAllUsage() {
    // Same row mapping as getUsageBefore, but with no filter, so the query is acquired with zero
    // arguments.
    final String _sql = "SELECT * FROM TB_USAGE_INFO";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "TIME");
      final int _cursorIndexOfNumberOfStarts = CursorUtil.getColumnIndexOrThrow(_cursor, "NUMBER_OF_STARTS");
      final int _cursorIndexOfDurationOfUse = CursorUtil.getColumnIndexOrThrow(_cursor, "DURATION_OF_USE");
      final int _cursorIndexOfVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "VERSION_NAME");
      final int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "VERSION_CODE");
      final List<UsageInfoEntity> _result = new ArrayList<UsageInfoEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UsageInfoEntity _item;
        _item = new UsageInfoEntity();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final Long _tmpTime;
        if (_cursor.isNull(_cursorIndexOfTime)) {
          _tmpTime = null;
        } else {
          _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        }
        _item.setTime(DateConverter.toDate(_tmpTime));
        final Integer _tmpNumberOfStarts;
        if (_cursor.isNull(_cursorIndexOfNumberOfStarts)) {
          _tmpNumberOfStarts = null;
        } else {
          _tmpNumberOfStarts = _cursor.getInt(_cursorIndexOfNumberOfStarts);
        }
        _item.setNumberOfStarts(_tmpNumberOfStarts);
        final Long _tmpDurationOfUse;
        if (_cursor.isNull(_cursorIndexOfDurationOfUse)) {
          _tmpDurationOfUse = null;
        } else {
          _tmpDurationOfUse = _cursor.getLong(_cursorIndexOfDurationOfUse);
        }
        _item.setDurationOfUse(_tmpDurationOfUse);
        final String _tmpVersionName;
        if (_cursor.isNull(_cursorIndexOfVersionName)) {
          _tmpVersionName = null;
        } else {
          _tmpVersionName = _cursor.getString(_cursorIndexOfVersionName);
        }
        _item.setVersionName(_tmpVersionName);
        final Integer _tmpVersionCode;
        if (_cursor.isNull(_cursorIndexOfVersionCode)) {
          _tmpVersionCode = null;
        } else {
          _tmpVersionCode = _cursor.getInt(_cursorIndexOfVersionCode);
        }
        _item.setVersionCode(_tmpVersionCode);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public UsageInfoEntity getUsageBetween(Date start, Date end) {
    // BETWEEN includes both ends: with start 1000 and end 2000, rows at TIME 1000 and 2000 both
    // match. A null bound becomes NULL and matches nothing.
    final String _sql = "SELECT * FROM TB_USAGE_INFO WHERE TIME BETWEEN ? AND ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final Long _tmp;
    _tmp = DateConverter.toTimestamp(start);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    // The end date goes to the second placeholder. If start is later than end, BETWEEN matches no
    // row.
    _argIndex = 2;
    final Long _tmp_1;
    _tmp_1 = DateConverter.toTimestamp(end);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_1);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "TIME");
      final int _cursorIndexOfNumberOfStarts = CursorUtil.getColumnIndexOrThrow(_cursor, "NUMBER_OF_STARTS");
      final int _cursorIndexOfDurationOfUse = CursorUtil.getColumnIndexOrThrow(_cursor, "DURATION_OF_USE");
      final int _cursorIndexOfVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "VERSION_NAME");
      final int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "VERSION_CODE");
      final UsageInfoEntity _result;
      // Only the first matching row is mapped. There is no ORDER BY, so when several rows match,
      // which one comes first is left to SQLite.
      if (_cursor.moveToFirst()) {
        _result = new UsageInfoEntity();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final Long _tmpTime;
        if (_cursor.isNull(_cursorIndexOfTime)) {
          _tmpTime = null;
        } else {
          _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        }
        _result.setTime(DateConverter.toDate(_tmpTime));
        final Integer _tmpNumberOfStarts;
        if (_cursor.isNull(_cursorIndexOfNumberOfStarts)) {
          _tmpNumberOfStarts = null;
        } else {
          _tmpNumberOfStarts = _cursor.getInt(_cursorIndexOfNumberOfStarts);
        }
        _result.setNumberOfStarts(_tmpNumberOfStarts);
        final Long _tmpDurationOfUse;
        if (_cursor.isNull(_cursorIndexOfDurationOfUse)) {
          _tmpDurationOfUse = null;
        } else {
          _tmpDurationOfUse = _cursor.getLong(_cursorIndexOfDurationOfUse);
        }
        _result.setDurationOfUse(_tmpDurationOfUse);
        final String _tmpVersionName;
        if (_cursor.isNull(_cursorIndexOfVersionName)) {
          _tmpVersionName = null;
        } else {
          _tmpVersionName = _cursor.getString(_cursorIndexOfVersionName);
        }
        _result.setVersionName(_tmpVersionName);
        final Integer _tmpVersionCode;
        if (_cursor.isNull(_cursorIndexOfVersionCode)) {
          _tmpVersionCode = null;
        } else {
          _tmpVersionCode = _cursor.getInt(_cursorIndexOfVersionCode);
        }
        _result.setVersionCode(_tmpVersionCode);
      } else {
        // No matching row yields null rather than an empty entity, so callers must check for null.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
