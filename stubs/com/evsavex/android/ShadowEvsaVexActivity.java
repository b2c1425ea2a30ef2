/*
 * Stand-in for the game's native library, which is not part of this project: under Robolectric
 * it receives EvsaVexActivity.pauseGame and logs it. Listed in robolectric.properties.
 */
package com.evsavex.android;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(EvsaVexActivity.class)
public class ShadowEvsaVexActivity extends ShadowActivity {

	@Implementation
	protected static void pauseGame() {
		Log.i(ShadowEvsaVexGLSurfaceView.TAG, "pause");
	}
}
