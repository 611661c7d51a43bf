package app.config;

import android.app.Application;

import com.pax.vas.garvoro.common.exception.ConfigurationException;
import com.pax.vas.stackly.common.config.Configuration;
import com.pax.vas.stackly.exception.reporter.ErrorReporter;

import app.garvoro.event.AbstractEventSender;
import app.garvoro.event.factory.DefaultEventSenderFactory;
import app.log.AndroidLogger;
import app.usage.start.AppStartTracker;
import app.useranalysis.upload.UsageAnalytics;

import java.io.File;

/**
 * The static core of the SDK: the log sink, and the crash reporter, event sender, start tracker and
 * usage analytics that configure creates once per process.
 */
public final class Logger {

    public static final String TAG = "Garvoro";

    /**
     * Spamming logs during development; Garvoro.enableDevLog sets it.
     */
    public static boolean DEBUG = BuildConfig.DEBUG;

    public static app.log.Logger logger = new AndroidLogger();

    private static ErrorReporter crashReporter;
    private static AbstractEventSender eventReporter;
    private static AppStartTracker startInfoReporter;
    private static UsageAnalytics analytics;

    private Logger() {}

    /**
     * Installs the crash reporter as the default uncaught-exception handler and creates the event
     * sender and the start tracker, both enabled. With checkReportsOnStart, the reports that a
     * process left before they reached the sender are handed to it now.
     */
    public static void configure(Application application, Configuration configuration, boolean checkReportsOnStart)
            throws ConfigurationException {
        if (application == null) {
            throw new ConfigurationException("Cannot configure Garvoro without an application.");
        }
        // The current default handler is read here, before the next line installs the reporter;
        // swapping the two lines would pass the reporter itself, or an older one, instead of the
        // handler that was default until now.
        crashReporter = new ErrorReporter(application, configuration, Thread.getDefaultUncaughtExceptionHandler());
        Thread.setDefaultUncaughtExceptionHandler(crashReporter);
        eventReporter = new DefaultEventSenderFactory().create(application, configuration, true);
        startInfoReporter = new AppStartTracker(application, configuration, true);
        analytics = new UsageAnalytics(application);
        if (checkReportsOnStart) {
            // listFiles gives null when the directory is missing or can't be read, hence the
            // check; each pending file gets its own sender start.
            File[] pending = ErrorReporter.getUnapprovedDirectory(application).listFiles();
            if (pending != null) {
                for (File report : pending) {
                    ErrorReporter.startSender(application, configuration, report);
                }
            }
        }
    }

    /**
     * True as soon as configure has created the crash reporter, even if a later step in configure
     * threw.
     */
    public static boolean isInitialized() {
        return crashReporter != null;
    }

    public static ErrorReporter getCrashReporter() {
        return crashReporter;
    }

    /**
     * Crash and analytics reports share one reporter and one report url.
     */
    public static ErrorReporter getAnalyticsReporter() {
        return crashReporter;
    }

    public static UsageAnalytics getAnalytics() {
        return analytics;
    }

    public static AbstractEventSender getEventReporter() {
        return eventReporter;
    }

    public static AppStartTracker getStartInfoReporter() {
        return startInfoReporter;
    }
}
