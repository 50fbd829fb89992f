/*
 * Short-lived activity that handles a long press and then finishes immediately in every case. When
 * the SmartKey switch is on and pocket mode is not blocking a locked screen, it either launches
 * voice search or enqueues a LongPressGesture with the recognizer.
 */
package com.dalrivo.framework.recognition;

import android.app.Activity;
import android.os.Bundle;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.input.KeyguardWatcher;
import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;
import com.dalrivo.framework.recognition.detection.VoiceSearchLauncher;

public class LongPressActivity extends Activity {

	private SmartLogger log = LoggerFactory2.getLogger(LongPressActivity.class);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Wall-clock time taken before the checks becomes the gesture's start time.
		long startTime = System.currentTimeMillis();
		
		if (!SmartKey.isSwitchOn()) {
			log.logLine("SmartKey is disabled");
		} else if (SmartKey.isPocketModeOn() && KeyguardWatcher.isLocked(this)) {
			log.logLine("SmartKey is unavailable in pocket mode");
		} else {
			VoiceSearchLauncher.TargetPair target = VoiceSearchLauncher.resolveTargets();
			
			// Voice search is launched directly when the intent carries from_smartkey or resolved
			// targets exist. Otherwise the press goes to the recognizer.
			if (getIntent().hasExtra("from_smartkey")
					|| !target.isEmpty()) {
				VoiceSearchLauncher.launch(target);
			} else {
				GestureRecognizer.getInstance().enqueue(new LongPressGesture(startTime));
			}
		}
		
		finish();
	}
}
