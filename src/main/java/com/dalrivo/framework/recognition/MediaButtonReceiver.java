/*
 * Receives media button broadcasts. Intents carrying the from_smartkey extra are dropped, and
 * aborted when delivered as an ordered broadcast. Other intents go to InputDispatcher only if
 * recognition is supported, the switch is on, and pocket mode is not blocking a locked screen.
 */
package com.dalrivo.framework.recognition;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.input.KeyguardWatcher;
import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;
import com.dalrivo.framework.recognition.input.InputDispatcher;

public class MediaButtonReceiver extends BroadcastReceiver {

	public static final IntentFilter FILTER = new IntentFilter();
	
	private static final SmartLogger log = LoggerFactory2.getLogger(MediaButtonReceiver.class);
	
	static {
		FILTER.addAction(Intent.ACTION_MEDIA_BUTTON);
		FILTER.addCategory(Intent.CATEGORY_DEFAULT);
		// Requests the largest priority value for ordered media-button delivery, so this receiver
		// is placed ahead of lower-priority ones.
		FILTER.setPriority(Integer.MAX_VALUE);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		log.logLine(String.valueOf(intent));
		
		if (intent.getBooleanExtra("from_smartkey", false)) {
			if (isOrderedBroadcast()) {
				abortBroadcast();
			}
			return;
		}
		
		// The checks run in order, and the first failing one only logs a line and drops the event.
		if (!SmartKey.getInstance().supportsRecognition()) {
			log.logLine("License key not found");
		} else if (!SmartKey.isSwitchOn()) {
			log.logLine("SmartKey is disabled");
		} else if (SmartKey.isPocketModeOn()
				&& KeyguardWatcher.isLocked(context)) {
			log.logLine("SmartKey is unavailable in pocket mode");
		} else {
			InputDispatcher.getInstance().dispatch(context, intent);
		}
	}

}
