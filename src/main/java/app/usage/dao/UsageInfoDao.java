/*
 * Room DAO for TB_USAGE_INFO that reads all records or those in a time range, inserts or updates
 * one record, and deletes records older than a given time.
 */
package app.usage.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import app.db.entity.UsageInfoEntity;

import java.util.Date;
import java.util.List;

@Dao
public interface UsageInfoDao {

    @Query("SELECT * FROM TB_USAGE_INFO")
    List<UsageInfoEntity> getAllUsage();

    @Insert
    void insert(UsageInfoEntity record);

    @Update
    void update(UsageInfoEntity record);

    @Query("SELECT * FROM TB_USAGE_INFO WHERE TIME < :time")
    List<UsageInfoEntity> getUsageBefore(Date time);

    /**
     * BETWEEN includes both endpoints; with a single-entity return, Room gives the first matching
     * row, or null when none match.
     */
    @Query("SELECT * FROM TB_USAGE_INFO WHERE TIME BETWEEN :startTime AND :endTime")
    UsageInfoEntity getUsageBetween(Date startTime, Date endTime);

    /**
     * Uses the same strict "<" as getUsageBefore, so those two calls cover the same rows.
     */
    @Query("DELETE FROM TB_USAGE_INFO WHERE TIME < :time")
    void deleteBefore(Date time);
}
