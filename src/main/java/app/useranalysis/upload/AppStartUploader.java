/*
 * Forwards each app start record to StartInfoService by packing it into that service's intent as
 * an extra and starting the service on the application context; nothing is kept here.
 */
package app.useranalysis.upload;

import android.app.Application;
import android.content.Intent;

import com.pax.vas.garvoro.useranalysis.bean.AppStartInfo;
import com.pax.vas.garvoro.useranalysis.service.StartInfoService;

/**
 * Hands each start to StartInfoService, which caches or uploads it.
 */
public class AppStartUploader {

    private final Application application;

    public AppStartUploader(Application application) {
        this.application = application;
    }

    public void recordStartInfo(AppStartInfo startInfo) {
        Intent intent = StartInfoService.createIntent(application);
        intent.putExtra(StartInfoService.EXTRA_START_INFO, startInfo);
        application.startService(intent);
    }
}
