package com.pax.vas.stackly.exception.reporter;

/**
 * The fields a crash report can hold; the names are the JSON keys sent to the server.
 */
public enum ReportField {
    /**
     * CrashReportReader maps each stored key back with valueOf, so renaming a constant makes older
     * report files unreadable.
     */
    REPORT_ID,
    INSTALLATION_ID,
    BUILD,
    OS_VERSION,
    APP_VERSION_CODE,
    APP_VERSION_NAME,
    PACKAGE_NAME,
    DEVICE_MODEL,
    TOTAL_MEM_SIZE,
    AVAILABLE_MEM_SIZE,
    CUSTOM_DATA,
    STACK_TRACE,
    HASH,
    STACK_TYPE,
    REPORT_FILE_PATH,
    COUNT,
    LOG_FILE
}
