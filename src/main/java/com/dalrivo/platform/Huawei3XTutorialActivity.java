/*
 * Shows a setup guide with a button that opens the vendor permission manager, falling back to this
 * app's system details page when no activity handles that action. Once that screen has been
 * opened, the next onResume starts MainActivity and finishes the guide, so coming back from
 * settings leaves the guide. The close button and the back key also go to MainActivity. Every
 * finish plays the same exit animation.
 */
package com.dalrivo.platform;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;

public class Huawei3XTutorialActivity extends Activity implements
		android.view.View.OnClickListener {
	private ImageView closeGuideButton;
	private Button openPowerButton;
	/**
	 * Set after settings have been launched; onResume reads it to decide whether to leave.
	 */
	private boolean returnFromSettings;

	@Override
	public void finish() {
		// Overriding finish applies the exit animation on every path that closes this screen.
		super.finish();
		super.overridePendingTransition(0, R.anim.activity_out_to_left);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.open_power_btn_huawei:
			// 华为特殊处理
			Intent startHSM = new Intent(
					"huawei.intent.action.HSM_PERMISSION_MANAGER");
			try {
				startActivity(startHSM);
			} catch (ActivityNotFoundException e) {
				// 跳转到本应用的权限界面
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				Uri uri = Uri.fromParts("package", getPackageName(), null);
				intent.setData(uri);
				startActivity(intent);
			}

			// Set after the launch, so it takes effect when the user returns and onResume runs.
			returnFromSettings = true;

			MobclickAgent.onEvent(this, "HUAWEI_SETTING");
			break;
		case R.id.close_guide_huawei:
			startActivity(new Intent(Huawei3XTutorialActivity.this,
					MainActivity.class));
			finish();
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_huawei_tutorial);

		// Starting false keeps the first onResume from leaving before the user has pressed
		// anything.
		returnFromSettings = false;

		openPowerButton = (Button) findViewById(R.id.open_power_btn_huawei);
		closeGuideButton = (ImageView) findViewById(R.id.close_guide_huawei);

		openPowerButton.setOnClickListener(this);
		closeGuideButton.setOnClickListener(this);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Consuming the back key-down stops the default finish; onKeyUp handles it instead.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			startActivity(new Intent(Huawei3XTutorialActivity.this,
					MainActivity.class));
			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Only a return from a settings screen opened here moves on to MainActivity.
		if (returnFromSettings) {
			startActivity(new Intent(Huawei3XTutorialActivity.this,
					MainActivity.class));
			finish();
		}
	}

}
