/*
 * Writes info and error messages to the Android log under the fixed tag "Unity", logging the text
 * "null" in place of a null message.
 */
package com.game.logger;

import android.util.Log;

public class UnityLogger {
	private static final String DEFAULT_TAG = "Unity";

	public static void LogInfo(String str) {
		if (str != null) {
			Log.i(DEFAULT_TAG, str);
		} else {
			Log.i(DEFAULT_TAG, "null");
		}
	}
	
	public static void LogError(String str) {
		if (str != null) {
			Log.e(DEFAULT_TAG, str);
		}else {
			Log.e(DEFAULT_TAG, "null");
		}
	}
}
