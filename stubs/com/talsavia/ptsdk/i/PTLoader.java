/*
 * Stand-in for the controller SDK's loader, which is not part of this project: plain reflection.
 * A class or method that cannot be found or called gives null, and the error is logged.
 */
package com.talsavia.ptsdk.i;

import android.util.Log;

import java.lang.reflect.Method;

public class PTLoader {
	private static final String TAG = "PTLoader";

	public static Class getClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "no class " + className, e);
			return null;
		}
	}

	public static Method getMethod(String className, String methodName, Class... parameterTypes) {
		try {
			return getClass(className).getMethod(methodName, parameterTypes);
		} catch (Exception e) {
			Log.e(TAG, "no method " + className + "." + methodName, e);
			return null;
		}
	}

	public static Object callMethod(Object target, Method method, Object... args) {
		try {
			return method.invoke(target, args);
		} catch (Exception e) {
			Log.e(TAG, "call failed: " + method, e);
			return null;
		}
	}
}
