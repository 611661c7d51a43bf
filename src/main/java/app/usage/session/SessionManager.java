/*
 * Keeps one process-wide usage session and drives it from lifecycle callbacks. onResume and
 * onPause each return early while user analysis is started, when the context is null or off the
 * main process, then fetch the session through getSession, which reuses an active SessionTracker
 * or replaces an expired one. onResume cancels any pending expiry, while onPause reports usage and
 * arms a 30-second expiry, so a session survives short absences but is replaced after a longer
 * one.
 */
package app.usage.session;

import android.content.Context;

import app.config.Logger;
import app.net.multipart.NetUtils;
import crash.report.setup.UserAnalysisManager;

/**
 * A singleton class which handles the logic for creating, resuming or
 * expiring sessions.
 */

public class SessionManager {

    private static final String TAG = "IIILLlIi1IilI";

    /**
     * Filled during class initialisation by getInstance while the field is still null, so the
     * double-checked path normally finds it already set.
     */
    public static SessionManager INSTANCE = getInstance();

    private SessionTracker session;

    public static SessionManager getInstance() {
        if (INSTANCE == null) {
            synchronized (SessionManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SessionManager();
                }
            }
        }
        return INSTANCE;
    }

    private SessionManager() {
    }

    /**
     * With newInstance false nothing is built and null is returned, leaving the field null if
     * endSession just cleared it. The count of 30 becomes a 30-second delay in
     * SessionTracker.scheduleExpiry.
     */
    private SessionTracker createSession(Context context, boolean newInstance) {
        if (!newInstance) {
            return null;
        }
        session = new SessionTracker(context);
        session.setCount(30);
        session.setCreationTime(System.currentTimeMillis());
        return session;
    }

    private void endSession() {
        session.stop();
        session = null;
    }

    public SessionTracker getSession(Context context, boolean newInstance) {
        if (session != null) {
            if (session.isActive()) {
                return session;
            } else {
                // An expired session has its timers cancelled and is dropped before the
                // replacement is built; constructing a tracker also enqueues the add_number usage
                // event.
                endSession();
                Logger.logger.verbose(TAG, "InValid Session: Create" + newInstance);
                return createSession(context, newInstance);
            }
        } else {
            Logger.logger.verbose(TAG, "Session is null, Create" + newInstance);
            return createSession(context, newInstance);
        }
    }

    public void onResume(Context context) {

        /* Skip session analysis while the user analysis manager is started */
        if (UserAnalysisManager.instance.isStarted()) {
            Logger.logger.verbose(Logger.TAG, "Start analysis is disabled");
            return;
        }

        if (context == null) {
            Logger.logger.error(TAG, "Context cannot be null");
            return;
        }

        if (!NetUtils.isMainProcess(context)) {
            Logger.logger.error(TAG, "onResume can not be called in child process");
            return;
        }

        SessionTracker session = getSession(context, true);
        session.pause();
    }

    public void onPause(Context context) {

        /* Skip session analysis while the user analysis manager is started */
        if (UserAnalysisManager.instance.isStarted()) {
            Logger.logger.verbose(Logger.TAG, "Start analysis is disabled");
            return;
        }

        if (context == null) {
            Logger.logger.error(TAG, "Context cannot be null");
            return;
        }

        if (!NetUtils.isMainProcess(context)) {
            Logger.logger.error(TAG, "onPause can not be called in child process");
            return;
        }

        SessionTracker session = getSession(context, true);
        session.scheduleExpiry();
    }
}
