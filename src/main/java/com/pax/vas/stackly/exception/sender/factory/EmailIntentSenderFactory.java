/*
 * Builds an EmailIntentSender from the configuration alone; the context handed to create is
 * ignored.
 */
package com.pax.vas.stackly.exception.sender.factory;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pax.vas.stackly.common.config.Configuration;
import com.pax.vas.stackly.exception.sender.EmailIntentSender;
import com.pax.vas.stackly.exception.sender.ReportSender;

/**
 * Creator of an EmailIntentSender.
 */
public final class EmailIntentSenderFactory implements ReportSenderFactory {
    @NonNull
    @Override
    public ReportSender create(@NonNull Context context, @NonNull Configuration config) {
        // Each call returns a new sender, so nothing is shared between callers.
        return new EmailIntentSender(config);
    }
}
