/*
 * Confirmation screen for deleting one recording in the video list. It reads the item position
 * from the launching intent and, on OK, broadcasts a delete request carrying that position before
 * closing; Cancel just closes. This screen deletes nothing itself.
 */
package com.belmelia.plugin.video;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dalrivo.framework.plugin.PluginFragment;

public class VideoDeleteDialog extends PluginFragment implements View.OnClickListener {
	
	private int position;
	
	private Button okButton;
	private Button cancelButton;

	@Override
	public void onClick(View v) {
		if( v.getId() == R.id.action_video_delete_dialog_ok ){
			Intent intent = new Intent();
			intent.setAction("com.belmelia.plugin.video.delete");
			// The receiver gets the same position the list passed in, under the same key "pos".
			intent.putExtra("pos",position);
			getActivity().sendBroadcast(intent);
			getActivity().finish();
		} else if ( v.getId() == R.id.action_video_delete_dialog_cancle ){
			getActivity().finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.action_video_delete_dialog, null);
		// The position comes from a Bundle stored under "bundle" in the activity intent and
		// defaults to 0 when that Bundle has no "pos".
		position = getActivity().getIntent().getBundleExtra("bundle").getInt("pos", 0);
		cancelButton = (Button) view.findViewById(R.id.action_video_delete_dialog_cancle);
		okButton = (Button) view.findViewById(R.id.action_video_delete_dialog_ok);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
}
