/*
 * Holds a Gson-mapped settings profile of enable and Wi-Fi-only flags for four categories (java,
 * native, anr and operation), plus a version number. Every field is a boxed type, so a key missing
 * from the JSON stays null instead of defaulting to false or 0. The getters return that null
 * unchanged. The class has no logic beyond plain getters, setters and toString.
 */
package com.pax.vas.garvoro.exception.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ExceptionProfile implements Serializable {
    /**
     * Each category has an Enable flag and a WifiOnly flag, and all four categories follow this
     * same pair pattern.
     */
    @Expose
    @SerializedName(value = "javaEnable")
    private Boolean javaEnable;

    @Expose
    @SerializedName(value = "javaWifiOnly")
    private Boolean javaWifiOnly;

    @Expose
    @SerializedName(value = "nativeEnable")
    private Boolean nativeEnable;

    @Expose
    @SerializedName(value = "nativeWifiOnly")
    private Boolean nativeWifiOnly;

    @Expose
    @SerializedName(value = "anrEnable")
    private Boolean anrEnable;

    @Expose
    @SerializedName(value = "anrWifiOnly")
    private Boolean anrWifiOnly;

    @Expose
    @SerializedName(value = "operationEnable")
    private Boolean operationEnable;

    @Expose
    @SerializedName(value = "operationWifiOnly")
    private Boolean operationWifiOnly;

    /**
     * A Long rather than a long, so a missing version can be told apart from 0.
     */
    @Expose
    @SerializedName(value = "version")
    private Long version;

    /**
     * Returns null when the key was absent, so unboxing the result straight into a boolean test
     * would throw NullPointerException.
     */
    public Boolean getJavaEnable() {
        return javaEnable;
    }

    public void setJavaEnable(Boolean javaEnable) {
        this.javaEnable = javaEnable;
    }

    /**
     * Kept separate from javaEnable, since nothing in this class ties the two flags together. A
     * profile can therefore be Wi-Fi-only and disabled at once.
     */
    public Boolean getJavaWifiOnly() {
        return javaWifiOnly;
    }

    public void setJavaWifiOnly(Boolean javaWifiOnly) {
        this.javaWifiOnly = javaWifiOnly;
    }

    public Boolean getNativeEnable() {
        return nativeEnable;
    }

    public void setNativeEnable(Boolean nativeEnable) {
        this.nativeEnable = nativeEnable;
    }

    public Boolean getNativeWifiOnly() {
        return nativeWifiOnly;
    }

    public void setNativeWifiOnly(Boolean nativeWifiOnly) {
        this.nativeWifiOnly = nativeWifiOnly;
    }

    public Boolean getAnrEnable() {
        return anrEnable;
    }

    public void setAnrEnable(Boolean anrEnable) {
        this.anrEnable = anrEnable;
    }

    public Boolean getAnrWifiOnly() {
        return anrWifiOnly;
    }

    public void setAnrWifiOnly(Boolean anrWifiOnly) {
        this.anrWifiOnly = anrWifiOnly;
    }

    public Boolean getOperationEnable() {
        return operationEnable;
    }

    public void setOperationEnable(Boolean operationEnable) {
        this.operationEnable = operationEnable;
    }

    public Boolean getOperationWifiOnly() {
        return operationWifiOnly;
    }

    public void setOperationWifiOnly(Boolean operationWifiOnly) {
        this.operationWifiOnly = operationWifiOnly;
    }

    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }

    /**
     * Lists all nine fields and prints null for any that are unset.
     */
    @Override
    public String toString() {
        return "ExceptionProfile{" +
                "javaEnable=" + javaEnable +
                ", javaWifiOnly=" + javaWifiOnly +
                ", nativeEnable=" + nativeEnable +
                ", nativeWifiOnly=" + nativeWifiOnly +
                ", anrEnable=" + anrEnable +
                ", anrWifiOnly=" + anrWifiOnly +
                ", operationEnable=" + operationEnable +
                ", operationWifiOnly=" + operationWifiOnly +
                ", version=" + version +
                '}';
    }
}
