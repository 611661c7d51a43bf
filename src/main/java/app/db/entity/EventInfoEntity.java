/*
 * Room entity for TB_EVENT_INFO, one event per row. Its primary key is the pair of EVENT_ID and
 * EVENT_TIME, so two events with the same id and the same time value share one key.
 */
package app.db.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

import java.util.Map;

/** 事件实体类 */
@Entity(tableName = "TB_EVENT_INFO", primaryKeys = {"EVENT_ID", "EVENT_TIME"})
public class EventInfoEntity {

    /** 事件ID */
    @NonNull
    @ColumnInfo(name = "EVENT_ID")
    public String eventId;
    /** 事件发生时间 */
    @ColumnInfo(name = "EVENT_TIME")
    public long eventTime;
    /** 参数, stored as JSON through StringMapConverter */
    @ColumnInfo(name = "PARAM")
    public Map<String, String> param;

    @NonNull
    public String getEventId() {
        return eventId;
    }

    public void setEventId(@NonNull final String eventId) {
        this.eventId = eventId;
    }

    public long getEventTime() {
        return eventTime;
    }

    public void setEventTime(final long eventTime) {
        this.eventTime = eventTime;
    }

    // May be null; nothing here checks it.
    public Map<String, String> getParam() {
        return param;
    }

    // The setter keeps the given map object itself.
    public void setParam(final Map<String, String> param) {
        this.param = param;
    }
}
