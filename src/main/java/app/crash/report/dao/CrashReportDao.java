/*
 * Declares the Room queries over TB_CRASH_REPORT, where each row holds a stacktrace HASH, a TYPE,
 * a count, a report file path and a crash date. Lookups, counts and deletes work across the whole
 * table, per TYPE, or by a single key.
 */
package app.crash.report.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import app.db.entity.CrashReportEntity;

import java.util.List;

@Dao
public interface CrashReportDao {
    @Query("SELECT * FROM TB_CRASH_REPORT WHERE HASH = :stacktraceHash")
    CrashReportEntity findByHash(String stacktraceHash);

    @Insert
    void insert(CrashReportEntity crashReport);

    /**
     * Adds one to count in place for each row with this hash. A hash with no row changes nothing,
     * so the row has to be inserted before its count can grow.
     */
    @Query("UPDATE TB_CRASH_REPORT SET count = count + 1 WHERE HASH = :stacktraceHash")
    void incrementCount(String stacktraceHash);

    @Query("SELECT COUNT(*) FROM TB_CRASH_REPORT WHERE TYPE =:type")
    int countByType(String type);

    @Query("SELECT COUNT(*) FROM TB_CRASH_REPORT")
    long countAll();

    @Query("DELETE FROM TB_CRASH_REPORT")
    void deleteAll();

    @Query("DELETE FROM TB_CRASH_REPORT WHERE TYPE = :type")
    void deleteByType(String type);

    @Query("SELECT * FROM TB_CRASH_REPORT")
    List<CrashReportEntity> getAll();

    @Query("SELECT * FROM TB_CRASH_REPORT WHERE TYPE = :type")
    List<CrashReportEntity> getByType(String type);

    @Query("DELETE FROM TB_CRASH_REPORT WHERE ID =:id")
    void deleteById(Long id);

    @Query("SELECT * FROM TB_CRASH_REPORT WHERE ID IN (SELECT min(ID) from TB_CRASH_REPORT WHERE TYPE =:type)")
    CrashReportEntity findFirstByType(String type);

    @Query("SELECT COUNT(*) FROM TB_CRASH_REPORT WHERE REPORT_FILE_PATH =:filePath != 0")
    boolean existsByFilePath(String filePath);

    @Query("DELETE FROM TB_CRASH_REPORT WHERE CRASH_DATE = :timestamp")
    void deleteByTimestamp(Long timestamp);
}
