/*
 * Gathers crash-reporting settings through chained setters, each returning this so calls can be
 * strung together, and turns them into a Configuration. build is the only place values are
 * checked. It needs at least one ReportSenderFactory class and a url that java.net.URL accepts.
 * All other values, including nulls, are passed through unchanged.
 */
package crash.report.setup;

import android.app.Application;

import com.pax.vas.garvoro.common.exception.ConfigurationException;
import com.pax.vas.stackly.common.config.Configuration;
import com.pax.vas.stackly.exception.reporter.ReportField;
import com.pax.vas.stackly.exception.sender.factory.ReportSenderFactory;
import com.pax.vas.stackly.exception.sender.filter.ReportFilter;
import com.pax.vas.stackly.sender.HttpReportSender;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

/**
 * Collects the crash reporting settings GarvoroBootstrap chains and builds the Configuration.
 */
public class ReportSenderBuilder {

    /**
     * The factory classes whose senders receive the reports. build refuses null or an empty array.
     */
    private Class<? extends ReportSenderFactory>[] senderClasses;
    private String url;
    private String reportFileName;
    private HttpReportSender.Type type;
    private HttpReportSender.Method method;
    private Map<String, String> headers;
    private String alias;
    private String accessKey;
    private Class<? extends ReportFilter> reportFilterClass;
    /**
     * Stays 0 unless setInteractionMode is called.
     */
    private int interactionMode;
    private ReportField[] reportFields;

    /**
     * The application argument is not kept.
     */
    public ReportSenderBuilder(Application application) {
    }

    @SafeVarargs
    public final ReportSenderBuilder setSenderClasses(Class<? extends ReportSenderFactory>... senderClasses) {
        // Stores the varargs array itself; calling again replaces it rather than adding to it.
        this.senderClasses = senderClasses;
        return this;
    }

    public ReportSenderBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public ReportSenderBuilder setReportFileName(String reportFileName) {
        this.reportFileName = reportFileName;
        return this;
    }

    public ReportSenderBuilder setType(HttpReportSender.Type type) {
        this.type = type;
        return this;
    }

    public ReportSenderBuilder setMethod(HttpReportSender.Method method) {
        this.method = method;
        return this;
    }

    public ReportSenderBuilder setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public ReportSenderBuilder setAlias(String alias) {
        this.alias = alias;
        return this;
    }

    /**
     * Kept by Garvoro: HttpReportSender signs each upload with the access key and the terminal id
     * (the secret) Garvoro holds when it sends, so neither is stored here.
     */
    public ReportSenderBuilder setAppKey(String appKey) {
        // The value is not stored in this builder.
        return this;
    }

    public ReportSenderBuilder setAccessKey(String accessKey) {
        this.accessKey = accessKey;
        return this;
    }

    public ReportSenderBuilder setTerminalId(String terminalId) {
        // Like setAppKey, it returns this without storing the value.
        return this;
    }

    public ReportSenderBuilder setReportFilterClass(Class<? extends ReportFilter> reportFilterClass) {
        this.reportFilterClass = reportFilterClass;
        return this;
    }

    public ReportSenderBuilder setInteractionMode(int interactionMode) {
        this.interactionMode = interactionMode;
        return this;
    }

    /**
     * Replaces any earlier field list. With no arguments, an empty array is stored.
     */
    public ReportSenderBuilder setReportFields(ReportField... reportFields) {
        this.reportFields = reportFields;
        return this;
    }

    /**
     * Needs at least one sender class and a valid url.
     */
    public Configuration build() throws ConfigurationException {
        // Fails before the url is looked at, so a missing sender is reported even when the url is
        // also bad.
        if (senderClasses == null || senderClasses.length == 0) {
            throw new ConfigurationException("No ReportSenderFactory class is set.");
        }
        try {
            // The URL is built only to check its syntax and then discarded. The raw string goes
            // into the Configuration.
            new URL(url);
        } catch (MalformedURLException e) {
            throw new ConfigurationException("Report url is not valid: " + url);
        }
        // The arguments keep the Configuration constructor's order, so adding a setting means
        // changing both this call and that constructor.
        return new Configuration(senderClasses, url, reportFileName, type, method, headers, alias, accessKey,
                reportFilterClass, interactionMode, reportFields);
    }
}
