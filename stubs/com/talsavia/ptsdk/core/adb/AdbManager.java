/*
 * Stand-in for the controller SDK's ADB manager, which is not part of this project. There is no
 * device screen to capture here, so a screenshot request is only logged.
 */
package com.talsavia.ptsdk.core.adb;

import android.util.Log;

public class AdbManager {
	private static final String TAG = "AdbManager";
	private static final String DEFAULT_FILE = "/sdcard/screenshot.png";

	public void shotScreen(String path) {
		Log.i(TAG, "screenshot requested: " + (path == null ? DEFAULT_FILE : path));
	}
}
