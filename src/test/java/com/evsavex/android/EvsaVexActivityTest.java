/*
 * Checks, under Robolectric, that keys dispatched to EvsaVexActivity reach the native key calls as
 * gamepad key codes and that pausing the activity reaches pauseGame. It does this by reading back
 * what those calls log under the NativeGame tag, in order.
 */
package com.evsavex.android;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class EvsaVexActivityTest {

	/** What the native game stand-in has logged, once it has logged count lines or time is up. */
	private static List<String> nativeLog(int count) throws InterruptedException {
		// Polls about every 10 ms for up to 500 rounds, about five seconds, rebuilding the list
		// from the whole log each round so lines logged since the last round are counted; on
		// timeout it returns what it has, which then fails the caller's comparison.
		List<String> lines = new ArrayList<String>();
		for (int wait = 0; wait < 500 && lines.size() < count; wait++) {
			Thread.sleep(10);
			lines.clear();
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NativeGame")) {
				lines.add(item.msg);
			}
		}
		return lines;
	}

	@Test
	public void gamepadKeysReachTheNativeGameAndPausingPausesIt() throws Exception {
		ActivityController<EvsaVexActivity> controller = Robolectric.buildActivity(EvsaVexActivity.class).setup();
		// Six keys go in but five down/up pairs are expected, in the listed order, so one of these
		// keys must not reach the native calls and the rest must arrive as the listed codes.
		int[] keys = { KeyEvent.KEYCODE_Q, KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_VOLUME_UP,
				KeyEvent.KEYCODE_CHANNEL_DOWN, KeyEvent.KEYCODE_DPAD_LEFT };
		for (int key : keys) {
			controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		}
		List<String> expected = new ArrayList<String>();
		for (int code : new int[] { KeyEvent.KEYCODE_BUTTON_START, KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_B,
				KeyEvent.KEYCODE_BUTTON_X, KeyEvent.KEYCODE_DPAD_LEFT }) {
			expected.addAll(Arrays.asList("key down " + code, "key up " + code));
		}
		assertEquals(expected, nativeLog(expected.size()));

		// The whole list is compared, so the pause line must come after every key line.
		controller.pause();
		expected.add("pause");
		assertEquals(expected, nativeLog(expected.size()));
	}
}
