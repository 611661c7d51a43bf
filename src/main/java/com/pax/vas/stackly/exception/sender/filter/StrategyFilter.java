/*
 * Applies upload strategy bits, given as flags, to a report by its stack type. doFilter puts the
 * report and context into fields and picks the disable, Wi-Fi-only and two-hour-hold bits for
 * CRASH, ANR, NATIVE or OPERATION. processStrategy then deletes the report, saves it for later, or
 * passes it to the next filter. The disable and Wi-Fi bits are cleared from flags the first time
 * they are checked, so each acts only on the first matching report this instance handles, while
 * the hold bit stays.
 */
package com.pax.vas.stackly.exception.sender.filter;

import android.content.Context;

import com.pax.vas.stackly.common.bean.StackType;
import com.pax.vas.stackly.exception.data.CrashReportData;
import com.pax.vas.stackly.exception.reporter.ReportField;
import com.pax.vas.stackly.exception.sender.strategy.ReportFlags;

import app.config2.GarvoroConfig;
import app.net.multipart.NetUtils;
import app.net.multipart.PrefsHelper;

public class StrategyFilter extends ReportFilter {

    private String stackType;
    private int flags;
    private CrashReportData crashReportData;
    private Context context;

    public StrategyFilter(int flags) {
        this.flags = flags;
    }

    /**
     * Example: with only the Wi-Fi bit set and no Wi-Fi or Ethernet, the bit is cleared and the
     * report is saved; the next report of that type skips straight to the hold check.
     */
    private void processStrategy(int deleteStrategy, int wifiStrategy, int holdStrategy) {
        if ((flags & deleteStrategy) > 0) {
            flags = flags & (~deleteStrategy);
            deleteByType(context, stackType);
            deleteFile(crashReportData);
            return;
        }
        if ((flags & wifiStrategy) > 0) {
            flags = flags & (~wifiStrategy);
            if (!NetUtils.isWifiOrEthernetConnected(context)) {
                saveReport(context, crashReportData);
                return;
            }
        }
        // With the hold bit set, a report arriving within two hours of the stored last upload time
        // is saved instead of forwarded.
        if ((flags & holdStrategy) > 0 && shouldIntercept()) {
            saveReport(context, crashReportData);
        } else {
            next.doFilter(context, crashReportData);
        }
    }

    private boolean shouldIntercept() {
        long lastUploadTime = PrefsHelper.getLong(context, "last_upload_time", 0L);
        // With no recorded upload (0), no report is held.
        if (lastUploadTime == 0) {
            return false;
        }
        long now = System.currentTimeMillis();
        // hold the report if the last upload was at most two hours ago
        return (now - lastUploadTime) <= GarvoroConfig.TWO_HOURS_MILLIS;
    }

    @Override
    public void doFilter(Context context, CrashReportData crashReportData) {
        this.crashReportData = crashReportData;
        this.context = context;
        stackType = crashReportData.getValue(ReportField.STACK_TYPE);
        // flag bits per stack type: delete immediately, wait for wifi, hold if uploaded recently
        if (stackType.equals(StackType.CRASH.name())) {
            processStrategy(ReportFlags.FLAG_JAVA_DISABLE, ReportFlags.FLAG_JAVA_WIFI_ONLY, ReportFlags.FLAG_JAVA_NOT_UPLOAD_TWO_HOURS);
        } else if (stackType.equals(StackType.ANR.name())) {
            processStrategy(ReportFlags.FLAG_ANR_DISABLE, ReportFlags.FLAG_ANR_WIFI_ONLY, ReportFlags.FLAG_ANR_NOT_UPLOAD_TWO_HOURS);
        } else if (stackType.equals(StackType.NATIVE.name())) {
            processStrategy(ReportFlags.FLAG_NATIVE_DISABLE, ReportFlags.FLAG_NATIVE_WIFI_ONLY, ReportFlags.FLAG_NATIVE_NOT_UPLOAD_TWO_HOURS);
        } else if (stackType.equals(StackType.OPERATION.name())) {
            // A stack type outside these four is neither saved nor passed on.
            processStrategy(ReportFlags.FLAG_OPERATION_DISABLE, ReportFlags.FLAG_OPERATION_WIFI_ONLY, ReportFlags.FLAG_OPERATION_NOT_UPLOAD_TWO_HOURS);
        }
    }
}
