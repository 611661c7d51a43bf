/*
 * Holds compile-time constants shared by the reporting SDK: request header names, the crash-report
 * endpoint path, local storage keys, size and count limits, class names kept as strings, and time
 * spans in milliseconds. The class has no state or methods, and other code reads these values
 * directly.
 */
package app.config2;

/**
 * Configuration constants for the Garvoro SDK.
 */
public class GarvoroConfig {

    // --- Authentication & Headers ---
    public static final String ACCESS_KEY_NAME = "Garvoro_Access_Key";
    public static final String ACCESS_KEY_HEADER = "access-key";
    public static final String SIGNATURE_HEADER = "signature";
    public static final String TIMESTAMP_HEADER = "timestamp";
    public static final String SDK_VERSION_HEADER = "X-SDK-VERSION";
    public static final String EXCEPTION_PROFILE_VERSION_HEADER = "X-ExceptionProfile-Version";

    // --- Network Endpoints ---
    public static final String BASE_URL = "https://reports.example";
    /**
     * Starts with a slash, so joining it to a base address with no trailing slash gives exactly
     * one separator.
     */
    public static final String CRASH_REPORT_PATH = "/pdc/stacklytics/api/app_client/crash_report";

    // --- Local Storage Keys & Files ---
    public static final String ERROR_REPORT_CONFIG_FILE = "error-report.cfg";
    public static final String EVENT_LIST_KEY = "event_list";
    public static final String EVENT_VERSION_KEY = "event_version";
    public static final String EXCEPTION_PROFILE_KEY = "exception_profile";
    public static final String LAST_USAGE_SUCCESS_UPLOAD_TIME_KEY = "last_usage_success_upload_time";
    public static final String ALIAS_KEY = "alias";
    public static final String SUCCESS_UPLOAD_DEVICE_KEY = "success_upload_device";
    public static final String LAST_UPLOAD_TIME_KEY = "last_upload_time";

    // --- Data & Event Management ---
    public static final int MAX_FILE_SIZE_BYTES = 10 * 1024 * 1024; // 10MB
    public static final String CUSTOM_EVENT_VERSION_HEADER = "X-CUSTOM-EVENT-VERSION";
    public static final int MAX_EVENT_COUNT = 100;
    public static final int MAX_KEY_LENGTH = 64;
    public static final int MAX_VALUE_LENGTH = 256;
    /**
     * Holds one %s placeholder for String.format, and with no leading slash the formatted path is
     * relative.
     */
    public static final String DATA_DIR_FORMAT = "data/data/%s/files";
    /**
     * A fully qualified class name kept as a string rather than as a class reference.
     */
    public static final String NATIVE_ERROR_CLASS_NAME = "com.pax.vas.garvoro.exception.data.NativeError";
    public static final String ANR_ERROR_CLASS_NAME = "com.pax.vas.garvoro.exception.data.ANRError";

    // --- HTTP & Timers ---
    public static final int HTTP_CREATED = 201;
    /**
     * The L suffix makes the multiplication long, and the result is 86,400,000.
     */
    public static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000L;
    public static final int BATCH_SIZE_SMALL = 10;
    public static final int BATCH_SIZE_LARGE = 20;
    /**
     * 2 * 60 * 60 * 1000L gives 7,200,000.
     */
    public static final long TWO_HOURS_MILLIS = 2 * 60 * 60 * 1000L;
    public static final long KILOBYTE_BYTES = 1024L;
    /**
     * 7 * 24 * 60 * 60 is computed as an int (604,800) before the long factor, giving 604,800,000
     * with no overflow.
     */
    public static final long ONE_WEEK_MILLIS = 7 * 24 * 60 * 60 * 1000L;

}
