/*
 * Passes every report straight to the next filter, which must therefore be set.
 */
package com.pax.vas.stackly.exception.sender.filter;

import android.content.Context;

import com.pax.vas.stackly.exception.data.CrashReportData;

public class NoOpReportFilter extends ReportFilter {
    @Override
    public void doFilter(Context context, CrashReportData crashReportData) {
        next.doFilter(context, crashReportData);
    }
}
