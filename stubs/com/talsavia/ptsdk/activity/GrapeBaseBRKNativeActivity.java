/*
 * Stand-in for the controller SDK's native base activity, which is not part of this project: an
 * ordinary Activity, since Robolectric cannot host android.app.NativeActivity.
 */
package com.talsavia.ptsdk.activity;

import android.app.Activity;

public class GrapeBaseBRKNativeActivity extends Activity {
}
