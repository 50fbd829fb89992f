/*
 * Abstract dialog-style activity shown while a headset is being resolved; it pauses headset
 * detection and decides, on every way out, whether to show a headset error alert. onResume reads
 * the microphone, state and name extras, turns SmartKey on and stops detection, while the home
 * key, the back key, screen off and a second handler for the resolve action all lead to
 * finishOrShowAlert. On create it also checks the device against an "incompat_hardware" list kept
 * in the configuration repository and hands over to a not-adapted alert on a match. Each receiver
 * and the gesture listener is unregistered in the lifecycle call that pairs with its registration.
 */
package com.dalrivo.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.contract.Repository;
import com.dalrivo.framework.contract.RepositoryFactory;
import com.dalrivo.framework.entity.ConfigurationEntity;
import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;
import com.dalrivo.framework.recognition.Gesture;
import com.dalrivo.framework.recognition.GestureListener;
import com.dalrivo.framework.recognition.GestureRecognizer;
import com.dalrivo.framework.recognition.detection.WiredDeviceHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class HeadsetResolveActivity extends AbstractDialog implements GestureListener {
	private static final SmartLogger logger = LoggerFactory2.getLogger(HeadsetResolveActivity.class);
	/**
	 * Set from intent extras in onResume and reset in onDestroy; a nonzero state together with
	 * microphone 0 is what makes finishOrShowAlert show the error alert.
	 */
	private int microphone;
	private String name;
	private int state;
	/**
	 * Cleared by closeAndDisable under this activity's lock and set again in onResume; while it is
	 * false, stopDetection does nothing.
	 */
	private boolean isActive = true;

	private void stopDetection() {
		// Needs a name, an active screen and a nonzero state, otherwise nothing is sent; when all
		// hold, the unplugged call is made three times.
		if (name == null) return;
		if (!isActive) return;
		if (state == 0) return;
		for (int i = 3; i > 0; i--) {
			WiredDeviceHelper.setHeadsetUnplugged(microphone);
		}
	}

	protected void closeAndDisable() {
		synchronized (HeadsetResolveActivity.this) {
			// Marked inactive first, so a stopDetection that follows, such as the one in onPause,
			// skips its unplugged calls; then SmartKey is switched off, the headset is reported
			// plugged three times and the screen closes.
			isActive = false;
		}
		SmartKey.setSwitch(false);
		for (int i = 3; i > 0; i--) {
			WiredDeviceHelper.setHeadsetPlugged(microphone);
		}
		
		this.finish();
	}
	
	/* (non-Javadoc)
	 * @see com.dalrivo.framework.recognition.GestureListener#onGestureDetected(com.dalrivo.framework.recognition.Gesture)
	 */
	@Override
	public void onGestureDetected(Gesture gesture) {
	}

	/**
	 * Stops detection, then either shows the headset error alert or finishes.
	 */
	protected void finishOrShowAlert() {
		this.stopDetection();
		// With state 1 and microphone 0, the screen closes through super.finish, bypassing this
		// class's slide-up transition, and the ALERT action opens with HeadsetErrorDialog; with
		// state 1 and microphone 1, or with state 0, the screen just closes with the slide-up.
		if(this.state != 0 && this.microphone == 0) {
			super.finish();
			final Intent intent = new Intent("com.dalrivo.intent.action.ALERT");
			// These flags keep the alert out of the back stack and the recents list.
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			intent.putExtra("name", this.name);
			intent.putExtra("state", this.state);
			intent.putExtra("microphone", this.microphone);
			intent.putExtra("fragment",HeadsetErrorDialog.class);
			this.startActivity(intent);
		} else {
			this.finish();
		}
	}
	
	@Override
	public void onGestureCleared(Gesture gesture) {}

	/* (non-Javadoc)
	 * @see android.app.Activity#finish()
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.activity_out_to_top);		
	}

	private final BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Reacts only to the system-dialog close whose reason is "homekey"; any other reason
			// is ignored.
			if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) return;
			String reason = intent.getStringExtra("reason");
			if (!"homekey".equals(reason)) return;
			finishOrShowAlert();
			
		}
		
	};
	
	private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// Every screen-off broadcast takes the same exit path as the home key.
			HeadsetResolveActivity.this.finishOrShowAlert();
		}
		
	};

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		String brand = Build.BRAND;
		String model = Build.MODEL;
		String manufacturer = Build.MANUFACTURER;
		Repository repository = ((RepositoryFactory)this.getApplicationContext()).getRepository(ConfigurationEntity.class);
		Map<String, Object> queryFields = new HashMap<String, Object>();
		queryFields.put("key", "incompat_hardware");
		// The first configuration row with key "incompat_hardware" holds a JSON array of objects
		// with brand, model and manufacturer.
		List<ConfigurationEntity> configurationList = repository.queryByFields(queryFields);
		if(configurationList != null && !configurationList.isEmpty()) {
			String value = configurationList.get(0).value;
			JSONArray array;
			try {
				array = new JSONArray(value);
				for(int i = 0; i < array.length(); i++)  {
					JSONObject entry = array.getJSONObject(i);
					// Entries that lack any of the three fields are skipped.
					if(!(entry.has("brand") && entry.has("model") && entry.has("manufacturer"))) {
						continue;
					}
					String entryBrand = entry.getString("brand");
					String entryModel = entry.getString("model");
					String entryManufacturer = entry.getString("manufacturer");
					// Matching ignores case on all three fields: Build values "Xy", "M1", "XY"
					// match the entry {"brand":"xy","model":"m1","manufacturer":"Xy"}. A match
					// opens the ALERT action with HeadsetNotAdaptedFragment in a new task and
					// finishes this screen.
					if(brand.equalsIgnoreCase(entryBrand) &&  model.equalsIgnoreCase(entryModel) && manufacturer.equalsIgnoreCase(entryManufacturer)) {
						final Intent intent = new Intent("com.dalrivo.intent.action.ALERT");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("fragment",HeadsetNotAdaptedFragment.class);
						this.startActivity(intent);
						this.finish();
					}
					
				}
			} catch (JSONException e) {
				// Malformed JSON is logged and the check ends; onCreate then carries on as usual.
				logger.logThrowable(e);
			}
		}
		
		this.overridePendingTransition(R.anim.activity_in_from_top, 0);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// Registered here and unregistered in onDestroy, so screen off is watched for the whole
		// life of the activity, not only while it is started.
		this.registerReceiver(screenOffReceiver, filter);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the extras, so a later stopDetection call has nothing to act on.
		name = null;
		state = 0;
		microphone = 0;
		this.unregisterReceiver(this.screenOffReceiver);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    switch(keyCode) {
		    case KeyEvent.KEYCODE_HOME:
		    // Both keys are consumed by returning true and routed through finishOrShowAlert; every
		    // other key keeps the default handling.
		    case KeyEvent.KEYCODE_BACK:
		    	finishOrShowAlert();
		    	return true;
	    }
		return super.onKeyDown(keyCode, event);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Detection is stopped whenever the screen is paused.
		this.stopDetection();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		isActive = true;
		SmartKey.setSwitch(true);
		Intent intent = getIntent();
		// Missing extras default to 0, and name to null, which leaves both stopDetection and the
		// alert branch inactive.
		this.microphone = intent.getIntExtra("microphone", 0);
		this.state = intent.getIntExtra("state", 0);
		this.name = intent.getStringExtra("name");
		this.stopDetection();
		PackageManager packageManager = getPackageManager();
		intent = new Intent("com.dalrivo.intent.action.HEADSET_RESOLVE");
		// More than one activity answering the resolve action means another handler is present;
		// this one then turns SmartKey on and leaves through finishOrShowAlert.
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
		if(list.size() > 1) {
			SmartKey.setSwitch(true);
			this.finishOrShowAlert();
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		this.registerReceiver(this.homeKeyReceiver, filter);
		filter = new IntentFilter();
		filter.addAction("com.dalrivo.intent.action.SMARTKEY_STATE_CHANGED");
		this.registerReceiver(this.stateReceiver, filter);
		// Pushed here and removed in onStop; its gesture callbacks are empty.
		GestureRecognizer.getInstance().pushListener(this);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
		this.unregisterReceiver(this.homeKeyReceiver);

		this.unregisterReceiver(this.stateReceiver);
		GestureRecognizer.getInstance().removeListener(this);
	}

	private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if (bundle == null) return;
			if (!bundle.containsKey("state")) return;
			// Only an explicit false "state" extra closes this screen; broadcasts without that
			// extra are ignored.
			if (bundle.getBoolean("state") == false) {
				finish();
			}
		}		
	};
	
}
