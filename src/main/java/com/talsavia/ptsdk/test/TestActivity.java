/*
 * Test screen built on GrapeBaseActivity that shows the connecting layout and wires its buttons to
 * open TestNativeActivity or OriginalActivity, or to ask MainCore's adb manager for a screenshot.
 * It also echoes input to the screen. Key presses, touches and generic motion events each go to a
 * static print helper, which logs the event and writes a summary into mTextViewInfo. The key
 * helper also sends the event by reflection, through PTLoader, to InputDeviceManager.mapKeySmartly
 * and logs the mapped value. The helpers are static and take the tag and view as arguments, so
 * they hold no state of this activity.
 */
package com.talsavia.ptsdk.test;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evsavex.raidenlegacy.gamestick.R;
import com.talsavia.ptsdk.activity.GrapeBaseActivity;
import com.talsavia.ptsdk.activity.MainCore;
import com.talsavia.ptsdk.i.PTLoader;

import java.lang.reflect.Method;

/**
 * 测试Activity，继承GrapeBaseActivity，具体介绍请看该类
 * @see com.talsavia.ptsdk.activity.GrapeBaseActivity
 */
public class TestActivity extends GrapeBaseActivity {
	private final static String TAG = "TestActivity";
	/**
	 * Receives the text from every print helper called by the event overrides; each helper checks
	 * for null, so a missing view only means the event is logged and not shown.
	 */
	private TextView mTextViewInfo;
	private TextView mTextViewKeyStat;
	private TextView mTextPuTaoPackageName;
	private ImageView mImageViewTest;
	private Button mButton;
	private Button mBtnToNativeActivity;
	private Button mBtnToOriginalActivity;
	private Button mBtnShotScreen;
	private Button mBtnMouseOff;
	private Button mBtnMouseON;
	private int[] mKeyStat = new int[4];

