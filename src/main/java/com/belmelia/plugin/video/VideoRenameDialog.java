/*
 * Lets the user type a new name for one video. It reads "name" and "pos" from the "bundle" extra
 * of the launching intent and prefills the text field. On OK it sends a VIDEO_RENAME broadcast
 * with both values and closes at once; the list screen's receiver performs the rename and reports
 * any error. An unchanged name or cancel closes without a broadcast, and a blank name shows a
 * toast and keeps the dialog open.
 */
package com.belmelia.plugin.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dalrivo.ResourceLookup;
import com.dalrivo.framework.SystemServices;
import com.dalrivo.framework.plugin.PluginFragment;

public class VideoRenameDialog extends PluginFragment implements OnClickListener {

	private Button okButton;

	private Button cancelButton;

	private EditText nameEditText;

	private int videoPosition;

	private String originalName;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity().overridePendingTransition(
				ResourceLookup.getAnim("activity_in_from_bottom"), 0);
	}

	@Override
	public void onActivityFinished() {
		// 關閉窗口動畫
		getActivity().overridePendingTransition(0,
				ResourceLookup.getAnim("activity_out_to_bottom"));
	}

	@Override
	public void onClick(View view) {
		// Equality is checked before blankness. Input "clip" for original "clip" just closes,
		// while "   " shows the toast. Any other text is sent untrimmed.
		if (view.getId() == R.id.action_video_rename_dialog_ok) {
			String newVideoName = String.valueOf(nameEditText.getText());
			if (originalName.equals(newVideoName)) {
				getActivity().finish();
				return;
			}

			if (newVideoName == null || newVideoName.trim().length() == 0) {
				Toast.makeText(getActivity(),
						R.string.action_video_rename_toast, Toast.LENGTH_SHORT)
						.show();
				return;
			}

			Intent intent = new Intent();
			intent.setAction(VideoListActivity.VIDEO_RENAME);
			intent.putExtra("pos", videoPosition);
			intent.putExtra("name", newVideoName);
			getActivity().sendBroadcast(intent);
			getActivity().finish();
		} else if (view.getId() == R.id.action_video_rename_dialog_cancle) {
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
		View view = inflater.inflate(R.layout.action_video_rename_dialog, null);

		// The bundle and its "name" entry must be present, since originalName is used with length
		// and equals.
		Bundle bundle = getActivity().getIntent().getBundleExtra("bundle");
		originalName = bundle.getString("name");
		videoPosition = bundle.getInt("pos", 0);

		nameEditText = (EditText) view
				.findViewById(R.id.action_record_rename_dialog_et);
		nameEditText.setText(originalName);
		nameEditText.setFocusable(true);
		// Places the cursor after the prefilled name.
		nameEditText.setSelection(originalName.length());

		cancelButton = (Button) view
				.findViewById(R.id.action_video_rename_dialog_cancle);
		okButton = (Button) view.findViewById(R.id.action_video_rename_dialog_ok);

		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		// Toggles the soft keyboard on a background thread after 180 ms. It returns early if the
		// fragment has lost its activity by then.
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(180);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				Activity activity = getActivity();
				if (activity == null) {
					return;
				}
				SystemServices.getInputMethodManager(activity).toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			};
		}.start();

		return view;
	}

}
