package com.pax.vas.stackly.exception.sender.factory;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pax.vas.stackly.common.config.Configuration;
import com.pax.vas.stackly.exception.sender.ReportSender;

/**
 * Initialises a ReportSender according to current configuration.
 */
public interface ReportSenderFactory {

    /**
     * Initialise a ReportSender according to current configuration.
     *
     * @param context Context for which the ReportSender is being created.
     * @param config  Configuration to use for instantiating the ReportSender.
     * @return A ReportSender built using the provided configuration parameters.
     */
    @NonNull
    ReportSender create(@NonNull Context context, @NonNull Configuration config);
}
