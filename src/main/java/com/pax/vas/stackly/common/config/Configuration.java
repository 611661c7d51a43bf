/*
 * Plain value object filled by its constructor. All fields are final except formUri, which
 * setFormUri can change later, and sendInDebug. Because the object travels by Java serialization,
 * each stored value must be serializable, including the actual Map instance passed in for the
 * headers. The timeouts and the preferences mode are fixed return values, not stored settings.
 */
package com.pax.vas.stackly.common.config;

import com.pax.vas.stackly.exception.reporter.ReportField;
import com.pax.vas.stackly.exception.sender.factory.ReportSenderFactory;
import com.pax.vas.stackly.exception.sender.filter.ReportFilter;
import com.pax.vas.stackly.sender.HttpReportSender;

import java.io.Serializable;
import java.util.Map;

/**
 * The crash reporting settings ReportSenderBuilder makes. Serializable, so the reporter hands it to
 * the sender worker in the :acra process with each report.
 */
public class Configuration implements Serializable {

    private final Class<? extends ReportSenderFactory>[] senderClasses;
    /**
     * Not final so setFormUri can point later reports elsewhere; a sender worker already started
     * holds its own serialized copy and keeps the old value.
     */
    private String formUri;
    private final String preferencesName;
    private final HttpReportSender.Type reportType;
    private final HttpReportSender.Method httpMethod;
    private final Map<String, String> httpHeaders;
    private final String alias;
    private final String accessKey;
    private final Class<? extends ReportFilter> reportFilterClass;
    private final int interactionMode;
    private final ReportField[] reportFields;
    private boolean sendInDebug;

    public Configuration(Class<? extends ReportSenderFactory>[] senderClasses, String formUri, String preferencesName,
                         HttpReportSender.Type reportType, HttpReportSender.Method httpMethod,
                         Map<String, String> httpHeaders, String alias, String accessKey,
                         Class<? extends ReportFilter> reportFilterClass, int interactionMode, ReportField[] reportFields) {
        this.senderClasses = senderClasses;
        this.formUri = formUri;
        this.preferencesName = preferencesName;
        this.reportType = reportType;
        this.httpMethod = httpMethod;
        this.httpHeaders = httpHeaders;
        this.alias = alias;
        this.accessKey = accessKey;
        this.reportFilterClass = reportFilterClass;
        this.interactionMode = interactionMode;
        this.reportFields = reportFields;
    }

    public Class<? extends ReportSenderFactory>[] senderClasses() {
        return senderClasses;
    }

    public String formUri() {
        return formUri;
    }

    public void setFormUri(String formUri) {
        this.formUri = formUri;
    }

    public String getPreferencesName() {
        return preferencesName;
    }

    /**
     * Always 0, the value of Context.MODE_PRIVATE for SharedPreferences.
     */
    public int getPreferencesMode() {
        return 0;
    }

    public HttpReportSender.Type reportType() {
        return reportType;
    }

    public HttpReportSender.Method httpMethod() {
        return httpMethod;
    }

    public Map<String, String> getHttpHeaders() {
        return httpHeaders;
    }

    public int connectionTimeout() {
        return 5000;
    }

    public int socketTimeout() {
        return 20000;
    }

    public String getAlias() {
        return alias;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public Class<? extends ReportFilter> getReportFilterClass() {
        return reportFilterClass;
    }

    /**
     * A ReportingInteractionMode ordinal.
     */
    public int getInteractionMode() {
        return interactionMode;
    }

    public ReportField[] getReportFields() {
        return reportFields;
    }

    /**
     * Whether a debuggable app sends its reports; nothing sets it, so such an app only stores them.
     */
    public boolean isSendInDebug() {
        return sendInDebug;
    }
}
