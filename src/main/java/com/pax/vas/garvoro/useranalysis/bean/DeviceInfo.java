/*
 * Write-only Gson body: the setters fill the three fields and there are no getters, since Gson
 * reads fields directly when serializing; a field left unset stays null, and Gson leaves null
 * fields out by default.
 */
package com.pax.vas.garvoro.useranalysis.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Body of POST operation/device: the device model, its Android release and the app's alias.
 */
public class DeviceInfo implements Serializable {
    @Expose @SerializedName("model") private String model;
    @Expose @SerializedName("androidVersion") private String androidVersion;
    @Expose @SerializedName("alias") private String alias;

    public void setModel(String model) {
        this.model = model;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
