/*
 * Watches the system settings table. While SmartKey is switched on, it registers
 * MediaButtonReceiver with the AudioManager again whenever the "media_button_receiver" setting no
 * longer names this component. Callbacks run on the handler passed in. onSwitchChanged ties the
 * observer to the switch: turning it off stops observing and unregisters the media button
 * receiver, and turning it on starts observing again.
 */
package com.dalrivo.framework.recognition;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.SystemServices;
import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;

public class MediaButtonReceiverObserver extends ContentObserver {

	public static final Uri SETTINGS_URI = Uri.parse("content://settings/system");
	private static final SmartLogger log = LoggerFactory2.getLogger(MediaButtonReceiverObserver.class);
	
	private final ComponentName component;
	private final AudioManager audioManager;
	private final ContentResolver resolver;
	private final Context context;
	
	public MediaButtonReceiverObserver(Context context, Handler handler) {
		super(handler);

		this.context = context;
		this.resolver = context.getContentResolver();
		this.component = new ComponentName(context, MediaButtonReceiver.class);
		this.audioManager = SystemServices.getAudioManager(context);
	}

	public void register() {
		// With notifyForDescendants set to true, a change to any system setting triggers onChange,
		// not only the media button entry.
		resolver.registerContentObserver(SETTINGS_URI, true, this);
	}
	
	void onSwitchChanged(Context context, boolean switchOn) {
		if (!switchOn) {
			unregister();

			SystemServices
					.getAudioManager(this.context)
					.unregisterMediaButtonEventReceiver(component);
		} else {
			register();
		}
	}
	
	public void unregister() {
		resolver.unregisterContentObserver(this);
	}
	
	@Override
	public void onChange(boolean selfChange) {
		if (SmartKey.isSwitchOn()) {
			String settings = Settings.System.getString(
					resolver, "media_button_receiver");
			
			// flattenToString gives "package/class". When the setting holds another receiver, or
			// is null, the comparison fails and this component claims the receiver slot again.
			if (!component.flattenToString().equals(settings)) {
				log.logFormat("MediaButtonEventReceiver : %s\n", settings);
				 
				audioManager.registerMediaButtonEventReceiver(component);
			}
		}
	}
}
