package com.pax.vas.stackly.exception.sender.strategy;

@SuppressWarnings("WeakerAccess")
public class ReportFlags {

    /**
     * Each flag is a separate bit, so flags combine with | and are tested with &.
     */
    public static final int FLAG_JAVA_DISABLE = 1;// java 上报 false
    public static final int FLAG_NATIVE_DISABLE = 1 << 1;// native 上报 false
    public static final int FLAG_ANR_DISABLE = 1 << 2;// anr 上报false
    public static final int FLAG_OPERATION_DISABLE = 1 << 3;// 操作日志 上报 false


    /**
     * Bits 4 to 7 restrict the same four report kinds to WiFi; bits 0 to 3 disable them.
     */
    public static final int FLAG_JAVA_WIFI_ONLY = 1 << 4;// java 仅上报 WiFi
    public static final int FLAG_NATIVE_WIFI_ONLY = 1 << 5;// native 仅上报 WiFi
    public static final int FLAG_ANR_WIFI_ONLY = 1 << 6;// anr 仅上报 WiFi
    public static final int FLAG_OPERATION_WIFI_ONLY = 1 << 7;// 操作日志 仅上报 WiFi


    /**
     * Bits 8 to 11 limit each kind to one upload in two hours; 1 << 11 is 2048, so all twelve
     * flags fit in an int.
     */
    public static final int FLAG_JAVA_NOT_UPLOAD_TWO_HOURS = 1 << 8;// 上报java，两个小时内不上报多个
    public static final int FLAG_NATIVE_NOT_UPLOAD_TWO_HOURS = 1 << 9;// 上报native，两个小时内不上报多个
    public static final int FLAG_ANR_NOT_UPLOAD_TWO_HOURS = 1 << 10;// 上报ANR，两个小时内不上报多个
    public static final int FLAG_OPERATION_NOT_UPLOAD_TWO_HOURS = 1 << 11;// 操作日志, 两个小时内不上报多个

}
