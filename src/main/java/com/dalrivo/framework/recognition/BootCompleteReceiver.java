/*
 * On any broadcast it receives, asks the SmartKey application to start its service component,
 * passing this receiver's class as the originator.
 */
package com.dalrivo.framework.recognition;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.dalrivo.framework.SmartKey;

public class BootCompleteReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ComponentName component = SmartKey.getServiceComponent();
		
		SmartKey.getInstance().startServiceWithOriginal(
				component, getClass());
	}
}
