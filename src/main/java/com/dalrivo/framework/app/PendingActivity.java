package com.dalrivo.framework.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Started from a PendingIntent: starts its "original" Intent, a plugin screen in a pool activity,
 * and closes.
 */
public class PendingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent original = getIntent().getParcelableExtra("original");
		if (original != null) {
			startActivity(PoolableActivity.redirect(this, original));
		}
		finish();
	}
}
