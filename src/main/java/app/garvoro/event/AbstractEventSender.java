/*
 * Holds what every event sender shares: the application, its non-null configuration, and an on/off
 * flag. It also checks that event parameters stay within size limits. Building a sender with the
 * flag on calls startInitService right away, unless the current process is the native-watch
 * process or an ACRA process. Subclasses decide how the service is started, how one or many events
 * are sent, and how a list reaches the service. validateEvents first drops null or id-less entries
 * from the list it is given, then size-checks the rest.
 */
package app.garvoro.event;

import android.app.Application;

import androidx.annotation.NonNull;

import com.pax.vas.stackly.common.config.Configuration;
import com.pax.vas.garvoro.event.bean.EventInfo;
import com.pax.vas.garvoro.event.exception.EventFailedException;

import app.config.Logger;
import app.config2.GarvoroConfig;
import app.net.multipart.NetUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class AbstractEventSender {

    public final Application application;
    @NonNull
    public final Configuration configuration;
    /**
     * Not final: setEnabled changes it later, but only the constructor calls startInitService, so
     * switching the flag on afterwards does not start the init service.
     */
    public boolean enabled;

    private static final String nativeWatchProcess = "com.pax.garvoro.nativewatch";
    /**
     * Unlike the native-watch name, which must match exactly, this suffix matches anywhere in the
     * process name through contains.
     */
    private static final String acraProcessSuffix = ":acra";

    public AbstractEventSender(Application application, @NonNull Configuration configuration,
                               boolean enabled) {
        this.application = application;
        this.configuration = configuration;
        this.enabled = enabled;

        if (enabled) {
            // When the process name is null, the exclusion check is skipped and the init service
            // starts.
            String currentProcess = NetUtils.getProcessName(application);
            // The native watch and ACRA processes don't start the event service
            if (currentProcess != null &&
                    (nativeWatchProcess.equals(currentProcess) ||
                            currentProcess.contains(acraProcessSuffix))) {
                return;
            }
            // This runs inside the base constructor, so a subclass override runs before the
            // subclass's own field initializers and constructor body.
            startInitService();
        }
    }

    public void setEnabled(boolean enabled) {
        Logger.logger.info(Logger.TAG,
                "Garvoro is " + (enabled ? "enabled" : "disabled") + " for " +
                        application.getPackageName());
        this.enabled = enabled;
    }

    /**
     * A null parameter map passes. The limits are exclusive: a map holding exactly MAX_EVENT_COUNT
     * entries passes and one more throws, and the same holds for key and value lengths. Null
     * values skip the value-length check.
     */
    public void validateEvent(EventInfo eventInfo) throws EventFailedException {
        if (eventInfo.getParam() != null) {
            if (eventInfo.getParam().size() > GarvoroConfig.MAX_EVENT_COUNT) {
                throw new EventFailedException(EventFailedException.EXCEPTION_SIZE_LIMIT,
                        EventFailedException.CODE_SIZE_LIMIT);
            }
            for (Map.Entry<String, String> entry : eventInfo.getParam().entrySet()) {
                if (entry.getKey().length() > GarvoroConfig.MAX_KEY_LENGTH ||
                        (entry.getValue() != null && entry.getValue().length() > GarvoroConfig.MAX_VALUE_LENGTH)) {
                    throw new EventFailedException(EventFailedException.EXCEPTION_SIZE_LIMIT,
                            EventFailedException.CODE_SIZE_LIMIT);
                }
            }
        }
    }

    /**
     * Changes the given list in place, so the list must support Iterator.remove, and returns that
     * same list. If a size check throws partway through, the entries removed before it stay
     * removed.
     */
    public List<EventInfo> validateEvents(List<EventInfo> events) throws EventFailedException {
        Iterator<EventInfo> iterator = events.iterator();
        while (iterator.hasNext()) {
            EventInfo eventInfo = iterator.next();
            if (eventInfo == null || eventInfo.getEventId() == null) {
                iterator.remove();
                continue;
            }
            validateEvent(eventInfo);
        }
        return events;
    }

    public abstract void startInitService();

    public abstract void sendEvent(EventInfo eventInfo) throws EventFailedException;

    public abstract void sendEvents(List<EventInfo> events) throws EventFailedException;

    public abstract void forwardToService(List<EventInfo> events);
}
