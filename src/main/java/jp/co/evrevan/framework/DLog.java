/*
 * Sends debug messages to Android's log under one fixed framework tag.
 */
package jp.co.evrevan.framework;

import android.util.Log;

public class DLog {
	private static final String TAG = "EvrevanFramework";

	public static void debug(String message) {
		Log.d(TAG, message);
	}
}
