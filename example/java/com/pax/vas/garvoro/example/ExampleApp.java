package com.pax.vas.garvoro.example;

import android.app.Application;
import android.content.pm.PackageManager;

import com.pax.vas.garvoro.reporter.Garvoro;

/**
 * The example host: its manifest carries Garvoro_Access_Key, and onCreate integrates the SDK as
 * the README shows. The server url is the example's own setting (meta-data example_server).
 */
public class ExampleApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        String server;
        try {
            // GET_META_DATA is required, or metaData comes back null; the example_server value
            // then becomes the form url.
            server = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("example_server");
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // Every setter in the chain runs before init, which is called last.
        Garvoro.INSTANCE.install(this)
                .setSecret("terminal-0001")
                .setAlias("demo-shop")
                .setFormUri(server)
                .watchANR(false)
                .watchNative(false)
                .init();
    }
}
