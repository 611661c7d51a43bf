/*
 * Wraps a list of AppStartInfo records as one request body, which Gson writes under the key
 * "startRequestList" rather than the field name. The constructor and setter keep the caller's list
 * by reference, so later changes to that list show up here. A null list is stored as given.
 */
package com.pax.vas.garvoro.useranalysis.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AppStartRequest implements Serializable {
    @Expose @SerializedName("startRequestList")
    public List<AppStartInfo> appStartInfoList;

    public AppStartRequest(List<AppStartInfo> appStartInfoList) {
        this.appStartInfoList = appStartInfoList;
    }

    public List<AppStartInfo> getAppStartInfoList() {
        return appStartInfoList;
    }

    public void setAppStartInfoList(List<AppStartInfo> appStartInfoList) {
        this.appStartInfoList = appStartInfoList;
    }

    @Override public String toString() {
        return "AppStartRequest{" +
                "appStartInfoList=" + appStartInfoList +
                '}';
    }
}
