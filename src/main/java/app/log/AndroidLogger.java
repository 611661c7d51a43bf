/*
 * Implements Logger by forwarding each call unchanged to the matching android.util.Log method, so
 * callers can depend on Logger and use another implementation in its place. Each int return is
 * whatever Log returns, the number of bytes written.
 */
package app.log;

import android.util.Log;

public final class AndroidLogger implements Logger {

    // ================== 详细日志 (Verbose) ==================
    @Override
    public int verbose(String tag, String msg) {
        return Log.v(tag, msg);
    }

    @Override
    public int verboseWithThrowable(String tag, String msg, Throwable tr) {
        // The throwable variants let Log append the stack trace after the message.
        return Log.v(tag, msg, tr);
    }

    // ================== 调试日志 (Debug) ==================
    @Override
    public int debug(String tag, String msg) {
        return Log.d(tag, msg);
    }

    @Override
    public int debugWithThrowable(String tag, String msg, Throwable tr) {
        return Log.d(tag, msg, tr);
    }

    // ================== 信息日志 (Info) ==================
    @Override
    public int info(String tag, String msg) {
        return Log.i(tag, msg);
    }

    @Override
    public int infoWithThrowable(String tag, String msg, Throwable tr) {
        return Log.i(tag, msg, tr);
    }

    // ================== 警告日志 (Warn) ==================
    @Override
    public int warn(String tag, String msg) {
        return Log.w(tag, msg);
    }

    @Override
    public int warnWithThrowable(String tag, String msg, Throwable tr) {
        return Log.w(tag, msg, tr);
    }

    @Override
    public int warnThrowableOnly(String tag, Throwable tr) {
        // Uses the Log.w overload that takes only a throwable, so no message text is logged.
        return Log.w(tag, tr);
    }

    // ================== 错误日志 (Error) ==================
    @Override
    public int error(String tag, String msg) {
        return Log.e(tag, msg);
    }

    @Override
    public int errorWithThrowable(String tag, String msg, Throwable tr) {
        return Log.e(tag, msg, tr);
    }

    @Override
    public String stackTraceToString(Throwable t) {
        // Delegates to Log.getStackTraceString, which formats the throwable's stack trace as one
        // multi-line string.
        return Log.getStackTraceString(t);
    }


}
