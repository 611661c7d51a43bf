/*
 * Gates a crash report on an exception profile stored in preferences under "exception_profile".
 * doFilter puts the report, context and stack type into fields so the helpers can reach them.
 * verifyException then picks the enable and Wi-Fi-only switches for that stack type, and
 * exceptionCanSend decides among three outcomes: a disabled type has its stored reports and this
 * file deleted, a Wi-Fi-only type without Wi-Fi or Ethernet is saved for later, and anything else
 * passes to the next filter. With no profile stored, every report passes on.
 */
package com.pax.vas.stackly.exception.sender.filter;

import android.content.Context;

import com.pax.vas.stackly.common.bean.StackType;
import com.pax.vas.garvoro.exception.bean.ExceptionProfile;
import com.pax.vas.stackly.exception.data.CrashReportData;
import com.pax.vas.stackly.exception.reporter.ReportField;

import app.net.multipart.NetUtils;
import app.net.multipart.PrefsHelper;

public class ExceptionProfileFilter extends ReportFilter {

    private CrashReportData crashReportData;
    private Context context;
    private String stackType;

    /**
     * Any stack type other than CRASH, NATIVE or ANR, including null, falls through to the
     * operation switches.
     */
    private boolean verifyException(ExceptionProfile exceptionProfile) {
        if (StackType.CRASH.name().equals(stackType)) {
            return exceptionCanSend(exceptionProfile.getJavaEnable(), exceptionProfile.getJavaWifiOnly());
        } else if (StackType.NATIVE.name().equals(stackType)) {
            return exceptionCanSend(exceptionProfile.getNativeEnable(), exceptionProfile.getNativeWifiOnly());
        } else if (StackType.ANR.name().equals(stackType)) {
            return exceptionCanSend(exceptionProfile.getAnrEnable(), exceptionProfile.getAnrWifiOnly());
        } else {
            return exceptionCanSend(exceptionProfile.getOperationEnable(), exceptionProfile.getOperationWifiOnly());
        }
    }

    /**
     * A null switch counts as false, so a null enable drops the report while a null Wi-Fi flag
     * lets it through on any network.
     */
    private boolean exceptionCanSend(Boolean exceptionEnable, Boolean exceptionWifiOnly) {
        boolean isEnable = exceptionEnable != null && exceptionEnable;
        if (!isEnable) {
            // Drops every stored report of this type, rows and files, not only the incoming one.
            deleteByType(context, stackType);
            deleteFile(crashReportData);
            return false;
        }
        boolean isWifi = exceptionWifiOnly != null && exceptionWifiOnly;
        if (!isWifi) {
            return true;
        }
        if (NetUtils.isWifiOrEthernetConnected(context)) {
            return true;
        } else {
            // Saved rather than dropped, so it is among the stored reports FinalFilter reads back
            // on a later send.
            saveReport(context, crashReportData);
            return false;
        }
    }

    @Override
    public void doFilter(Context context, CrashReportData crashReportData) {
        ExceptionProfile exceptionProfile = PrefsHelper.getObject(context, "exception_profile", ExceptionProfile.class, null);
        this.stackType = crashReportData.getValue(ReportField.STACK_TYPE);
        this.context = context;
        this.crashReportData = crashReportData;
        // No profile means no restriction, but next must be set for the report to go anywhere.
        if (exceptionProfile == null) {
            next.doFilter(context, crashReportData);
        } else if (verifyException(exceptionProfile)) {
            next.doFilter(context, crashReportData);
        }
    }
}
