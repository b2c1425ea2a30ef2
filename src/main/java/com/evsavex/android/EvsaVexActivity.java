package com.evsavex.android;

import android.app.Activity;
import android.os.Bundle;

/**
 * Game screen: shows the game's GL view, which hands gamepad keys to the native game.
 */
public class EvsaVexActivity extends Activity {
	/** True on T-Store builds, whose installer skips the sdex/ folder. */
	public final static boolean T_STORE_BUILD = false;

	private EvsaVexGLSurfaceView mGLView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGLView = new EvsaVexGLSurfaceView(this);
		setContentView(mGLView);
		// Takes focus so that key events go to the GL view, which passes them to the native game.
		mGLView.requestFocus();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// GLSurfaceView must hear of the activity's pause and resume to stop and restart its
		// render thread.
		mGLView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mGLView.onResume();
	}

    // ===========================================================
    // Native game
    // ===========================================================
	/** Tells the native game to pause. */
	public static native void pauseGame();
}
