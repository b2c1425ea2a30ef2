/*
 * Turns key presses on the game's OpenGL view into gamepad-style key codes and passes them to
 * native code on the GL thread. onKeyDown and onKeyUp first remap some device keys to gamepad
 * buttons. For a fixed set of codes they then queue a Runnable with queueEvent, so the private
 * forwarders call the native methods outside the UI thread. All other codes go to the Cocos2dx
 * base class. Pausing the view also pauses the game through the activity.
 */
package com.evsavex.android;

import android.content.Context;
import android.view.KeyEvent;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class EvsaVexGLSurfaceView extends Cocos2dxGLSurfaceView
{
    // ===========================================================
    // Constructors
    // ===========================================================
	public EvsaVexGLSurfaceView(Context context) {
		super(context);
	}

    // ===========================================================
    // Key forwarding to native code
    // ===========================================================
	private final void EvsaVexHandleKeyDown(int pKeyCode)
	{
		// Runs inside a Runnable queued with queueEvent, so the native key-down handler is called
		// on the GL thread. The boolean it returns is dropped.
		EvsaVexGLSurfaceView.nativeOnKeyDown(pKeyCode);
	}

	private final void EvsaVexHandleKeyUp(int pKeyCode)
	{
		// Counterpart of the key-down forwarder, also called only from a Runnable queued on the GL
		// thread.
		EvsaVexGLSurfaceView.nativeOnKeyUp(pKeyCode);
	}

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

	@Override
	public void onPause() {
		super.onPause();
		// Called after the base class has paused the view's rendering, so the game is paused
		// through the activity as well.
		EvsaVexActivity.pauseGame();
	}

	@Override
	public void onResume() {
		// Only the base resume runs here, and nothing in this class resumes the game itself.
		super.onResume();
	}

    @Override
    public boolean onKeyDown(int pKeyCode, final KeyEvent pKeyEvent) 
    {        
        // Stays true for every key that is forwarded, so the event is consumed. Only the default
        // branch takes its result from the base class.
        boolean bIsEvsaVexKey = true;
        // KEY Map: translate device keys to gamepad buttons
        if (KeyEvent.KEYCODE_BACK == pKeyCode)
        {
            // Each remap below compares against the code left by the steps before it, but the new
            // values are BUTTON codes that no later check tests. So every key is remapped at most
            // once.
            pKeyCode = KeyEvent.KEYCODE_BUTTON_START;
        }
        if (KeyEvent.KEYCODE_ENTER == pKeyCode)
        {
            pKeyCode = KeyEvent.KEYCODE_BUTTON_A;
        }
        if (KeyEvent.KEYCODE_CHANNEL_UP == pKeyCode)
        {
            pKeyCode = KeyEvent.KEYCODE_BUTTON_B;
        }
        if (KeyEvent.KEYCODE_VOLUME_UP == pKeyCode)
        {
            // Volume keys become game buttons and return true, so while this view handles them
            // they do not change the volume. For example, VOLUME_UP becomes BUTTON_B, is queued as
            // a native key-down for BUTTON_B, and the method returns true.
            pKeyCode = KeyEvent.KEYCODE_BUTTON_B;
        }
        if (KeyEvent.KEYCODE_CHANNEL_DOWN == pKeyCode)
        {
            pKeyCode = KeyEvent.KEYCODE_BUTTON_X;
        }
        if (KeyEvent.KEYCODE_VOLUME_DOWN == pKeyCode)
        {
            pKeyCode = KeyEvent.KEYCODE_BUTTON_X;
        }
        if (KeyEvent.KEYCODE_DPAD_CENTER == pKeyCode)
        {
            pKeyCode = KeyEvent.KEYCODE_BUTTON_A;
        }

        switch (pKeyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_0:
            {
                // With Alt held the code sent is KEYCODE_0, and otherwise it is the incoming code.
                int xperiaKeyCode = pKeyCode;
                // with alt held the key is sent as KEYCODE_0
                if (pKeyEvent.isAltPressed()) {
                    xperiaKeyCode = KeyEvent.KEYCODE_0;
                }
                // The anonymous Runnable can only capture a final local, so the chosen code is
                // copied here before queueing.
                final int kc = xperiaKeyCode;
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        EvsaVexHandleKeyDown(kc);
                    }
                });
                break;
            }
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_BUTTON_A:
            case KeyEvent.KEYCODE_BUTTON_B:
            case KeyEvent.KEYCODE_BUTTON_C:
            case KeyEvent.KEYCODE_BUTTON_X:
            case KeyEvent.KEYCODE_BUTTON_Y:
            case KeyEvent.KEYCODE_BUTTON_L1:
            case KeyEvent.KEYCODE_BUTTON_R1:
            case KeyEvent.KEYCODE_BUTTON_START:
            case KeyEvent.KEYCODE_BUTTON_SELECT:
            {
                final int code = pKeyCode;
                // The key is delivered later on the GL thread, so the native code sees presses in
                // queue order and not at the moment this method returns.
                queueEvent(new Runnable()
                {
                    @Override
                    public void run() {
                        EvsaVexHandleKeyDown(code);
                    }
                });
                break;
            }
            default:
                // Keys outside both lists are left to the Cocos2dx base class, and its result
                // decides whether the event counts as consumed.
                bIsEvsaVexKey = super.onKeyDown(pKeyCode, pKeyEvent);
                break;
        }
        return bIsEvsaVexKey;
    }  
    
    @Override
    public boolean onKeyUp(int pKeyCode, final KeyEvent pKeyEvent) 
    {
        // Mirrors onKeyDown with the same remapping and cases, so a press and its release reach
        // native code with the same code.
        boolean bIsEvsaVexKey = true;
        // KEY Map: translate device keys to gamepad buttons
        if (KeyEvent.KEYCODE_BACK == pKeyCode)
        {
            pKeyCode = KeyEvent.KEYCODE_BUTTON_START;
        }
        if (KeyEvent.KEYCODE_ENTER == pKeyCode)
        {
            pKeyCode = KeyEvent.KEYCODE_BUTTON_A;
        }
        if (KeyEvent.KEYCODE_CHANNEL_UP == pKeyCode)
        {
            pKeyCode = KeyEvent.KEYCODE_BUTTON_B;
        }
        if (KeyEvent.KEYCODE_VOLUME_UP == pKeyCode)
        {
            pKeyCode = KeyEvent.KEYCODE_BUTTON_B;
        }
        if (KeyEvent.KEYCODE_CHANNEL_DOWN == pKeyCode)
        {
            pKeyCode = KeyEvent.KEYCODE_BUTTON_X;
        }
        if (KeyEvent.KEYCODE_VOLUME_DOWN == pKeyCode)
        {
            pKeyCode = KeyEvent.KEYCODE_BUTTON_X;
        }
        if (KeyEvent.KEYCODE_DPAD_CENTER == pKeyCode)
        {
            pKeyCode = KeyEvent.KEYCODE_BUTTON_A;
        }

        switch (pKeyCode) 
        {
        case KeyEvent.KEYCODE_BACK:
        case KeyEvent.KEYCODE_0:
        {
            int xperiaKeyCode = pKeyCode;
            // with alt held the key is sent as KEYCODE_0
            if (pKeyEvent.isAltPressed()) {
                xperiaKeyCode = KeyEvent.KEYCODE_0;
            }
            final int kc = xperiaKeyCode;
            // Queued like the key-down event, so on the GL thread a release follows its matching
            // press.
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    EvsaVexHandleKeyUp(kc);
                }
            });
            break;
        }
        case KeyEvent.KEYCODE_DPAD_UP:
        case KeyEvent.KEYCODE_DPAD_DOWN:
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_MENU:
        case KeyEvent.KEYCODE_BUTTON_A:
        case KeyEvent.KEYCODE_BUTTON_B:
        case KeyEvent.KEYCODE_BUTTON_C:
        case KeyEvent.KEYCODE_BUTTON_X:
        case KeyEvent.KEYCODE_BUTTON_Y:
        case KeyEvent.KEYCODE_BUTTON_L1:
        case KeyEvent.KEYCODE_BUTTON_R1:
        case KeyEvent.KEYCODE_BUTTON_START:
        case KeyEvent.KEYCODE_BUTTON_SELECT:
        {
            final int code = pKeyCode;
            queueEvent(new Runnable()
            {
                @Override
                public void run() {
                    EvsaVexHandleKeyUp(code);
                }
            });
            break;
        }
        default:
            // Unhandled releases go to the base class, like unhandled presses.
            bIsEvsaVexKey = super.onKeyUp(pKeyCode, pKeyEvent);
            break;
        }

        return bIsEvsaVexKey;
    }	

    // ===========================================================
    // Methods
    // ===========================================================
    private static native boolean nativeOnKeyDown(final int keyCode);
    
    /**
     * Implemented in native code. Both native methods are called only through the private
     * forwarders.
     */
    private static native boolean nativeOnKeyUp(final int keyCode);
}
