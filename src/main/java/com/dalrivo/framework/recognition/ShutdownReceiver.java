/*
 * Logs a shutdown banner and turns the SmartKey switch off whenever a broadcast arrives. It keeps
 * no state, so its empty constructor does nothing.
 */
package com.dalrivo.framework.recognition;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;

public class ShutdownReceiver extends BroadcastReceiver {

	private final SmartLogger log 
		= LoggerFactory2.getLogger(ShutdownReceiver.class);
	
	public ShutdownReceiver() {
		// Empty
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		log.logLine("********* System is going to shutdown *********");
		
		// Turn SmartKey off
		SmartKey.setSwitch(false);
	}

}
