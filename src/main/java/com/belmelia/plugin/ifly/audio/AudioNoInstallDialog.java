/*
 * Fragment shown when the recognizer package is missing, with OK to open the download URL in a
 * viewer and cancel to close. Either button finishes the host activity. The static isShown flag
 * tracks whether the fragment is resumed, and AudioAction reads it to avoid launching the fragment
 * twice.
 */
package com.belmelia.plugin.ifly.audio;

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

public class AudioNoInstallDialog extends PluginFragment implements View.OnClickListener {
	
	/**
	 * True between onResume and onPause; because it is static, it is shared by every instance and
	 * is read by AudioAction.
	 */
	public static boolean isShown = false;

	private final SmartLogger logger = LoggerFactory2.getLogger(AudioNoInstallDialog.class);

	private Button okButton,cancelButton;

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.action_ifly_audio_dialog_ok) {

			Intent downloadIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(getString(R.string.action_ifly_audio_dialog_url)));
			downloadIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				getActivity().startActivity(downloadIntent);
			} catch (ActivityNotFoundException e) {
				logger.logThrowableLine(e);
			}finally{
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view is inflated with a null root, so it is not attached here and the fragment
        // framework adds it to its container.
        View view = inflater.inflate(R.layout.action_ifly_audio_no_install_dialog, null);

        okButton = (Button)view.findViewById(R.id.action_ifly_audio_dialog_ok);
        cancelButton = (Button)view.findViewById(R.id.action_ifly_audio_dialog_cancle);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        
        return view;
    }

	@Override
	public void onPause() {
		isShown = false;
		super.onPause();
	}

	@Override
	public void onResume() {
		isShown = true;
		super.onResume();
	}

}
