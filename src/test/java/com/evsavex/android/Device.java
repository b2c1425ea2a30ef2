package com.evsavex.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The device's part under Robolectric: an SD card, and letting the app's work finish. */
public final class Device {
	private Device() {
	}

	/** Mounts the SD card with a gigabyte free. */
	public static void mountSdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 18, 1 << 18, 1 << 18);
	}

	/** Runs the main looper until no background task is left and nothing is waiting on it. */
	public static void settle() throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			while (pool.getTaskCount() != pool.getCompletedTaskCount()) {
				Thread.sleep(10);
			}
			shadowOf(Looper.getMainLooper()).idle();
		} while (pool.getTaskCount() != pool.getCompletedTaskCount());
	}
}
