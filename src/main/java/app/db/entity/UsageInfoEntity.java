package app.db.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/** app使用信息实体类 */
@Entity(tableName = "TB_USAGE_INFO")
public class UsageInfoEntity {

    /**
     * With autoGenerate on a primitive long, an id of 0 counts as unset, so inserting a new object
     * with id 0 lets SQLite assign the next key.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "ID")
    public long id;
    /** 记录时间 */
    @NonNull
    @ColumnInfo(name = "TIME")
    public Date time;
    /** 启动次数 */
    @NonNull
    @ColumnInfo(name = "NUMBER_OF_STARTS")
    public Integer numberOfStarts;
    /** 使用时长 */
    @NonNull
    @ColumnInfo(name = "DURATION_OF_USE")
    public Long durationOfUse;
    /** 版本名称 */
    @NonNull
    @ColumnInfo(name = "VERSION_NAME")
    public String versionName;
    /** 版本号 */
    @NonNull
    @ColumnInfo(name = "VERSION_CODE")
    public Integer versionCode;

    public long getId() {
        return id;
    }

    public void setId(final long id) {
        this.id = id;
    }

    @NonNull
    public Date getTime() {
        return time;
    }

    public void setTime(@NonNull final Date time) {
        this.time = time;
    }

    @NonNull
    public Integer getNumberOfStarts() {
        return numberOfStarts;
    }

    public void setNumberOfStarts(@NonNull final Integer numberOfStarts) {
        this.numberOfStarts = numberOfStarts;
    }

    @NonNull
    public Long getDurationOfUse() {
        return durationOfUse;
    }

    public void setDurationOfUse(@NonNull final Long durationOfUse) {
        this.durationOfUse = durationOfUse;
    }

    @NonNull
    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(@NonNull final String versionName) {
        this.versionName = versionName;
    }

    @NonNull
    public Integer getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(@NonNull final Integer versionCode) {
        this.versionCode = versionCode;
    }

    @Override
    public String toString() {
        // The id is left out, so two records with equal data but different rows print the same.
        return "UsageInfoEntity{" +
                "time=" + time +
                ", numberOfStarts=" + numberOfStarts +
                ", durationOfUse=" + durationOfUse +
                ", versionName='" + versionName + '\'' +
                ", versionCode=" + versionCode +
                '}';
    }
}
