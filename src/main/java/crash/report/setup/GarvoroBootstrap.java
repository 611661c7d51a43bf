/*
 * Turns one GarvoroConfig into running crash capture: init stores the config, builds an HTTP
 * report sender from it and hands that to Logger.configure, then starts the ANR watchdog and the
 * native crash watcher when their flags are on. The config field is shared by every step, so
 * createReportSenderBuilder reads whatever config init last stored. init does not call
 * GarvoroConfig.canInitialize itself.
 */
package crash.report.setup;

import com.pax.vas.garvoro.BreakPad;
import com.pax.vas.garvoro.common.exception.ConfigurationException;
import com.pax.vas.stackly.exception.presenter.ANRWatchDog;
import com.pax.vas.stackly.exception.reporter.ReportField;
import com.pax.vas.stackly.sender.HttpReportSender;
import com.pax.vas.stackly.exception.sender.factory.ErrorReportSenderFactory;

import app.config.BuildConfig;
import app.config.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry point that wires crash reporting and the ANR and native crash watchers from one
 * GarvoroConfig.
 */
public class GarvoroBootstrap {

    /**
     * This initializer runs during class loading while instance is still null, so getInstance
     * creates the single object then; later getInstance calls skip the lock and return it.
     */
    public static GarvoroBootstrap instance = getInstance();

    public static GarvoroBootstrap getInstance() {
        if (instance == null) {
            synchronized (GarvoroBootstrap.class) {
                if (instance == null) {
                    instance = new GarvoroBootstrap();
                }
            }
        }
        return instance;
    }

    public GarvoroConfig config;

    /**
     * The config is assigned first because both helpers read it, and the crash reporter is set up
     * before the watchdogs start. A null config throws NullPointerException from
     * createReportSenderBuilder, which is not caught.
     */
    public void init(GarvoroConfig config){
        this.config = config;
        initCrashReporter();
        initWatchdogs();
    }

    private void initWatchdogs() {
        if (config.isAnrEnabled()) {
            new ANRWatchDog().start();
        }
        if (this.config.isBreakpadEnabled()) {
            // The native crash directory is built from the package name, for example
            // com.example.app gives data/data/com.example.app/files; initialization runs before
            // startWatch.
            BreakPad.BreakPadInit(String.format("data/data/%s/files", config.getApplication().getPackageName()));
            BreakPad.startWatch(config.getApplication());
        }
    }

    private void initCrashReporter() {
        try {
            // A ConfigurationException is only printed, so init still goes on to start the
            // watchdogs when crash reporting failed to configure.
            Logger.configure(this.config.getApplication(), createReportSenderBuilder().build(), true);
        } catch (ConfigurationException e) {
            e.printStackTrace();
        }
    }

    /**
     * The endpoint is the server URL plus a fixed path, using GarvoroConfig's default host when
     * none was set. The access-key header and setAccessKey both call getAccessKey, which reads the
     * manifest meta-data on each call. The version header is the SDK build's version code as text.
     */
    public ReportSenderBuilder createReportSenderBuilder() {

        Map<String, String> headers = new HashMap<>();
        headers.put("access-key", this.config.getAccessKey());
        headers.put("X-SDK-VERSION", String.valueOf(BuildConfig.VERSION_CODE));

        return new ReportSenderBuilder(this.config.getApplication())
                .setSenderClasses(ErrorReportSenderFactory.class)
                .setUrl(this.config.getServerUrl().concat("/pdc/stacklytics/api/app_client/crash_report"))
                .setReportFileName(this.config.getReportFileName())
                .setType(HttpReportSender.Type.JSON)
                .setMethod(HttpReportSender.Method.POST)
                .setHeaders(headers)
                .setAlias(this.config.getAlias())
                .setAppKey(this.config.getAppKey())
                .setAccessKey(this.config.getAccessKey())
                .setTerminalId(this.config.getTerminalId())
                .setReportFilterClass(this.config.getReportFilterClass())
                .setInteractionMode(this.config.getInteractionMode())
                .setReportFields(
                        ReportField.REPORT_ID,
                        ReportField.INSTALLATION_ID,
                        ReportField.BUILD,
                        ReportField.OS_VERSION,
                        ReportField.APP_VERSION_CODE,
                        ReportField.APP_VERSION_NAME,
                        ReportField.PACKAGE_NAME,
                        ReportField.DEVICE_MODEL,
                        ReportField.TOTAL_MEM_SIZE,
                        ReportField.AVAILABLE_MEM_SIZE,
                        ReportField.CUSTOM_DATA,
                        ReportField.STACK_TRACE,
                        ReportField.HASH);
    }

    /**
     * The same path suffix as in createReportSenderBuilder is appended, so url is expected as the
     * bare server base; it reads no config and acts on whatever crash and analytics reporters
     * Logger currently holds.
     */
    public void setReportUrl(String url) {
        Logger.getCrashReporter().setReportUrl(url.concat("/pdc/stacklytics/api/app_client/crash_report"));
        Logger.getAnalyticsReporter().setReportUrl(url.concat("/pdc/stacklytics/api/app_client/crash_report"));
    }
}
