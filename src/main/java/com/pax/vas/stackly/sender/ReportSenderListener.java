package com.pax.vas.stackly.sender;

/**
 * Callbacks around one send. onSendError can fire more than once in a single send, and
 * onSendCompleted fires only after a successful upload.
 */
public interface ReportSenderListener<T> {


    /**
     * Whether bypass send report or not.
     * If return {@code true}, sender will bypass crash report. Otherwise, continue sending this time.
     * @return {@code true}: bypass sending this crash report. {@code false}: don't bypass sending this crash report.
     */
    boolean bypass(T report);

    /**
     * Called when completed sending crash report.
     */
    void onSendCompleted();

    /**
     * Called before start sending crash report.
     */
    void onSendStart();

    /**
     * Called when error occurred when sending crash report.
     */
    void onSendError(Throwable throwable);
}
