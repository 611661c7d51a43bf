package com.pax.vas.stackly.exception.sender.listener;

import android.content.Context;

/**
 * Callbacks around one send pass; only completion gets a Context, for database and preference
 * work.
 */
public interface ReportSenderListener {

    void onSendStart();

    void onSendCompleted(Context context);

    void onSendError(Throwable throwable);

}
