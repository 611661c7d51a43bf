/*
 * Carries one event record, made of an id, a time value and a string map of parameters. Gson maps
 * it by the serialized names, and Android can pass it between components as a Parcelable.
 * Instances are made through the Builder, which hands its three fields to the private constructor,
 * or rebuilt from a Parcel through CREATOR. writeToParcel and the Parcel constructor must keep the
 * same field order.
 */
package com.pax.vas.garvoro.event.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class EventInfo implements Parcelable {
    /**
     * 事件ID
     */
    @Expose
    @SerializedName(value = "eventId")
    private String eventId;
    /**
     * 事件发生时间
     */
    @Expose
    @SerializedName(value = "eventTime")
    private long eventTime;
    /**
     * 参数
     */
    @Expose
    @SerializedName(value = "param")
    private Map<String, String> param;

    /**
     * Copies references only, so the built object shares the Builder's map, and a Builder reused
     * after build() still points at that same map.
     */
    private EventInfo(Builder builder) {
        eventId = builder.eventId;
        eventTime = builder.eventTime;
        param = builder.param;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public long getEventTime() {
        return eventTime;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public Map<String, String> getParam() {
        return param;
    }

    public void setParam(Map<String, String> param) {
        this.param = param;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in the order string, long, map, and the Parcel constructor reads in exactly this
        // order. Changing one without the other mixes up the fields.
        dest.writeString(eventId);
        dest.writeLong(eventTime);
        dest.writeMap(param);
    }

    public EventInfo(Parcel parcel) {
        this.eventId = parcel.readString();
        this.eventTime = parcel.readLong();
        // readHashMap gives back a raw HashMap, which is assigned here to the String map without a
        // check.
        this.param = parcel.readHashMap(HashMap.class.getClassLoader());
    }

    public static final Parcelable.Creator<EventInfo> CREATOR = new Parcelable.Creator<EventInfo>() {
        @Override
        public EventInfo createFromParcel(Parcel parcel) {
            return new EventInfo(parcel);
        }

        @Override
        public EventInfo[] newArray(int size) {
            return new EventInfo[size];
        }
    };


    public static class Builder {
        public String eventId;
        /**
         * Stays 0 when setEventTime is never called, and build() passes that 0 on.
         */
        public long eventTime;
        public Map<String, String> param;

        public Builder setEventId(String eventId) {
            this.eventId = eventId;
            return this;
        }

        public Builder setEventTime(long eventTime) {
            this.eventTime = eventTime;
            return this;
        }

        public Builder setParam(Map<String, String> param) {
            this.param = param;
            return this;
        }

        public EventInfo build() {
            return new EventInfo(this);
        }
    }

    @Override
    public String toString() {
        return "ReportInfo{" +
                "eventId='" + eventId + '\'' +
                ", eventTime=" + eventTime +
                ", param=" + param +
                '}';
    }
}
