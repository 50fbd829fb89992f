/*
 * Base for tab fragments that supply their own view through createView and react to changes in the
 * app's private shared preferences. onAttach fetches the preferences handle, onCreate registers
 * the fragment as listener and onDestroy unregisters it, so these lifecycle calls must come in
 * that order. The preference callback and the key callbacks do nothing by default, and subclasses
 * override what they need.
 */
package com.dalrivo.platform.actiontab;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

public abstract class ActionTabFragment extends Fragment implements
								SharedPreferences.OnSharedPreferenceChangeListener, KeyEvent.Callback {

	private SharedPreferences	prefs;

	public abstract View createView(LayoutInflater inflater);

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.prefs = activity.getSharedPreferences(activity.getPackageName(),
										Activity.MODE_PRIVATE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.prefs.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.prefs.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
								String key) {

	}

	/**
	 * Returning false leaves the key event unconsumed, so it is passed on to other handlers.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}
}
