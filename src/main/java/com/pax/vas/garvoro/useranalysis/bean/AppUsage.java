/*
 * Holds one usage entry: a time value, a start count, a usage duration and the app version. Gson
 * maps each field to the key named in its annotation. Every field is boxed, so each one stays null
 * until its setter runs. No default such as zero is filled in.
 */
package com.pax.vas.garvoro.useranalysis.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AppUsage implements Serializable {
    @Expose @SerializedName("time") private Long time;
    @Expose @SerializedName("numberOfStarts") private Integer numberOfStarts;
    @Expose @SerializedName("durationOfUse") private Long durationOfUse;
    @Expose @SerializedName("versionName") private String versionName;
    /**
     * Typed Integer here, while AppStartInfo keeps the version code as a Long. Moving a value from
     * there to here means narrowing it.
     */
    @Expose @SerializedName("versionCode") private Integer versionCode;

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public Integer getNumberOfStarts() {
        return numberOfStarts;
    }

    public void setNumberOfStarts(Integer numberOfStarts) {
        this.numberOfStarts = numberOfStarts;
    }

    public Long getDurationOfUse() {
        return durationOfUse;
    }

    public void setDurationOfUse(Long durationOfUse) {
        this.durationOfUse = durationOfUse;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public Integer getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(Integer versionCode) {
        this.versionCode = versionCode;
    }

    /**
     * Prints null for any unset field. When an AppUsageRequest is printed, its list includes this
     * text for each entry.
     */
    @Override public String toString() {
        return "AppUsage{" +
                "time="     + time +
                ", numberOfStarts=" + numberOfStarts +
                ", durationOfUse="  + durationOfUse +
                ", versionName='"   + versionName + '\'' +
                ", versionCode="    + versionCode +
                '}';
    }
}
