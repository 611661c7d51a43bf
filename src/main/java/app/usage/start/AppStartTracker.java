package app.usage.start;

import android.app.Application;
import android.content.pm.PackageInfo;

import androidx.annotation.NonNull;

import app.config.Logger;
import app.net.multipart.PackageInfoReader;
import app.useranalysis.upload.AppStartUploader;
import com.pax.vas.stackly.common.config.Configuration;
import com.pax.vas.garvoro.useranalysis.bean.AppStartInfo;
import crash.report.setup.UserAnalysisManager;

/**
 * This class sends report that an application is being started.
 * It also supports disabling the reporting at run time which permits enabling/disabling
 * of application start analysis dynamically.
 */

public class AppStartTracker {

    private final AppStartUploader startReporter;

    private final Application application;

    private boolean enabled;

    @NonNull
    private final Configuration configuration;

    /**
     * Creates a new instance for the specific context.
     *
     * @param app           is the Application object
     * @param configuration is the configuration object
     * @param enabled       is the configured status of the tracker
     */
    public AppStartTracker(Application app, @NonNull Configuration configuration, boolean enabled) {
        this.application = app;
        this.configuration = configuration;
        this.enabled = enabled;
        // One uploader is created per tracker and reused for every start that is sent.
        startReporter = new AppStartUploader(app);
    }

    /**
     * Takes effect from the next sendStart call; a start that has already been handed to the
     * uploader is not withdrawn.
     */
    public void setEnabled(boolean enabled) {
        Logger.logger.info(Logger.TAG, "Current is " + (enabled ? "enabled" : "disabled") + " for " + application.getPackageName());
        this.enabled = enabled;
    }

    /**
     * Reports the application start
     */
    public void sendStart() {

        /* Skip start analysis while the user analysis manager is started */
        if (UserAnalysisManager.instance.isStarted()) {
            // This check comes before the enabled flag, so nothing is sent while the manager is
            // started, even when the tracker is enabled.
            Logger.logger.verbose(Logger.TAG, "Start analysis is disabled");
            return;
        }

        if (!enabled) {
            Logger.logger.verbose(Logger.TAG, "Current is disabled. start not sent.");
            return;
        }

        /* Collect version info */
        PackageInfoReader packageInfoReader = new PackageInfoReader(application);
        // May be null; the start is then still sent, with only the alias and the start time set.
        PackageInfo packageInfo = packageInfoReader.getPackageInfo();

        /* Create a start info object */
        AppStartInfo startInfo = new AppStartInfo();

        /* Set the application alias */
        startInfo.setAlias(configuration.getAlias());

        /* Set the start time */
        startInfo.setStartTime(System.currentTimeMillis());

        // Version code and name stay at the bean's defaults when the package info could not be
        // read.
        if (packageInfo != null) {
			/* Set the version info */
            startInfo.setVersionCode((long) packageInfo.versionCode);
            startInfo.setVersionName(packageInfo.versionName);
        }

		/* Start upload */
        startReporter.recordStartInfo(startInfo);
    }
}
