/*
 * Maps CrashReportEntity rows to and from TB_CRASH_REPORT through Room's RoomDatabase. Inserts go
 * through an EntityInsertionAdapter, updates and deletes through cached SharedSQLiteStatements,
 * and reads through pooled RoomSQLiteQuery objects. The private helpers at the end carry the
 * shared steps: __bind fills placeholders by argument type, __executeUpdate runs one write inside
 * its own transaction, and __queryCount and __queryEntities run a read, then close the cursor and
 * release the query. Each public method asserts it is not inside a suspending transaction before
 * it touches the database.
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

import app.db.entity.CrashReportEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room DAO over TB_CRASH_REPORT, written by hand in the style Room generates.
 */
public final class CrashReportDaoImpl implements CrashReportDao {
  private final RoomDatabase __db;

  /**
   * Compiled once per DAO; insert reuses it for every row.
   */
  private final EntityInsertionAdapter<CrashReportEntity> __insertionAdapterOfCrashReportEntity;

  /**
   * Each SharedSQLiteStatement field wraps one fixed write statement built by __statement.
   * __executeUpdate acquires and releases it around each use.
   */
  private final SharedSQLiteStatement __preparedStmtOfIncrementCount;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByType;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByTimestamp;

  public CrashReportDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCrashReportEntity = new EntityInsertionAdapter<CrashReportEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0, the value of a new entity, into NULL so SQLite assigns
        // the next row id. A nonzero id is inserted as given, and OR ABORT makes a clash with an
        // existing ID fail the insert.
        return "INSERT OR ABORT INTO `TB_CRASH_REPORT` (`ID`,`HASH`,`COUNT`,`REPORT_FILE_PATH`,`TYPE`,`CRASH_DATE`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CrashReportEntity value) {
        // Placeholders are numbered from 1 in column order. Nullable strings go through bindNull
        // so a null field is stored as NULL instead of being passed to bindString.
        stmt.bindLong(1, value.getId());
        if (value.getHash() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getHash());
        }
        stmt.bindLong(3, value.getCount());
        if (value.getFilePath() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFilePath());
        }
        if (value.getStackType() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getStackType());
        }
        stmt.bindLong(6, value.getTimestamp());
      }
    };
    this.__preparedStmtOfIncrementCount = __statement("UPDATE TB_CRASH_REPORT SET count = count + 1 WHERE HASH = ?");
    this.__preparedStmtOfDeleteAll = __statement("DELETE FROM TB_CRASH_REPORT");
    this.__preparedStmtOfDeleteByType = __statement("DELETE FROM TB_CRASH_REPORT WHERE TYPE = ?");
    this.__preparedStmtOfDeleteById = __statement("DELETE FROM TB_CRASH_REPORT WHERE ID =?");
    this.__preparedStmtOfDeleteByTimestamp = __statement("DELETE FROM TB_CRASH_REPORT WHERE CRASH_DATE = ?");
  }

  /**
   * The query is fixed at construction. Room compiles it when it is first acquired and reuses it
   * when it is free.
   */
  private SharedSQLiteStatement __statement(final String _query) {
    return new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return _query;
      }
    };
  }

  /**
   * No type converters are needed, since every column is a plain integer or string.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public CrashReportEntity findByHash(String stacktraceHash) {
    // Returns the first matching row, or null when no row has this hash; any further rows with the
    // same hash are not returned.
    final List<CrashReportEntity> _result = __queryEntities("SELECT * FROM TB_CRASH_REPORT WHERE HASH = ?", stacktraceHash);
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public void insert(CrashReportEntity crashReport) {
    // The insert runs in its own transaction. If the adapter throws, setTransactionSuccessful is
    // skipped and endTransaction in finally rolls the insert back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCrashReportEntity.insert(crashReport);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void incrementCount(String stacktraceHash) {
    // Adds one to COUNT on every row with this hash; a hash with no row changes nothing.
    __executeUpdate(__preparedStmtOfIncrementCount, stacktraceHash);
  }

  @Override
  public int countByType(String type) {
    // The count comes back as a long and is narrowed to int here.
    return (int) __queryCount("SELECT COUNT(*) FROM TB_CRASH_REPORT WHERE TYPE =?", type);
  }

  @Override
  public long countAll() {
    return __queryCount("SELECT COUNT(*) FROM TB_CRASH_REPORT");
  }

  @Override
  public void deleteAll() {
    __executeUpdate(__preparedStmtOfDeleteAll);
  }

  @Override
  public void deleteByType(String type) {
    __executeUpdate(__preparedStmtOfDeleteByType, type);
  }

  @Override
  public List<CrashReportEntity> getAll() {
    return __queryEntities("SELECT * FROM TB_CRASH_REPORT");
  }

  @Override
  public List<CrashReportEntity> getByType(String type) {
    return __queryEntities("SELECT * FROM TB_CRASH_REPORT WHERE TYPE = ?", type);
  }

  @Override
  public void deleteById(Long id) {
    // The id is bound as an integer. A null id binds NULL, and ID = NULL matches no row, so
    // nothing is deleted.
    __executeUpdate(__preparedStmtOfDeleteById, id);
  }

  @Override
  public CrashReportEntity findFirstByType(String type) {
    final List<CrashReportEntity> _result = __queryEntities("SELECT * FROM TB_CRASH_REPORT WHERE ID IN (SELECT min(ID) from TB_CRASH_REPORT WHERE TYPE =?)", type);
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public boolean existsByFilePath(String filePath) {
    return __queryCount("SELECT COUNT(*) FROM TB_CRASH_REPORT WHERE REPORT_FILE_PATH =? != 0", filePath) != 0;
  }

  @Override
  public void deleteByTimestamp(Long timestamp) {
    // Deletes every row whose CRASH_DATE equals the timestamp exactly, which may be several rows.
    __executeUpdate(__preparedStmtOfDeleteByTimestamp, timestamp);
  }

  /**
   * Binds each argument in order: null as NULL, a Long as an integer, anything else as text.
   */
  private static void __bind(final androidx.sqlite.db.SupportSQLiteProgram _stmt, final Object... _args) {
    // Example: __bind(stmt, "abc", 5L) binds placeholder 1 as the text "abc" and placeholder 2 as
    // the integer 5. An Integer or any other non-Long number is bound as its text.
    for (int _i = 0; _i < _args.length; _i++) {
      final Object _arg = _args[_i];
      if (_arg == null) {
        _stmt.bindNull(_i + 1);
      } else if (_arg instanceof Long) {
        _stmt.bindLong(_i + 1, (Long) _arg);
      } else {
        _stmt.bindString(_i + 1, _arg.toString());
      }
    }
  }

  private void __executeUpdate(final SharedSQLiteStatement _shared, final Object... _args) {
    // Arguments are bound before the transaction opens. The release in finally hands the statement
    // back for the next call even when the update throws.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = _shared.acquire();
    __bind(_stmt, _args);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      _shared.release(_stmt);
    }
  }

  private long __queryCount(final String _sql, final Object... _args) {
    // The query is taken from Room's pool, sized to the argument count. It is released only after
    // the cursor closes, as the finally does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _args.length);
    __bind(_statement, _args);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // COUNT(*) without grouping yields one row, so the 0L fallback only covers a cursor with no
      // rows.
      return _cursor.moveToFirst() ? _cursor.getLong(0) : 0L;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  private List<CrashReportEntity> __queryEntities(final String _sql, final Object... _args) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _args.length);
    __bind(_statement, _args);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up once by name, and a missing column throws before any row is
      // read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
      final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "HASH");
      final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "COUNT");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "REPORT_FILE_PATH");
      final int _cursorIndexOfStackType = CursorUtil.getColumnIndexOrThrow(_cursor, "TYPE");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "CRASH_DATE");
      // Sized to the row count; an empty result gives an empty list, not null.
      final List<CrashReportEntity> _result = new ArrayList<CrashReportEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CrashReportEntity _item = new CrashReportEntity();
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        // The nullable text columns are checked with isNull and mapped to null explicitly. ID,
        // COUNT and CRASH_DATE are read as plain longs.
        _item.setHash(_cursor.isNull(_cursorIndexOfHash) ? null : _cursor.getString(_cursorIndexOfHash));
        _item.setCount(_cursor.getLong(_cursorIndexOfCount));
        _item.setFilePath(_cursor.isNull(_cursorIndexOfFilePath) ? null : _cursor.getString(_cursorIndexOfFilePath));
        _item.setStackType(_cursor.isNull(_cursorIndexOfStackType) ? null : _cursor.getString(_cursorIndexOfStackType));
        _item.setTimestamp(_cursor.getLong(_cursorIndexOfTimestamp));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
