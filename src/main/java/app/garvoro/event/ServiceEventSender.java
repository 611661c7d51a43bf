/*
 * Sends events to a background service, filtered by per-event configs stored in preferences under
 * "event_list". On Android O and later the work is enqueued to EventJobService; earlier versions
 * start EventService directly. When no configs are stored, events pass only if no config version
 * has been saved yet. Otherwise an event is forwarded only if its id has an enabled config, and
 * events whose id has no config raise EventFailedException.
 */
package app.garvoro.event;

import android.app.Application;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;

import com.pax.vas.stackly.common.config.Configuration;
import com.pax.vas.garvoro.event.bean.ConfigEventDto;
import com.pax.vas.garvoro.event.bean.EventInfo;
import com.pax.vas.garvoro.event.exception.EventFailedException;
import com.pax.vas.garvoro.event.service.EventJobService;
import com.pax.vas.garvoro.event.service.EventService;

import app.config.Logger;
import app.net.multipart.PrefsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ServiceEventSender extends AbstractEventSender {

    public ServiceEventSender(Application application, @NonNull Configuration configuration,
                              boolean enabled) {
        super(application, configuration, enabled);
    }

    /**
     * Reads the id-to-config map fresh on every send, so a newly stored list takes effect on the
     * next call. Callers treat a null result the same as an empty map.
     */
    private HashMap<String, ConfigEventDto> loadEventConfigs() {
        return PrefsHelper.getObject(application, "event_list", ConfigEventDto.class);
    }

    @Override
    public void startInitService() {
        // Start the event service with the "init" flag set
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = EventJobService.createIntent(application);
            intent.putExtra("init", true);
            EventJobService.enqueueJob(application, intent);
        } else {
            Intent intent = EventService.createIntent(application);
            intent.putExtra("init", true);
            application.startService(intent);
        }
    }

    @Override
    public void sendEvent(EventInfo eventInfo) throws EventFailedException {
        // The disabled check comes first, so a disabled sender neither validates nor throws.
        if (!enabled) {
            Logger.logger.verbose(Logger.TAG, "Garvoro is disabled. Event not sent.");
            return;
        }
        // A null or id-less event is dropped quietly, with no exception.
        if (eventInfo == null || eventInfo.getEventId() == null) {
            return;
        }
        // Runs before the config lookup, so an oversized event fails with the size-limit code even
        // when its id has no config.
        validateEvent(eventInfo);
        HashMap<String, ConfigEventDto> eventConfigs = loadEventConfigs();
        if (eventConfigs == null || eventConfigs.size() == 0) {
            // No event configs stored

            long configVersion = PrefsHelper.getLong(application,
                    "event_version", -1L);
            // If the configs are empty but a version is stored, the event is dropped and the
            // method returns normally.
            if (configVersion == -1L) {
                // No config version stored yet, so let the event through
                forwardToService(new ArrayList<>(Collections.singletonList(eventInfo)));
            }
            return;
        }
        boolean configExists = false;
        ConfigEventDto eventConfig = eventConfigs.get(eventInfo.getEventId());
        if (eventConfig != null) {
            configExists = true;
            // A config that exists but is disabled means the event is not sent, and no exception
            // is thrown.
            if (eventConfig.isEnable()) {
                forwardToService(new ArrayList<>(Collections.singletonList(eventInfo)));
            }
        }

        if (!configExists) {
            throw new EventFailedException(EventFailedException.EXCEPTION_NOT_MATCH,
                    EventFailedException.CODE_NOT_MATCH);
        }
    }

    @Override
    public void sendEvents(List<EventInfo> events) throws EventFailedException {
        if (!enabled) {
            Logger.logger.verbose(Logger.TAG, "Garvoro is disabled. Event not sent.");
            return;
        }
        if (events == null || events.isEmpty()) {
            return;
        }
        HashMap<String, ConfigEventDto> eventConfigs = loadEventConfigs();
        if (eventConfigs == null || eventConfigs.size() == 0) {
            // No event configs stored
            long configVersion = PrefsHelper.getLong(application,
                    "event_version", -1L);
            if (configVersion == -1L) {
                // No config version stored yet, so let the events through
                forwardToService(validateEvents(new ArrayList<>(events)));
            }
            return;
        }
        List<EventInfo> storedEvents = new ArrayList<>();
        List<EventInfo> matchingEvents = new ArrayList<>();
        for (EventInfo eventInfo : events) {
            if (eventInfo == null || eventInfo.getEventId() == null) {
                continue;
            }
            // Throws mid-loop, and forwarding happens only after the loop, so one oversized event
            // stops every event in the call from being sent.
            validateEvent(eventInfo);
            ConfigEventDto eventConfig = eventConfigs.get(eventInfo.getEventId());
            if (eventConfig != null) {
                // Event has a config entry
                matchingEvents.add(eventInfo);
                if (eventConfig.isEnable()) {
                    // Only enabled events are forwarded
                    storedEvents.add(eventInfo);
                }
            }
        }
        // Enabled matches are forwarded before any exception below, so a partial match still
        // delivers them.
        if (storedEvents.size() != 0) {
            forwardToService(storedEvents);
        }

        if (matchingEvents.size() != 0) {
            // The size comparison counts null and id-less entries as unmatched. For example, 3
            // events where 2 match and 1 is null gives PARTIAL_MATCH, and the list passed with
            // the exception holds only the null.
            if (matchingEvents.size() != events.size()) {
                // Leave only the unmatched events in a copy passed with the exception
                List<EventInfo> notMatchList = new ArrayList<>(events);
                // ArrayList.removeAll drops every element equal to any matched event, so repeated
                // copies of a matched event are removed too.
                notMatchList.removeAll(matchingEvents);
                throw new EventFailedException(EventFailedException.EXCEPTION_PARTIAL_MATCH,
                        EventFailedException.CODE_PARTIAL_MATCH, notMatchList);
            }
        } else {
            // Reached when no event has a config, including when every entry was null or id-less.
            // Nothing is forwarded in that case.
            throw new EventFailedException(EventFailedException.EXCEPTION_NOT_MATCH,
                    EventFailedException.CODE_NOT_MATCH);
        }
    }

    @Override
    public void forwardToService(List<EventInfo> events) {
        // forward to service
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Targets the service class directly, unlike startInitService, which builds its intent
            // through the services' createIntent helpers.
            intent = new Intent(application, EventJobService.class);
        } else {
            intent = new Intent(application, EventService.class);
        }
        // The cast needs an ArrayList; every caller in this class passes one.
        intent.putParcelableArrayListExtra("events", (ArrayList<EventInfo>) events);
        // Sends the configuration's alias along with the event list in the same intent.
        intent.putExtra("alias", configuration.getAlias());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            EventJobService.enqueueJob(application, intent);
        } else {
            application.startService(intent);
        }
    }
}
