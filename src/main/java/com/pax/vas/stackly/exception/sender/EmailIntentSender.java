/*
 * Builds one text body from each report's JSON, indented by two spaces and ending in a newline,
 * and starts an ACTION_SENDTO mailto: intent with it. The subject names the package and the
 * configured alias. A report whose JSON cannot be built stops the whole send before any intent
 * starts.
 */
package com.pax.vas.stackly.exception.sender;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.pax.vas.stackly.common.config.Configuration;
import com.pax.vas.stackly.exception.data.CrashReportData;
import com.pax.vas.stackly.exception.exception.ReportSenderException;

import org.json.JSONException;

import java.util.List;

/**
 * Hands the reports' text to an email app, which lets the user choose the recipient.
 */
public class EmailIntentSender implements ReportSender {

    private final Configuration config;

    public EmailIntentSender(Configuration config) {
        this.config = config;
    }

    @Override
    public void send(@NonNull Context context, @NonNull List<CrashReportData> reports) throws ReportSenderException {
        StringBuilder body = new StringBuilder();
        try {
            for (CrashReportData report : reports) {
                // An empty list still starts the email app, with an empty body.
                body.append(report.toJSON().toString(2)).append('\n');
            }
        } catch (JSONException e) {
            throw new ReportSenderException("Could not build the email text", e);
        }
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        // NEW_TASK is required to start an activity from a context that is not an activity, such
        // as a service.
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getPackageName() + " Crash Report (" + config.getAlias() + ")");
        emailIntent.putExtra(Intent.EXTRA_TEXT, body.toString());
        context.startActivity(emailIntent);
    }
}
