/*
 * Holds one reported event (an id, a timestamp and a string map of parameters) in a form that Gson
 * can map to and from JSON and that Android can pass between components as a Parcelable. Instances
 * come from the Builder, from the Parcel constructor via CREATOR, or from Gson filling the public
 * fields. writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.pax.vas.garvoro.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class EventInfo implements Parcelable {

    @SerializedName("eventId")
    @Expose
    public String eventId;

    @SerializedName("eventTime")
    @Expose
    public long eventTime;

    @SerializedName("param")
    @Expose
    public Map<String,String> param;

    /**
     * Reads fields in exactly the order writeToParcel writes them (string, long, map), so changing
     * either side alone shifts every later read; the map comes back as a HashMap.
     */
    public EventInfo(Parcel in) {

        eventId = in.readString();
        eventTime = in.readLong();
        param = in.readHashMap(HashMap.class.getClassLoader());
    }

    /**
     * Keeps the builder's map by reference rather than copying it, so later changes made to that
     * map by the caller show up in the built event.
     */
    private EventInfo(Builder builder) {
        this.eventId = builder.eventId;
        this.eventTime = builder.eventTime;
        this.param = builder.param;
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

    public static final Creator<EventInfo> CREATOR = new Creator<EventInfo>() {
        @Override
        public EventInfo createFromParcel(Parcel in) {
            return new EventInfo(in);
        }

        @Override
        public EventInfo[] newArray(int size) {
            return new EventInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        // A null eventId or param map is written as a null marker and reads back as null in the
        // Parcel constructor.
        parcel.writeString(eventId);
        parcel.writeLong(eventTime);
        parcel.writeMap(param);
    }

    @Override
    public String toString() {
        return
                "ReportInfo{" +
                        "eventId='" + eventId + '\'' +
                        ", eventTime=" + eventTime +
                        ", param=" + param +
                        '}';
    }



    public static class Builder {
        public String eventId;
        public long eventTime;
        public Map<String,String> param;

        public Builder() {
        }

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
}
