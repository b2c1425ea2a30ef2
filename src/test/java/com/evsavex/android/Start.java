package com.evsavex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts an activity as a device would, under Robolectric:
 * mvn -q test -Dtest=Start -Dactivity=com.evsavex.android.LaunchActivity
 * Prints each screen's visible texts and the log, following the activities it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Device.mountSdCard();
		Intent intent = new Intent().setClassName("com.evsavex.raidenlegacy.gamestick",
				System.getProperty("activity", LaunchActivity.class.getName()));
		while (intent != null) {
			Class<? extends Activity> activityClass =
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(activityClass, intent).create().start().resume().visible().get();
			Device.settle();
			System.out.println("== " + activityClass.getName());
			printTexts(activity.getWindow().getDecorView());
			intent = shadowOf(activity).getNextStartedActivity();
		}
		System.out.println("== log");
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			System.out.println(item.tag + ": " + item.msg);
		}
	}

	private static void printTexts(View view) {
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
