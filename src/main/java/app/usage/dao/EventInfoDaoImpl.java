/*
 * Implements EventInfoDao on table TB_EVENT_INFO, whose rows carry an EVENT_ID, an EVENT_TIME and
 * a PARAM map stored as text through StringMapConverter. Every write runs its single statement
 * inside a database transaction that is committed only when the statement finishes without an
 * exception. Reads bind arguments into a pooled RoomSQLiteQuery, map the cursor rows, and close
 * the cursor and release the query in a finally block. The insert adapter and the two fixed delete
 * statements are built once in the constructor and reused on every call; the IN-list delete is
 * compiled fresh each time because its placeholder count varies.
 */
package app.usage.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.db.converter.StringMapConverter;
import app.db.entity.EventInfoEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class EventInfoDaoImpl implements EventInfoDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<EventInfoEntity> __insertionAdapterOfEventInfoEntity;

  // SharedSQLiteStatement keeps one compiled statement for reuse; each acquire must be matched by
  // a release, which the delete methods do in finally.
  public final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public final SharedSQLiteStatement __preparedStmtOfDeleteOldest;

  public EventInfoDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEventInfoEntity = new EntityInsertionAdapter<EventInfoEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict throw; because insertAll never reaches
        // setTransactionSuccessful in that case, the rows already inserted in the batch roll back
        // too.
        return "INSERT OR ABORT INTO `TB_EVENT_INFO` (`EVENT_ID`,`EVENT_TIME`,`PARAM`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EventInfoEntity value) {
        // A null id is stored as SQL NULL, while EVENT_TIME is bound as a long with no null check.
        if (value.getEventId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getEventId());
        }
        stmt.bindLong(2, value.getEventTime());
        final String _tmp;
        // The map is turned into one string; if the converter returns null, the column gets NULL.
        _tmp = StringMapConverter.serializeMap(value.getParam());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM TB_EVENT_INFO WHERE EVENT_ID = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteOldest = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The subquery selects the rowids of the id's oldest count rows, so only those are
        // deleted.
        final String _query = "DELETE FROM TB_EVENT_INFO WHERE rowid IN (SELECT rowid FROM TB_EVENT_INFO WHERE EVENT_ID = ? ORDER BY EVENT_TIME LIMIT ?)";
        return _query;
      }
    };
  }

  // Returns an empty list because StringMapConverter is called directly rather than registered as
  // a type converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insertAll(final List<EventInfoEntity> events) {
    // Room's check throws if this blocking call is made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the whole
    // batch back.
    try {
      __insertionAdapterOfEventInfoEntity.insert(events);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteById(final String eventId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    // In SQL, EVENT_ID = NULL is never true, so deleteById(null) deletes no rows.
    if (eventId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, eventId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released after the transaction ends, whether or not the delete succeeded.
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public void deleteOldest(final String eventId, final long count) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOldest.acquire();
    int _argIndex = 1;
    if (eventId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, eventId);
    }
    _argIndex = 2;
    // Count becomes the LIMIT of the subquery: with five rows for an id and count 3, the three
    // with the smallest EVENT_TIME are deleted; a count of 0 deletes none.
    _stmt.bindLong(_argIndex, count);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteOldest.release(_stmt);
    }
  }

  @Override
  public List<EventInfoEntity> getEventsById(final String eventId) {
    final String _sql = "SELECT * FROM TB_EVENT_INFO WHERE EVENT_ID = ?";
    // The second argument is the number of bind slots the pooled query needs, one for EVENT_ID
    // here.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (eventId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, eventId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up once before the loop, and this throws if a column is missing.
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "EVENT_ID");
      final int _cursorIndexOfEventTime = CursorUtil.getColumnIndexOrThrow(_cursor, "EVENT_TIME");
      final int _cursorIndexOfParam = CursorUtil.getColumnIndexOrThrow(_cursor, "PARAM");
      // The list is presized to the cursor's row count, since every row becomes one entity.
      final List<EventInfoEntity> _result = new ArrayList<EventInfoEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final EventInfoEntity _item;
        _item = new EventInfoEntity();
        final String _tmpEventId;
        if (_cursor.isNull(_cursorIndexOfEventId)) {
          _tmpEventId = null;
        } else {
          _tmpEventId = _cursor.getString(_cursorIndexOfEventId);
        }
        _item.setEventId(_tmpEventId);
        final long _tmpEventTime;
        _tmpEventTime = _cursor.getLong(_cursorIndexOfEventTime);
        _item.setEventTime(_tmpEventTime);
        final String _tmpParam;
        if (_cursor.isNull(_cursorIndexOfParam)) {
          _tmpParam = null;
        } else {
          _tmpParam = _cursor.getString(_cursorIndexOfParam);
        }
        // A NULL PARAM column reaches parseMap as null.
        _item.setParam(StringMapConverter.parseMap(_tmpParam));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long countById(final String eventId) {
    final String _sql = "SELECT COUNT(*) FROM TB_EVENT_INFO WHERE EVENT_ID = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (eventId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, eventId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // COUNT(*) returns one row even when nothing matches, so 0 comes from the query itself; the
      // else branch covers only an empty cursor.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<String> getDistinctEventIds() {
    final String _sql = "SELECT DISTINCT EVENT_ID FROM TB_EVENT_INFO";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _item;
        // DISTINCT groups all NULL ids together, so the list holds at most one null entry.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getString(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteByIds(final List<String> eventIds) {
    __db.assertNotSuspendingTransaction();
    // Builds one placeholder per id: for ["a","b"] the SQL ends in IN (?,?), and the ids are then
    // bound at positions 1 and 2 in list order.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM TB_EVENT_INFO WHERE EVENT_ID IN (");
    final int _inputSize = eventIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : eventIds) {
      // Null entries are bound as NULL and match no row.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
