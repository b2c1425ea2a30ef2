package com.evsavex.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import java.io.File;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/** The device's part under Robolectric: an SD card, and letting the app's work finish. */
public final class Device {
	private Device() {
	}

	/** Mounts the SD card with a gigabyte free. */
	public static void mountSdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 1 << 18 blocks of ShadowStatFs's 4096 bytes make 1 GB, counted as total, free and
		// available.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 18, 1 << 18, 1 << 18);
	}

	/** Where GameInstaller installs the game. */
	public static File gameDirectory() {
		return new File(Environment.getExternalStorageDirectory(), "Android/data/com.evsavex.raidenlegacy.gamestick/files");
	}

	/** Lets the app's background task finish, then runs what it left for the main looper. */
	public static void settle() throws InterruptedException {
		// Repeats because what idle runs may start another task.
		do {
			while (activeTask() != null) {
				Thread.sleep(10);
			}
			shadowOf(Looper.getMainLooper()).idle();
		} while (activeTask() != null);
	}

	private static Object activeTask() {
		// AsyncTask's serial executor clears its active task once the task has posted its result
		return ReflectionHelpers.getField(AsyncTask.SERIAL_EXECUTOR, "mActive");
	}
}
