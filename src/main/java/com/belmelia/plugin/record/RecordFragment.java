package com.belmelia.plugin.record;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalrivo.framework.action.ActionFragment;

public class RecordFragment extends ActionFragment<RecordSetting> {
	private final String tag = getClass().getSimpleName();
	private Context context;
	private Handler handler = new Handler(Looper.myLooper()) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				SharedPreferences.Editor editor = context.getSharedPreferences(tag, Context.MODE_PRIVATE).edit();
				editor.putBoolean(tag, true);
				editor.commit();
				RecordUtil.testMicAvailable(context);
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public int getLayoutRes() {
		return R.layout.action_record_fragment;
	}

	@Override
	public int getTitleRes() {
		return R.string.action_record_title;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity().getApplicationContext();
		SharedPreferences record = context.getSharedPreferences(tag, Context.MODE_PRIVATE);
		boolean hasNotRecorded = !record.getBoolean(tag, false);
		if (hasNotRecorded) {
			handler.sendEmptyMessageDelayed(1, 1500);
		}
	}
}
