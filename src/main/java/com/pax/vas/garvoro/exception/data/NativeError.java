/*
 * Error with no message, thrown when the watch flag file reads "1".
 */
package com.pax.vas.garvoro.exception.data;

public class NativeError extends Error{
		
	public NativeError() {
		
	}
}
