package com.pax.vas.garvoro.exception.builder;

/**
 * 异常提示交互模式
 */
public enum ReportingInteractionMode {

    /**
     * 无提示
     */
    SILENT,
    /**
     * 通知栏
     */
    NOTIFICATION,
    /**
     * Toast
     */
    TOAST,
    /**
     * 对话框
     */
    DIALOG,
}
