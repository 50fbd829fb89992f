/*
 * Shows the saved AMR recordings as an expandable list, one group per recording, each with a
 * single child row of rename, share and delete buttons, and applies rename and delete requests
 * that arrive as broadcasts. onCreateView reads the launch bundle, builds records from the files
 * on disk and registers ActionReceiver; onDestroy unregisters it. The files and records lists are
 * kept index-aligned, so every rename or delete updates both at the same position before the
 * adapter, which shares the records list, is told to refresh. The back key and the top button open
 * RecordContentActivity with the current bundle instead of just closing.
 */
package com.belmelia.plugin.record;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belmelia.plugin.record.model.RecordFile;
import com.dalrivo.ResourceLookup;
import com.dalrivo.framework.SystemServices;
import com.dalrivo.framework.plugin.PluginFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RecordListActivity extends PluginFragment implements
		KeyEvent.Callback, OnClickListener {

	/**
	 * Action that RecordRenameDialog broadcasts with extras "pos" and "name"; ActionReceiver
	 * renames the file at that index.
	 */
	public final static String RECORD_RENAME = "com.belmelia.plugin.record.rename";
	/**
	 * Action carrying a "pos" extra; ActionReceiver removes that recording through deleteRecord.
	 */
	public final static String RECORD_DELETE = "com.belmelia.plugin.record.delete";
	
	private ExpandableListView listView;
	private LinearLayout emptyView = null;
	private RecordListAdapter adapter;
	/**
	 * Rows shown by the adapter; index i describes files.get(i), and the adapter holds this same
	 * list object.
	 */
	private List<RecordFile> records;
	/**
	 * Files behind the rows, in the order returned by RecordUtil.listAmrFilesSortedByTime.
	 */
	private List<File> files;
	/**
	 * Passed on to RecordContentActivity; set from the launch intent and replaced when a
	 * stop.key.activity broadcast arrives.
	 */
	private Bundle bundle;
	private Activity activity;
	private LinearLayout closeLayout;
	private ImageView topOtherView;
	private ActionReceiver receiver = null;
	/**
	 * Taken from the launch bundle's "isRunning"; while true, loadRecords leaves out the first
	 * listed file. Stays true when there is no bundle.
	 */
	private boolean running = true;
	
	private void registerActionReceiver(){
		// Unregistering first means repeated calls never leave two receivers attached.
		unregisterActionReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(RECORD_RENAME);
		intentFilter.addAction(RECORD_DELETE);
		intentFilter.addAction("com.belmelia.plugin.record.finish");
		intentFilter.addAction("com.belmelia.plugin.record.stop.key.activity");
		intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		// The highest priority puts this receiver ahead of lower-priority ones for ordered
		// broadcasts.
		intentFilter.setPriority(Integer.MAX_VALUE);
		receiver = new ActionReceiver();
		// Only this app may send them: a rename or delete from another app would touch the user's recordings.
		activity.registerReceiver(receiver, intentFilter, activity.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
	}

	/**
	 * Deletes the file at the list index and returns whether RecordUtil reported success; an empty
	 * list or an index at or past the end gives false without touching the disk. The caller
	 * removes the list entries.
	 */
	private boolean deleteFile(int position){
		boolean staus = false;
		if (files != null && files.size() != 0) {
			if(position < files.size()){
				staus = RecordUtil.deleteFile(files.get(position).getAbsolutePath());
			}
		}
		return staus;
	}
	
	/**
	 * Renames files.get(position) to newName plus ".amr" in the records directory and stores the
	 * new File at the same index, returning true only then. It returns false for an index out of
	 * range, a target outside the directory, a failed renameTo, or an existing target, the last
	 * with a toast.
	 */
	private boolean renameRecord(int position, String newName){
		boolean status = false;
		if(files != null && files.size() != 0){
			if(position < 0 || position >= files.size()){
				return status;
			}
			File file = new File(AmrRecorder.recordsDir + newName + ".amr");
			// Refuses names that would leave the directory, such as "../x" or "sub/x".
			if(!isInRecordsDir(file)){
				return status;
			}
			if(!file.exists()){
				if(!files.get(position).renameTo(file)){
					return status;
				}
				files.set(position, file);
				status = true;
				
			}else{
				Toast.makeText(activity, R.string.action_record_list_toast_cannot_rename_file_occupied, Toast.LENGTH_SHORT).show();
			}
		}
		return status;
	}
	
	/**
	 * Compares canonical paths, so "..", "." and symbolic links are resolved first; the file's
	 * parent must be exactly the records directory. For newName "a/b" the parent is recordsDir/a
	 * and the result is false. An IOException while resolving counts as outside.
	 */
	private static boolean isInRecordsDir(File file) {
		try {
			File base = new File(AmrRecorder.recordsDir).getCanonicalFile();
			File parent = file.getCanonicalFile().getParentFile();
			return base.equals(parent);
		} catch (IOException e) {
			return false;
		}
	}
	
	private void unregisterActionReceiver() {
		if (receiver != null) {
			activity.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	private class ActionReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The records entry is renamed only after the file rename succeeded, so list and disk
			// stay matched; a missing "pos" extra means index 0.
			if (action.equals(RECORD_RENAME)) {
				// RecordRenameDialog puts the name as a String, which is Serializable, so this
				// cast holds.
				String newName = (String) intent.getSerializableExtra("name");
				int position = intent.getIntExtra("pos", 0);
				boolean status = renameRecord(position, newName);
				if(status){
					records.get(position).setName(newName);
					adapter.notifyDataSetChanged();
				}
			} else if (action.equals(RECORD_DELETE)) {
				int position = intent.getIntExtra("pos", 0);
				deleteRecord(position);
			}else if (action.equals("com.belmelia.plugin.record.finish")) {
				getActivity().finish();
			}else if (action.equals("com.belmelia.plugin.record.stop.key.activity")) {
				bundle  = intent.getBundleExtra("bundle");
			}else if(Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {  
                String reason = intent.getStringExtra("reason");  
                // The home key reason makes the plugin broadcast a request to show its
                // notification list.
                if("homekey".equals(reason)) {
                	RecordUtil.sendBroadcast("com.belmelia.plugin.record.show.notification.list.key.back", context);
                }  	
             } 
		}
	}

	/**
	 * 删除录音
	 */
	private void deleteRecord(int position){
		// Collapsing hides the group's button row before its group row is looked up and animated
		// away.
		listView.collapseGroup(position);
		int flatPosition = listView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(position));
		// getChildAt counts only visible rows, so the flat position is offset by the first visible
		// one; the result is null when the row is off screen. Example: flat position 7 with first
		// visible 5 gives child 2.
		final View view = listView.getChildAt(flatPosition - listView.getFirstVisiblePosition());
		// With no visible row, the file and entries are removed at once without animation.
		if(view == null){
			boolean deleteStatus = deleteFile(position);
			if(deleteStatus){
				files.remove(position);
				records.remove(position);
				if(records == null || records.size() == 0){
					listView.setVisibility(View.GONE);
				    emptyView.setVisibility(View.VISIBLE);
				}else{
					adapter.notifyDataSetChanged();
				}
			}
		}else{
			final Animation deleteAnimation = AnimationUtils.loadAnimation(view.getContext(), R.anim.action_record_remove_anim);
			
			deleteAnimation.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// The file and both list entries are removed only when the animation ends, so
					// the row stays in place while it animates.
					boolean deleteStatus = deleteFile(position);
					if(deleteStatus){
						files.remove(position);
						records.remove(position);
						// When the last recording goes, the list is hidden in favour of the empty
						// view instead of being refreshed.
						if(records == null || records.size() == 0){
							listView.setVisibility(View.GONE);
						    emptyView.setVisibility(View.VISIBLE);
						}else{
							adapter.notifyDataSetChanged();
						}
					}else{
						Toast.makeText(activity, R.string.action_record_list_toast_cannot_delete_file_occupied, Toast.LENGTH_SHORT).show();
					}
					animation.cancel();
					view.clearAnimation();
				}
			});
			view.startAnimation(deleteAnimation);
		}
	}
	
    /**
     * Builds one RecordFile per listed .amr file, with its index as id, its name minus the last
     * four characters ("memo.amr" gives "memo"), and true only for index 0. It also replaces the
     * files field, so it must run before any rename or delete uses files. No files gives an empty
     * list.
     */
    private List<RecordFile> loadRecords(){
    	List<RecordFile> records = new ArrayList<RecordFile>();
    	files = RecordUtil.listAmrFilesSortedByTime(AmrRecorder.recordsDir);
    	if(files != null && files.size() != 0){
    		// While running is true the first entry of the sorted list is dropped from both files
    		// and records.
    		if(running)
    			files.remove(0);
    		for (int i = 0; i < files.size(); i++) {
				File file = files.get(i);
				RecordFile recordFile = new RecordFile(i,
						file.getName()
								.substring(0, file.getName().length() - 4),
						file.getAbsolutePath(),i == 0);
				records.add(recordFile);
			}
    	}
    	return records;
    }
    
    
	// 外部动作
	@Override
	public void onClick(View v) {
		// The top icon opens RecordContentActivity with the current bundle; the close layout
		// finishes with an exit animation toward the top.
		if(v.getId() == R.id.action_record_list_top_other){
			RecordUtil.launchActivity(RecordContentActivity.class, bundle, activity);
		}else if (v.getId() == R.id.action_record_list_layout2) {
			getActivity().finish();
			getActivity().overridePendingTransition(0,ResourceLookup.getAnim("activity_out_to_top"));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and opens RecordContentActivity instead of the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			RecordUtil.launchActivity(RecordContentActivity.class, bundle, activity);
			return true;
		}
		return false;
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyMultiple(int keyCode, int count, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = getActivity();
		View view = inflater.inflate(R.layout.action_record_list_activity,
				null);
		topOtherView = (ImageView) view.findViewById(R.id.action_record_list_top_other);
		topOtherView.setOnClickListener(this);
		
		// The bundle must be read before loadRecords, because its "isRunning" value sets running.
		bundle = activity.getIntent().getBundleExtra("bundle");
		if(bundle!=null){
			running = bundle.getBoolean("isRunning");
			if(bundle.containsKey("isRemove")){
				Boolean isRemove = bundle.getBoolean("isRemove");
				if(isRemove){
					// Cancels notification id -99 only when the bundle holds "isRemove" as true.
					SystemServices.getNotificationManager(activity).cancel(-99);
				}
			}
		}
		
		records = loadRecords();
		listView = (ExpandableListView) view
				.findViewById(R.id.action_record_list_listview);
		adapter = new RecordListAdapter(activity, records);
		listView.setAdapter(adapter);
		// Opens and selects the first recording when any exist.
		if(adapter.getGroupCount()>0){
			listView.expandGroup(0);
			listView.setSelectedGroup(0);
		}
		
		listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// Collapses every other group so at most one recording shows its buttons at a
				// time.
				for (int i = 0; i < adapter.getGroupCount(); i++) {
					if (i != groupPosition) {
						listView.collapseGroup(i);
					}
				}
			}
		});
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						// Returning true consumes child clicks; the buttons inside the row handle
						// their own clicks.
						return true;
					}
				});
		
		emptyView = (LinearLayout) view
		.findViewById(R.id.action_record_empty_view);	
		// Shows either the list or the empty view, never both.
		if(records == null || records.size() == 0){
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}else{
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
		
		closeLayout = (LinearLayout) view.findViewById(R.id.action_record_list_layout2);
		closeLayout.setOnClickListener(this);
		
		// Registered last, once listView, adapter and emptyView exist for the receiver's handlers.
		registerActionReceiver();
		return view;
	}
	
	@Override
	public void onDestroy() {
		unregisterActionReceiver();
		super.onDestroy();
	}

	/**
	 * Each group is one record with exactly one child, the action row, so getChild returns the
	 * group's record. Ids are positions and are reported as stable.
	 */
	private final class RecordListAdapter extends BaseExpandableListAdapter {

		private Context context;
		private List<RecordFile> records;

		public RecordListAdapter(Context context, List<RecordFile> records) {
			this.context = context;
			this.records = records;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return records.get(groupPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(final int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.action_record_list_item_child, null);
			}

			LinearLayout layout1 = (LinearLayout) view
					.findViewById(R.id.action_record_list_child_btn1);

			// Listeners are set again on every bind, reused views included, so each captures the
			// current groupPosition.
			layout1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("name", records.get(groupPosition)
							.getName());
					bundle.putInt("pos", groupPosition);
					// Opens the rename dialog with the current name and index; it answers with a
					// RECORD_RENAME broadcast carrying the same index.
					RecordUtil.launchActivity(RecordRenameDialog.class, bundle, context);
				}
			});

			LinearLayout layout2 = (LinearLayout) view
					.findViewById(R.id.action_record_list_child_btn2);

			layout2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {		
					RecordUtil.shareRecord(records.get(groupPosition).getName(), context);			
				}
			});

			LinearLayout layout3 = (LinearLayout) view
					.findViewById(R.id.action_record_list_child_btn3);

			layout3.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("name", records.get(groupPosition)
							.getName());
					bundle.putInt("pos", groupPosition);
					// Opens the delete dialog with this recording's name and index.
					RecordUtil.launchActivity(RecordDeleteDialog.class, bundle, context);
				}
			});
			return view;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return records.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			if(records != null)
				return records.size();
			return 0;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.action_record_list_item_parent, null);
			}

			final RecordFile file = records.get(groupPosition);
			TextView textView = (TextView) view
					.findViewById(R.id.action_record_list_praent_tv);
			textView.setText(file.getName());

			ImageView imageView = (ImageView) view
					.findViewById(R.id.action_record_list_praent_img);
			
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// The URI is rebuilt from the displayed name, so it reaches the file only
					// while records and file names stay matched, which renameRecord keeps.
					Uri uri = Uri.parse("file://"+AmrRecorder.recordsDir + file.getName() + ".amr");
					intent.setDataAndType(uri, "audio/amr");
					context.startActivity(intent);
				}
			});
			
			return view;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
	}
}
