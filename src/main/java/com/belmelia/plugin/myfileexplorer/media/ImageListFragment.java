/*
 * Shows the gallery folder's JPEG files whose names start with a configured prefix as a
 * three-column grid of MediaStore thumbnails, newest first. onResume scans the folder and builds
 * ImageEntry objects on a background thread, then posts them as message 0 to handler.
 * handleMessage copies them into entries and refreshes the grid. The adapter holds that same
 * entries list, so both handleMessage and the delete path in onContextItemSelected change what the
 * grid shows. Tapping a cell looks up its MediaStore id and opens a review intent, and a long
 * press offers a delete menu.
 */
package com.belmelia.plugin.myfileexplorer.media;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnCreateContextMenuListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmelia.plugin.myfileexplorer.R;
import com.dalrivo.framework.compat.CompatibilityManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImageListFragment extends BaseFragment implements Callback {

	private LinearLayout rootLayout;
	private TextView titleView;
	private View tabView;
	private ViewGroup emptyView;
	private ImageView loadingView;
	private GridView gridView;

	private ContentResolver contentResolver;
	private ImageAdapter adapter;

	/**
	 * Created with the looper of the thread that constructs the fragment, so handleMessage, and
	 * with it every view and entries update after a scan, runs on that thread.
	 */
	private final Handler handler = new Handler(this);
	/**
	 * ImageAdapter is given this list itself and not a copy; handleMessage and the context-menu
	 * delete are the only code that changes it.
	 */
	private final List<ImageEntry> entries = new ArrayList<ImageEntry>();

	@SuppressLint("InflateParams")
	@Override
	public View createTabView(LayoutInflater inflater) {
		tabView = inflater.inflate(R.layout.action_myfileexplorer_tab, null);
		titleView = (TextView) tabView.findViewById(R.id.action_bar_tab_title);
		titleView.setText(R.string.action_myfileexplorer_tab_capture);
		return tabView;
	}

	/**
	 * Message 0 carries the list built in onResume, which replaces the previous contents rather
	 * than being merged with them. The spinner is stopped and hidden, and the empty placeholder
	 * appears only when the new list is empty. Other message codes are ignored but still reported
	 * as handled.
	 */
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			entries.clear();
			entries.addAll((List<ImageEntry>) msg.obj);
			loadingView.clearAnimation();
			if (entries.isEmpty()) {
				loadingView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.GONE);
			}

			loadingView.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
			break;
		}
		return true;
	}

	/**
	 * Built on the background thread, so the MediaStore thumbnail query and the EXIF read stay off
	 * the UI thread; thumbnail is null when MediaStore has no row for the path.
	 */
	private static final class ImageEntry {

		private final File file;
		private final Bitmap thumbnail;
		private final int orientation;

		public ImageEntry(File file, Context context) {
			this.file = file;
			this.thumbnail = loadThumbnail(context, context.getContentResolver(), file.getAbsolutePath());
			this.orientation = FileUtils.getExifRotation(file.getAbsolutePath());
		}
	}

	/**
	 * Puts itself in the item view's tag, so getView can take the child views of a recycled cell
	 * from the tag.
	 */
	private static final class ViewHolder {

		private final ImageView thumbnailView;
		private final TextView labelView;

		public ViewHolder(View rootView) {
			rootView.setTag(this);
			thumbnailView = (ImageView) rootView.findViewById(R.id.action_myfileexplorer_image_img);
			labelView = (TextView) rootView.findViewById(R.id.action_myfileexplorer_image_label);
		}
	}

	private final class ImageAdapter extends BaseAdapter {

		private List<ImageEntry> entries;

		public ImageAdapter(Context context, List<ImageEntry> entries) {
			this.entries = entries;
		}

		@Override
		public int getCount() {
			return this.entries.size();
		}

		@Override
		public Object getItem(int position) {
			return this.entries.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, final View convertView, ViewGroup parent) {
			ViewHolder holder;
			View newView = convertView;
			int imgSize = 0;
			if (newView == null) {
				// A new cell is square, sized as grid width / column count - 50, for example 1080
				// / 3 - 50 = 310. Before layout the width is 0, so a non-positive size falls back
				// to -1, the value of MATCH_PARENT. A recycled cell keeps the size it was first
				// given.
				imgSize = gridView.getWidth() / gridView.getNumColumns() - 50;
				imgSize = imgSize > 0 ? imgSize : -1;
				newView = View.inflate(getActivity(), R.layout.action_myfileexplorer_image_item, null);
				newView.setLayoutParams(new LayoutParams(imgSize, imgSize));
				holder = new ViewHolder(newView);
			} else {
				holder = (ViewHolder) newView.getTag();
			}

			final ImageEntry entry = (ImageEntry) getItem(position);
			holder.labelView.setText(entry.file.getName());
			holder.thumbnailView.setImageBitmap(entry.thumbnail);
			// Only a 90-degree EXIF rotation is applied. A zero-length rotate animation with
			// fillAfter leaves the thumbnail turned 90 degrees about its centre, and the view
			// stays invisible until the animation ends so the unrotated frame is never drawn. Any
			// other orientation clears an animation left on a recycled cell.
			if (entry.orientation == 90) {
				holder.thumbnailView.setVisibility(View.INVISIBLE);
				RotateAnimation rotate = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				rotate.setAnimationListener(new AnimationListener() {

					public void onAnimationStart(Animation animation) {
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationEnd(Animation animation) {
						holder.thumbnailView.setVisibility(View.VISIBLE);
					}
				});
				rotate.setDuration(0);
				rotate.setFillAfter(true);
				rotate.setRepeatCount(0);
				holder.thumbnailView.startAnimation(rotate);
			} else {
				holder.thumbnailView.clearAnimation();
				holder.thumbnailView.setVisibility(View.VISIBLE);
			}
			
			
			return newView;
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int itemId = item.getItemId();
		// Delete removes the file first and then the entry at the long-pressed position from the
		// shared list. Cancel returns false straight away, and the placeholder reappears once the
		// last entry is gone.
		if (itemId == R.id.menu_action_myfileexplorer_delete_image) {
			int selectedPosition = acmi.position;
			File imageFile = this.adapter.entries.get(selectedPosition).file;
			FileUtils.deleteFile(imageFile);
			this.adapter.entries.remove(selectedPosition);
			this.adapter.notifyDataSetChanged();
		} else if (itemId == R.id.menu_action_myfileexplorer_delete_image_cancle) {
			return false;
		}

		if (this.adapter.entries.isEmpty()) {
			this.emptyView.setVisibility(View.VISIBLE);
		}

		return super.onContextItemSelected(item);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final Context context = getActivity();
		contentResolver = context.getContentResolver();

		View viewRoot = inflater.inflate(R.layout.action_myfileexplorer_image_list, null);

		loadingView = (ImageView) viewRoot.findViewById(R.id.action_myfileexplorer_image_loading);
		Animation rotation = AnimationUtils.loadAnimation(context, R.anim.loading);

		rootLayout = (LinearLayout) viewRoot.findViewById(R.id.action_myfileexplorer_capture_root);

		emptyView = (ViewGroup) viewRoot.findViewById(R.id.action_myfileexplorer_image_list_bg);

		adapter = new ImageAdapter(context, this.entries);

		// The grid is built in code with three stretched columns, and its adapter is attached
		// during the first measure pass rather than here.
		gridView = new GridView(context) {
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
				setChoiceMode(GridView.CHOICE_MODE_SINGLE);
				setSelector(new ColorDrawable(0));
			}

			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				// Attaches the adapter only once; later measure passes find it already set and
				// skip the call.
				if (getAdapter() != adapter) {
					setAdapter(adapter);
				}
			}

		};

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				ImageEntry entry = ImageListFragment.this.entries.get(position);
				String absPath = entry.file.getAbsolutePath();

				Uri uri = Uri.parse("content://media/external/images/media");
				Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

				Uri resultUri = null;
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {

					String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					if (absPath.equals(filePath)) {
						int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
						resultUri = Uri.withAppendedPath(uri, "" + imageId);
						break;
					}
					cursor.moveToNext();
				}

				cursor.close();
				openReview(resultUri, context);
				return;
			}
		});

		gridView.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {

				MenuInflater inflater = getActivity().getMenuInflater();
				inflater.inflate(R.menu.context_action_myfileexplorer_delete_image, menu);
			}
		});

		rootLayout.addView(gridView);
		// The spinner keeps turning until handleMessage clears it after the scan.
		loadingView.startAnimation(rotation);
		return viewRoot;
	}

	@Override
	public void onResume() {
		super.onResume();
		final FragmentActivity activity = ImageListFragment.this.getActivity();
		final String imageHead = getString(R.string.action_myfileexplorer_imgage_head);
		// Every resume rescans the folder. listImages returns the gallery's .jpg files that start
		// with the head string, newest first, and each ImageEntry loads its thumbnail and rotation
		// on this thread before the whole list goes out in one message.
		new Thread(new Runnable() {
			public void run() {
				List<File> scannedFiles = FileUtils.listImages(CompatibilityManager.getGalleryPath(), "jpg", imageHead);
				List<ImageEntry> imageEntries = new ArrayList<ImageEntry>();
				for (File file : scannedFiles) {
					imageEntries.add(new ImageEntry(file, activity));
				}
				ImageListFragment.this.handler.obtainMessage(0, imageEntries).sendToTarget();
			}
		}).start();

	}

	/**
	 * Finds the MediaStore row whose DATA equals path and returns its MINI_KIND thumbnail, decoded
	 * as RGB_565 without dithering. It returns null when the query yields no cursor or no row, and
	 * finally closes the cursor on every path.
	 */
	public static Bitmap loadThumbnail(final Context context, ContentResolver cr, String path) {
		Cursor cursor = null;
		try {
			cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns._ID },
					MediaStore.Images.ImageColumns.DATA + "=?", new String[] { path }, null);
			if (cursor == null || !cursor.moveToFirst()) {
				return null;
			}

			int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));

			Options opts = new Options();
			opts.inDither = false;
			opts.inPreferredConfig = Config.RGB_565;
			Bitmap miniThumbWithoutask = MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MINI_KIND, opts);
			return miniThumbWithoutask;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}
		}
	}

	/**
	 * Does nothing unless canOpenUri succeeds. Otherwise it starts the review action in a new,
	 * cleared task that keeps no history, and it ignores the case where no activity handles the
	 * action.
	 */
	public static void openReview(Uri uri, final Context context) {
		if (!ImageListFragment.canOpenUri(uri, context.getContentResolver())) {
			return;
		}

		try {
			context.startActivity(new Intent("com.android.camera.action.REVIEW", uri).setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
		} catch (ActivityNotFoundException ex) {
		}
	}

	/**
	 * Tests readability by actually opening a read-only descriptor and closing it again; a null
	 * URI, a null descriptor or an IOException all give false.
	 */
	public static boolean canOpenUri(Uri uri, final ContentResolver cr) {
		if (uri == null)
			return false;

		try {
			ParcelFileDescriptor fo = cr.openFileDescriptor(uri, "r");
			if (fo == null)
				return false;

			fo.close();

			return true;
		} catch (IOException ex) {
			return false;
		}
	}
}
