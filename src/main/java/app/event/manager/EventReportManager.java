/*
 * Keeps analytics events in a local database and decides, from a server-fetched per-event
 * configuration, when to upload them. fetchEventConfig stores the config map and its version in
 * preferences, deletes stored events whose id no longer appears in it, and starts or stops a daily
 * alarm. reportEvents saves incoming events, collects every enabled id whose stored count has
 * reached its minimum, and passes them to uploadEvents. A successful upload deletes those ids and
 * may refetch the config, while a failed one trims the stored events. setContext must be called
 * before the public methods, because every database, preference and service call reads the shared
 * context field.
 */
package app.event.manager;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.pax.vas.garvoro.common.db.GlobalDatabase;
import com.pax.vas.garvoro.common.service.AlarmJobService;
import com.pax.vas.garvoro.common.service.AlarmService;
import com.pax.vas.garvoro.event.bean.ConfigEventDto;
import com.pax.vas.garvoro.event.bean.ConfigEventResponseDto;
import com.pax.vas.garvoro.event.bean.EventInfo;
import com.pax.vas.garvoro.event.bean.EventUploadDto;
import com.pax.vas.garvoro.event.bean.EventUploadResponseDto;
import com.pax.vas.garvoro.event.receiver.EventReceiver;

import app.config2.GarvoroConfig;
import app.db.entity.EventInfoEntity;
import app.db.converter.EventMapper;
import app.network.service.AnalyticsRepository;
import app.net.multipart.NetUtils;
import app.net.multipart.PrefsHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Response;

public class EventReportManager {

    /**
     * The field's own initializer calls getInstance while the field is still null, so the instance
     * is created during class initialization.
     */
    @SuppressLint("StaticFieldLeak")
    public static EventReportManager instance = getInstance();

    /**
     * Null until setContext runs, and shared by every method below.
     */
    private Context context;

    /**
     * The start and stop paths in scheduleAlarm build the same intent with this code, so the stop
     * path can find the PendingIntent the start path made.
     */
    private static final int REQUEST_CODE = 7;

    //--- 单例 ---//

    private EventReportManager() {

    }

    public static EventReportManager getInstance() {
        if (instance == null) {
            synchronized (EventReportManager.class) {
                if (instance == null) {
                    instance = new EventReportManager();
                }
            }
        }
        return instance;
    }

    //--- 内部调用接口 ---//

    private void updateEventConfig(Context context, List<ConfigEventDto> eventsToReport) {
        // A null or empty list leaves the stored config, the stored events and the alarm
        // untouched.
        if (eventsToReport == null || eventsToReport.isEmpty()) {
            return;
        }

        // 保存到本地
        Map<String, ConfigEventDto> eventsMap = buildEventMap(eventsToReport);
        // Replaces the whole previous config; loadConfigMap reads it back under the same key.
        PrefsHelper.putObject(context, "event_list", eventsMap);

        // 获取事件类型
        List<String> localEventIds = GlobalDatabase.getInstance(context).eventDao().getDistinctEventIds();
        List<String> eventIds = new ArrayList<>();

        // Stays true only when every entry is disabled, which starts the daily alarm; one enabled
        // entry makes scheduleAlarm stop it instead.
        boolean alarmEnable = true;
        for (ConfigEventDto event : eventsToReport) {
            String eventId = event.getEventId();
            if (!eventIds.contains(eventId)) {
                eventIds.add(eventId);
            }
            // 有启用的事件时为 false
            if(event.isEnable()) {
                alarmEnable = false;
            }
        }
        // 在 localEventIds 但是不在 eventIds 的事件id
        localEventIds.removeAll(eventIds);
        // 按照行为维度，删除没有获取到配置的事件
        deleteEvents(localEventIds);

        // 根据是否有启用的事件来调度定时任务
        scheduleAlarm(context, alarmEnable);
    }

