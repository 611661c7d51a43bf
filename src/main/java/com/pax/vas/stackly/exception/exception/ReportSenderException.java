/*
 * Checked exception thrown by senders; the two-argument form keeps the underlying cause, such as a
 * JSONException.
 */
package com.pax.vas.stackly.exception.exception;

/**
 * A report could not be sent.
 */
public class ReportSenderException extends Exception {

    public ReportSenderException(String message) {
        super(message);
    }

    public ReportSenderException(String message, Throwable cause) {
        super(message, cause);
    }
}
