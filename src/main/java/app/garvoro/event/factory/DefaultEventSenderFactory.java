/*
 * Default factory: each call builds a new ServiceEventSender, so with the flag on, every call can
 * start the init service again.
 */
package app.garvoro.event.factory;

import android.app.Application;

import androidx.annotation.NonNull;

import com.pax.vas.stackly.common.config.Configuration;

import app.garvoro.event.AbstractEventSender;
import app.garvoro.event.ServiceEventSender;

public class DefaultEventSenderFactory implements EventSenderFactory {

    @NonNull
    @Override
    public AbstractEventSender create(@NonNull Application application,
                                      @NonNull Configuration configuration, boolean enabled) {
        return new ServiceEventSender(application, configuration, enabled);
    }
}
