/*
 * Takes an intent naming a report file and a Configuration, and reads the report from that file.
 * It builds one stackly sender per configured factory, then passes the report through a filter
 * chain whose last filter hands it to those senders. Missing input returns quietly, and failures
 * inside the try are logged instead of thrown.
 */
package app.sdk.core.internal.report.sender;

import android.content.Context;
import android.content.Intent;

import com.pax.vas.stackly.common.config.Configuration;
import com.pax.vas.stackly.exception.data.CrashReportData;
import com.pax.vas.stackly.exception.reporter.ErrorReporter;
import com.pax.vas.stackly.exception.sender.factory.ReportSenderFactory;
import com.pax.vas.stackly.exception.sender.filter.ExceptionProfileFilter;
import com.pax.vas.stackly.exception.sender.filter.FinalFilter;
import com.pax.vas.stackly.exception.sender.filter.ReportFilter;
import com.pax.vas.stackly.exception.sender.filter.StrategyFilter;

import app.config.Logger;
import lib.shared.core.base.report.file.CrashReportReader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The worker behind SenderService and SenderJobService: reads the report the crash reporter wrote
 * and runs it through the filter chain, the configured ReportFilter first, FinalFilter with the
 * configured senders last.
 */
public class ReportSender {

    private final Context context;

    public ReportSender(Context context) {
        this.context = context;
    }

    public void send(Intent intent) {
        String path = intent.getStringExtra(ErrorReporter.EXTRA_REPORT_FILE);
        Configuration config = (Configuration) intent.getSerializableExtra(ErrorReporter.EXTRA_CONFIG);
        // Without a path, a configuration, or an existing file at that path, there is nothing to
        // send, and the intent is dropped without a log.
        if (path == null || config == null || !new File(path).exists()) {
            return;
        }
        try {
            CrashReportData report = new CrashReportReader().read(new File(path));
            // The stackly ReportSender is named in full because this class has the same simple
            // name.
            List<com.pax.vas.stackly.exception.sender.ReportSender> senders = new ArrayList<>();
            // Each factory class is instantiated through its no-argument constructor. One that
            // can't be created aborts the whole send through the catch below.
            for (Class<? extends ReportSenderFactory> factory : config.senderClasses()) {
                senders.add(factory.newInstance().create(context, config));
            }
            ReportFilter.Builder chain = new ReportFilter.Builder();
            // The optional configured filter is added first, ahead of the fixed filters.
            if (config.getReportFilterClass() != null) {
                chain.addFilter(config.getReportFilterClass().newInstance());
            }
            // No code supplies strategy flags, so the strategy filter passes every report on.
            chain.addFilter(new ExceptionProfileFilter())
                    .addFilter(new StrategyFilter(0))
                    .addFilter(new FinalFilter(senders, config))
                    .build()
                    .doFilter(context, report);
        } catch (Exception e) {
            // Read, instantiation and filter failures are all logged the same way, together with
            // the report path.
            Logger.logger.errorWithThrowable(Logger.TAG, "Could not send report " + path, e);
        }
    }
}