    public static boolean isTrue() {
        return true;
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below; otherwise every lookup
		// returns null and the first setOnTouchListener or setOnClickListener throws.
		setContentView(R.layout.connecting);
        // The new object is not kept; the screenshot handler later reaches MainCore only through
        // MainCore.getInstance().
        new MainCore();

		mTextViewInfo = (TextView) findViewById(com.evsavex.neogeo.R.id.none);
		mTextViewKeyStat = (TextView) findViewById(R.id.new_devices);
		mTextPuTaoPackageName = (TextView) findViewById(R.id.button_cancel);
		mImageViewTest = (ImageView) findViewById(com.evsavex.neogeo.R.id.satellite);
		// 设置图片触屏监听
		mImageViewTest.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The listener returns true for every action, so it consumes the whole gesture,
				// but it toasts only once per press, on ACTION_DOWN, not on the MOVE and UP events
				// that follow.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Toast.makeText(TestActivity.this, "Image is clicked", Toast.LENGTH_SHORT).show();
				}
				return true;
			}
		});

        mButton = (Button)findViewById(com.evsavex.neogeo.R.id.terrain);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(TestActivity.this, "点中按钮", Toast.LENGTH_SHORT).show();
                print7();
            }
        });

		mBtnToNativeActivity = (Button)findViewById(R.id.title_new_devices);
		mBtnToNativeActivity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// startSystemActivity comes from the base activity and is given this activity as
				// the context plus the class to open.
				startSystemActivity(TestActivity.this, TestNativeActivity.class);
			}
		});

		mBtnToOriginalActivity = (Button)findViewById(R.id.button_scan);
		mBtnToOriginalActivity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startSystemActivity(TestActivity.this, OriginalActivity.class);
			}
		});

        mBtnShotScreen = (Button)findViewById(R.id.title_disconnected);
        mBtnShotScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainCore controllerCore = MainCore.getInstance();
                controllerCore.getAdbManager().shotScreen(null);
            }
        });

        mBtnMouseOff = (Button)findViewById(R.id.button_continue);
        mBtnMouseOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mBtnMouseON = (Button)findViewById(R.id.button_menu);
        mBtnMouseON.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
	}

	private void print7() {
	}

	/**
	 * Resolves InputDeviceManager by name through PTLoader, then gets its instance by calling
	 * getInstance with a null receiver, as for a static method. It then calls mapKeySmartly on
	 * that instance with the event. Each call looks both methods up again, so each logged key pays
	 * for the reflective lookup.
	 */
	private static int mapKey(KeyEvent event) {
		Class clazz = PTLoader.getClass("android.view.KeyEvent");
		Method mapKeySmartlyMethod = PTLoader.getMethod("com.talsavia.ptsdk.core.device.InputDeviceManager","mapKeySmartly", clazz);
		Method getInstanceMethod = PTLoader.getMethod("com.talsavia.ptsdk.core.device.InputDeviceManager", "getInstance", null);
        Object inputDeviceManager = PTLoader.callMethod(null, getInstanceMethod, null);
        return (int)PTLoader.callMethod(inputDeviceManager, mapKeySmartlyMethod, event);
	}
	
    public static void printKeyEventLog(String TAG, KeyEvent event, TextView tv) {
    	// Logged at error level under a fixed tag rather than the caller's TAG, so the mapped key
    	// code appears separately from the info line below.
    	Log.e("@@@@#####", String.valueOf(mapKey(event)));
    	
    	// Example: a key with device 5, source 257, key code 19, scan code 103 and action 0 gives
    	// "Receive Key: DeviceID=5, source=257, KeyCode=19, ScanCode=103, Action=0".
    	String str = "Receive Key: " + "DeviceID=" + event.getDeviceId() + ", " + "source=" + event.getSource()
        		+ ", " + "KeyCode=" + event.getKeyCode() + ", ScanCode=" + event.getScanCode()
        		+ ", Action=" + event.getAction();
        Log.i(TAG, str);
        if (tv != null){
            tv.setText(str);
        }
    }

    public static void printGenericMotionEventLog(String TAG, MotionEvent event, TextView tv) {
        MotionEvent.PointerProperties pp = new MotionEvent.PointerProperties();
        // Reads the tool type of pointer index 0 only, so the event must carry at least one
        // pointer.
        event.getPointerProperties(0, pp);
        Log.v(TAG, "devid:" + event.getDeviceId() + ", " + "src:" + event.getSource() + ", ToolType:" +pp.toolType + ", Action:" + event.getAction());
        Log.v(TAG, "Pointer Count:" + event.getPointerCount());
        // Each axis line is tagged with the device id and ends with the raw action, so lines from
        // several controllers can be told apart in the log.
        Log.v(TAG, "[" + event.getDeviceId() + "][X]:" + event.getAxisValue(MotionEvent.AXIS_X) + "|" + event.getAction());
        Log.v(TAG, "[" + event.getDeviceId() + "][Y]:" + event.getAxisValue(MotionEvent.AXIS_Y) + "|" + event.getAction());
        Log.v(TAG, "[" + event.getDeviceId() + "][Z]:" + event.getAxisValue(MotionEvent.AXIS_Z) + "|" + event.getAction());
        Log.v(TAG, "[" + event.getDeviceId() + "][RZ]:" + event.getAxisValue(MotionEvent.AXIS_RZ) + "|" + event.getAction());
        Log.v(TAG, "[" + event.getDeviceId() + "][HATX]:" + event.getAxisValue(MotionEvent.AXIS_HAT_X) + "|" + event.getAction());
        Log.v(TAG, "[" + event.getDeviceId() + "][HATY]:" + event.getAxisValue(MotionEvent.AXIS_HAT_Y) + "|" + event.getAction());
        Log.v(TAG, "[" + event.getDeviceId() + "][LTRIGGER]:" + event.getAxisValue(MotionEvent.AXIS_LTRIGGER) + "|" + event.getAction());
        Log.v(TAG, "[" + event.getDeviceId() + "][RTRIGGER]:" + event.getAxisValue(MotionEvent.AXIS_RTRIGGER) + "|" + event.getAction());
        
        if (tv != null) {
        	// Only a fixed marker is shown on screen; the axis values go to the verbose log alone.
        	tv.setText("---GenericMotionEvent---");
        }
    }

    public static void printMotionEventLog(String TAG, MotionEvent event, TextView tv) {
    	int pc = event.getPointerCount();
    	StringBuffer sb = new StringBuffer();
    	sb.append("Receive Motion: " + "DeviceId=" + event.getDeviceId() + "src=" + event.getSource()
    			+ " ---------------\n");
    	
    	// One line per pointer, by index from 0 to pc-1; the id printed is the pointer id, which
    	// can differ from the index once fingers lift.
    	for (int i =0; i < pc; i++) {
    		sb.append("Index=" + i + ", id=" + event.getPointerId(i) + ", x=" 
    				+ event.getX(i) + ", y=" + event.getY(i) + ", pressure=" + event.getPressure(i)
    				+ "\n");
    	}
    	// getActionIndex says which pointer caused a POINTER_DOWN or POINTER_UP; getActionMasked
    	// drops those index bits from the action.
    	sb.append("Ext: " + "index=" + event.getActionIndex() + ", action=" + event.getActionMasked() 
    			+ "\n-------------------------------\n");
        Log.i(TAG, sb.toString());
        
        if (tv != null){
            // The StringBuffer is passed as a CharSequence, so the view shows the same text that
            // was logged.
            tv.setText(sb);
        }
    }

    private void printDpadStat() {
    	StringBuffer sb = new StringBuffer();
    	sb.append("Dpad Up: " + mKeyStat[0] + "\n")
    	  .append("Dpad Down: " + mKeyStat[1] + "\n")
    	  .append("Dpad Left: " + mKeyStat[2] + "\n")
    	  .append("Dpad Right: " + mKeyStat[3] + "\n");
    	mTextViewKeyStat.setText(sb.toString());
    }

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true without calling super, so the base classes never see key downs here; the
		// same holds for key ups below.
		printKeyEventLog(TAG, event, mTextViewInfo);
        return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		printKeyEventLog(TAG, event, mTextViewInfo);
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
        printMotionEventLog(TAG, event, mTextViewInfo);
		// Unlike the key handlers, touch and generic motion events are passed on to super after
		// being logged.
		return super.onTouchEvent(event);
	}
	
	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		printGenericMotionEventLog(TAG, event, mTextViewInfo);
		return super.onGenericMotionEvent(event);
	}
}
