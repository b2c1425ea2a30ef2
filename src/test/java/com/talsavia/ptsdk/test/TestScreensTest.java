/*
 * Checks the test screens under Robolectric: TestActivity and OriginalActivity print received keys
 * and touches into the info view, TestActivity's buttons start other screens or request a
 * screenshot, and each image touch shows one toast. Each test builds a fresh activity and relies
 * on Robolectric resetting toasts and logs between tests, which the counts need.
 */
package com.talsavia.ptsdk.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evsavex.neogeo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TestScreensTest {

	private static String info(Activity activity) {
		// Both activities print into the view with this id.
		return ((TextView) activity.findViewById(R.id.none)).getText().toString();
	}

	private static MotionEvent touch(int action) {
		// A touch at x 300, y 200 with no meta state; the first test expects these coordinates in
		// the printed text.
		return MotionEvent.obtain(0, 0, action, 300, 200, 0);
	}

	/** Sends a key and a touch as a device does; returns what the info view showed for each. */
	private static String[] keyAndTouch(Activity activity) {
		// Key code 19 is DPAD_UP; the text is read right after the key because the touch
		// overwrites it.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
		String key = info(activity);
		activity.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
		return new String[] { key, info(activity) };
	}

	/** Touches the image once, pressing, moving and releasing; returns the toasts shown. */
	private static int touchImage(Activity activity) {
		// Toasts add up over the three events, so a count of 1 means only one of down, move and up
		// shows a toast.
		View image = activity.findViewById(R.id.satellite);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			image.dispatchTouchEvent(touch(action));
		}
		return ShadowToast.shownToastCount();
	}

	@Test
	public void testActivityPrintsKeysTouchesAndJoystickEvents() {
		TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
		String[] shown = keyAndTouch(activity);
		assertTrue(shown[0], shown[0].startsWith("Receive Key: ") && shown[0].contains("KeyCode=19, "));
		// TestActivity also logs the key code under the tag @@@@#####, and its first line must be
		// 19.
		assertEquals("19", ShadowLog.getLogsForTag("@@@@#####").get(0).msg);
		assertTrue(shown[1], shown[1].startsWith("Receive Motion: ") && shown[1].contains("Index=0, id=0, x=300.0, y=200.0"));

		// A move from a joystick source goes to generic motion handling, which replaces the info
		// text with a fixed marker.
		MotionEvent joystick = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0);
		joystick.setSource(InputDevice.SOURCE_JOYSTICK);
		activity.dispatchGenericMotionEvent(joystick);
		assertEquals("---GenericMotionEvent---", info(activity));
	}

	@Test
	public void testActivityButtonsAndImage() {
		TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
		// Only the down event is sent here, and that alone must show the image toast.
		activity.findViewById(R.id.satellite).dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
		assertEquals("Image is clicked", ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.terrain).performClick();
		assertEquals("点中按钮", ShadowToast.getTextOfLatestToast());

		// button_scan opens OriginalActivity, title_new_devices opens TestNativeActivity, and
		// title_disconnected must lead to exactly one AdbManager log line, the screenshot request.
		activity.findViewById(com.evsavex.raidenlegacy.gamestick.R.id.button_scan).performClick();
		assertEquals(OriginalActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(com.evsavex.raidenlegacy.gamestick.R.id.title_new_devices).performClick();
		assertEquals(TestNativeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(com.evsavex.raidenlegacy.gamestick.R.id.title_disconnected).performClick();
		assertEquals(1, ShadowLog.getLogsForTag("AdbManager").size());
	}

	@Test
	public void testActivity2ToastsOncePerTouch() {
		// Each of these two screens must show exactly one toast for a full press, move and release
		// on the image.
		assertEquals(1, touchImage(Robolectric.buildActivity(TestActivity2.class).setup().get()));
	}

	@Test
	public void testNativeActivityToastsOncePerTouch() {
		assertEquals(1, touchImage(Robolectric.buildActivity(TestNativeActivity.class).setup().get()));
	}

	@Test
	public void originalActivityPrintsKeysAndTouches() {
		// For OriginalActivity the touch text only has to show pointer index 0, not the
		// coordinates.
		String[] shown = keyAndTouch(Robolectric.buildActivity(OriginalActivity.class).setup().get());
		assertTrue(shown[0], shown[0].startsWith("Receive Key: ") && shown[0].contains("KeyCode=19, "));
		assertTrue(shown[1], shown[1].startsWith("Receive Motion: ") && shown[1].contains("Index=0"));
	}
}
