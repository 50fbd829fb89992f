/*
 * Full-screen activity that shows the QR code layout and logs an analytics event when it opens;
 * tapping anywhere on it closes it with a slide-down exit.
 */
package com.dalrivo.platform;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

public class SmartkeyQRCodeActivity extends Activity {
	@Override
	public void finish() {
		super.finish();
		// The revealed screen gets no enter animation; only this one slides down.
		this.overridePendingTransition(0, R.anim.activity_out_to_bottom);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		View v = View.inflate(this, R.layout.activity_smartkey_qrcode, null);
		
		setContentView(v);
	       MobclickAgent.onEvent(SmartkeyQRCodeActivity.this, "SMARTKEY_QRCODE");
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
}
