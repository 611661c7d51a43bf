/*
 * A static fixture shared by all tests. `start` launches a `MockWebServer` whose dispatcher
 * records each request and replies from `answers` by method and path, falling back to an empty
 * JSON object. Tests register replies with `answer` and read requests back with `sent`, both using
 * paths relative to `API`. Two Robolectric shadows keep `JobIntentService` work and skip alarms
 * that have no `PendingIntent`. `runQueued` drains the main looper, the kept work and started
 * services until nothing runs, while `reset` rebuilds the SDK's singletons and empties the queues.
 */
package com.pax.vas.garvoro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import com.pax.vas.garvoro.common.db.GlobalDatabase;
import com.pax.vas.garvoro.reporter.Garvoro;

import app.usage.session.SessionManager;
import crash.report.setup.GarvoroBootstrap;
import crash.report.setup.UserAnalysisManager;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Plays the host: a server on 127.0.0.1 answering by method and path, the services and jobs the
 * SDK queued run in turn, and the SDK's static state reset between tests.
 */
public final class TestHost {

    /**
     * Inserted after the first space of a "METHOD path" key. For example, "GET custom/event"
     * becomes "GET /pdc/stacklytics/api/app_client/custom/event".
     */
    public static final String API = "/pdc/stacklytics/api/app_client/";
    /**
     * Synchronised because the dispatcher reads it on the server's thread while tests write to it.
     */
    public static final Map<String, MockResponse> answers = Collections.synchronizedMap(new HashMap<String, MockResponse>());
    /**
     * `sent` iterates while holding this list's lock, as a synchronised list requires for
     * iteration.
     */
    public static final List<RecordedRequest> requests = Collections.synchronizedList(new ArrayList<RecordedRequest>());
    public static MockWebServer server;
    /**
     * Captured when the class loads, before any `init` can replace it, so `reset` restores the
     * handler that was there before the SDK.
     */
    private static final Thread.UncaughtExceptionHandler originalHandler = Thread.getDefaultUncaughtExceptionHandler();

    private TestHost() {}

    /** Keeps the work JobIntentService enqueues, which Robolectric's JobScheduler drops. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class QueuedJobs extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Shared by all shadow instances. `runQueued` drains it, and `reset` clears it.
         */
        static final List<Intent> work = Collections.synchronizedList(new ArrayList<Intent>());

