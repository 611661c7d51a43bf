/*
 * Immutable upload body made through its nested Builder: set the event list and alias, then build
 * puts both into final fields that Gson writes under eventList and alias. A builder field never
 * set stays null, and the list is kept by reference, so later changes to that list show in the
 * body.
 */
package com.pax.vas.garvoro.event.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Body of POST custom/event: the events and the alias of the app that sent them.
 */
public class EventUploadDto implements Serializable {

    @Expose
    @SerializedName(value = "eventList")
    private final List<EventInfo> eventList;

    @Expose
    @SerializedName(value = "alias")
    private final String alias;

    private EventUploadDto(Builder builder) {
        eventList = builder.eventList;
        alias = builder.alias;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private List<EventInfo> eventList;
        private String alias;

        public Builder setEventList(List<EventInfo> eventList) {
            this.eventList = eventList;
            return this;
        }

        public Builder setAlias(String alias) {
            this.alias = alias;
            return this;
        }

        public EventUploadDto build() {
            return new EventUploadDto(this);
        }
    }
}
