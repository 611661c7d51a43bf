/*
 * Carries a remote switch set for exception capture, read from JSON through Gson's SerializedName
 * keys and Serializable so it can be stored or passed whole. Four categories (java, native, anr
 * and operation) each have an enable flag and a wifi-only flag, plus a version number; the class
 * itself only stores and prints them.
 */
package com.pax.vas.garvoro.profile.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ExceptionProfile implements Serializable {

    /**
     * Flags are boxed Boolean rather than boolean, so a key absent from the JSON stays null and
     * can be told apart from an explicit false; callers that unbox them must check for null first.
     */
    @SerializedName("javaEnable")
    @Expose
    public Boolean javaEnable;

    /**
     * Each WifiOnly flag pairs with the Enable flag before it by name only; nothing in this class
     * ties the two together or checks them against each other.
     */
    @SerializedName("javaWifiOnly")
    @Expose
    public Boolean javaWifiOnly;

    @SerializedName("nativeEnable")
    @Expose
    public Boolean nativeEnable;

    @SerializedName("nativeWifiOnly")
    @Expose
    public Boolean nativeWifiOnly;

    @SerializedName("anrEnable")
    @Expose
    public Boolean anrEnable;

    @SerializedName("anrWifiOnly")
    @Expose
    public Boolean anrWifiOnly;

    @SerializedName("operationEnable")
    @Expose
    public Boolean operationEnable;

    @SerializedName("operationWifiOnly")
    @Expose
    public Boolean operationWifiOnly;

    /**
     * Boxed Long, so an absent version is null rather than 0, and any version comparison needs a
     * null check.
     */
    @SerializedName("version")
    @Expose
    public Long version;


    /**
     * @return The javaEnable
     */
    public Boolean getJavaEnable() {
        return javaEnable;
    }

    /**
     * @param javaEnable The javaEnable
     */
    public void setJavaEnable(Boolean javaEnable) {
        // Passing null returns the flag to the unset state, the same as when its key is missing
        // from the JSON.
        this.javaEnable = javaEnable;
    }

    /**
     * @return The javaWifiOnly
     */
    public Boolean getJavaWifiOnly() {
        return javaWifiOnly;
    }

    /**
     * @param javaWifiOnly The javaWifiOnly
     */
    public void setJavaWifiOnly(Boolean javaWifiOnly) {
        this.javaWifiOnly = javaWifiOnly;
    }

    /**
     * @return The nativeEnable
     */
    public Boolean getNativeEnable() {
        return nativeEnable;
    }

    /**
     * @param nativeEnable The nativeEnable
     */
    public void setNativeEnable(Boolean nativeEnable) {
        this.nativeEnable = nativeEnable;
    }

    /**
     * @return The nativeWifiOnly
     */
    public Boolean getNativeWifiOnly() {
        return nativeWifiOnly;
    }

    /**
     * @param nativeWifiOnly The nativeWifiOnly
     */
    public void setNativeWifiOnly(Boolean nativeWifiOnly) {
        this.nativeWifiOnly = nativeWifiOnly;
    }

    /**
     * @return The anr
     */
    public Boolean getAnrEnable() {
        return anrEnable;
    }

    /**
     * @param anrEnable The anr
     */
    public void setAnrEnable(Boolean anrEnable) {
        this.anrEnable = anrEnable;
    }

    /**
     * @return The anrWifiOnly
     */
    public Boolean getAnrWifiOnly() {
        return anrWifiOnly;
    }

    /**
     * @param anrWifiOnly The anrWifiOnly
     */
    public void setAnrWifiOnly(Boolean anrWifiOnly) {
        this.anrWifiOnly = anrWifiOnly;
    }

    /**
     * @return The operationEnable
     */
    public Boolean getOperationEnable() {
        return operationEnable;
    }

    /**
     * @param operationEnable The operationEnable
     */
    public void setOperationEnable(Boolean operationEnable) {
        this.operationEnable = operationEnable;
    }

    /**
     * @return The operationWifiOnly
     */
    public Boolean getOperationWifiOnly() {
        return operationWifiOnly;
    }

    /**
     * @param operationWifiOnly The operationWifiOnly
     */
    public void setOperationWifiOnly(Boolean operationWifiOnly) {
        this.operationWifiOnly = operationWifiOnly;
    }

    /**
     * @return The version
     */
    public Long getVersion() {
        return version;
    }

    /**
     * @param version The version
     */
    public void setVersion(Long version) {
        // Any value, including null, is kept as given with no range check.
        this.version = version;
    }

    /**
     * Null fields print as the text null, so the output shows which keys were absent.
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
