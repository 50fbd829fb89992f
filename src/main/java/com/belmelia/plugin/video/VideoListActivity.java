/*
 * Lists the videos in the video directory as an expandable list. Each group is one video, and its
 * single child row holds three buttons: rename, share and delete. Rename and delete open separate
 * dialog screens and pass them the video's name and position. The results come back here as
 * VIDEO_RENAME or VIDEO_DELETE broadcasts. The receiver then changes the file on disk and updates
 * two parallel lists, videoFiles and videoItems, whose indexes must stay aligned with the
 * adapter's group positions.
 */
package com.belmelia.plugin.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrivo.framework.SystemServices;
import com.dalrivo.framework.plugin.PluginFragment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class VideoListActivity extends PluginFragment {

	private VideoListAdapter adapter;
	private ExpandableListView listView;
	/**
	 * The adapter holds this same list object, so adding, removing or renaming entries here shows
	 * in the list after notifyDataSetChanged.
	 */
	private List<VideoItem> videoItems;
	/**
	 * Entry i is the file behind videoItems entry i. It is filled by loadVideoItems and may be
	 * null when the directory listing returns null.
	 */
	private List<File> videoFiles;

	public static final String NOTIFICATION_ID = "notification_id";

	/**
	 * The rename dialog sends VIDEO_RENAME with the extras "pos" and "name". The receiver reads
	 * "pos" for both actions.
	 */
	public static final String VIDEO_RENAME = "com.belmelia.plugin.video.rename";
	public static final String VIDEO_DELETE = "com.belmelia.plugin.video.delete";

	private Activity activity;
	private VideoActionReceiver actionReceiver = null;

	/**
	 * Any earlier receiver is unregistered first, so calling this twice never leaves two receivers
	 * that would each handle the same rename or delete.
	 */
	private void registerActionReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(VIDEO_RENAME);
		filter.addAction(VIDEO_DELETE);
		unregisterActionReceiver();
		actionReceiver = new VideoActionReceiver();
		// Only this app may send them: a rename or delete from another app would touch the user's videos.
		activity.registerReceiver(actionReceiver, filter, activity.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
	}

	/**
	 * 删除视频文件
	 */
	private boolean deleteVideo(int p) {
		// Only deletes the file. The caller must remove index p from both lists afterwards so they
		// stay aligned. Returns false for a null or empty list or an out-of-range index.
		if (videoFiles == null || videoFiles.size() == 0
				|| p < 0 || p >= videoFiles.size())
			return false;

		return VideoHelper.deleteFile(videoFiles.get(p).getAbsolutePath());
	}

	/**
	 * Compares canonical paths, so a name with ".." or a separator that resolves anywhere except
	 * directly inside the video directory, including a subdirectory of it, gives false. An
	 * IOException also counts as outside.
	 */
	private static boolean isInVideoDir(File file) {
		try {
			File dir = new File(VideoHelper.VIDEO_DIR).getCanonicalFile();
			File parent = file.getCanonicalFile().getParentFile();
			return dir.equals(parent);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 重命名视频文件
	 */
	private boolean renameVideo(int p, String newName) {
		// Returns true only after the file is actually renamed. The new path then replaces entry p
		// so later renames, deletes and plays use it. Updating the displayed name in videoItems is
		// left to the caller.
		if (videoFiles == null || videoFiles.size() == 0
				|| p < 0 || p >= videoFiles.size())
			return false;

		File newFile = new File(VideoHelper.VIDEO_DIR + newName + ".mp4");
		if (!isInVideoDir(newFile)) {
			return false;
		}
		// An existing file with the target name is never overwritten; the user gets a toast and
		// the method returns false.
		if (newFile.exists()) {
			Toast.makeText(activity, R.string.action_video_list_toast2,
					Toast.LENGTH_SHORT).show();
		} else {
			if (!videoFiles.get(p).renameTo(newFile)) {
				return false;
			}
			videoFiles.set(p, newFile);
			return true;
		}
		return false;
	}

	/**
	 * 广播接收
	 */
	private class VideoActionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// The filter admits only the two actions, so action is one of them here. A missing
			// "pos" extra defaults to 0, the first video.
			if (action.equals(VIDEO_RENAME)) {
				String name = (String) intent.getSerializableExtra("name");
				int p = intent.getIntExtra("pos", 0);
				if (renameVideo(p, name)) {
					// The item is renamed only on success, so the shown name always matches the
					// file on disk.
					videoItems.get(p).setName(name);
					adapter.notifyDataSetChanged();
				}
			} else if (action.equals(VIDEO_DELETE)) {
				int p = intent.getIntExtra("pos", 0);
				animateRemoveVideo(p);
			}
		}
	}

	/**
	 * Can be called when nothing is registered. It is called both before registering and from
	 * onDestroy.
	 */
	private void unregisterActionReceiver() {
		if (actionReceiver != null) {
			activity.unregisterReceiver(actionReceiver);
			actionReceiver = null;
		}
	}

	/**
	 * Collapses the group first so its flat position refers to the group row. getChildAt takes an
	 * index among visible rows. For example, flat position 5 with first visible position 3 gives
	 * child 2. A row that is scrolled off screen yields null, and the video is then deleted at
	 * once without animation or failure toast.
	 */
	private void animateRemoveVideo(final int position) {
		listView.collapseGroup(position);
		int flatPosition = listView.getFlatListPosition(
				ExpandableListView.getPackedPositionForGroup(position));
		final View itemView = listView.getChildAt(flatPosition
				- listView.getFirstVisiblePosition());
		if (itemView == null) {
			if (deleteVideo(position)) {
				videoFiles.remove(position);
				videoItems.remove(position);
				adapter.notifyDataSetChanged();
			}

			return;
		}

		Animation localAnimation = AnimationUtils.loadAnimation(
				itemView.getContext(), R.anim.action_video_remove_anim);
		// 添加监听器
		localAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation paramAnimation) {
			}

			@Override
			public void onAnimationRepeat(Animation paramAnimation) {
			}

			@Override
			public void onAnimationEnd(Animation paramAnimation) {
				// The file and list entries are removed only when the animation ends, so the row
				// animates out before the data shifts. position is the index captured when the
				// delete was received.
				if (deleteVideo(position)) {
					videoFiles.remove(position);
					videoItems.remove(position);
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(activity, R.string.action_video_list_toast3,
							Toast.LENGTH_SHORT).show();
				}

				// Detaches the finished animation from the row view, which the list can reuse for
				// another video.
				paramAnimation.cancel();
				itemView.clearAnimation();
			}
		});

		itemView.startAnimation(localAnimation);
	}

	/**
	 * Sets videoFiles as a side effect, so it must run before any rename or delete. Each name
	 * drops its last four characters, for example "clip.mp4" becomes "clip". Index i is stored as
	 * the id, and only the first item gets true as the last argument.
	 */
	private List<VideoItem> loadVideoItems() {
		List<VideoItem> items = new ArrayList<VideoItem>();
		videoFiles = VideoHelper.listVideos(VideoHelper.VIDEO_DIR);

		if (videoFiles == null || videoFiles.size() == 0)
			return items;

		for (int i = 0; i < videoFiles.size(); i++) {
			File file = videoFiles.get(i);
			items.add(new VideoItem(i, file.getName().substring(0,
					file.getName().length() - 4), file.getAbsolutePath(),
					i == 0 ? true : false));
		}

		return items;
	}

	/**
	 * Uses reflection on the status bar service: "collapse" up to API 16, "collapsePanels" above.
	 * Any failure, such as a missing method or denied access, is silently ignored.
	 */
	public static void collapseStatusBar(Context context) {

		try {
			Object localObject = SystemServices.getStatusBarManager(context);
			Class<?> localClass = localObject.getClass();

			if (Build.VERSION.SDK_INT <= 16) {
				Method localMethod = localClass.getMethod("collapse");
				localMethod.invoke(localObject);
			} else {
				Method localMethod = localClass.getMethod("collapsePanels");
				localMethod.invoke(localObject);
			}
		} catch (Exception localException) {
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept in a field for the receiver, the toasts and unregistering later.
		activity = getActivity();

		View contentView = inflater.inflate(R.layout.action_video_list_activity,
				null);

		// Clears every notification of this app, then closes the status bar panel.
		SystemServices.getNotificationManager(getActivity()).cancelAll();
		collapseStatusBar(activity);

		// Loaded before the adapter is built because the adapter keeps this list reference.
		videoItems = loadVideoItems();
		listView = (ExpandableListView) contentView
				.findViewById(R.id.action_video_list_listview);
		adapter = new VideoListAdapter(activity, videoItems);
		listView.setAdapter(adapter);
		// 展开第一项
		if (adapter.getGroupCount() > 0) {
			listView.expandGroup(0);
			listView.setSelectedGroup(0);
		}

		// Collapses every other group whenever one expands, so at most one video's buttons are
		// open at a time.
		listView.setOnGroupExpandListener(new OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				for (int i = 0; i < adapter.getGroupCount(); i++) {
					if (i == groupPosition)
						continue;

					listView.collapseGroup(i);
				}
			}
		});

		// Returning true consumes clicks on the child row itself; only its three buttons react.
		listView.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				return true;
			}
		});

		if (videoItems == null || videoItems.size() == 0) {
			Toast.makeText(activity, R.string.action_video_list_toast1,
					Toast.LENGTH_SHORT).show();
		}

		// Registered last, after the lists and adapter that onReceive uses exist.
		registerActionReceiver();

		return contentView;
	}

	@Override
	public void onDestroy() {
		unregisterActionReceiver();
		super.onDestroy();
	}

	/**
	 * Each group has exactly one child, and getChild returns the group's own item. Positions serve
	 * as ids, which hasStableIds declares stable.
	 */
	private final class VideoListAdapter extends BaseExpandableListAdapter {

		private Context context;
		private List<VideoItem> items;

		public VideoListAdapter(Context context, List<VideoItem> items) {
			this.context = context;
			this.items = items;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return items.get(groupPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getChildView(final int position, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// The row view can be recycled from another group, so the listeners below are rebound
			// on every call with the current position.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.action_video_list_item_child, null);
			}

			LinearLayout btn1 = (LinearLayout) convertView
					.findViewById(R.id.action_video_list_child_btn1);
			LinearLayout btn2 = (LinearLayout) convertView
					.findViewById(R.id.action_video_list_child_btn2);
			LinearLayout btn3 = (LinearLayout) convertView
					.findViewById(R.id.action_video_list_child_btn3);

			btn1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position sent to the dialog comes back in its broadcast as "pos". It
					// identifies the video only while no entry before it has been removed.
					Bundle bundle = new Bundle();
					bundle.putString("name", items.get(position).getName());
					bundle.putInt("pos", position);

					VideoHelper.launchActivity(VideoRenameDialog.class, bundle,
							context);
				}
			});

			btn2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					VideoHelper.shareVideo(items.get(position).getName(),
							context);
				}
			});

			btn3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("name", items.get(position).getName());
					bundle.putInt("pos", position);

					VideoHelper.launchActivity(VideoDeleteDialog.class, bundle,
							context);
				}
			});

			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return items.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return items != null ? items.size() : 0;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.action_video_list_item_parent, null);
			}

			// The play button builds the file path from the directory, the current name and
			// ".mp4". This matches the file because a rename updates both the file and the item
			// name.
			final VideoItem item = items.get(groupPosition);

			TextView tv = (TextView) convertView
					.findViewById(R.id.action_video_list_praent_tv);
			tv.setText(item.getName());

			ImageView imgView = (ImageView) convertView
					.findViewById(R.id.action_video_list_praent_img);
			imgView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(
							Uri.parse("file://" + VideoHelper.VIDEO_DIR
									+ item.getName() + ".mp4"), "video/mp4");
					context.startActivity(intent);
				}
			});

			return convertView;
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
