/*
 * Converts events between the domain EventInfo type and the database EventInfoEntity type, in both
 * directions, either one at a time or as lists. The list methods loop over the single-item
 * converters.
 */
package app.db.converter;

import app.db.entity.EventInfoEntity;

import com.pax.vas.garvoro.event.bean.EventInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EventMapper {

    // --- EventInfo -> EventInfoEntity ---
    public static EventInfoEntity toEventEntity(EventInfo eventInfo) {
        // Null in gives null out, as in toEventInfo.
        if (eventInfo == null) return null;

        EventInfoEntity entity = new EventInfoEntity();
        entity.setEventId(eventInfo.getEventId());

        // 时间戳为 0 时使用当前时间
        long eventTime = (eventInfo.getEventTime() == 0) ?
                System.currentTimeMillis() :
                eventInfo.getEventTime();
        // toEventInfo copies the stored time back unchanged, so an event saved after this
        // substitution never comes back with time 0.
        entity.setEventTime(eventTime);

        // 直接赋值 Map
        entity.setParam(eventInfo.getParam());

        return entity;
    }

    public static List<EventInfoEntity> toEventEntities(List<EventInfo> eventInfos) {
        // Null or empty input yields the shared immutable empty list, while non-empty input yields
        // a new mutable ArrayList.
        if (eventInfos == null || eventInfos.isEmpty()) return Collections.emptyList();

        List<EventInfoEntity> entities = new ArrayList<>();
        for (EventInfo info : eventInfos) {
            entities.add(toEventEntity(info));
        }
        return entities;
    }

    // --- EventInfoEntity -> EventInfo ---
    public static EventInfo toEventInfo(EventInfoEntity entity) {
        if (entity == null) return null;

        return EventInfo.newBuilder()
                .setParam(entity.getParam())
                .setEventTime(entity.getEventTime())
                .setEventId(entity.getEventId())
                .build();
    }

    public static List<EventInfo> toEventInfos(List<EventInfoEntity> entities) {
        if (entities == null || entities.isEmpty()) return Collections.emptyList();

        List<EventInfo> infos = new ArrayList<>();
        for (EventInfoEntity entity : entities) {
            infos.add(toEventInfo(entity));
        }
        return infos;
    }
}
