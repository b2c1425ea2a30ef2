/*
 * Shows each key down, key up and touch it receives in one text view through TestActivity's
 * printing helpers, then returns Activity's own handling of the event, so the default behaviour
 * still runs.
 */
package com.talsavia.ptsdk.test;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.evsavex.raidenlegacy.gamestick.R;

/**
 * Test activity on a plain Activity, not an SDK one: prints the key and touch events it gets.
 */
public class OriginalActivity extends Activity {
	private final static String TAG = "OriginalActivity";
	private TextView mTextViewInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list);
		// The layout and the text view id come from two different R classes; TestScreensTest reads
		// this same id to see what was printed.
		mTextViewInfo = (TextView) findViewById(com.evsavex.neogeo.R.id.none);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		TestActivity.printKeyEventLog(TAG, event, mTextViewInfo);
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		TestActivity.printKeyEventLog(TAG, event, mTextViewInfo);
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		TestActivity.printMotionEventLog(TAG, event, mTextViewInfo);
		return super.onTouchEvent(event);
	}
}
