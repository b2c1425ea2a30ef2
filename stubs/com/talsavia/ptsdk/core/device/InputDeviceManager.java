/*
 * Stand-in for the controller SDK's input device manager, which is not part of this project.
 * With no controller of the SDK's attached, a key maps to its own key code.
 */
package com.talsavia.ptsdk.core.device;

import android.view.KeyEvent;

public class InputDeviceManager {
	private static final InputDeviceManager sInstance = new InputDeviceManager();

	public static InputDeviceManager getInstance() {
		return sInstance;
	}

	public int mapKeySmartly(KeyEvent event) {
		return event.getKeyCode();
	}
}
