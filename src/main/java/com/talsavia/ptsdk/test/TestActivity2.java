/*
 * Minimal test screen built on GrapeBaseActivity. It shows the device_list layout and toasts when
 * the image with id satellite is pressed. Every lifecycle, key and touch override only calls
 * super, so all other behaviour is the base activity's.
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
import com.talsavia.ptsdk.activity.GrapeBaseActivity;

/**
 * 测试Activity，继承GrapeBaseActivity，具体介绍请看该类
 * @see com.talsavia.ptsdk.activity.GrapeBaseActivity
 */
public class TestActivity2 extends GrapeBaseActivity {
	private final static String TAG = "TestActivity2";
	private TextView mTextViewInfo;
	private ImageView mImageViewTest;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list);
		mTextViewInfo = (TextView) findViewById(com.evsavex.neogeo.R.id.none);
		mImageViewTest = (ImageView) findViewById(com.evsavex.neogeo.R.id.satellite);
		// Returning true for every action claims the whole gesture for this listener, while the
		// toast fires only on ACTION_DOWN, once per press.
		mImageViewTest.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					Toast.makeText(TestActivity2.this, "Image is clicked", Toast.LENGTH_SHORT).show();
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
		// Key and touch events are passed to GrapeBaseActivity unchanged, unlike TestActivity,
		// which consumes keys and logs them.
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
