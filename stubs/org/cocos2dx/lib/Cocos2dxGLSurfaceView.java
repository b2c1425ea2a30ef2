/*
 * Stand-in for the Cocos2d-x engine's GL surface view, which is not part of this project: a
 * GLSurfaceView with an empty renderer (the engine's drawing is not here), focusable so that key
 * events reach it. Keys are left to View's default handling.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Cocos2d-x's own view forwards back and menu keys to the engine; this stub does not.
 */
public class Cocos2dxGLSurfaceView extends GLSurfaceView {

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		// queueEvent needs the GL thread that setRenderer starts
		setRenderer(new GLSurfaceView.Renderer() {
			@Override
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			}

			@Override
			public void onSurfaceChanged(GL10 gl, int width, int height) {
			}

			@Override
			public void onDrawFrame(GL10 gl) {
			}
		});
		setFocusableInTouchMode(true);
	}
}
