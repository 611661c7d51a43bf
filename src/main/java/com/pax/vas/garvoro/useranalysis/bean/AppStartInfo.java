/*
 * Holds one app-start record with an alias, a start time, a version name and a version code. Gson
 * maps each field to the JSON key named in its annotation. Android can pass the record between
 * components as a Parcelable. The Parcel constructor and writeToParcel must handle the fields in
 * the same order, and Parcel rebuilds instances through CREATOR.
 */
package com.pax.vas.garvoro.useranalysis.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppStartInfo implements Parcelable {

    /**
     * Parcel calls this to rebuild an instance through the Parcel constructor, and to allocate
     * typed arrays when it reads a whole array of records.
     */
    public static final Creator<AppStartInfo> CREATOR = new Creator<AppStartInfo>() {
        @Override public AppStartInfo createFromParcel(Parcel in) {
            return new AppStartInfo(in);
        }

        @Override public AppStartInfo[] newArray(int size) {
            return new AppStartInfo[size];
        }
    };
    @Expose @SerializedName("alias") private String alias;
    @Expose @SerializedName("startTime") private Long startTime;
    @Expose @SerializedName("versionName") private String versionName;
    @Expose @SerializedName("versionCode") private Long versionCode;

    /**
     * Reads in the exact order writeToParcel writes: string, value, string, value. Swapping any
     * two would put data in the wrong field. readValue gives back the boxed Long, or null if null
     * was written.
     */
    public AppStartInfo(Parcel in) {
        alias       = in.readString();
        startTime   = (Long) in.readValue(Long.class.getClassLoader());
        versionName = in.readString();
        versionCode = (Long) in.readValue(Long.class.getClassLoader());
    }

    /**
     * Leaves every field null until the setters fill them.
     */
    public AppStartInfo() {}

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public Long getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(Long versionCode) {
        this.versionCode = versionCode;
    }

    @Override public String toString() {
        return "AppStartRequest{" +
                "alias='"       + alias + '\'' +
                ", startTime="  + startTime +
                ", versionName='" + versionName + '\'' +
                ", versionCode=" + versionCode +
                '}';
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override public int describeContents() {
        return 0;
    }

    /**
     * Writes alias, startTime, versionName and versionCode in the order the Parcel constructor
     * reads them back; the Long fields go as values, so an unset one comes back null.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(alias);
        dest.writeValue(startTime);
        dest.writeString(versionName);
        dest.writeValue(versionCode);
    }
}