    // 上传失败后检查事件：有配置且数量超过最小上报数时按差值处理，无配置则删除
    private void checkEventThresholds(List<String> eventIds) {
        // Null comes from the one-argument uploadEvents overload, so that failure path trims
        // nothing.
        if (eventIds == null) {
            return;
        }
        // 获取配置中的事件
        HashMap<String, ConfigEventDto> configMap = loadConfigMap();

        for (String eventId : eventIds) {
            ConfigEventDto config = configMap.get(eventId);
            if (config != null) {
                long currentCount = queryEventCount(eventId);
                // Example: a count of 12 with a minimum of 5 deletes the oldest 7 and keeps 5;
                // counts at or below the minimum are left unchanged.
                if (currentCount > config.getMinNumOfReport()) {
                    deleteOldestEvents(eventId, currentCount - config.getMinNumOfReport());
                }
            } else {
                // An id with no config entry loses all of its stored events.
                deleteEvent(eventId);
            }
        }
    }

    private HashMap<String, ConfigEventDto> loadConfigMap() {
        // reportEvents treats a null or empty result as having no config.
        return PrefsHelper.getObject(context, "event_list", ConfigEventDto.class);
    }

    private long queryEventCount(String eventId) {
        return GlobalDatabase.getInstance(context).eventDao().countById(eventId);
    }

    private void deleteEvents(List<String> eventIds) {
        if (eventIds == null) {
            return;
        }

        GlobalDatabase.getInstance(context).eventDao().deleteByIds(eventIds);
    }

    private void deleteEvent(String eventId) {
        GlobalDatabase.getInstance(context).eventDao().deleteById(eventId);
    }

    private void deleteOldestEvents(String eventId, long count) {
        GlobalDatabase.getInstance(context).eventDao().deleteOldest(eventId, count);
    }

    private List<EventInfoEntity> loadEvents(String eventId) {
        return GlobalDatabase.getInstance(context).eventDao().getEventsById(eventId);
    }

    private void saveEvents(ArrayList<EventInfo> events) {
        GlobalDatabase.getInstance(context).eventDao().insertAll(EventMapper.toEventEntities(events));
    }

    /**
     * If two entries share an event id, the later one overwrites the earlier.
     */
    private Map<String, ConfigEventDto> buildEventMap(List<ConfigEventDto> eventsToReport) {
        Map<String, ConfigEventDto> eventsMap = new HashMap<>();
        for (ConfigEventDto event : eventsToReport) {
            String eventId = event.getEventId();
            eventsMap.put(eventId, event);
        }
        return eventsMap;
    }

