/*
 * Builds an HttpReportSender from the configuration alone; unlike ErrorReportSenderFactory, it
 * makes no Internet-permission check.
 */
package com.pax.vas.stackly.exception.sender.factory;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pax.vas.stackly.common.config.Configuration;
import com.pax.vas.stackly.sender.HttpReportSender;
import com.pax.vas.stackly.exception.sender.ReportSender;

/**
 * Creator of an HttpReportSender.
 */
public final class HttpSenderFactory implements ReportSenderFactory {
    @NonNull
    @Override
    public ReportSender create(@NonNull Context context, @NonNull Configuration config) {
        // Each call returns a new sender instance.
        return new HttpReportSender(config);
    }
}
