/*
 * Edits a recording's name and, on OK, broadcasts RECORD_RENAME with the new name and the index it
 * was opened with, then closes. onCreateView reads "name" and "pos" from the launching bundle,
 * fills the field and opens the keyboard after a delay; onClick validates the input before any
 * broadcast. Entry and exit use bottom slide animations.
 */
package com.belmelia.plugin.record;

import android.content.Context;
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
import com.dalrivo.framework.plugin.PluginFragment;

import java.util.Timer;
import java.util.TimerTask;

public class RecordRenameDialog extends PluginFragment implements OnClickListener{

	private String oldName;
	private int position;
	private EditText nameEdit;
	private Button okButton;
	private Button cancelButton;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity().overridePendingTransition(ResourceLookup.getAnim("activity_in_from_bottom"), 0);

	}

	@Override
	public void onActivityFinished() {
		getActivity().overridePendingTransition(0, ResourceLookup.getAnim("activity_out_to_bottom"));
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.action_record_rename_dialog_ok){
			String newName = String.valueOf(nameEdit.getText());
			// An unchanged name closes without a broadcast; a blank or whitespace-only name shows
			// a toast and keeps the dialog open.
			if(!oldName.equals(newName)){
				if(newName != null && newName.trim().length() != 0){
					// Allows only CJK unified ideographs, letters, digits, underscore and hyphen,
					// so "a b", "a.b" and any path separator are refused with a toast.
					if(newName.matches("[\u4e00-\u9fa5\\w\\-]*")){
						Intent intent = new Intent();
						intent.setAction(RecordListActivity.RECORD_RENAME);
						intent.putExtra("pos", position);
						intent.putExtra("name", newName);
						getActivity().sendBroadcast(intent);
						
						getActivity().finish();
					}else{
						Toast.makeText(getActivity(), R.string.action_record_rename_toast_not_conform_to_the_naming_rules, Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(getActivity(), R.string.action_record_rename_toast_file_name_should_not_empty, Toast.LENGTH_SHORT).show();
				}
			}else{
				getActivity().finish();
			}
		}else if(v.getId() == R.id.action_record_rename_dialog_cancle){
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
		View view = inflater.inflate(R.layout.action_record_rename_dialog,
				null);
		
		// Expects a bundle with "name"; "pos" falls back to 0.
		Bundle bundle = getActivity().getIntent().getBundleExtra("bundle");
		oldName = bundle.getString("name");
		position = bundle.getInt("pos",0);
		nameEdit = (EditText) view
				.findViewById(R.id.action_record_rename_dialog_et);
		nameEdit.setText(oldName);
		nameEdit.setFocusable(true);
		// Places the cursor after the last character of the current name.
		nameEdit.setSelection(oldName.length());
		nameEdit.setFocusable(true);
		nameEdit.setFocusableInTouchMode(true);
		nameEdit.requestFocus();
		// After 500 ms a Timer thread asks the input method to show the keyboard, giving the view
		// time to attach; cancelling inside run ends the timer thread after its single task.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				InputMethodManager inputManager = (InputMethodManager) nameEdit
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(nameEdit, 0);
			}
		}, 500L);
		cancelButton = (Button) view
				.findViewById(R.id.action_record_rename_dialog_cancle);
		okButton = (Button) view
				.findViewById(R.id.action_record_rename_dialog_ok);
		
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		return view;
	}
}
