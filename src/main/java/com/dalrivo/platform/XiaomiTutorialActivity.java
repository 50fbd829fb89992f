/*
 * Guide screen that sends the user either to the phone's permission settings or on to
 * MainActivity. The power button opens the MIUI permission editor for this package, falling back
 * to the standard app details settings. It then sets returnFromSettings so that the next onResume
 * moves to MainActivity. The close image and a released back key also go to MainActivity and
 * finish this screen.
 */
package com.dalrivo.platform;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;

/**
 * 小米手机引导界面
 *
 */

public class XiaomiTutorialActivity extends Activity implements View.OnClickListener {
	private ImageView closeButton;
	private Button openPowerButton;
	/**
	 * Reset in onCreate, and set only after a settings screen has been started.
	 */
	private boolean returnFromSettings;
	
	@Override
	public void finish() {
		super.finish();
		this.overridePendingTransition(0, R.anim.activity_out_to_left);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		if (id == R.id.close_guide) {
			Intent intent = new Intent(XiaomiTutorialActivity.this, MainActivity.class);
			startActivity(intent);	
			finish();
		} else if (id == R.id.open_power_btn) {
			PackageManager localPackageManager = getPackageManager();
			try {
				// The editor needs this app's uid; if the package lookup fails, the click does
				// nothing and the flag stays false.
				PackageInfo localPackageInfo = localPackageManager.getPackageInfo(getPackageName(), 0);
				Intent localIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
				localIntent.putExtra("extra_package_uid", localPackageInfo.applicationInfo.uid);
				localIntent.putExtra("extra_pkgname", getPackageName());
				try {
					startActivity(localIntent);
				} catch (ActivityNotFoundException localActivityNotFoundException) {
					Intent intent = new Intent();
					intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
					intent.setData(Uri.fromParts("package", getPackageName(),
							null));
					startActivity(intent);
				}
				this.returnFromSettings = true;
		        MobclickAgent.onEvent(this, "MIUI_SETTING");
			} catch (PackageManager.NameNotFoundException localNameNotFoundException) {

			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_xiaomi_tutorial);
		this.returnFromSettings = false;
		this.openPowerButton = (Button) findViewById(R.id.open_power_btn);
		this.closeButton = (ImageView) findViewById(R.id.close_guide);
		
		openPowerButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the press stops the default back handling from finishing the screen; onKeyUp
		// does the navigation instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) return true; // 屏蔽掉返回键
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 返回键抬起时进入主界面
			Intent intent = new Intent(XiaomiTutorialActivity.this, MainActivity.class);
			startActivity(intent);	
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
		if (returnFromSettings) {
			Intent intent = new Intent(XiaomiTutorialActivity.this, MainActivity.class);
			startActivity(intent);	
			finish();
		}
	}
}
