/*
 * Room data access for TB_EVENT_INFO rows keyed by EVENT_ID: it inserts batches, reads, counts and
 * deletes the rows of one id, lists the ids present, deletes several ids at once, and trims one
 * id's backlog from its oldest rows.
 */
package app.usage.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import app.db.entity.EventInfoEntity;

import java.util.List;

/**
 * Room DAO over TB_EVENT_INFO; events are stored, counted and deleted per event id.
 */
@Dao
public interface EventInfoDao {

    @Insert
    void insertAll(List<EventInfoEntity> events);

    @Query("DELETE FROM TB_EVENT_INFO WHERE EVENT_ID = :eventId")
    void deleteById(String eventId);

    /**
     * The subquery picks the count rows of the id with the earliest EVENT_TIME by rowid, so the
     * order and limit decide which rows go; a count above the id's row total deletes them all.
     */
    @Query("DELETE FROM TB_EVENT_INFO WHERE rowid IN (SELECT rowid FROM TB_EVENT_INFO WHERE EVENT_ID = :eventId ORDER BY EVENT_TIME LIMIT :count)")
    void deleteOldest(String eventId, long count);

    @Query("SELECT * FROM TB_EVENT_INFO WHERE EVENT_ID = :eventId")
    List<EventInfoEntity> getEventsById(String eventId);

    @Query("SELECT COUNT(*) FROM TB_EVENT_INFO WHERE EVENT_ID = :eventId")
    long countById(String eventId);

    @Query("SELECT DISTINCT EVENT_ID FROM TB_EVENT_INFO")
    List<String> getDistinctEventIds();

    @Query("DELETE FROM TB_EVENT_INFO WHERE EVENT_ID IN (:eventIds)")
    void deleteByIds(List<String> eventIds);
}
