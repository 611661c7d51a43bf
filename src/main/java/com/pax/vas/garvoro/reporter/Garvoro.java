package com.pax.vas.garvoro.reporter;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.pax.vas.garvoro.bean.EventInfo;
import com.pax.vas.garvoro.event.exception.EventFailedException;
import com.pax.vas.garvoro.sender.PackReportData;
import com.pax.vas.garvoro.sender.ReportSenderListener;

import garvoro.core.internal.impl.config.CrashWatchers;
import garvoro.core.internal.impl.config.ReportConfigurer;
import garvoro.core.internal.impl.config.GarvoroConfig;
import garvoro.core.internal.impl.config.StartAnalysis;
import garvoro.core.internal.impl.lifecycle.tracker.LifecycleTracker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.acra.ACRA;
import org.acra.collector.CrashReportData;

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
        ACRA.getErrorReporter().handleException(t);
    }

    @Deprecated
    public static void handleException(Throwable e, String message) {
        ACRA.getErrorReporter().handleException(e, message);
    }

    /**
     * Checked EventFailedException reaches the caller.
     */
    public static void handleEvent(EventInfo eventInfo) throws EventFailedException {
        ACRA.getEventReporter().i1lLLiILI(eventInfo);
    }

    public static void handleEvent(List<EventInfo> eventInfos) throws EventFailedException {
        ACRA.getEventReporter().i1lLLiILI(eventInfos);
    }

    public static void handleStartInfo() {
        // Only reports start info when start analysis is enabled; otherwise the call does nothing.
        if (StartAnalysis.analysis.isEnabled())
            ACRA.getStartInfoReporter().i1lLLiILI();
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
            mBaseConfig.attach(application);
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

        if (mBaseConfig.isInitEnabled()) {

            // Report config
            ReportConfigurer.INSTANCE.setConfig(mBaseConfig);

            CrashWatchers.watcher.init(mBaseConfig);

            // Start info config
            StartAnalysis.analysis.init(mApplication);
        }
    }

    public Application getApplication() {
        // Reads from the config, not mApplication; both are set together in install.
        return mBaseConfig.getApplication();
    }

    public Garvoro setSpFileName(String name) {
        mBaseConfig.setSpFileName(name);
        return this;
    }

    public String getAppKey(){
        return mBaseConfig.getAppKey();
    }

    public String getSecret(){
        return mBaseConfig.getSecret();
    }

    public Garvoro setSecret(String secret) {
        mBaseConfig.setSecret(secret);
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
        ACRA.DEV_LOGGING = devLog;
        return this;
    }

    public Garvoro setFormUri(String formUri) {
        mBaseConfig.setFormUri(formUri);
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
        CrashWatchers.watcher.setAnrEnabled(switched);
        return this;
    }
    public Garvoro watchNative(boolean switched) {
        CrashWatchers.watcher.setNativeEnabled(switched);
        return this;
    }

    public Garvoro disableStartAnalysis(boolean disable) {
        StartAnalysis.analysis.setDisabled(disable);
        return this;
    }

    public Garvoro customStartAnalysisStrategy(boolean custom) {
        StartAnalysis.analysis.setCustomStrategy(custom);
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
        // Also update ACRA data map in case it's already created.
        if (isInitialised()) ACRA.getErrorReporter().putCustomData(key, value);
        // Before initialisation the value is held only in customDataMap; copying it into ACRA then
        // is left to other code.
        return this;
    }

    /**
     * Checks only the local map, never ACRA's.
     */
    public boolean containsCustomDataKey(String key) {
        return customDataMap.containsKey(key);
    }

    /**
     * Check whether Garvoro is installed and ACRA is initialised.
     *
     * @return <code>true</code> if an application was installed and ACRA is initialised
     */
    public boolean isInitialised() {
        return mApplication != null && ACRA.isInitialised();
    }

    public void onPause(Context context) {
        LifecycleTracker.tracker.onPause(context);
    }
    public void onResume(Context context) {
        LifecycleTracker.tracker.onResume(context);
    }
}
