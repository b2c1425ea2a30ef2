/*
 * Stand-in for the controller SDK's base activity, which is not part of this project: an
 * ordinary Activity that can start another activity. The SDK's controller input handling is not
 * here, so input gets Activity's default handling.
 */
package com.talsavia.ptsdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class GrapeBaseActivity extends Activity {

	public void startSystemActivity(Context context, Class<?> activityClass) {
		context.startActivity(new Intent(context, activityClass));
	}
}
