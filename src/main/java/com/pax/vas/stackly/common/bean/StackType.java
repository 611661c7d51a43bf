package com.pax.vas.stackly.common.bean;

/**
 * Kind of a crash report: a Java crash, an ANR, a native crash or an operation log.
 */
public enum StackType {
    /**
     * The constant's name() is what ends up in STACK_TYPE, so renaming a constant changes the
     * stored report value.
     */
    CRASH,
    ANR,
    NATIVE,
    OPERATION
}
