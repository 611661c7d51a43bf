/*
 * Empty class with no fields or methods.
 */
package com.pax.vas.stackly.sender;

public class ReportSenderCallBack {
}
