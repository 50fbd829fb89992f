/*
 * Action that starts a voice-recognition activity in an external package, or opens
 * AudioNoInstallDialog so the user can download that package when it is missing. DESCRIPTOR lists
 * the package as a dependency along with its download URL. The constructor registers the package
 * and a flag on the session. run reads the dialog's static isShown flag, so repeated triggers do
 * not stack several install dialogs.
 */
package com.belmelia.plugin.ifly.audio;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.action.AbstractAction;
import com.dalrivo.framework.action.Action;
import com.dalrivo.framework.action.ActionDependency;
import com.dalrivo.framework.action.ActionFragment;
import com.dalrivo.framework.input.Session;
import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;
import com.dalrivo.framework.util.PackageUtil;

public class AudioAction extends AbstractAction<AudioSetting> {

	public static final Action.ActionDescriptor<AudioAction,AudioSetting> DESCRIPTOR = new AbstractAction.DefaultActionDescriptor<AudioAction, AudioSetting>() {

        // The download URL is read from resources through the SmartKey singleton when the
        // AudioAction class first initializes DESCRIPTOR, so that instance must already be
        // available then.
        private final ActionDependency dependency = new ActionDependency( R.drawable.action_ifly_audio_icon_active, R.string.action_ifly_audio_description, R.string.action_ifly_audio_dependency_label, SmartKey.getInstance().getString(R.string.action_ifly_audio_dialog_url), "com.iflytek.cmcc");
		private final ActionDependency[] dependencies = new ActionDependency[]{dependency};

		@Override public int getActiveIconRes() {
			return R.drawable.action_ifly_audio_icon_active;
		}

		@Override public int getInactiveIconRes() {
			return R.drawable.action_ifly_audio_icon_inactive;
		}

		@Override public int getLabelRes() {
			return R.string.action_ifly_audio_label;
		}

		@Override public int getDescriptionRes() {
			return R.string.action_ifly_audio_description;
		}

		@Override public Class<? extends ActionFragment<?>> getFragmentClass() {
			return AudioSettingFragment.class;
		}

		@Override public ActionDependency[] getDependencies() {
			return dependencies;
		}

	};
	
	private static final SmartLogger logger = LoggerFactory2.getLogger(AudioAction.class);

	public AudioAction(Session session,AudioSetting setting) {
		super(session,setting);

		session.addFlags(7);
		session.addPackages(new String[]{"com.iflytek.cmcc"});
	}

	@Override public void run() {
		Context context = getContext();

		// Offer to download the recognizer app when it is not installed
		if(!PackageUtil.isInstalled("com.iflytek.cmcc") && !AudioNoInstallDialog.isShown) {
			Intent mmAudioInstall = new Intent(context, AudioNoInstallDialog.class);
			mmAudioInstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mmAudioInstall.addFlags(1<<15);
            mmAudioInstall.addFlags(1<<23);
            mmAudioInstall.putExtra("window_flags", 1<<21 | 1<<19);
			context.startActivity(mmAudioInstall);
			return;
		}
		try {
			Intent audio = new Intent("com.iflytek.cmcc.ACTION_START_RECOGNIZE");
			// START_FROM passes this app's package name to the recognizer.
			audio.putExtra("START_FROM", context.getPackageName());
            audio.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(audio);
		} catch (ActivityNotFoundException e) {
			logger.logThrowableLine(e);
		}
	}
}
