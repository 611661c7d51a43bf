/*
 * Copies settings from a GarvoroConfig into the shared analytics HTTP layer: init stores the
 * config and applies the base URL and headers at once, and setServerUrl later replaces only the
 * base URL.
 */
package crash.report.setup;

import app.config.BuildConfig;
import app.network.HttpClientManager;
import app.network.service.AnalyticsRepository;

/**
 * Applies the server base URL and the shared HTTP headers from a GarvoroConfig to the analytics
 * client.
 */
public class ReportSenderSetup {

    public static ReportSenderSetup instance = getInstance();

    public static ReportSenderSetup getInstance() {
        if (instance == null) {
            synchronized (ReportSenderSetup.class) {
                if (instance == null) {
                    instance = new ReportSenderSetup();
                }
            }
        }
        return instance;
    }

    private GarvoroConfig config;

    public void init(GarvoroConfig config) {
        this.config = config;
        configureHeaders();
    }

    private void configureHeaders() {
        // A null config makes init a no-op and leaves the HTTP layer unchanged.
        if(config == null){
            return;
        }

        AnalyticsRepository.instance.setBaseUrl(config.getServerUrl());
        HttpClientManager.instance.addHeader("access-key", config.getAccessKey());
        HttpClientManager.instance.addHeader("X-SDK-VERSION", String.valueOf(BuildConfig.VERSION_CODE));
        // The access key also serves as the app key and the terminal id as the app secret; all
        // values are read once here, so later config changes need another init.
        HttpClientManager.instance.setAppKey(config.getAccessKey());
        HttpClientManager.instance.setAppSecret(config.getTerminalId());
    }

    public void setServerUrl(String url) {
        AnalyticsRepository.instance.setBaseUrl(url);
    }
}
