/*
 * Lets the user pick one launchable app activity to bind to a gesture. onCreateView restores the
 * saved selection into static fields, then loadApps queries launcher activities on a worker thread
 * and builds one AppInfo per app, with icon, label, pinyin sort key and priority. The finished
 * list goes through the Handler to handleMessage on the main thread, where it is sorted and shown.
 * Row clicks toggle the static selection, and saveAction reads it to persist the gesture binding
 * and the setting. The selection must be restored before loading, because each AppInfo reads it
 * once when built.
 */
package com.belmelia.plugin.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrivo.ResourceLookup;
import com.dalrivo.framework.action.ActionFragment;
import com.dalrivo.framework.action.InvalidActionSettingException;
import com.dalrivo.framework.entity.GestureActionEntity;
import com.dalrivo.framework.util.PackageUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LauncherChooser extends ActionFragment<LauncherSetting> implements Callback {

	/**
	 * Sort ranks by package name, where a higher number sorts earlier. Unlisted packages get 0,
	 * and onCreateView adds the first system camera package at 5.
	 */
	private static final Map<String, Integer> APP_PRIORITIES = new HashMap<String, Integer>();

	static {
		APP_PRIORITIES.put("com.tencent.mm", 10);
		APP_PRIORITIES.put("com.sina.weibo", 9);
		APP_PRIORITIES.put("com.tencent.mobileqq", 8);
		APP_PRIORITIES.put("com.taobao.taobao", 7);
		APP_PRIORITIES.put("com.kugou.android", 6);
		APP_PRIORITIES.put("com.android.camera", 5);
	}

	private AppListAdapter adapter;
	private final AppComparator comparator = new AppComparator();

	private LauncherLoading loadingView;

	private ListView appList;

	private View rootView2;

	/**
	 * Static, so it is shared by every instance of this fragment. An empty string means no app is
	 * chosen, and saveAction rejects that.
	 */
	private static String selectedPackage;

	private static String selectedClassName;

	private List<ResolveInfo> resolvedApps = new ArrayList<ResolveInfo>();

	/**
	 * Created at field initialisation with this fragment as the callback, so it posts to the
	 * looper of the thread that builds the fragment. The worker thread uses it to deliver the
	 * loaded list.
	 */
	private Handler handler = new Handler(this);

	private void loadApps() {

		// Captured on the calling thread so that the worker uses this fixed context rather than
		// calling getActivity itself.
		final Context context = LauncherChooser.this.getActivity();

		new Thread(new Runnable() {

			@Override
			public void run() {

				// ACTION_MAIN with CATEGORY_LAUNCHER matches the activities that show as
				// home-screen entries.
				Intent intent = new Intent(Intent.ACTION_MAIN, null);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				resolvedApps = context.getPackageManager()
						.queryIntentActivities(intent, 0);

				List<AppInfo> appInfoList = new ArrayList<AppInfo>();
				Message msg = handler.obtainMessage();

				// When nothing resolves, no message is sent, so the loading view stays up and the
				// list stays empty.
				if (resolvedApps != null && !resolvedApps.isEmpty()) {
					for (ResolveInfo resolveInfo : resolvedApps) {
						// Leaves out this app's own activities.
						if (!resolveInfo.activityInfo.packageName.equals(context.getPackageName())) {
							// Icon, label and pinyin are all loaded here on the worker thread,
							// which keeps file and package reads off the main thread.
							appInfoList.add(new AppInfo(context, resolveInfo));
						}
					}

					msg.what = 0;
					msg.obj = appInfoList;
					handler.sendMessage(msg);
				}
			}
		}).start();

	}

	@Override
	public int getLayoutRes() {

		return R.layout.action_launcher_setting_fragment;
	}

	@Override
	public int getTitleRes() {

		return R.string.action_launcher_title;
	}

	@Override
	public void saveAction() throws InvalidActionSettingException {

		// The empty strings set on deselect or with no saved setting fail this check.
		if (TextUtils.isEmpty(LauncherChooser.selectedPackage)
				|| TextUtils.isEmpty(LauncherChooser.selectedClassName)) {

			throw new InvalidActionSettingException(getString(R.string.action_launcher_err_no_app_selected));
		}

		LauncherSetting setting = getSetting();
		String gestureSignature = getGestureSignature();
		String actionId = getActionEntity().getId();

		GestureActionEntity gat = new GestureActionEntity(gestureSignature, actionId);

		// Updates the existing setting in place, or builds a new one whose id joins signature and
		// action id; for example, signature abc and action id 7 give abc:7.
		if (setting != null) {
			setting.setPackageName(selectedPackage);
			setting.setClassName(selectedClassName);
		} else {
			setting = new LauncherSetting(gestureSignature + ":" + actionId, gestureSignature,
					selectedPackage, selectedClassName);
		}

		// This changes the hosting activity's own intent instead of setting a result, so later
		// reads of that intent see the choice.
		Intent intent = getActivity().getIntent();

		intent.putExtra("package_name", selectedPackage);
		intent.putExtra("class_name", selectedClassName);

		getRepository(GestureActionEntity.class).save(gat);
		getSettingRepository().save(setting);

	}

	/**
	 * One list row. selected is taken from the static selection at build time and is afterwards
	 * changed only by row clicks.
	 */
	private static final class AppInfo {

		private String packageName;
		private String className;
		private String label;
		private String pinyin;

		private int priority;

		private boolean selected;

		private Drawable icon;

		public AppInfo(Context context, ResolveInfo appResolveInfo) {

			PackageManager pm = context.getPackageManager();
			this.packageName = appResolveInfo.activityInfo.packageName;

			if (APP_PRIORITIES.containsKey(packageName)) {
				this.priority = APP_PRIORITIES.get(packageName);
			} else {
				this.priority = 0;
			}

			this.className = appResolveInfo.activityInfo.name;
			this.icon = PackageUtil.getIcon(packageName, className);

			// A labelRes of 0 means the activity declares no label resource of its own, so the
			// label comes from PackageUtil instead of the PackageManager.
			if (appResolveInfo.activityInfo.labelRes == 0) {
				this.label = PackageUtil.getLabel(packageName, className);
			} else {
				this.label = appResolveInfo.activityInfo.loadLabel(pm).toString();
			}

			// A null label becomes an empty label and key, which sorts before any non-empty key at
			// the same priority.
			if (this.label == null) {
				this.label = "";
				this.pinyin = "";
			} else {
				this.label = this.label.trim();
				this.pinyin = PinyinHelper2.toPinyin(context, this.label);
				// Spaces between syllables are removed so that keys compare as one continuous
				// string.
				this.pinyin = this.pinyin.replace(" ", "");
			}

			//并且设置 selected
			selected = selectedPackage != null && selectedPackage.equals(this.packageName)
					&& selectedClassName != null && selectedClassName.equals(this.className);
		}

		@Override
		public String toString() {

			return "MyAppInfo [mPackageName=" + packageName + ", mClassName=" + className + ", mLabel="
					+ label + ", mLablePY=" + pinyin + "]";
		}
	}

	/**
	 * Holds a reference to its list rather than a copy, so handleMessage and the click handler
	 * change the rows by editing adapter.items directly.
	 */
	private static class AppListAdapter extends BaseAdapter {

		private Context context;

		private List<AppInfo> items;

		public AppListAdapter(Context context, List<AppInfo> items) {

			this.items = items;
			this.context = context;
		}

		@Override
		public int getCount() {

			return items.size();
		}

		@Override
		public Object getItem(int i) {

			return items.get(i);
		}

		@Override
		public long getItemId(int i) {

			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewgroup) {

			ItemViewHolder ivh = null;

			// Recycled rows carry their holder as a tag, which the ItemViewHolder constructor
			// sets.
			if (view == null) {
				view = View.inflate(context, R.layout.action_launcher_list_item, null);
				ivh = new ItemViewHolder(view);
			} else {
				ivh = (ItemViewHolder) view.getTag();
			}

			AppInfo appInfo = items.get(i);

			if (appInfo.icon != null) {
				ivh.icon.setImageDrawable(appInfo.icon);
			} else {
				// Clears the icon explicitly so that a recycled row never shows the previous app's
				// icon.
				ivh.icon.setImageDrawable(null);
			}
			ivh.label.setText(appInfo.label);

			if (appInfo.selected) {
				ivh.checkedIcon.setImageDrawable(context.getResources().getDrawable(
						ResourceLookup.getDrawable("ic_global_checked")));
			} else {
				ivh.checkedIcon.setImageDrawable(context.getResources().getDrawable(
						R.drawable.action_launcher_select_inactive));
			}

			// Hides the divider under the last row only.
			if (i == getCount() - 1) {
				ivh.divider.setVisibility(View.GONE);
			} else {
				ivh.divider.setVisibility(View.VISIBLE);
			}

			return view;
		}
	}

	private static class ItemViewHolder {

		public ItemViewHolder(View view) {

			// Sets the tag here so that getView can get the holder back from a recycled view.
			view.setTag(this);

			icon = (ImageView) view.findViewById(R.id.action_launcher_chooser_app_item_icon);
			label = (TextView) view.findViewById(R.id.action_launcher_chooser_app_item_label);
			checkedIcon = (ImageView) view.findViewById(R.id.action_launcher_chooser_app_item_checked);
			divider = (ImageView) view.findViewById(R.id.action_launcher_chooser_app_item_divider);
		}

		ImageView icon;
		TextView label;
		ImageView checkedIcon;
		ImageView divider;
	}

	private static class AppComparator implements Comparator<AppInfo> {

		/**
		 * Higher priority comes first, and ties go by ascending pinyin. For priorities 10 and 5,
		 * this returns 5 - 10 = -5, so the priority-10 app sorts ahead.
		 */
		public int compareApps(AppInfo appInfo, AppInfo appInfo2) {

			if (appInfo.priority == appInfo2.priority) {
				return appInfo.pinyin.compareTo(appInfo2.pinyin);
			} else {
				return appInfo2.priority - appInfo.priority;
			}
		}

		@Override
		public int compare(AppInfo lhs, AppInfo rhs) {

			return compareApps(lhs, rhs);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Finds still-image camera handlers. The first one flagged as a system app gets priority 5
		// in the static map, and that entry stays for later instances.
		final Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
		Context context = getActivity();
		List<ResolveInfo> cameras = context.getPackageManager().queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);

		if (cameras.size() > 0) {
			for (ResolveInfo resolveInfo : cameras) {
				if ((resolveInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
					final String pk = resolveInfo.activityInfo.packageName;
					APP_PRIORITIES.put(pk, 5);
					break;
				}
			}
		}

		rootView2 = super.onCreateView(inflater, container, savedInstanceState);

		// Restores the selection before loadApps runs, so the new AppInfo rows can mark the saved
		// app.
		LauncherSetting setting = getSetting();
		if (setting != null) {
			selectedPackage = setting.getPackageName();
			selectedClassName = setting.getClassName();
		} else {
			selectedPackage = "";
			selectedClassName = "";
		}

		appList = (ListView) rootView2.findViewById(R.id.action_launcher_setting_fragment_app_list);
		loadingView = (LauncherLoading) rootView2
				.findViewById(R.id.fragment_action_launcher_load);

		// Starts empty, with the loading view showing, until handleMessage fills this same list.
		List<AppInfo> loading = new ArrayList<AppInfo>();
		adapter = new AppListAdapter(getActivity(), loading);

		appList.setAdapter(adapter);

		appList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {

				AppInfo appInfo = (AppInfo) adapterview.getAdapter().getItem(i);
				// All rows are cleared first, then the clicked row takes the opposite of its
				// earlier state. Clicking the selected row therefore leaves nothing chosen.
				boolean isSelected = appInfo.selected;

				for (AppInfo app : adapter.items) {
					app.selected = false;
				}

				appInfo.selected = !isSelected;
				if (appInfo.selected) {
					selectedPackage = appInfo.packageName;
					selectedClassName = appInfo.className;
				} else {
					selectedPackage = "";
					selectedClassName = "";
				}

				// Redraws every row so the checked icons match the new selection.
				adapter.notifyDataSetInvalidated();
			}
		});

		//异步加载应用程序列表
		loadApps();

		// The app list fills in later, once the worker thread posts its result.
		return rootView2;
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	@Override
	public boolean handleMessage(Message msg) {

		// Message 0 carries the loaded list. It is sorted here, on the main thread, before the
		// loading view is hidden.
		switch (msg.what) {
			case 0:
				//已加载

				List<AppInfo> items = (List<AppInfo>) msg.obj;
				Collections.sort(items, comparator);
				loadingView.setVisibility(View.GONE);
				appList.setVisibility(View.VISIBLE);

				// Refills the adapter's own list in place, because the adapter keeps that
				// reference.
				adapter.items.clear();
				adapter.items.addAll(items);
				adapter.notifyDataSetChanged();

				break;
		}
		// Returns false for every message, including the one handled.
		return false;
	}
}
