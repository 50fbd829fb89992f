/*
 * Shows a ViewPager of album covers that fills in through broadcasts. onResume initialises the
 * shared ImageLoader if needed, registers the receiver and asks AlbumLoader for the first album
 * list while none is held. When a load-done broadcast arrives, its albums are appended, the
 * spinner is hidden and the pager is shown. The adapter builds each page from the albums list and
 * requests more data near the end of the list. Tapping a cover loads that album's images, and
 * long-pressing it offers save, wallpaper and share for the visible bitmap. onPause destroys the
 * loader and unregisters the receiver.
 */
package com.belmelia.plugin.meizitu;

import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belmelia.plugin.meizitu.image.ImageStore;
import com.belmelia.plugin.meizitu.model.AlbumLoader;
import com.belmelia.plugin.meizitu.model.MeizituAlbum;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;
import com.dalrivo.framework.plugin.PluginFragment;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MeizituContentActivity extends PluginFragment implements OnClickListener {

	public static final String ACTION_LOAD_DATA_DONE = "com.belmelia.plugin.meizitu.intent.action.LOAD_DATA_DONE";
	public static final String ACTION_CLOSE_ME = "com.belmelia.plugin.meizitu.intent.action.CLOSE_ME";
	public static final String EXTRA_TITLE = "title";
	/**
	 * Key of the load-done broadcast extra, which carries a serializable List of MeizituAlbum.
	 */
	public static final String EXTRA_DATA = "meizitu_result_arraylist";

	/**
	 * Also used as the name of the SharedPreferences file that holds the first-launch flag.
	 */
	private static final String TAG = MeizituContentActivity.class.getName();
	private static final SmartLogger LOGGER = LoggerFactory2.getLogger(MeizituContentActivity.class);

	private Animation loadingAnimation = null;

	private ViewPager albumPager = null;
	private LinearLayout loadingLayout = null;
	private ImageView loadingIcon = null;

	private ImageLoader imageLoader = null;
	private DisplayImageOptions displayOptions = null;

	/**
	 * Built at field initialisation, so it already exists when onCreateView attaches it to the
	 * pager. It reads albums through its back reference to this fragment.
	 */
	private final AlbumPagerAdapter adapter = new AlbumPagerAdapter(this);
	/**
	 * Albums are only appended here, and a pager position is an index into this list.
	 */
	private final List<MeizituAlbum> albums = Collections.synchronizedList(new ArrayList<MeizituAlbum>());

	private final BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				final String action = intent.getAction();

				final FragmentActivity activity = MeizituContentActivity.this.getActivity();
				if (ACTION_LOAD_DATA_DONE.equals(action)) {
					// The extra must be present, because addAll on a null list throws.
					final List<MeizituAlbum> data = (List<MeizituAlbum>) intent.getSerializableExtra(EXTRA_DATA);
					albums.addAll(data);

					loadingIcon.clearAnimation();
					loadingLayout.setVisibility(View.GONE);
					albumPager.setVisibility(View.VISIBLE);
					albumPager.bringToFront();
					// After this call, getCount returns the new size, so the pager can instantiate
					// the new pages.
					adapter.notifyDataSetChanged();

					final SharedPreferences preferences = activity.getSharedPreferences(TAG, Context.MODE_PRIVATE);
					// The flag defaults to true and is then written as false, so the swipe hint
					// appears only once per preferences file. commit() writes the change
					// synchronously.
					if (preferences.getBoolean("meizitu_first_time_launch", true)) {
						showToast(R.string.action_meizitu_toast_slide_to_see_more_girls);
						final Editor editor = preferences.edit();
						editor.putBoolean("meizitu_first_time_launch", false);
						editor.commit();
					}

				} else if (ACTION_CLOSE_ME.equals(action)) {
					// The close broadcast, sent for example by MeizituAction.run, finishes the
					// hosting activity.
					activity.finish();
				}

			}

		}
	};

	private void showToast(int messageRes) {
		Toast.makeText(getActivity(), messageRes, Toast.LENGTH_LONG).show();
	}

	private Bitmap getCurrentBitmap() {
		if (albumPager != null) {
			// Finds the current page by the tag set in instantiateItem; for example, current item
			// 2 gives "layout2". The first child of that page is taken as the cover image.
			final ViewGroup albumLayout = (ViewGroup) albumPager.findViewWithTag("layout" + albumPager.getCurrentItem());
			if (albumLayout != null && albumLayout.getChildCount() > 0) {
				final ImageView coverImage = (ImageView) albumLayout.getChildAt(0);
				final BitmapDrawable drawable = (BitmapDrawable) coverImage.getDrawable();
				if (drawable != null) {
					return drawable.getBitmap();
				}
			}
		}

		// Returns null when there is no pager, no matching page, an empty page or no drawable yet.
		return null;
	}

	public void onClick(View view) {
		final FragmentActivity activity = getActivity();

		if (view instanceof ImageView) {
			final Object tag = view.getTag();
			// Only cover images are handled, because instantiateItem tags them with their album;
			// any other clicked view is ignored.
			if (tag instanceof MeizituAlbum) {
				final MeizituAlbum album = (MeizituAlbum) tag;
				AlbumLoader.getInstance().loadAlbumImages(activity, album);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final Bitmap currentBitmap = getCurrentBitmap();
		if (currentBitmap == null) {
			// With no bitmap shown, the item is left unhandled. This matches onCreateContextMenu,
			// which builds no menu in that case.
			return false;
		}

		final int itemId = item.getItemId();

		final FragmentActivity activity = getActivity();
		if (R.id.action_meizitu_context_menu_item_save_into_phone == itemId) {

			if (!ImageStore.isExternalStorageMounted()) {
				showToast(R.string.action_meizitu_toast_save_image_no_sdcard);
				return false;
			}

			final String time = String.valueOf(System.currentTimeMillis());
			// The same millisecond timestamp string is passed for both string arguments, and a
			// non-null result counts as success.
			if (ImageStore.saveToGallery(activity.getContentResolver(), currentBitmap, time, time) != null) {
				showToast(R.string.action_meizitu_toast_save_image_successed);
			} else {
				showToast(R.string.action_meizitu_toast_save_image_failed);
			}

		} else if (R.id.action_meizitu_context_menu_item_set_as_wallpaper == itemId) {

			final WallpaperManager wm = WallpaperManager.getInstance(activity);
			try {
				// The success toast appears only if setBitmap returns; an IOException is just
				// logged.
				wm.setBitmap(currentBitmap);
				showToast(R.string.action_meizitu_toast_set_as_wallpaper_successed);
			} catch (IOException e) {
				LOGGER.logThrowableLine(e);
			}

		} else if (R.id.action_meizitu_context_menu_item_share == itemId) {
			ImageStore.share(activity, currentBitmap);
		} else if (R.id.action_meizitu_context_menu_item_cancel == itemId) {
		}

		// Every handled branch, including cancel, still falls through to the superclass result.
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final FragmentActivity activity = getActivity();
		activity.setTitle(R.string.action_meizitu_title);

		// The animation and display options are built once here and reused by onCreateView, by
		// onResume's loader configuration and by every page. The options show the icon as a
		// placeholder, cache in memory and on disk, decode to RGB_565 at 2 bytes per pixel, honour
		// EXIF orientation, fade in over 300 ms and downsample by powers of two.
		loadingAnimation = AnimationUtils.loadAnimation(activity, R.anim.plugin_meizitu_anim_loading);
		displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_action_kanmeizi_active)
				.resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300))
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		// The menu is inflated only when a bitmap is available, so no menu opens on a cover that
		// has not loaded yet.
		if (getCurrentBitmap() != null) {
			final MenuInflater inflater = getActivity().getMenuInflater();
			inflater.inflate(R.menu.action_meizitu_context_menu, menu);
		}
	}

	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		final View view = inflater.inflate(R.layout.action_meizitu_gallery, null);
		loadingLayout = (LinearLayout) view.findViewById(R.id.action_meizitu_gallery_loading);
		loadingIcon = (ImageView) view.findViewById(R.id.action_meizitu_gallery_loading_icon);

		// The spinner runs and the pager stays hidden until the load-done broadcast swaps them.
		loadingLayout.setVisibility(View.VISIBLE);
		loadingIcon.startAnimation(loadingAnimation);

		albumPager = (ViewPager) view.findViewById(R.id.action_meizitu_gallery_albums);
		albumPager.setAdapter(adapter);
		albumPager.setCurrentItem(0);
		albumPager.setVisibility(View.GONE);

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		if (imageLoader != null) {
			// The loader is destroyed and the field nulled so that the next onResume initialises
			// it again with a fresh configuration.
			imageLoader.destroy();
			imageLoader = null;
		}

		try {
			// Unregistering a receiver that is not registered throws IllegalArgumentException, so
			// the exception is caught and logged instead of crashing onPause.
			getActivity().unregisterReceiver(receiver);
		} catch (Exception e) {
			LOGGER.logThrowableLine(e);
		}

		super.onPause();
	}

	@Override
	public void onResume() {
		// A configuration is built on every resume, with 10 threads and the options from onCreate,
		// but it is applied only when the loader was null: on the first resume or after onPause.
		final ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(getActivity())
				.threadPoolSize(10)
				.defaultDisplayImageOptions(displayOptions)
				.build();
		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(configuration);
		}

		final IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_LOAD_DATA_DONE);
		filter.addAction(ACTION_CLOSE_ME);
		getActivity().registerReceiver(receiver, filter);
		// the first page is asked for once the receiver listens, so that its answer is not missed
		if (albums.isEmpty()) {
			AlbumLoader.getInstance().loadAlbumList(getActivity());
		}

		super.onResume();
	}

	/**
	 * A static nested class that holds an explicit reference to the fragment for its albums,
	 * options and listeners.
	 */
	private static final class AlbumPagerAdapter extends PagerAdapter {

		private final MeizituContentActivity contentActivity;

		public AlbumPagerAdapter(MeizituContentActivity contentActivity) {
			this.contentActivity = contentActivity;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages are never recycled: each removed view is dropped, and instantiateItem inflates
			// a new one.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			// Returns 0 before the first load-done broadcast, so the pager starts with no pages.
			return contentActivity.albums.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			final MeizituAlbum album = contentActivity.albums.get(position);

			final String imageURL = album.getOriginalCoverURL();
			final String url = album.getURL();
			final DisplayImageOptions options = contentActivity.displayOptions;

			final FragmentActivity activity = contentActivity.getActivity();
			final View albumCoverView = LayoutInflater.from(activity).inflate(R.layout.action_meizitu_album_cover, null);

			final ImageView coverImage = (ImageView) albumCoverView.findViewById(R.id.action_meizitu_album_cover_image);
			// The album tag and the fragment listeners route clicks to onClick and long presses to
			// the context menu handlers.
			coverImage.setTag(album);
			coverImage.setOnClickListener(contentActivity);
			coverImage.setOnCreateContextMenuListener(contentActivity);

			// 设置标题
			((TextView) albumCoverView.findViewById(R.id.action_meizitu_album_cover_title)).setText(album.getTitle());

			// 加载图片
			final LinearLayout coverLoading = (LinearLayout) albumCoverView.findViewById(R.id.action_meizitu_album_cover_loading);
			final ImageView coverLoadingIcon = (ImageView) albumCoverView.findViewById(R.id.action_meizitu_album_cover_loading_icon);
			// The cover is hidden while its spinner runs. If loading fails, the spinner is hidden
			// and the cover stays hidden, with a toast.
			final SimpleImageLoadingListener imageLoadingListener = new SimpleImageLoadingListener() {

				public void onLoadingStarted(String imageUri, View view) {
					coverImage.setVisibility(View.GONE);

					coverLoading.setVisibility(View.VISIBLE);
					coverLoadingIcon.startAnimation(contentActivity.loadingAnimation);
				}

				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					coverLoading.setVisibility(View.GONE);
					coverImage.setVisibility(View.VISIBLE);
				}

				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					coverLoading.setVisibility(View.GONE);

					contentActivity.showToast(R.string.action_meizitu_toast_load_image_failed);
				}

			};

			((TextView) albumCoverView.findViewById(R.id.action_meizitu_title_link)).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					final Intent intent = new Intent();
					// Opens the album's web page through an implicit browser action, passing the
					// URL and the plugin label as the title, and records an analytics event.
					intent.setAction("com.dalrivo.intent.action.BROWSER");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
					intent.putExtra("url", url);
					intent.putExtra("title", contentActivity.getString(R.string.action_meizitu_label));
					contentActivity.startActivity(intent);
					MobclickAgent.onEvent(activity, "VIEW_DIAGRAM");
				}
			});
			// Uses the same ImageLoader singleton that onResume initialises.
			ImageLoader.getInstance().displayImage(imageURL, coverImage, options, imageLoadingListener);

			// 提前加载下一页的数据
			if (position == contentActivity.albums.size() - 3) {
				AlbumLoader.getInstance().loadAlbumList(activity);
			}

			final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// -1 is RelativeLayout.TRUE, which centres the page in its parent.
			params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			// This tag is the key that getCurrentBitmap looks up for the current item.
			albumCoverView.setTag("layout" + position);
			container.addView(albumCoverView, params);
			return albumCoverView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so a plain equality check
			// is enough.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable p1, ClassLoader p2) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, and restoreState ignores whatever it receives.
			return null;
		}
	};
}
