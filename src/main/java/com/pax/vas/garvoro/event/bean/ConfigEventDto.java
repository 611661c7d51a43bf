package com.pax.vas.garvoro.event.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Server config of one event: whether it is reported, how many must gather before an upload, and
 * whether only Wi-Fi may carry it.
 */
public class ConfigEventDto implements Serializable {

    @Expose
    @SerializedName(value = "eventId")
    private String eventId;

    /**
     * A primitive, so when the field is absent from the JSON it stays false.
     */
    @Expose
    @SerializedName(value = "enable")
    private boolean enable;

    /**
     * Boxed, so null when the server omits it; check before unboxing.
     */
    @Expose
    @SerializedName(value = "minNumOfReport")
    private Long minNumOfReport;

    /**
     * Null, distinct from false, when the server omits it.
     */
    @Expose
    @SerializedName(value = "wifiOnly")
    private Boolean wifiOnly;

    public String getEventId() {
        return eventId;
    }

    public boolean isEnable() {
        return enable;
    }

    public Long getMinNumOfReport() {
        return minNumOfReport;
    }

    public Boolean getWifiOnly() {
        return wifiOnly;
    }
}
