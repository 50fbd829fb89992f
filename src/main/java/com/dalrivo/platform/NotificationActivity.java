/*
 * Opens the app from a notification. It stores tab_index 1, plus start_anim when that extra is
 * true, in the HomeActivity preferences. It then starts HomeActivity in a fresh task if the
 * first-run key exists, otherwise the launcher component, and finishes.
 */
package com.dalrivo.platform;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.dalrivo.framework.SmartKey;

public class NotificationActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		boolean startAnim = intent.getBooleanExtra("start_anim", false);
		
		Intent ii = new Intent();
        // NEW_TASK with CLEAR_TASK discards any existing task, so the target starts as the only
        // activity.
        ii.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        SharedPreferences pref = getSharedPreferences(HomeActivity.PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("tab_index", 1).commit();
        if (startAnim) {
        	// start_anim is written only when the extra is true; a false extra does not clear a
        	// true value stored earlier.
        	editor.putBoolean("start_anim", true).commit();
        }
        
		// Checks the key in the package's prefs file, where the tutorial writes it. Without it, the
		// app's launcher component is opened instead of HomeActivity.
		if (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).contains("launch-once-v1.12")) {
			 ii.setComponent(new ComponentName(this, HomeActivity.class));
		} else {
			 ii.setComponent(SmartKey.getLauncherComponent());
		}
		startActivity(ii);
		 
		finish();
	}
}
