/*
 * Fragment that inflates the version-confirmation layout and handles its two buttons: OK opens the
 * recognizer download URL in a viewer, and cancel just closes. Each path finishes the host
 * activity, so the screen closes after either button is pressed. Unlike AudioNoInstallDialog, it
 * keeps no shown flag.
 */
package com.belmelia.plugin.ifly.audio;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;
import com.dalrivo.framework.plugin.PluginFragment;

public class AudioVersionDialog extends PluginFragment implements View.OnClickListener {
	private final SmartLogger logger = LoggerFactory2.getLogger(AudioVersionDialog.class);

	private Button okButton,cancelButton;

	@Override
	public void onClick(View v) {
		// Buttons are told apart by view id, so the layout must use these same two ids.
		if(v.getId() == R.id.action_ifly_audio_dialog_ok) {
			Intent downloadIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(getString(R.string.action_ifly_audio_dialog_url)));
			downloadIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				// If no viewer exists, ActivityNotFoundException is thrown and only logged; the
				// finally block still finishes the activity.
				getActivity().startActivity(downloadIntent);
			} catch (ActivityNotFoundException e) {
				logger.logThrowableLine(e);
			}finally {
				getActivity().finish();
			}
		} else if(v.getId() == R.id.action_ifly_audio_dialog_cancle) {
			getActivity().finish();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
            // The null root is why InflateParams is suppressed; the returned view is left for the
            // fragment framework to attach.
            View view = inflater.inflate(R.layout.action_ifly_audio_confirm_version_dialog, null);
            
            okButton = (Button)view.findViewById(R.id.action_ifly_audio_dialog_ok);
            cancelButton = (Button)view.findViewById(R.id.action_ifly_audio_dialog_cancle);
            okButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
            
        return view;
    }

}
