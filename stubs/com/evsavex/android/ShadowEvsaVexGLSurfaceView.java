/*
 * Stand-in for the game's native library, which is not part of this project: under Robolectric
 * it receives EvsaVexGLSurfaceView's native key calls, logs each with its key code and returns
 * true. Listed in robolectric.properties.
 */
package com.evsavex.android;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

@Implements(EvsaVexGLSurfaceView.class)
public class ShadowEvsaVexGLSurfaceView extends ShadowGLSurfaceView {
	static final String TAG = "NativeGame";

	@Implementation
	protected static boolean nativeOnKeyDown(int keyCode) {
		Log.i(TAG, "key down " + keyCode);
		return true;
	}

	@Implementation
	protected static boolean nativeOnKeyUp(int keyCode) {
		Log.i(TAG, "key up " + keyCode);
		return true;
	}
}
