package com.pax.vas.garvoro.reporter;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.pax.vas.garvoro.event.bean.EventInfo;
import com.pax.vas.garvoro.event.exception.EventFailedException;
import com.pax.vas.stackly.sender.PackReportData;
import com.pax.vas.stackly.sender.ReportSenderListener;

import crash.report.setup.GarvoroBootstrap;
import crash.report.setup.ReportSenderSetup;
import crash.report.setup.GarvoroConfig;
import crash.report.setup.UserAnalysisManager;
import app.usage.session.SessionManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.config.Logger;
import com.pax.vas.stackly.exception.data.CrashReportData;

public class Garvoro {
    /**
     * Built during class loading, so getInstance's null check only matters if INSTANCE is cleared
     * later; the field is not volatile.
     */
    public static Garvoro INSTANCE = getInstance();
    public static final String TAG = "Garvoro";

    public Application mApplication;

    /**
     * Singleton instance
     */
    public static Garvoro getInstance() {
        if (INSTANCE == null) {
            synchronized (Garvoro.class) {
                if (INSTANCE == null) {
                    INSTANCE = new Garvoro();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Map to store custom data for this Garvoro instance.
     */
    public final Map<String, String> customDataMap = new HashMap<>() ;
    public final GarvoroConfig mBaseConfig = new GarvoroConfig();
    public ReportSenderListener<CrashReportData> senderListener;

    public PackReportData mCustomPackData = null;

    @Deprecated
    public static void handleException() {
        handleException(null);
    }

    @Deprecated
    public static void handleException(Throwable t) {
        Logger.getCrashReporter().handleException(t);
    }

    @Deprecated
    public static void handleException(Throwable e, String message) {
        Logger.getCrashReporter().handleException(e, message);
    }

    /**
     * Checked EventFailedException reaches the caller.
     */
    public static void handleEvent(EventInfo eventInfo) throws EventFailedException {
        Logger.getEventReporter().sendEvent(eventInfo);
    }

    public static void handleEvent(List<EventInfo> eventInfos) throws EventFailedException {
        Logger.getEventReporter().sendEvents(eventInfos);
    }

    public static void handleStartInfo() {
        // Only reports start info when start analysis is enabled; otherwise the call does nothing.
        if (!UserAnalysisManager.instance.isStarted())
            Logger.getStartInfoReporter().sendStart();
    }

    /**
     * Only the first non-null application is kept; later calls log a warning and return. A null
     * argument throws even on the first call.
     */
    public Garvoro install(Application application) {
        if (mApplication != null) {
            Log.w(TAG, "Garvoro#install called more than once. Won't do anything more.");
            return this;
        }

        if (application != null) {
            mApplication = application;
            mBaseConfig.setApplication(application);
        } else {
            throw new IllegalArgumentException("Cannot install ErrorReport with null application argument!");
        }

        return this;
    }

    /**
     * Needs install first, since the config and StartAnalysis use the attached application. Does
     * nothing when the config disallows init.
     */
    public void init() {
        Log.d(TAG,"init Garvoro!");

        if (mBaseConfig.canInitialize()) {

            // Report config
            ReportSenderSetup.instance.init(mBaseConfig);

            GarvoroBootstrap.instance.init(mBaseConfig);

            // Start info config
            UserAnalysisManager.instance.start(mApplication);
        }
    }

    public Application getApplication() {
        // Reads from the config, not mApplication; both are set together in install.
        return mBaseConfig.getApplication();
    }

    public Garvoro setSpFileName(String name) {
        mBaseConfig.setReportFileName(name);
        return this;
    }

    public String getAppKey(){
        return mBaseConfig.getAppKey();
    }

    public String getSecret(){
        return mBaseConfig.getTerminalId();
    }

    public Garvoro setSecret(String secret) {
        mBaseConfig.setTerminalId(secret);
        return this;
    }

    public Garvoro bypassInit(boolean bypass) {
        mBaseConfig.setBypassInit(bypass);
        return this;
    }

    /**
     * Spamming logs during development.
     */
    public Garvoro enableDevLog(boolean devLog) {
        // Process-wide flag, not tied to this instance.
        Logger.DEBUG = devLog;
        return this;
    }

    public Garvoro setFormUri(String formUri) {
        mBaseConfig.setServerUrl(formUri);
        return this;
    }
    public Garvoro setAlias(String alias) {
        mBaseConfig.setAlias(alias);
        return this;
    }
    public Garvoro setDescription(String desc) {
        mBaseConfig.setDescription(desc);
        return this;
    }

    /**
     * Only takes effect if set before init(), which passes the config to the watcher.
     */
    public Garvoro watchANR(boolean switched) {
        mBaseConfig.setAnrEnabled(switched);
        return this;
    }
    public Garvoro watchNative(boolean switched) {
        mBaseConfig.setBreakpadEnabled(switched);
        return this;
    }

    public Garvoro disableStartAnalysis(boolean disable) {
        UserAnalysisManager.instance.setStarted(disable);
        return this;
    }

    public Garvoro customStartAnalysisStrategy(boolean custom) {
        UserAnalysisManager.instance.setAlarmScheduled(custom);
        return this;
    }

    public ReportSenderListener<CrashReportData> getReportSenderListener() {
        return senderListener;
    }

    public Garvoro setReportSenderListener(ReportSenderListener<CrashReportData> listener) {
        this.senderListener = listener;
        return this;
    }

    public PackReportData getCustomPackData() {
        return mCustomPackData;
    }

    public Garvoro setCustomPackData(PackReportData reportData) {
        mCustomPackData = reportData;
        return this;
    }

    /**
     * Use this method to add custom data to all error reports created by this Garvoro client.
     *
     * @param key   Key for the custom data.
     * @param value String value for the custom data field.
     * @return this instance for chaining multiple calls.
     */
    public Garvoro putCustomErrorReportData(String key, String value) {
        // Store in our map.
        customDataMap.put(key, value);
        // Also update the crash reporter's data map in case it's already created.
        if (isInitialised()) Logger.getCrashReporter().putCustomData(key, value);
        // Before initialisation the value is held only in customDataMap; the crash reporter copies
        // it in when it is created.
        return this;
    }

    /**
     * Checks only the local map, never the crash reporter's.
     */
    public boolean containsCustomDataKey(String key) {
        return customDataMap.containsKey(key);
    }

    /**
     * Check whether Garvoro is installed and the crash reporter is initialised.
     *
     * @return <code>true</code> if an application was installed and the crash reporter is initialised
     */
    public boolean isInitialised() {
        return mApplication != null && Logger.isInitialized();
    }

    public void onPause(Context context) {
        SessionManager.INSTANCE.onPause(context);
    }
    public void onResume(Context context) {
        SessionManager.INSTANCE.onResume(context);
    }
}
