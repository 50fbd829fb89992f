/*
 * Runs the home screen: a swipeable pager of tab fragments with a sliding cursor under the tab
 * bar, an overflow popup menu, and an optional promotional "event" button in the action bar.
 * onCreate caches the event config and banner URL in preferences, builds the tabs from TAB_CLASSES
 * and wires the pager, and prepares the popup list. onResume restores a saved tab, rebuilds the
 * menu adapter and chooses which new-feature marker to show. initCursor must run before
 * animateCursorTo, because cursorWidth is set there and is the unit of every cursor move;
 * cursorPosition is the tab the cursor was last moved to.
 */
package com.dalrivo.platform;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;
import com.dalrivo.platform.actiontab.ActionTabFragment;
import com.dalrivo.platform.actiontab.GestureListTab;
import com.dalrivo.platform.actiontab.NotificationTabFragment;
import com.dalrivo.platform.cache.EventFlags;
import com.dalrivo.platform.menu.AboutMenuItem;
import com.dalrivo.platform.menu.EventsMenuItem;
import com.dalrivo.platform.menu.FeedbackMenuItem;
import com.dalrivo.platform.menu.FileExplorerMenuItem;
import com.dalrivo.platform.menu.MenuItem2;
import com.dalrivo.platform.menu.SettingMenuItem;
import com.dalrivo.platform.menu.UpdateMenuItem;
import com.dalrivo.platform.widget.ActionMenuPopupWindow;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends AbstractActivity implements
		ViewPager.OnPageChangeListener, AbstractActivity.ActionBarOverflowListener {

	private ListView actionMenuList;
	private ActionMenuPopupWindow actionMenuPopup;
	private ActionMenuAdapter actionMenuAdapter;
	private ViewPager viewPager;
	private ViewGroup tabBar;
	private ImageView cursorView;
	/**
	 * Public and assigned only inside getExtraActionButtons, so onResume depends on that method
	 * having already run.
	 */
	public ImageView newFeatureMarker;
	private ImageView actionBarEventMarker;
	private TextView eventButton;
	private int cursorWidth;
	/**
	 * Index of the tab the cursor currently sits on; it is the start point of the next animation.
	 */
	private int cursorPosition = 0;
	/**
	 * The class name doubles as the preferences file name, so every read and write here shares one
	 * file.
	 */
	public static final String PREFS_NAME = HomeActivity.class.getName();

	public static final String NEW_ACTIVITY_KEY = HomeActivity.class.getName() + ":new-activity";

	private static final SmartLogger LOGGER = LoggerFactory2.getLogger(HomeActivity.class);
	/**
	 * Array order fixes both tab order and page order; its length also divides the screen width in
	 * initCursor.
	 */
	private static final Class<?>[] TAB_CLASSES = {GestureListTab.class, NotificationTabFragment.class};

	/**
	 * Slides the cursor from its current tab to tab x in steps of cursorWidth and takes 150 ms per
	 * tab crossed. For example, with cursorWidth 540, moving from 0 to 1 translates from 0 to 540
	 * in 150 ms.
	 */
	private void animateCursorTo(int x) {
		Animation animation = new TranslateAnimation(cursorWidth * cursorPosition,
				cursorWidth * x, 0, 0);
		// Without fill-after the view would jump back to its layout position when the animation
		// ends.
		animation.setFillAfter(true);
		animation.setDuration(Math.abs(cursorPosition - x) * 150);
		cursorView.startAnimation(animation);
		// Recording the new position makes the next call start from where this one ended.
		cursorPosition = x;
	}

	private void initCursor() {
		Matrix matrix = new Matrix();
		matrix.setTranslate(0, 0);
		DisplayMetrics metrics = new DisplayMetrics();
		super.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// For example, a 1080-pixel-wide screen with two tabs gives a cursor 540 pixels wide.
		cursorWidth = metrics.widthPixels / TAB_CLASSES.length;
		ViewGroup.LayoutParams layout = cursorView.getLayoutParams();
		layout.width = this.cursorWidth;
		cursorView.setLayoutParams(layout);
		cursorView.setImageMatrix(matrix);
	}

	@Override
	public View[] getExtraActionButtons() {
		final SharedPreferences prefs = this.getSharedPreferences(PREFS_NAME, 0);
		String eventStr = prefs.getString("eventConfig","");
		View[] view =  new View[]{ LayoutInflater.from(this).inflate(R.layout.activity_event_free, null)};
		eventButton = (TextView) view[0].findViewById(R.id.activity_event_btn_event);

		DisplayMetrics metrics = new DisplayMetrics();
		super.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int widthPixels = metrics.widthPixels;

		String itemLabel;
		// A screen less than 800 high and less than 480 wide gets the short label; any other
		// screen gets the long one.
		if (metrics.heightPixels < 800 && widthPixels < 480) {
			itemLabel = getString(R.string.menu_item_label_events_low);
		} else {
			itemLabel = getString(R.string.menu_item_label_events_high);
		}
		eventButton.setText(itemLabel);
		newFeatureMarker = (ImageView) view[0].findViewById(R.id.activity_event_new_feature_marker);
		eventButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventFlags.markFeatureSeen(HomeActivity.this, NEW_ACTIVITY_KEY);
				MobclickAgent.onEvent(HomeActivity.this, "new_Event_click");
				String urlStr = "";
				try {
					urlStr = new JSONObject(prefs.getString("eventConfig","")).getString("url");
				} catch (JSONException e1) {
					LOGGER.logThrowableLine(e1);
				}
				Context context = HomeActivity.this.getApplicationContext();
				Intent intent = new Intent(context, WebActivity.class);
				// The start comes from the application context, which is not an activity, so a
				// new-task flag is set.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("title", context.getString(R.string.menu_item_label_events_high));
				intent.putExtra("url", urlStr);
				context.startActivity(intent);
	        	HomeActivity.this.overridePendingTransition(R.anim.activity_in_from_right, R.anim.activity_quit);
			}
		});
		try {
			JSONObject event =  new JSONObject(eventStr);
			if(event.has("eventName")) {
				String name = event.getString("eventName");
			}
			// The button stays visible only while the current time is after the "time" value and
			// before "endTime". If "endTime" is missing, getString throws, and the catch below
			// skips the minVersion check as well.
			if(event.has("time")) {
				String startTime = event.getString("time");
				String endTime = event.getString("endTime");
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				Date curDate = new Date(System.currentTimeMillis());
				try {
					Date start_date = formatter.parse(endTime);
					Date end_date = formatter.parse(startTime);
					if(curDate.after(end_date)&&curDate.before(start_date)){
						eventButton.setVisibility(View.VISIBLE);
					} else {
						eventButton.setVisibility(View.GONE);
						newFeatureMarker.setVisibility(View.GONE);
					}
				} catch (ParseException e) {
					LOGGER.logThrowableLine(e);
				}
			}
			if(event.has("minVersion")){
				String versionName = SmartKey.getInstance().getVersionName();
				String minVersion = event.getString("minVersion");
				// Each version is cut to at most four characters and read as a float, so "2.31.5"
				// becomes 2.31. The app version must be strictly greater than minVersion; an equal
				// version hides the button.
				float currentVersion = Float.parseFloat(versionName.substring(0, Math.min(4, versionName.length())));
				float version = Float.parseFloat(minVersion.substring(0, Math.min(4, minVersion.length())));
				if(currentVersion > version){
					eventButton.setVisibility(View.VISIBLE);
				}else{
					eventButton.setVisibility(View.GONE);
				}
			}
		} catch (JSONException e) {
			LOGGER.logThrowableLine(e);
		}
		// Whatever the JSON checks decided, the whole view is hidden when the key is absent from
		// preferences.
		view[0].setVisibility(prefs.contains("eventConfig")? View.VISIBLE: View.GONE);
		return view;
	}

	@Override
	public void onActionBarOverFlowButtonClick(View overflowButton) {
		showActionMenu(overflowButton);
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_home);

		Configuration config = this.getResources().getConfiguration();
		Locale loc = config.locale;
		// A language ending in "zh" with a country not ending in "TW" gets the regular logo; every
		// other locale gets the international one.
		if (loc.getLanguage().endsWith("zh")) {
			if (loc.getCountry().endsWith("TW")) {
				super.setHomeIconResource(R.drawable.ic_logo_international);
			} else {
				super.setHomeIconResource(R.drawable.ic_logo);
			}
		} else {
			super.setHomeIconResource(R.drawable.ic_logo_international);
		}
		// setting eventMarker
		actionBarEventMarker = (ImageView) findViewById(R.id.activity_event_action_bar_new_feature_marker);

		this.tabBar = ((ViewGroup) findViewById(R.id.activity_home_action_bar));
		this.cursorView = ((ImageView) findViewById(R.id.activity_home_cursor));
		this.viewPager = ((ViewPager) findViewById(R.id.activity_home_pager));
		SharedPreferences prefs = this.getSharedPreferences(PREFS_NAME, 0);
		// A cached config wins. Only an empty one falls back to the online config parameter, and
		// the result is stored for the next launch.
		String eventConfig = prefs.getString("eventConfig", "");
		if(TextUtils.isEmpty(eventConfig)){
			eventConfig = MobclickAgent.getConfigParams(this, "eventConfig");
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("eventConfig", eventConfig).commit();
		String bannerURL = prefs.getString("banner_url", "");
		if(TextUtils.isEmpty(bannerURL)){
			// The channel metadata value is used as the name of the online parameter that holds
			// the banner URL.
			bannerURL = MobclickAgent.getConfigParams(this, SmartKey.getInstance().getMetaData(
					"UMENG_CHANNEL"));
			editor.putString("banner_url", bannerURL).commit();
		}
		// This sets cursorWidth, which animateCursorTo at the end of this method relies on.
		initCursor();
		super.setOverflowListener(this);

		List<Fragment> list = new ArrayList<Fragment>();
		// If any step for a tab throws, the error is logged and the loop moves on. A fragment
		// already added to the list stays there even when its tab view was never added.
		for (int index = 0; index < TAB_CLASSES.length; index++) {
			try {
				@SuppressWarnings("unchecked") ActionTabFragment tab = ((Class<ActionTabFragment>) TAB_CLASSES[index]).newInstance();
				list.add(tab);

				// onAttach is called directly so that createView can use the activity before the
				// fragment is placed in the pager.
				tab.onAttach(this);
				View item = tab.createView(getLayoutInflater());
				// Copied into a final local so the click listener keeps this tab's own index.
				final int targePosition = index;
				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						HomeActivity.this.viewPager.setCurrentItem(targePosition);
					}
				});
				LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
				// With equal weights, every tab view takes the same share of the bar, which
				// matches the cursor width.
				layout.weight = 1.0f;
				this.tabBar.addView(item, layout);
			} catch (Exception e) {
				LOGGER.logThrowableLine(e);
			}
		}

		FragmentTabAdapter adapter = new FragmentTabAdapter(
				super.getSupportFragmentManager(), list);
		this.viewPager.setAdapter(adapter);

		this.viewPager.setOnPageChangeListener(this);
		this.viewPager.setCurrentItem(0);
		// This needs at least one tab view in the bar; with none, getChildAt returns null.
		this.tabBar.getChildAt(0).setSelected(true);
		this.animateCursorTo(0);


		DisplayMetrics metrics = new DisplayMetrics();
		super.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		Context context = this;
		LayoutInflater inflater = LayoutInflater.from(context);
		this.actionMenuList = ((ListView) inflater.inflate(
				R.layout.action_menu, null));
		this.actionMenuList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MenuItem2 item = (MenuItem2) parent.getItemAtPosition(position);
				item.onItemClick(parent, view, position, id);
				// The popup is closed after the item has handled the click.
				HomeActivity.this.actionMenuPopup.dismiss();
			}
		});
		this.actionMenuPopup = new ActionMenuPopupWindow(context);
		this.actionMenuPopup.setContentView(this.actionMenuList);
		// The popup is half the screen width; for example, 1080 gives 540.
		this.actionMenuPopup.setWidth(metrics.widthPixels >> 1);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The menu key-down is consumed so that the menu opens on key-up only, once per press.
		case KeyEvent.KEYCODE_MENU:	return true;
		default: return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			showActionMenu(getOverflowButton());
			return true;
		default:
			Fragment fragment;
			try {
				// The fragment is looked up by pager position in the pager adapter's list. Keys the
				// page does not consume, or any position without a fragment, fall back to the
				// activity.
				List<Fragment> list = ((FragmentTabAdapter) viewPager.getAdapter()).fragments;
				fragment = list.get(viewPager.getCurrentItem());
				if(!(fragment instanceof KeyEvent.Callback)) return super.onKeyUp(keyCode, event);
				KeyEvent.Callback callback = (KeyEvent.Callback)fragment;
				if(callback.onKeyUp(keyCode, event)) return true;
			} catch(IndexOutOfBoundsException e) {
				// no fragment for the current page
			}
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int index) {
		this.animateCursorTo(index);

		int size = this.tabBar.getChildCount();
		for (int i = 0; i < size; i++) {
			View child = this.tabBar.getChildAt(i);
			child.setSelected(i == index);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences prefs = this.getSharedPreferences(PREFS_NAME, 0);
		//首页标签展示
	    int count = this.viewPager.getAdapter().getCount();
	    // A saved tab index is applied once and then removed. Index 0, or one outside the pager's
	    // range, is ignored.
	    int index = prefs.getInt("tab_index", 0);
	    if(index > 0 && index < count){
	    	this.viewPager.setCurrentItem(index);
	    	this.tabBar.getChildAt(index).setSelected(true);
	    	this.animateCursorTo(index);
	    }
	    prefs.edit().remove("tab_index").commit();
		// menu item
		this.actionMenuAdapter = new ActionMenuAdapter(this);
		this.actionMenuList.setAdapter(actionMenuAdapter);

		// event
		String eventConfig = prefs.getString("eventConfig", "");
		// The first time a non-empty event config is seen, only the event button's marker shows.
		// Otherwise the action-bar marker shows if any menu item is flagged, and the first flagged
		// item ends the check.
		if (!TextUtils.isEmpty(eventConfig)
				&& EventFlags.isFirstTime(this, NEW_ACTIVITY_KEY)) {

			newFeatureMarker.setVisibility(View.VISIBLE);
			this.actionBarEventMarker.setVisibility(View.GONE);
		} else {

			newFeatureMarker.setVisibility(View.GONE);
			List<MenuItem2> list = this.actionMenuAdapter.items;
			for (MenuItem2 item : list) {
				if (item.isFlag()) {
					this.actionBarEventMarker.setVisibility(View.VISIBLE);
					return;
				}
			}
			this.actionBarEventMarker.setVisibility(View.GONE);
		}
	}

	public void showActionMenu(View anchor) {
		// The popup always drops down from the overflow button; the anchor argument is not read.
		this.actionMenuPopup.showAsDropDown(this.getOverflowButton());
	}

	/**
	 * Serves the fragments built in onCreate, so getItem returns those same instances rather than
	 * creating new ones. onKeyUp reads its list to reach the current page.
	 */
	private static final class FragmentTabAdapter extends FragmentPagerAdapter {
		private final List<Fragment> fragments;

		public FragmentTabAdapter(FragmentManager fm,
				List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public int getCount() {
			return this.fragments.size();
		}
		@Override
		public Fragment getItem(int index) {
			return this.fragments.get(index);
		}
	}

	/**
	 * Holds the six fixed menu entries in display order; onResume reads the items list to look for
	 * flagged entries.
	 */
	private static final class ActionMenuAdapter extends BaseAdapter {
		private final HomeActivity activity;
		private final List<MenuItem2> items;

		public ActionMenuAdapter(HomeActivity activity) {
			this.items = new ArrayList<MenuItem2>();
			this.activity = activity;
			this.items.add(new FileExplorerMenuItem(activity));
			this.items.add(new EventsMenuItem(activity));
			this.items.add(new UpdateMenuItem(activity));
			this.items.add(new FeedbackMenuItem(activity));
			this.items.add(new AboutMenuItem(activity));
			this.items.add(new SettingMenuItem(activity));
		}

		@Override
		public int getCount() {
			return this.items.size();
		}

		@Override
		public Object getItem(int position) {
			return this.items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ActionMenuItemHolder holder;
			// Recycled rows carry their holder as the view tag, so findViewById runs only when a
			// row is first inflated.
			if (convertView == null) {
				convertView = View.inflate(this.activity, R.layout.action_menu_item, null);
				holder = new ActionMenuItemHolder(convertView);
			} else {
				holder = (ActionMenuItemHolder) convertView.getTag();
			}
			MenuItem2 item = (MenuItem2) getItem(position);
			// The events entry sets its text from getLabel; every other entry uses a string
			// resource.
			if(item instanceof EventsMenuItem){
				holder.label.setText(item.getLabel());
			}else{
				holder.label.setText(item.getLabelRes());
			}

			holder.icon.setImageResource(item.getIconRes());
			holder.marker.setImageResource(R.drawable.action_bar_tab_marker);
			// INVISIBLE rather than GONE keeps the marker's space, so labels stay aligned whether
			// or not a row is flagged.
			holder.marker.setVisibility(item.isFlag() ? View.VISIBLE
					: View.INVISIBLE);
			return convertView;
		}
	}

	private static final class ActionMenuItemHolder {
		private final ImageView icon;
		private final TextView label;
		private final ImageView marker;

		public ActionMenuItemHolder(View view) {
			// The tag is set before the lookups so that getView can get this holder back from a
			// recycled view.
			view.setTag(this);
			this.label = ((TextView) view.findViewById(R.id.menu_item_label));
			this.marker = ((ImageView) view.findViewById(R.id.menu_item_mark));
			this.icon = ((ImageView) view.findViewById(R.id.menu_item_icon));
		}
	}
	
}
