/*
 * Groups a list of AppUsage entries under one alias as a request body, sent to Gson under the keys
 * "alias" and "appUsageList". Both fields start null. The list passed to the setter is kept by
 * reference, not copied.
 */
package com.pax.vas.garvoro.useranalysis.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AppUsageRequest implements Serializable {
    @Expose @SerializedName("alias") private String        alias;
    @Expose @SerializedName("appUsageList") private List<AppUsage> appUsageList;

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public List<AppUsage> getAppUsageList() {
        return appUsageList;
    }

    public void setAppUsageList(List<AppUsage> appUsageList) {
        this.appUsageList = appUsageList;
    }

    /**
     * Concatenating the list calls each AppUsage's toString, so the output grows with the number
     * of entries.
     */
    @Override public String toString() {
        return "AppUsageRequest{" +
                "alias='"       + alias + '\'' +
                ", appUsageList=" + appUsageList +
                '}';
    }
}