    private void scheduleAlarm(Context context, boolean enable) {
        Intent intent = new Intent();
        intent.setAction("com.garvoro.EVENT_ACTION");
        intent.setClass(context, EventReceiver.class);

        // The zero computed for the stop case is never used, because the stop intents take no
        // time.
        long time = enable ? GarvoroConfig.ONE_DAY_MILLIS : 0;

        // 启用时重新创建 PendingIntent，否则只取已存在的
        PendingIntent pi = PendingIntent.getBroadcast(context, REQUEST_CODE, intent,
                enable ? PendingIntent.FLAG_CANCEL_CURRENT : PendingIntent.FLAG_NO_CREATE);
        // With FLAG_NO_CREATE the PendingIntent is null when no matching one exists, and that null
        // is passed to the stop intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if(enable) {
                AlarmJobService.enqueue(this.context, AlarmJobService.buildStartIntent(context, pi, time));
            } else {
                AlarmJobService.enqueue(this.context, AlarmJobService.buildStopIntent(context, pi));
            }
        } else {
            if (enable) {
                this.context.startService(AlarmService.buildStartIntent(context, pi, time));
            } else {
                this.context.startService(AlarmService.buildStopIntent(context, pi));
            }
        }
    }

    //--- 外部调用接口 ---//

    public void setContext(Context context) {
        // Must run before fetchEventConfig, uploadEvents or reportEvents.
        this.context = context;
    }

    public void fetchEventConfig() {
        // execute() is synchronous, so this method blocks the calling thread for the whole
        // request.
        Call<ConfigEventResponseDto> call = AnalyticsRepository.instance.fetchConfigEvent();

        try {
            // 获取配置
            Response<ConfigEventResponseDto> response = call.execute();

            // Only 200 counts as success; any other code, or a network error, schedules the daily
            // retry alarm.
            if (response.code() == 200) {
                // 获取结果
                ConfigEventResponseDto resp = response.body();
                // A 200 response with no body changes neither the config nor the alarm.
                if (resp != null) {
                    // 配置版本号
                    PrefsHelper.putLong(context, "event_version", resp.getVersion() == null ? -1L : resp.getVersion());
                    // 更新数据库中的配置
                    updateEventConfig(context, resp.getEventList());
                }
            } else {
                // 请求失败时调度定时任务
                scheduleAlarm(context, true);
            }
        } catch (IOException e) {
            e.printStackTrace();
            scheduleAlarm(context, true);
        }
    }

    // 上传事件，成功后删除已上传的事件，必要时重新获取配置
    public void uploadEvents(List<String> eventIds, EventUploadDto postBody) {
        // 获取版本号
        Long version = PrefsHelper.getLong(context, "event_version", -1L);
        // The stored config version goes with the upload, or -1 if no config has been fetched yet.
        Call<EventUploadResponseDto> call = AnalyticsRepository.instance.uploadEvent(version, postBody);

        try {
            // 上传事件
            Response<EventUploadResponseDto> response = call.execute();

            if (response.code() == 200) {
                // Deletion happens only after a 200; with a null id list nothing is deleted.
                deleteEvents(eventIds);

                // 获取结果
                EventUploadResponseDto resp = response.body();
                if (resp != null) {
                    // needUpdate is a Boolean, so null is checked before unboxing; true triggers a
                    // synchronous refetch within this call.
                    if (resp.needUpdate() != null && resp.needUpdate()) {
                        fetchEventConfig();
                    }
                }
            } else {
                // 失败，检查事件数量
                checkEventThresholds(eventIds);
            }
        } catch (IOException e) {
            e.printStackTrace();
            checkEventThresholds(eventIds);
        }
    }

    public void uploadEvents(EventUploadDto postBody) {
        // Used for events that were never stored, so there are no ids to delete or trim
        // afterwards.
        uploadEvents(null, postBody);
    }


    public void reportEvents(ArrayList<EventInfo> events, String alias) {
        // 事件是否启用了上报，如获取到配置
        // * 查看是否满足上报次数
        if (events == null) {
            return;
        }

        // 获取配置，以判断是否上报
        HashMap<String, ConfigEventDto> configMap = loadConfigMap();
        // Without a config, events are uploaded directly and never written to the database.
        if (configMap == null || configMap.size() == 0) {
            // 没拿到配置则直接上传
            uploadEvents(EventUploadDto.newBuilder().setEventList(events).setAlias(alias).build());
            return;
        }

        // 存入数据库
        saveEvents(events);
        // The caller's list is emptied and then refilled with the stored events chosen for upload.
        events.clear();

        // Wi-Fi state is read once and applied to every config entry.
        boolean isWifi = NetUtils.isWifiConnected(context);
        Set<Map.Entry<String, ConfigEventDto>> entries = configMap.entrySet();
        List<String> eventIds = new ArrayList<>();

        // 有配置，遍历配置项
        for (Map.Entry<String, ConfigEventDto> entry : entries) {
            ConfigEventDto config = entry.getValue();
            // A disabled entry is neither uploaded nor trimmed.
            if (!config.isEnable()) {
                continue;
            }

            // 判断上传数量
            Long minNumOfReport = config.getMinNumOfReport();
            String configEventId = config.getEventId();

            // 查询对应事件的数量
            long currentCount = queryEventCount(configEventId);
            // A null minimum skips the entry; with a minimum of 5, a count of 5 uploads and a
            // count of 4 waits.
            if (minNumOfReport != null && currentCount >= minNumOfReport) {
                // A wifiOnly of null or false allows upload on any network.
                if (isWifi || config.getWifiOnly() == null || !config.getWifiOnly()) {
                    eventIds.add(configEventId);
                    // Loads every stored event for that id, not just the minimum number.
                    List<EventInfoEntity> eventInfoList = loadEvents(configEventId);
                    events.addAll(EventMapper.toEventInfos(eventInfoList));
                } else {
                    // The event is held back off Wi-Fi, and its oldest events beyond the minimum
                    // are deleted, for example 8 with a minimum of 5 keeps the newest 5.
                    deleteOldestEvents(configEventId, currentCount - minNumOfReport);
                }
            }
        }

        // When no entry qualified, nothing is uploaded and the saved events wait for a later call.
        if (events.size() > 0) {
            EventUploadDto postBody = EventUploadDto.newBuilder()
                    .setEventList(events)
                    .setAlias(alias)
                    .build();

            // Passing the ids lets a success delete them and a failure trim them back to each
            // minimum.
            uploadEvents(eventIds, postBody);
        }
    }

}
