package com.pax.vas.garvoro.exception.data;

/**
 * Reported when the main thread did not run a posted task in time; it carries the main thread's
 * stack at that moment.
 */
public class ANRError extends Error {

    public ANRError(StackTraceElement[] mainThreadStack) {
        super("Application Not Responding");
        // The trace is the main thread's, not that of the thread creating the error, so the report
        // shows where the main thread was stuck.
        setStackTrace(mainThreadStack);
    }
}
