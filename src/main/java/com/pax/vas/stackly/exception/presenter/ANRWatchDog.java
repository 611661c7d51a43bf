package com.pax.vas.stackly.exception.presenter;

import android.os.Handler;
import android.os.Looper;

import com.pax.vas.garvoro.exception.data.ANRError;

import app.config.Logger;

/**
 * Posts a task to the main looper and reports an ANRError through the crash reporter when the task
 * has not run within the timeout. One stall gives one report: it waits for the main thread to
 * catch up before watching again.
 */
public class ANRWatchDog extends Thread {

    private static final long TIMEOUT_MILLIS = 5000L;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because the main thread writes it and the watchdog thread reads it.
     */
    private volatile boolean ticked;
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            ticked = true;
        }
    };

    public ANRWatchDog() {
        // A daemon thread, so the watchdog never keeps the process alive.
        super("|ANR-WatchDog|");
        setDaemon(true);
    }

    @Override
    public void run() {
        try {
            while (!isInterrupted()) {
                // Reset before posting, so only a tick of this round counts.
                ticked = false;
                mainHandler.post(ticker);
                Thread.sleep(TIMEOUT_MILLIS);
                if (!ticked) {
                    ANRError error = new ANRError(Looper.getMainLooper().getThread().getStackTrace());
                    // Before a crash reporter is set, the stall goes unreported, but the wait
                    // below still happens.
                    if (Logger.getCrashReporter() != null) {
                        Logger.getCrashReporter().handleException(error);
                    }
                    // Waits for the ticker already posted; no new one is posted until it runs.
                    while (!ticked) {
                        Thread.sleep(TIMEOUT_MILLIS);
                    }
                }
            }
        } catch (InterruptedException e) {
            // Interrupting the thread is the only way out of the loop.
            Logger.logger.debug(Logger.TAG, "ANR watchdog stopped");
        }
    }
}
