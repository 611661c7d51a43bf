/*
 * Room entity for TB_STARTUP_INFO, one cached application start per row, read and written by
 * StartupInfoDaoImpl.
 */
package app.db.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** app启动信息实体类 */
@Entity(tableName = "TB_STARTUP_INFO")
public class StartupInfoEntity {

    /**
     * 0 until inserted; nullif in the insert turns it into an assigned id.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "ID")
    public long id;
    @NonNull
    @ColumnInfo(name = "ALIAS")
    public String alias;
    /**
     * Boxed although marked NonNull. StartupInfoDaoImpl binds NULL when it is null and reads NULL
     * back as null.
     */
    @NonNull
    @ColumnInfo(name = "START_TIME")
    public Long startTime;
    @NonNull
    @ColumnInfo(name = "VERSION_NAME")
    public String versionName;
    /**
     * Boxed like startTime and handled with the same null checks in the DAO.
     */
    @NonNull
    @ColumnInfo(name = "VERSION_CODE")
    public Long versionCode;

    public long getId() {
        return id;
    }

    public void setId(final long id) {
        this.id = id;
    }

    @NonNull
    public String getAlias() {
        return alias;
    }

    public void setAlias(@NonNull final String alias) {
        this.alias = alias;
    }

    @NonNull
    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(@NonNull final Long startTime) {
        this.startTime = startTime;
    }

    @NonNull
    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(@NonNull final String versionName) {
        this.versionName = versionName;
    }

    @NonNull
    public Long getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(@NonNull final Long versionCode) {
        this.versionCode = versionCode;
    }
}
