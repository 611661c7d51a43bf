/*
 * Gson target for the event config response; either getter returns null when the server omits its
 * key, and only @Expose fields are read when the Gson instance excludes unexposed fields.
 */
package com.pax.vas.garvoro.event.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The event config list and its version, as GET custom/event answers.
 */
public class ConfigEventResponseDto implements Serializable {

    @Expose
    @SerializedName(value = "version")
    private Long version;

    @Expose
    @SerializedName(value = "eventList")
    private List<ConfigEventDto> eventList;

    public Long getVersion() {
        return version;
    }

    public List<ConfigEventDto> getEventList() {
        return eventList;
    }
}
