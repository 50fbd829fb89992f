/*
 * Shows the mp4 videos found under the external storage "video" folder as a three-column grid of
 * thumbnails with names and durations, where each video can be opened or deleted. onResume starts
 * a worker thread that lists the files and builds VideoItem objects, and each VideoItem
 * constructor runs two MediaStore queries. The finished list is posted to the handler as message
 * 0. handleMessage copies the items into the videos list that the adapter shares, hides the
 * loading spinner and refreshes the grid. onCreateView must have run before that message arrives,
 * because handleMessage uses the views it creates.
 */
package com.belmelia.plugin.myfileexplorer.media;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Video;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnCreateContextMenuListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belmelia.plugin.myfileexplorer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoListFragment extends BaseFragment implements Callback, MediaStore.Video.VideoColumns {
	/**
	 * Handler(this) binds to the looper of the thread that constructs the fragment, so the
	 * worker's results reach handleMessage on that thread and not on the worker.
	 */
	private final Handler handler;
	/**
	 * The adapter reads this same list instance through its items field. It is refilled in place
	 * with clear and addAll, and context-menu deletions remove from it, so the adapter and the
	 * fragment always see one list.
	 */
	private final List<VideoItem> videos;

	private View tabView;
	private TextView tabTitle;
	private GridView gridView;

	private ViewGroup emptyView;
	private ImageView loadingView;
	private VideoAdapter adapter;
	private LinearLayout rootLayout;

	public VideoListFragment() {
		this.videos = new ArrayList<VideoItem>();
		this.handler = new Handler(this);
	}

	/**
	 * Holds everything a grid cell shows, all fetched up front in the constructor, which is why
	 * items are built on the worker thread.
	 */
	private static final class VideoItem {
		private final File file;
		private final Bitmap thumbnail;
		private final long duration;

		/**
		 * Both queries match the file's absolute path against MediaStore's DATA column, so a file
		 * with no matching row gets duration 0 and a null thumbnail.
		 */
		public VideoItem(File file, Context context) {
			this.file = file;
			this.duration = loadDuration(context, context.getContentResolver(), file.getAbsolutePath());
			this.thumbnail = loadThumbnail(context, context.getContentResolver(), file.getAbsolutePath());
		}
	}

	/**
	 * Caches the three child views of a cell and stores itself as the view's tag, so a recycled
	 * view skips findViewById.
	 */
	private static final class VideoViewHolder {
		private final ImageView thumbnailView;
		private final TextView labelView;
		private final TextView durationView;

		public VideoViewHolder(View view) {
			view.setTag(this);
			this.thumbnailView = (ImageView) view.findViewById(R.id.action_myfileexplorer_video_img);
			this.labelView = (TextView) view.findViewById(R.id.action_myfileexplorer_video_label);
			this.durationView = (TextView) view.findViewById(R.id.action_myfileexplorer_video_duration);
		}
	}

	private final class VideoAdapter extends BaseAdapter {
		private final List<VideoItem> items;

		public VideoAdapter(Context context, List<VideoItem> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return this.items.size();
		}

		@Override
		public Object getItem(int index) {
			return this.items.get(index);
		}

		@Override
		public long getItemId(int index) {
			// Positions double as ids, so an item's id shifts after an earlier item is deleted.
			return index;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			VideoViewHolder holder;
			View view = convertView;
			if (view == null) {
				// The cell side is a third of the grid width minus 50 pixels, e.g. 1080 / 3 - 50 =
				// 310 gives 310x310 cells. Before layout the width is 0, the result is -50, and
				// the cell falls back to MATCH_PARENT.
				int width = gridView.getWidth() / gridView.getNumColumns() - 50;
				if (width <= 0) {
					width = AbsListView.LayoutParams.MATCH_PARENT;
				}
				view = View.inflate(getActivity(), R.layout.action_myfileexplorer_video_item, null);
				view.setLayoutParams(new AbsListView.LayoutParams(width, width));
				holder = new VideoViewHolder(view);
			} else {
				// Only views created in the branch above carry a VideoViewHolder tag, and the grid
				// hands back only views this adapter made.
				holder = (VideoViewHolder) view.getTag();
			}
			VideoItem item = (VideoItem) getItem(position);
			holder.labelView.setText(item.file.getName());
			// Milliseconds become minutes and seconds, e.g. 125000 gives 2 and 5, shown as
			// "02:05". Minutes are taken modulo 60, so hours are not shown.
			holder.durationView.setText(String.format("%02d:%02d", (item.duration / 60000) % 60, (item.duration / 1000) % 60));
			holder.thumbnailView.setImageBitmap(item.thumbnail);
			return view;
		}

	}

	public static Bitmap loadThumbnail(Context context, ContentResolver contentResolver, String path) {
		Bitmap bitmap = null;
		Cursor cursor = null;
		try {
			// Looks up the video's MediaStore row by path and asks for its mini thumbnail by that
			// row's _ID. Returns null when no row matches.
			cursor = contentResolver.query(Video.Media.EXTERNAL_CONTENT_URI, new String[] { Video.Media.DATA, Video.Media._ID }, Video.Media.DATA + "=?", new String[] { path }, null);
			if ((cursor != null) && (cursor.moveToFirst())) {
				int index = cursor.getInt(cursor.getColumnIndex(Video.Media._ID));
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inDither = false;
				// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, which halves the
				// memory each kept thumbnail costs.
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				bitmap = Video.Thumbnails.getThumbnail(contentResolver, index, Video.Thumbnails.MINI_KIND, options);
			}
		} finally {
			// The finally block closes the cursor even when the query or the thumbnail call
			// throws.
			if ((cursor != null) && (!cursor.isClosed())) {
				cursor.close();
			}
		}
		return bitmap;

	}

	public static long loadDuration(Context context, ContentResolver contentResolver, String path) {
		long result = 0;
		Cursor cursor = null;
		try {
			// Reads the DURATION column for the row with this path and parses it as milliseconds.
			// No row or a null value leaves 0, while a non-numeric string makes parseLong throw
			// out of the VideoItem constructor.
			cursor = contentResolver.query(Video.Media.EXTERNAL_CONTENT_URI, new String[] { Video.Media.DURATION }, Video.Media.DATA + "=?", new String[] { path }, null);
			if ((cursor != null) && (cursor.moveToFirst())) {
				String duration = cursor.getString(cursor.getColumnIndex(Video.Media.DURATION));
				if (duration != null) {
					result = Long.parseLong(duration);
				}
			}
		} finally {
			if ((cursor != null) && (!cursor.isClosed())) {
				cursor.close();
			}
		}
		return result;
	}

	@SuppressLint("InflateParams")
	@Override
	public View createTabView(LayoutInflater inflater) {
		// The tab header is inflated without a parent, labelled with the video tab string and kept
		// in tabView.
		this.tabView = inflater.inflate(R.layout.action_myfileexplorer_tab, null);
		this.tabTitle = (TextView) tabView.findViewById(R.id.action_bar_tab_title);
		this.tabTitle.setText(R.string.action_myfileexplorer_tab_video);
		return this.tabView;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Only what 0 is handled; onResume posts it with a List<VideoItem> in obj. Any other
		// message is ignored but still reported as handled.
		switch (msg.what) {
		case 0:
			this.videos.clear();
			this.videos.addAll((List<VideoItem>) msg.obj);

			// Stops the spinner animation started in onCreateView before the spinner is hidden.
			this.loadingView.clearAnimation();

			// An empty result swaps the spinner for the empty-state view. Otherwise the empty view
			// is hidden, which also clears an earlier empty state once videos appear.
			if (this.videos.isEmpty()) {
				this.loadingView.setVisibility(View.GONE);
				this.emptyView.setVisibility(View.VISIBLE);
			} else {
				this.emptyView.setVisibility(View.GONE);
			}
			this.loadingView.setVisibility(View.GONE);
			this.adapter.notifyDataSetChanged();
			break;
		}
		return true;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The menu position indexes adapter.items, the list the grid showed when the menu opened.
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		int id = item.getItemId();
		if (R.id.menu_action_myfileexplorer_delete_video == id) {
			int position = info.position;
			File file = adapter.items.get(position).file;
			// The file is deleted from storage first. Its entry is then removed from the shared
			// list and the grid is refreshed.
			FileUtils.deleteFile(file);
			adapter.items.remove(position);
			adapter.notifyDataSetChanged();
		} else if (R.id.menu_action_myfileexplorer_delete_video_cancle == id) {
			// Cancel returns false so the event is not consumed and the checks below are skipped.
			return false;
		}

		// After the last video is deleted the empty-state view is shown. Other menu ids also reach
		// this check and are passed to super.
		if (adapter.items.isEmpty()) {
			this.emptyView.setVisibility(View.VISIBLE);
		}

		return super.onContextItemSelected(item);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FragmentActivity context = getActivity();
		View root = inflater.inflate(R.layout.action_myfileexplorer_video_list, null);
		this.loadingView = (ImageView) root.findViewById(R.id.action_myfileexplorer_video_loading);
		Animation loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.loading);
		this.rootLayout = (LinearLayout) root.findViewById(R.id.action_myfileexplorer_video_root);
		this.emptyView = (ViewGroup) root.findViewById(R.id.action_myfileexplorer_video_list_bg);
		this.adapter = new VideoAdapter(context, this.videos);
		// The grid is built in code with 3 stretched columns, 25 px horizontal and 50 px vertical
		// spacing, no scroll bars, and a transparent selector so tapped cells show no highlight.
		this.gridView = new GridView(context) {
			{
				setNumColumns(3);
				setPadding(0, 50, 0, 50);
				setGravity(Gravity.CENTER);
				setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
				setHorizontalSpacing(25);
				setVerticalSpacing(50);
				setVerticalScrollBarEnabled(false);
				setBackgroundResource(R.color.white);
				setHorizontalScrollBarEnabled(false);
				setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				setSelector(new ColorDrawable(Color.TRANSPARENT));
			}

			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				// The adapter sizes its cells from the grid's width, so attach it after measuring
				if (getAdapter() != adapter) {
					setAdapter(adapter);
				}
			}
		};
		// Tapping a cell opens the file with ACTION_VIEW. The MIME type is looked up from the file
		// extension, so the system can pick a player.
		this.gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				VideoItem item = (VideoItem) parent.getItemAtPosition(position);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.fromFile(item.file);
				intent.setDataAndType(uri, MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString())));
				startActivity(intent);
			}
		});
		// A long press inflates the delete and cancel menu that onContextItemSelected handles.
		this.gridView.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
				getActivity().getMenuInflater().inflate(R.menu.context_action_myfileexplorer_delete_video, menu);
			}
		});
		this.rootLayout.addView(this.gridView);
		// The spinner keeps animating until handleMessage clears it.
		this.loadingView.startAnimation(loadingAnimation);
		return root;
	}

	

	@Override
	public void onResume() {
		// Rescans on every resume, so files added or removed while the fragment was hidden are
		// picked up. The activity and the prefix string are read here because the worker thread
		// uses them later.
		super.onResume();
		final FragmentActivity activity = getActivity();
		final String videoHead = getString(R.string.action_myfileexplorer_video_head);
		new Thread() {
			@Override
			public void run() {
				// Scans the "video" folder of external storage for "mp4" files and passes the
				// video head string from resources to FileUtils.listImages.
				List<File> files = FileUtils.listImages(Environment.getExternalStorageDirectory().getPath() + File.separator + "video", "mp4", videoHead);
				List<VideoItem> items = new ArrayList<VideoItem>();
				for (File file : files) {
					items.add(new VideoItem(file, activity));
				}
				// Delivers the list to the handler's thread as message 0, so the worker thread
				// never touches views.
				handler.obtainMessage(0, items).sendToTarget();
			}
		}.start();
	}

}
