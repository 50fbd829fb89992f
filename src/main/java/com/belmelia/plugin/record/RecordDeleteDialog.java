/*
 * Asks the user to confirm deleting one record. The record's position comes from the host's
 * "bundle" extra; OK broadcasts it on "com.belmelia.plugin.record.delete" and cancel just closes,
 * and both finish the host. The host slides in from the bottom and out to the bottom.
 */
package com.belmelia.plugin.record;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dalrivo.ResourceLookup;
import com.dalrivo.framework.plugin.PluginFragment;

public class RecordDeleteDialog extends PluginFragment implements View.OnClickListener {

	private Button cancelButton;
	
	private Button okButton;
	
	private int position;
	
	private String recordName;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Enter animation from the bottom; onActivityFinished plays the matching exit to the
		// bottom.
		getActivity().overridePendingTransition(ResourceLookup.getAnim("activity_in_from_bottom"), 0);
	}

	@Override
	public void onActivityFinished() {
		getActivity().overridePendingTransition(0, ResourceLookup.getAnim("activity_out_to_bottom"));
	}

	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.action_record_delete_dialog_ok) {
			             	Intent intent = new Intent();
							intent.setAction("com.belmelia.plugin.record.delete");
							// setPackage limits delivery to receivers in the host's own package.
							intent.setPackage(this.getActivity().getPackageName());
							intent.putExtra("pos", position);
							this.getActivity().sendBroadcast(intent);
							this.getActivity().finish();
		}
		else if(view.getId() == R.id.action_record_delete_dialog_cancle) {
			this.getActivity().finish();
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.action_record_delete_dialog, null);
		
		Intent intent = this.getActivity().getIntent();
		Bundle bundle = intent.getBundleExtra("bundle");
		recordName = bundle.getString("name");
		// Defaults to 0 when "pos" is missing, so a deletion without a position targets the first
		// entry.
		position = bundle.getInt("pos", 0);
		cancelButton = (Button)view.findViewById(R.id.action_record_delete_dialog_cancle);
		okButton = (Button)view.findViewById(R.id.action_record_delete_dialog_ok);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		return view;
	}
	
}
