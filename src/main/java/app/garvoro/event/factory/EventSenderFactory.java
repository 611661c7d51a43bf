/*
 * Contract for building an event sender from an application, its configuration and an enabled
 * flag, returning a non-null sender.
 */
package app.garvoro.event.factory;

import android.app.Application;

import androidx.annotation.NonNull;

import com.pax.vas.stackly.common.config.Configuration;

import app.garvoro.event.AbstractEventSender;

public interface EventSenderFactory {

    @NonNull
    AbstractEventSender create(@NonNull Application application,
                               @NonNull Configuration configuration, boolean enabled);
}
