package com.obbetia.intelligentrouter.common;

import android.util.Log;

/**
 * 
 * a help object to write log messages
 */
public class Logger {
	
	/**
	 * write debug level message
	 * @param content message content
	 */
	public static void log_debug(String content){
		// Every level uses the tag "Intelligent router", so filtering logcat by that tag shows all
		// of them.
		Log.d("Intelligent router", content);
	}
	
	/**
	 * write info level message 
	 * @param content message content
	 */
	public static void log_info(String content){
		Log.i("Intelligent router", content);
	}
	
	/**
	 * write warning level message 
	 * @param content message content
	 */
	public static void log_warn(String content){
		Log.w("Intelligent router", content);
	}
}
