/*
 * Room entity for TB_CRASH_REPORT, read and written by CrashReportDaoImpl. Each field maps to the
 * column named in its ColumnInfo, and the DAO uses the getters and setters when it binds and reads
 * rows.
 */
package app.db.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** 异常报告实体类: one row per stack-trace hash, with the path of its approved report file */
@Entity(tableName = "TB_CRASH_REPORT")
public class CrashReportEntity {

    /**
     * 0 until inserted; the insert turns 0 into NULL so SQLite assigns the id.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "ID")
    public long id;
    /**
     * The key that findByHash and incrementCount match on.
     */
    @NonNull
    @ColumnInfo(name = "HASH")
    public String hash;
    /** How often this hash was seen */
    @ColumnInfo(name = "COUNT")
    public long count;
    /**
     * Also matched by existsByFilePath.
     */
    @NonNull
    @ColumnInfo(name = "REPORT_FILE_PATH")
    public String filePath;
    /** Stack type name, see StackType */
    @NonNull
    @ColumnInfo(name = "TYPE")
    public String stackType;
    /**
     * Matched exactly by deleteByTimestamp.
     */
    @ColumnInfo(name = "CRASH_DATE")
    public long timestamp;

    public long getId() {
        return id;
    }

    public void setId(final long id) {
        this.id = id;
    }

    @NonNull
    public String getHash() {
        return hash;
    }

    public void setHash(@NonNull final String hash) {
        this.hash = hash;
    }

    public long getCount() {
        return count;
    }

    public void setCount(final long count) {
        this.count = count;
    }

    @NonNull
    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(@NonNull final String filePath) {
        this.filePath = filePath;
    }

    @NonNull
    public String getStackType() {
        return stackType;
    }

    public void setStackType(@NonNull final String stackType) {
        this.stackType = stackType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(final long timestamp) {
        this.timestamp = timestamp;
    }
}
