package crash.report.setup;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import app.config.Logger;
import app.net.multipart.PrefsHelper;

import com.pax.vas.garvoro.common.exception.InitFailedException;
import com.pax.vas.stackly.exception.sender.filter.ReportFilter;

/**
 * Default configuration for initializing SDK, can overwrite it before SDK initialize.
 */
public class GarvoroConfig {

    private static final String TAG = "i1lLLiILI";

    /**
     * Context for initializing
     */
    private Application application;

    /**
     * Alias of the app, also stored in preferences
     */
    private String alias;

    /**
     * Access key, read from the manifest meta-data
     */
    private String accessKey;

    /**
     * App key passed to the report sender
     */
    private String appKey;

    /**
     * Terminal id, required before initializing
     */
    private String terminalId;

    /**
     * Token set by the caller
     */
    private String token;

    /**
     * Server domain, falls back to a default when not set
     */
    private String serverUrl;

    /**
     * Description of the app, set by the caller
     */
    private String description;

    /**
     * Report file cached name
     */
    private String reportFileName;

    /**
     * Report filter
     */
    private Class<? extends ReportFilter> reportFilterClass;

    /**
     * Enable/disable capture ANR while initialize SDK.
     * Default is "true"
     */
    private boolean anrEnabled = true;

    /**
     * Enable/disable capture JNI crash while initialize SDK.
     * Default is "true"
     */
    private boolean breakpadEnabled = true;

    /**
     * If bypassInit is "true", ignore initialize Garvoro, Default value is "false"
     */
    private boolean bypassInit;

    /**
     * Interaction mode passed to the report sender, Default value is "0"
     */
    private int interactionMode = 0;

    /**
     * A missing application, access key, terminal id or alias throws; bypass or an existing
     * initialization only returns false.
     */
    public boolean canInitialize() {

        if (this.application == null) {
            throw new InitFailedException("Garvoro#init please install application before init Garvoro.");
        }
        // Reads the manifest meta-data, so the application has to be checked first, as above.
        if (getAccessKey() == null) {
            throw new InitFailedException("Garvoro#init initialise failed, please set appKey before init Garvoro.");
        }
        if (this.getTerminalId() == null) {
            throw new InitFailedException("Terminal is not login yet, just ignore init Garvoro.");
        }
        // An empty alias is rejected as well as a null one.
        if (this.getAlias() == null || this.getAlias().isEmpty()) {
            throw new InitFailedException("Garvoro#init initialise failed, please set alias before init Garvoro.");
        }
        if (this.bypassInit) {
            Log.w(TAG, "bypassInit set to [true], ignore initialize Garvoro.");
            return false;
        }
        // Checked last, so a repeated init with a bad config still throws instead of being ignored
        // quietly.
        if (Logger.isInitialized()) {
            Log.w(TAG, "Garvoro is already initialised, just ignore init Garvoro.");
            return false;
        }

        return true;
    }

    public String getServerUrl() {
        // Null falls back to the default domain; an empty string is returned as it is.
        return serverUrl == null ? "https://crash-server.example" : serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public Class<? extends ReportFilter> getReportFilterClass() {
        return reportFilterClass;
    }

    public void setReportFilterClass(Class<? extends ReportFilter> reportFilterClass) {
        this.reportFilterClass = reportFilterClass;
    }

    /**
     * Manifest meta-data wins over setAccessKey whenever the entry is there. A missing entry leaves
     * the key as it was, so with no setAccessKey the null check in canInitialize catches it. With
     * no meta-data bundle at all, the lookup throws a NullPointerException that is not caught here.
     */
    public String getAccessKey() {
        try {
            ApplicationInfo info = this.application.getPackageManager().getApplicationInfo(this.application.getPackageName(),
                    PackageManager.GET_META_DATA);
            Object accessKey = info.metaData.get("Garvoro_Access_Key");
            if (accessKey != null)
                this.accessKey = String.valueOf(accessKey);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public String getAlias() {
        return alias;
    }

    /**
     * Only a non-empty alias is saved to preferences, and only once an application is set; setting
     * the alias before the application keeps it in memory only.
     */
    public void setAlias(String alias) {
        this.alias = alias;
        if (null != getApplication() && null != alias && !alias.isEmpty()) {
            PrefsHelper.putString(getApplication(), "alias", alias);
        }
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isAnrEnabled() {
        return anrEnabled;
    }

    public void setAnrEnabled(boolean anrEnabled) {
        this.anrEnabled = anrEnabled;
    }

    public boolean isBreakpadEnabled() {
        return breakpadEnabled;
    }

    public void setBreakpadEnabled(boolean breakpadEnabled) {
        this.breakpadEnabled = breakpadEnabled;
    }

    public int getInteractionMode() {
        return interactionMode;
    }

    public void setInteractionMode(int interactionMode) {
        this.interactionMode = interactionMode;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public Application getApplication() {
        return application;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getReportFileName() {
        // Null falls back to "error-report.cfg".
        return reportFileName == null ? "error-report.cfg" : reportFileName;
    }

    public void setReportFileName(String reportFileName) {
        this.reportFileName = reportFileName;
    }

    public boolean isBypassInit() {
        return bypassInit;
    }

    public void setBypassInit(boolean bypassInit) {
        this.bypassInit = bypassInit;
    }
}
