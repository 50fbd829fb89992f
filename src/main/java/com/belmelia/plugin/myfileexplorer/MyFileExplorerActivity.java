/*
 * Shows images, videos and recordings as three swipeable pages with matching tabs, inside a plugin
 * fragment hosted by a FragmentActivity. onCreateView asks the system to rescan external storage,
 * registers a receiver that finishes the host on a matching broadcast, and builds the tabs and the
 * pager. onActivityCreated, which runs after onCreateView, reads the launch intent's media type to
 * pick a page and, on first creation only, act on the passed URI. Page changes reach
 * onPageSelected, which moves the cursor and updates tab selection through the shared
 * currentPosition. onDestroy unregisters the receiver.
 */
package com.belmelia.plugin.myfileexplorer;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belmelia.plugin.myfileexplorer.media.BaseFragment;
import com.belmelia.plugin.myfileexplorer.media.ImageListFragment;
import com.belmelia.plugin.myfileexplorer.media.RecordListFragment;
import com.belmelia.plugin.myfileexplorer.media.VideoListFragment;
import com.dalrivo.ResourceLookup;
import com.dalrivo.framework.SystemServices;
import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;
import com.dalrivo.framework.plugin.PluginFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MyFileExplorerActivity extends PluginFragment implements
		ViewPager.OnPageChangeListener {
	private static final SmartLogger LOG = LoggerFactory2
			.getLogger(MyFileExplorerActivity.class);
	/**
	 * Action of the broadcast that makes the receiver finish the host activity.
	 */
	public static final String MYFILEEXPLORER_RECEIVER = "myfileexplorer_receiver";
	/**
	 * Launch-intent extra; onActivityCreated recognises video, record and capture.
	 */
	public static final String EXTRA_MEDIA_TYPE = "extra_media_type";
	public static final String EXTRA_NOTIFI_ID = "extra_notifi_id";
	public static final String EXTRA_URI = "EXTRA_URI";

	/**
	 * Array order sets page and tab indices (0 images, 1 videos, 2 records), which
	 * onActivityCreated relies on. Its length also divides the screen width into tabs.
	 */
	private static final Class<?>[] FRAGMENT_CLASSES = { ImageListFragment.class, VideoListFragment.class,
			RecordListFragment.class };

	private ViewGroup tabContainer;
	/*
	 * Up button.
	 */
	private ViewGroup homeAndUp;

	private ViewPager pager;

	private FragmentPagerAdapter pagerAdapter;
	/*
	 * Tab widget.
	 */
	private ImageView cursor;
	/**
	 * Pixel width of one tab and of the cursor, set by initCursor.
	 */
	private int tabWidth;
	/**
	 * Page the cursor sits under; moveCursor animates from here.
	 */
	private int currentPosition = 0;

	private MyFileExplorerReceiver receiver;
	/*
	 * Media type passed in by the launching intent.
	 */
	private String mediaType;

	/**
	 * Asks the media scanner to pick up files under the external storage root. If sending the
	 * mounted broadcast throws, it instead scans that path through MediaScannerConnection and also
	 * broadcasts a scan request for the same path.
	 */
	private void scanMedia() {
		IntentFilter intentFilter = new IntentFilter(
				Intent.ACTION_MEDIA_SCANNER_STARTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		intentFilter.addDataScheme("file");
		try {
			getActivity().sendBroadcast(
					new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
							+ Environment.getExternalStorageDirectory()
									.getAbsolutePath())));
		} catch (Exception e) {
			e.printStackTrace();
			MediaScannerConnection.scanFile(getActivity(),
					new String[] { Environment.getExternalStorageDirectory()
							.getAbsolutePath() }, null, null);
			getActivity().sendBroadcast(
					new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
							.parse("file://"
									+ Environment
											.getExternalStorageDirectory()
											.getAbsolutePath())));
		}
	}

	private void moveCursor(int position) {
		// Slides the cursor between tabs, taking 150 ms per tab crossed. With tabWidth 360, going
		// from 0 to 2 moves x from 0 to 720 over 300 ms. Selecting the same tab again gives a
		// duration of 0.
		Animation animation = new TranslateAnimation(tabWidth * currentPosition,
				tabWidth * position, 0, 0);
		// Keeps the cursor at its end point after the animation, since the view's layout position
		// itself never changes.
		animation.setFillAfter(true);
		int lenDif = Math.abs(currentPosition - position) * 150;
		animation.setDuration(lenDif);
		cursor.startAnimation(animation);
		// Updated only after the animation is built, so the next move starts from this tab.
		currentPosition = position;
	}

	private void initCursor() {
		Matrix matrix = new Matrix();
		matrix.setTranslate(0, 0);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// One tab per fragment class. A 1080-pixel-wide screen gives 360, and integer division
		// drops any remainder.
		tabWidth = dm.widthPixels / FRAGMENT_CLASSES.length;
		ViewGroup.LayoutParams layoutParams = cursor.getLayoutParams();
		layoutParams.width = tabWidth;

		cursor.setLayoutParams(layoutParams);
		cursor.setImageMatrix(matrix);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		FragmentActivity activity = getActivity();
		mediaType = activity.getIntent().getStringExtra(
				MyFileExplorerActivity.EXTRA_MEDIA_TYPE);
		// A null or unknown media type matches no branch and leaves the pager on page 0.
		if ("video".equals(mediaType)) {
			MobclickAgent.onEvent(activity, "myfileofvideo");
			// pager is already set because onCreateView runs before onActivityCreated.
			pager.setCurrentItem(1);
			try {
				Uri mUri = (Uri) getActivity().getIntent().getParcelableExtra(
						EXTRA_URI);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The MIME type is guessed from the URI's file extension. A missing URI extra
				// leaves mUri null, and the resulting exception is caught and logged below.
				String mimeType = MimeTypeMap.getSingleton()
						.getMimeTypeFromExtension(
								MimeTypeMap.getFileExtensionFromUrl(mUri
										.toString()));
				intent.setDataAndType(mUri, mimeType);
				// Skipped when state is restored, so recreating the fragment does not open the
				// viewer again.
				if (savedInstanceState == null) {
					startActivity(intent);
				}
			} catch (Exception e) {
				LOG.logThrowable(e);
			}
		} else if ("record".equals(mediaType)) {
			MobclickAgent.onEvent(activity, "myfileofrecord");
			pager.setCurrentItem(2);
			// record need to cancel the notification;
			NotificationManager notificationManager = SystemServices
					.getNotificationManager(getActivity());
			// Defaults to 0 when the extra is absent.
			int notifiId = getActivity().getIntent().getIntExtra(
					MyFileExplorerActivity.EXTRA_NOTIFI_ID, 0);
			if (savedInstanceState == null) {
				notificationManager.cancel(notifiId);
			}
		} else if ("capture".equals(mediaType)) {
			MobclickAgent.onEvent(activity, "myfileofimage");
			pager.setCurrentItem(0);

			// Same first-creation check as the video branch, so the review opens only once.
			if (savedInstanceState == null) {
				ImageListFragment.openReview((Uri) getActivity().getIntent()
						.getParcelableExtra(EXTRA_URI), getActivity());
			}
		}

		// Slides the screen in from the right; onActivityFinished plays the matching slide-out.
		getActivity().overridePendingTransition(
				ResourceLookup.getAnim("activity_in_from_right"), 0);
	}

	@Override
	public void onActivityFinished() {
		getActivity().overridePendingTransition(0,
				ResourceLookup.getAnim("activity_out_to_right"));
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Runs on every view creation, including after recreation.
		scanMedia();
		// Inflated with no parent, hence the lint suppression; the returned view is attached by
		// the caller.
		View rootView = inflater.inflate(R.layout.action_myfileexplorer_main,
				null);

		// Registered here and unregistered in onDestroy, so the two calls must stay paired.
		receiver = new MyFileExplorerReceiver();
		getActivity().registerReceiver(receiver,
				new IntentFilter(MYFILEEXPLORER_RECEIVER));

		cursor = (ImageView) rootView
				.findViewById(R.id.action_myfileexplorer_cursor);
		homeAndUp = (ViewGroup) rootView
				.findViewById(R.id.action_myfileexplorer_action_bar_home_and_up);
		tabContainer = (ViewGroup) rootView
				.findViewById(R.id.action_myfileexplorer_label);

		pager = (ViewPager) rootView
				.findViewById(R.id.action_myfileexplorer_pager);

		homeAndUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		// Must follow the cursor lookup above, because it sets the cursor's width.
		initCursor();
		List<Fragment> fragments = new ArrayList<Fragment>();
		for (int i = 0; i < FRAGMENT_CLASSES.length; i++) {
			Class<?> clazz = FRAGMENT_CLASSES[i];
			// Copied to a final local so each tab's click listener selects its own page.
			final int index = i;
			try {
				BaseFragment fragment = (BaseFragment) clazz.newInstance();
				FragmentActivity activity = getActivity();
				fragments.add(fragment);
				// Called directly here, ahead of createTabView, rather than by the fragment
				// manager.
				fragment.onAttach(activity);
				View tabView = fragment.createTabView(activity.getLayoutInflater());
				tabView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MyFileExplorerActivity.this.pager.setCurrentItem(index);
					}
				});
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

				// Weight 1 on every tab splits the container's width equally, matching tabWidth.
				lp.weight = 1;
				tabContainer.addView(tabView, lp);
			} catch (Exception e) {
			}
		}
		// The fragments keep the tab order, so a page index and its tab index always name the same
		// fragment.
		pagerAdapter = new FragmentListAdapter(getActivity()
				.getSupportFragmentManager(), fragments);
		pager.setAdapter(pagerAdapter);
		// Routes page changes to onPageSelected, which moves the cursor.
		pager.setOnPageChangeListener(this);
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * Fires on swipes and tab clicks alike. It marks only the tab at position as selected and
	 * clears the others.
	 */
	@Override
	public void onPageSelected(int position) {
		moveCursor(position);
		int count = tabContainer.getChildCount();

		for (int i = 0; i < count; i++) {
			View child = tabContainer.getChildAt(i);
			child.setSelected(i == position);
		}
	}

	/**
	 * Serves by position the fragments already built in onCreateView, instead of creating them on
	 * demand.
	 */
	private static final class FragmentListAdapter extends
			FragmentPagerAdapter {
		private final List<Fragment> fragments;

		public FragmentListAdapter(FragmentManager fragmentManager,
				List<Fragment> fragments) {
			super(fragmentManager);
			this.fragments = fragments;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
	}

	/**
	 * Inner class, so it can reach getActivity and finish the host when the close broadcast
	 * arrives.
	 */
	private final class MyFileExplorerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (MYFILEEXPLORER_RECEIVER.equals(intent.getAction())) {
				getActivity().finish();
			}
		}
	}

}
