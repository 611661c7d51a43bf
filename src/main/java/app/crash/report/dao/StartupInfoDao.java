package app.crash.report.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import app.db.entity.StartupInfoEntity;

import java.util.List;

/**
 * Room DAO over TB_STARTUP_INFO, the starts cached while an upload can't go out.
 */
@Dao
public interface StartupInfoDao {

    /**
     * An id of 0 lets the database assign one; Room's default conflict strategy aborts on a taken
     * id.
     */
    @Insert
    void insert(StartupInfoEntity startupInfo);

    /**
     * Empties the whole table.
     */
    @Query("DELETE FROM TB_STARTUP_INFO")
    void clear();

    @Query("SELECT * FROM TB_STARTUP_INFO")
    List<StartupInfoEntity> getAll();

    /**
     * The earliest cached start time, or null when nothing is cached.
     */
    @Query("SELECT MIN(START_TIME) FROM TB_STARTUP_INFO")
    Long getEarliestStartTime();

    /**
     * The latest cached start time, or null when nothing is cached.
     */
    @Query("SELECT MAX(START_TIME) FROM TB_STARTUP_INFO")
    Long getLastRecordTime();
}
