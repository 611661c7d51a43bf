/*
 * Hook that turns one crash report into the JSON text HttpReportSender posts.
 */
package com.pax.vas.stackly.sender;

import com.pax.vas.stackly.exception.data.CrashReportData;

public interface PackReportData {
    public String getReportContent(CrashReportData report);
}
