/*
 * Stand-in for the controller SDK's core, which is not part of this project: the last one built
 * is the instance that getInstance() returns, and it holds the SDK's ADB manager.
 */
package com.talsavia.ptsdk.activity;

import com.talsavia.ptsdk.core.adb.AdbManager;

public class MainCore {
	private static MainCore sInstance;

	private final AdbManager mAdbManager = new AdbManager();

	public MainCore() {
		sInstance = this;
	}

	public static MainCore getInstance() {
		return sInstance;
	}

	public AdbManager getAdbManager() {
		return mAdbManager;
	}
}
