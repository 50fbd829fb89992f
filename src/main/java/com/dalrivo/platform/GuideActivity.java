/*
 * Base for first-run guide screens. On create it refreshes the online config and, when a non-empty
 * download address comes back, stores it under "app_download_url" in the HomeActivity prefs;
 * goToMain marks the guide as seen and moves on to MainActivity.
 */
package com.dalrivo.platform;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;

public abstract class GuideActivity extends AbstractActivity {

	/* (non-Javadoc)
	 * @see com.dalrivo.platform.AbstractActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences prefs = getSharedPreferences(HomeActivity.PREFS_NAME, Context.MODE_PRIVATE);
		MobclickAgent.updateOnlineConfig(this);
		String downloadUrl = MobclickAgent.getConfigParams(this, "app_download_url");
		// A null or empty value leaves any address stored earlier untouched.
		if (downloadUrl != null && !"".equals(downloadUrl)) {
			prefs.edit().putString("app_download_url", downloadUrl).commit();
		}
	}

	/**
	 * 结束当前activity，并切换到主页
	 */
	public void goToMain() {
		// The launch-once flag is written to the prefs file named after the package, opened
		// separately from the HomeActivity prefs used in onCreate.
		getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("launch-once-v1.12", true)
				.commit();
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.activity_in_from_right, R.anim.activity_quit);
		finish();
	}
	
}
