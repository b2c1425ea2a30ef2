/*
 * Counterpart of TestActivity2 built on GrapeBaseBRKNativeActivity instead, and opened by
 * TestActivity's title_new_devices button through startSystemActivity. It shows the connecting
 * layout and toasts when the image with id satellite is pressed. All other overrides pass straight
 * to super, so key and touch handling is left to the native base activity.
 */
package com.talsavia.ptsdk.test;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evsavex.raidenlegacy.gamestick.R;
import com.talsavia.ptsdk.activity.GrapeBaseBRKNativeActivity;

/**
 * 测试Native Activity，继承GrapeBaseBRKNativeActivity，具体介绍请看该类
 * @see com.talsavia.ptsdk.activity.GrapeBaseBRKNativeActivity
 */
public class TestNativeActivity extends GrapeBaseBRKNativeActivity {
	private final static String TAG = "TestGrapeBaseBRKNativeActivity";
	private TextView mTextViewInfo;
	private ImageView mImageViewTest;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before the findViewById calls below, or the lookups return null
		// and setOnTouchListener throws.
		setContentView(R.layout.connecting);
        mTextViewInfo = (TextView) findViewById(com.evsavex.neogeo.R.id.none);
		mImageViewTest = (ImageView) findViewById(com.evsavex.neogeo.R.id.satellite);
		// Returning true consumes every action of the gesture, but only ACTION_DOWN shows the
		// toast, so a press gives one message.
		mImageViewTest.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					Toast.makeText(TestNativeActivity.this, "Image is clicked", Toast.LENGTH_SHORT).show();
				}
				return true;
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key events reach GrapeBaseBRKNativeActivity unchanged; this class adds no key handling
		// of its own.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		return super.onTouchEvent(event);
	}
}
