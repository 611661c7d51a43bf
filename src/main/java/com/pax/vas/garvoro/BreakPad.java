/*
 * Loads the native breakpad library once, when the class initializes, exposes its native entry
 * points, and starts NativeWatchService through startWatch.
 */
package com.pax.vas.garvoro;

import android.content.Context;
import android.content.Intent;

public class BreakPad {

	static{
		System.loadLibrary("breakpad");
	}
	
	public static native void BreakPadInit(String minidumpPath);
	public static native void BreakPadTest();
	public static native void	 TestCallBack();
	
	
	public static void startWatch(Context context){
		context.startService(new Intent(context, NativeWatchService.class));
	}
}