        @Override
        @Implementation
        public int enqueue(JobInfo job, JobWorkItem item) {
            // Sets the job's service as the component, so `run` can load the service class from
            // the intent. The job is still passed on to the shadow's own `enqueue`.
            work.add(new Intent(item.getIntent()).setComponent(job.getService()));
            return super.enqueue(job, item);
        }
    }

    /** As the system's alarm service does, an alarm without a PendingIntent is dropped silently. */
    @Implements(AlarmManager.class)
    public static class SilentAlarms extends ShadowAlarmManager {
        @Override
        @Implementation
        protected void setExact(int type, long triggerAtTime, PendingIntent operation) {
            if (operation != null) {
                super.setExact(type, triggerAtTime, operation);
            }
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static String start() throws Exception {
        // Resetting first lets each test start from clean SDK state. Port 0 lets the system choose
        // a free port, and the returned URL has no trailing slash.
        reset();
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                MockResponse answer = answers.get(request.getMethod() + " " + request.getPath());
                // An unanswered path gets MockWebServer's default 200 status with body "{}".
                return answer != null ? answer : new MockResponse().setBody("{}");
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        return "http://127.0.0.1:" + server.getPort();
    }

    public static void stop() throws Exception {
        server.shutdown();
        reset();
    }

    public static void answer(String methodAndPath, int code, String body) {
        // Matching uses `getPath()`, which includes any query string, so a key without the query
        // will not match a request that has one.
        answers.put(methodAndPath.replaceFirst(" ", " " + API), new MockResponse().setResponseCode(code).setBody(body));
    }

    /** The requests so far to this method and API path. */
    public static List<RecordedRequest> sent(String methodAndPath) {
        List<RecordedRequest> found = new ArrayList<>();
        synchronized (requests) {
            for (RecordedRequest request : requests) {
                if ((request.getMethod() + " " + request.getPath()).equals(methodAndPath.replaceFirst(" ", " " + API))) {
                    found.add(request);
                }
            }
        }
        return found;
    }

    public static void setAccessKey(String key) throws Exception {
        // Replaces the whole meta-data bundle. Passing null leaves the key present with a null
        // value.
        ApplicationInfo info = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).applicationInfo;
        info.metaData = new Bundle();
        info.metaData.putString("Garvoro_Access_Key", key);
    }

    /** install, setSecret, setAlias and setFormUri as the README shows, with the watchers off. */
    public static Garvoro prepare(String url) throws Exception {
        setAccessKey("access-1");
        return Garvoro.INSTANCE.install(app()).setSecret("secret-1").setAlias("alias-1").setFormUri(url)
                .watchANR(false).watchNative(false);
    }

    public static Garvoro init(String url) throws Exception {
        Garvoro garvoro = prepare(url);
        garvoro.init();
        return garvoro;
    }

    /** Runs the queued jobs, started services and main-looper tasks until none is left. */
    public static void runQueued() throws Exception {
        // A pass can queue more work, since a service may enqueue jobs, start services or post to
        // the looper. So passes repeat until one runs no job and no service. Idling the looper
        // alone does not count as work.
        boolean ran = true;
        while (ran) {
            ran = false;
            shadowOf(Looper.getMainLooper()).idle();
            while (!QueuedJobs.work.isEmpty()) {
                // Taken from the front, so jobs run in the order they were enqueued.
                run(QueuedJobs.work.remove(0));
                ran = true;
            }
            Intent started;
            while ((started = shadowOf(app()).getNextStartedService()) != null) {
                run(started);
                ran = true;
            }
        }
    }

    /** Runs one service as the system would: intent and job work on a worker thread. */
    @SuppressWarnings("unchecked")
    public static void run(final Intent intent) throws Exception {
        // The intent must have a component set, which is true of intents kept by `QueuedJobs`.
        final Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        // `create()` runs the service's `onCreate` before any work is handled.
        final Service service = Robolectric.buildService(type, intent).create().get();
        if (service instanceof IntentService || service instanceof JobIntentService) {
            final String handler = service instanceof IntentService ? "onHandleIntent" : "onHandleWork";
            offMain(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    // Called by reflection on a worker thread. An exception thrown by the handler
                    // arrives wrapped in `InvocationTargetException`.
                    return type.getMethod(handler, Intent.class).invoke(service, intent);
                }
            });
        } else {
            // Other services run on the calling thread, with flags 0 and start id 1.
            service.onStartCommand(intent, 0, 1);
        }
    }

    /** The active network: Wi-Fi, or mobile data. */
    public static void setWifi(boolean wifi) {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connected network of the chosen type.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs work off the main thread, as database access must be. */
    public static <T> T offMain(Callable<T> work) throws Exception {
        FutureTask<T> task = new FutureTask<>(work);
        Thread thread = new Thread(task);
        thread.start();
        // `join` waits for the thread to finish, so `get` returns at once. The work's own
        // exception is then rethrown in place of `ExecutionException`.
        thread.join();
        try {
            return task.get();
        } catch (ExecutionException e) {
            throw (Exception) e.getCause();
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static void reset() throws Exception {
        // A fresh instance drops all settings and the initialised flag from the previous test.
        Garvoro.INSTANCE = new Garvoro();
        // Clears these four private static fields of `Logger` by reflection.
        for (String name : new String[]{"crashReporter", "eventReporter", "startInfoReporter", "analytics"}) {
            setStatic(app.config.Logger.class, name, null);
        }
        app.config.Logger.DEBUG = false;
        Field database = GlobalDatabase.class.getDeclaredField("instance");
        database.setAccessible(true);
        // The instance is closed before it is dropped, so the next `getInstance` opens a new
        // connection.
        if (database.get(null) != null) {
            ((GlobalDatabase) database.get(null)).close();
        }
        database.set(null, null);
        UserAnalysisManager.instance = new UserAnalysisManager();
        SessionManager.INSTANCE = null;
        // `INSTANCE` is cleared first, so `getInstance` runs with no existing manager.
        SessionManager.INSTANCE = SessionManager.getInstance();
        GarvoroBootstrap.instance = new GarvoroBootstrap();
        Thread.setDefaultUncaughtExceptionHandler(originalHandler);
        QueuedJobs.work.clear();
        answers.clear();
        requests.clear();
    }
}
