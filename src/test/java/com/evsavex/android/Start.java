/*
 * Walks a chain of activities from the one named by the activity system property, building each
 * through visible, settling its background work, and following whichever activity it started next
 * until none is. It then lists the game directory recursively and the whole Robolectric log, all
 * to standard output, with no assertions.
 */
package com.evsavex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts an activity as a device would, under Robolectric:
 * mvn -q test -Dtest=Start -Dactivity=com.evsavex.android.LaunchActivity
 * Prints each screen's visible texts, following the activities it starts, then the files in the
 * game directory and the log.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Device.mountSdCard();
		// Only the class part of the component decides which activity is built.
		Intent intent = new Intent().setClassName("com.evsavex.raidenlegacy.gamestick",
				System.getProperty("activity", LaunchActivity.class.getName()));
		while (intent != null) {
			Class<? extends Activity> activityClass =
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// visible attaches the window, so printTexts can use isShown to skip hidden views.
			Activity activity = Robolectric.buildActivity(activityClass, intent).create().start().resume().visible().get();
			Device.settle();
			System.out.println("== " + activityClass.getName());
			printTexts(activity.getWindow().getDecorView());
			// getNextStartedActivity gives null once nothing more was started, which ends the
			// loop.
			intent = shadowOf(activity).getNextStartedActivity();
		}
		System.out.println("== game directory");
		printFiles(Device.gameDirectory(), "");
		System.out.println("== log");
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			System.out.println(item.tag + ": " + item.msg);
		}
	}

	private static void printFiles(File directory, String path) {
		// listFiles gives null for a missing directory, so an absent game directory prints
		// nothing.
		File[] files = directory.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isDirectory()) {
				printFiles(files[i], path + files[i].getName() + "/");
			} else {
				System.out.println(path + files[i].getName());
			}
		}
	}

	private static void printTexts(View view) {
		// A hidden view hides its whole subtree; a TextView with text is printed and not descended
		// into, and an empty one prints nothing.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
