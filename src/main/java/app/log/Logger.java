/*
 * Declares a logging abstraction with verbose, debug, info, warn and error levels. Each level
 * method takes a tag and a message, optionally a throwable, and returns an int, and one further
 * method formats stack traces.
 */
package app.log;

import androidx.annotation.Nullable;

public interface Logger {

    // ================= 详细日志 (Verbose) =================
    int verbose(String tag, String msg);
    int verboseWithThrowable(String tag, String msg, Throwable tr);

    // ================= 调试日志 (Debug) =================
    int debug(String tag, String msg);
    int debugWithThrowable(String tag, String msg, Throwable tr);

    // ================= 信息日志 (Info) =================
    int info(String tag, String msg);
    int infoWithThrowable(String tag, String msg, Throwable tr);

    // ================= 警告日志 (Warn) =================
    int warn(String tag, String msg);
    int warnWithThrowable(String tag, String msg, Throwable tr);
    /**
     * The only method that takes a throwable without a message.
     */
    int warnThrowableOnly(String tag, Throwable tr);

    // ================= 错误日志 (Error) =================
    int error(String tag, String msg);
    int errorWithThrowable(String tag, String msg, Throwable tr);

    /**
     * Implementations may return null, so callers must check the result.
     */
    @Nullable String stackTraceToString(Throwable t);

}
