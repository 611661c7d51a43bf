package app.useranalysis.upload;

import android.app.Application;

import com.pax.vas.garvoro.useranalysis.service.UsageAlarmService;

/**
 * Usage analytics of this process; start arms the daily usage alarm through UsageAlarmService.
 */
public class UsageAnalytics {

    private final Application application;

    public UsageAnalytics(Application application) {
        this.application = application;
    }

    /**
     * Only asks UsageAlarmService to arm the alarm; each call sends another start intent.
     */
    public void start() {
        application.startService(UsageAlarmService.createIntent(application)
                .putExtra(UsageAlarmService.EXTRA_START, true));
    }
}
