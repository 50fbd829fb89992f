/*
 * Shows a list the user picks from: either the activities shown in the launcher (the default) or
 * the stored actions whose state is 2 (when selected_id is 1). A tap on a row opens
 * ActionSettingActivity, and a RESULT_OK from it is passed back as this screen's result. Loading
 * runs on a background thread that sends message 0, and handleMessage then fills allApps and
 * displayedApps on the main thread. Typing sends message 2, which restarts a SearchTask that
 * filters a snapshot of allApps by label or pinyin key; its result comes back as message 1. The
 * adapter keeps a reference to displayedApps, so every path edits that list in place and then
 * calls notifyDataSetChanged.
 */
package com.dalrivo.platform;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrivo.ResourceLookup;
import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.action.AbstractAction;
import com.dalrivo.framework.action.Action;
import com.dalrivo.framework.contract.Repository;
import com.dalrivo.framework.contract.RepositoryFactory;
import com.dalrivo.framework.entity.ActionEntity;
import com.dalrivo.framework.util.PackageUtil;
import com.dalrivo.framework.util.PinyinUtil;
import com.dalrivo.framework.widget.ClearableEditText;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AppChooserActivity extends Activity implements Callback, TextWatcher, OnClickListener {
	/**
	 * Static so that AppItem, a static nested class, can read them when it marks the selected row;
	 * onCreate sets them from the intent extras.
	 */
	private static String selectedPackageName;
	private static String selectedClassName;
	/**
	 * Created while the activity is built, so it delivers to handleMessage on that thread; codes
	 * are 0 (items loaded), 1 (search done) and 2 (search text changed).
	 */
	private final Handler handler = new Handler(this);
	private final AppComparator comparator = new AppComparator();
	/**
	 * Priority per package name. Launcher items copy it, unlisted packages get 0 and action items
	 * get 11, and AppComparator puts higher numbers first.
	 */
	private static final Map<String, Integer> packagePriorities = new HashMap<String, Integer>();
	private TextView addAppText;
	private ClearableEditText searchInput;
	private ImageView searchIcon;
	private LinearLayout backLayout;
	private LinearLayout searchBackLayout;
	private TextView resultText;
	/**
	 * True while the search bar is shown; the back key and the search-back button use it to leave
	 * search mode and restore the full list.
	 */
	private boolean searching;
	/**
	 * A value of 1 lists actions; any other value, including the default 0, lists launcher
	 * activities.
	 */
	private int selectedId;
	private String gestureSignature;
	/**
	 * Filled by the loader thread in action mode, then copied into allApps and displayedApps by
	 * buildAppList.
	 */
	private List<AppItem> otherApps = new ArrayList<AppItem>();
    private List<ResolveInfo> resolveInfos = new ArrayList<ResolveInfo>();
    /**
     * The unfiltered list: SearchTask takes its snapshot from here and showAllApps restores from
     * it.
     */
    private List<AppItem> allApps = new ArrayList<AppItem>();
    /**
     * The adapter's backing list, so it is cleared and refilled but never reassigned.
     */
    private List<AppItem> displayedApps = new ArrayList<AppItem>();
    private List<AppItem> searchResults = new ArrayList<AppItem>();
    private AppAdapter adapter;
    private ListView appListView;
    private View noResultView;
    /**
     * An AsyncTask instance can execute only once, so search makes a new one except while this one
     * is still pending.
     */
    private SearchTask searchTask = new SearchTask();

	static {
		packagePriorities.put("com.tencent.mm", 10); // wechat
		packagePriorities.put("com.sina.weibo", 9); // weibo
		packagePriorities.put("com.tencent.mobileqq", 8); // QQ
		packagePriorities.put("com.taobao.taobao", 7); // taobao
		packagePriorities.put("com.kugou.android", 6); // kugou
	}

	/**
	 * A finished task is replaced. The initial pending task is run as is. A running task is
	 * cancelled first, and since a cancelled AsyncTask skips onPostExecute, its stale result never
	 * reaches searchResults.
	 */
	private void search(String keyword) {
		if (searchTask.getStatus() == Status.FINISHED) {
			searchTask = new SearchTask();
			searchTask.execute(keyword);
		}
		else if (searchTask.getStatus() == Status.PENDING) {
			searchTask.execute(keyword);
		}
		else if (searchTask.getStatus() == Status.RUNNING) {
			searchTask.cancel(true);
			searchTask = new SearchTask();
			searchTask.execute(keyword);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String keyword = s.toString();
		// Dropping a queued message 2 first keeps only the newest text waiting when several edits
		// arrive before the handler runs.
		if (handler.hasMessages(2)) handler.removeMessages(2);
		Message message = handler.obtainMessage();
		message.what = 2;
		message.obj = keyword;
		handler.sendMessage(message);
	}

	@Override
	public void finish() {
		super.finish();
		// The exit slide pairs with the entry animation set in onCreate.
		overridePendingTransition(0, R.anim.activity_out_to_bottom);
	}

	/**
	 * Returns the first ActionEntity whose name field equals name, or null when the repository
	 * finds none.
	 */
	private static ActionEntity findActionByName(String name) {
		Repository repository = SmartKey.getInstance().getRepository(ActionEntity.class);
		Map<String, Object> fields = new HashMap<String, Object>();
		fields.put("name", name);
		List<ActionEntity> list = repository.queryByFields(fields);
		return list.isEmpty() ? null : list.get(0);
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the decor view's token so the keyboard closes whichever view holds focus.
		if (imm != null) imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case 0: // apps loaded
				// Swaps the loading text for the list, which onCreate kept invisible until the
				// first load.
				resultText.setVisibility(View.INVISIBLE);
				appListView.setVisibility(View.VISIBLE);
				buildAppList();
				return true;
			case 1: // search finished
				// Replaces the shown rows with the latest search result, sorted again.
				displayedApps.clear();
				displayedApps.addAll(searchResults);
				Collections.sort(displayedApps, comparator);
				adapter.notifyDataSetChanged();
				updateEmptyView();
				break;
			case 2: // search text changed
				String keyword = (String) msg.obj;
				// Sorts allApps before the search copies it in onPreExecute.
				Collections.sort(allApps, comparator);
				// The keyword is trimmed, so input of only spaces counts as empty and brings back
				// every item.
				search(keyword.trim());
				break;
			default:
				break;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the settings screen is started for a result here, so an OK from it closes this
		// chooser and forwards its data; any other result keeps the chooser open.
		if (RESULT_OK == resultCode) {
			setResult(resultCode, data);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		switch (v.getId()) {
			case R.id.activity_app_chooser_iv_search:
				addAppText.setVisibility(View.INVISIBLE);
				// setText("") fires onTextChanged, so an empty-key search runs and refills the
				// list with all items.
				searchInput.setText("");
				searchInput.setVisibility(View.VISIBLE);
				searchInput.setFocusable(true);
				searchInput.setFocusableInTouchMode(true);
				searchInput.requestFocus();
				backLayout.setVisibility(View.INVISIBLE);
				searchBackLayout.setVisibility(View.VISIBLE);
				imm.showSoftInput(searchInput, 0);
				searchIcon.setVisibility(View.INVISIBLE);
				searching = true;
				break;
			case R.id.activity_app_chooser_back_ll:
				finish();
				break;
			case R.id.activty_app_chooser_search_back_ll:
				// Leaves search mode: showAllApps restores the header and the full list, and the
				// keyboard is closed.
				showAllApps();
				searching = false;
				imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
				break;
			default:
				break;
		}
	}

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chooser_app);
		overridePendingTransition(R.anim.activity_in_from_bottom, R.anim.activity_quit);
        Intent intent = this.getIntent();
        // Read before anything else uses it, because it picks which loader runs and how
        // buildAppList fills the lists.
        selectedId = intent.getIntExtra("selected_id", 0);
        searching = false;
        appListView = (ListView) findViewById(R.id.activity_app_chooser_lv_other_app);
        // Registered here and unregistered in onDestroy.
        registerPackageReceiver();
        // Stored before any AppItem is built, so each item's selected flag is checked against this
        // intent.
        selectedPackageName = intent.getStringExtra("package_name");
        selectedClassName = intent.getStringExtra("class_name");
        gestureSignature = intent.getStringExtra("gesture_signature");
        searchInput = (com.dalrivo.framework.widget.ClearableEditText)findViewById(R.id.activity_app_chooser_search_app_name);
        addAppText = (TextView)findViewById(R.id.activity_app_chooser_add_app);
        searchIcon = (ImageView)findViewById(R.id.activity_app_chooser_iv_search);
        backLayout = (LinearLayout)findViewById(R.id.activity_app_chooser_back_ll);
        searchBackLayout = (LinearLayout)findViewById(R.id.activty_app_chooser_search_back_ll);
        searchBackLayout.setOnClickListener(this);
        resultText = (TextView)findViewById(R.id.activity_app_chooser_result);
        resultText.setVisibility(View.VISIBLE);
        noResultView = findViewById(R.id.activity_app_chooser_lv_no_result);
        // The list stays hidden, and the result text stays shown, until message 0 arrives.
        appListView.setVisibility(View.INVISIBLE);
        adapter = new AppAdapter(this, displayedApps);
        appListView.setAdapter(adapter);
        if (searching) {
    		addAppText.setVisibility(View.INVISIBLE);
    	} else {
    		addAppText.setVisibility(View.VISIBLE);
    	}
        searchIcon.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        searchInput.addTextChangedListener(this);
        appListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AppItem appItem = (AppItem) parent.getItemAtPosition(position);
				String actionName = appItem.actionName;
				String packageName = appItem.packageName;
				String className = appItem.className;
				// A tap does nothing unless the item has a non-empty action name that matches a
				// stored ActionEntity; launcher items always carry the launcher action name.
				if (actionName != null && !actionName.equals("")) {
					ActionEntity action = findActionByName(actionName);
					if (action != null) {
						Intent intent = new Intent();
						intent.putExtra("selected_action", actionName);
						intent.putExtra("package_name", packageName);
						intent.putExtra("class_name", className);
						intent.setClass(AppChooserActivity.this, ActionSettingActivity.class);
						intent.putExtra("gesture_signature", gestureSignature);
						intent.putExtra("action_entity", action);
						// Request code 2; the reply is handled in onActivityResult.
						startActivityForResult(intent, 2);
						hideKeyboard();
					}
				}
			}
		});
        // Action mode hides the search icon, so search can't be opened here.
        if (selectedId == 1) {
        	searchIcon.setVisibility(View.INVISIBLE);
        	addAppText.setText(R.string.activity_app_chooser_add_app);
        	otherApps.clear();
        	// The repository is queried off the main thread, and the items reach the UI through
        	// message 0.
        	new Thread(new Runnable() {
    			@Override
    			public void run() {
    				AppItem item;
    				List<ActionEntity> list = new ArrayList<ActionEntity>();
    				list.addAll(((RepositoryFactory) getApplication()).getRepository(ActionEntity.class).queryAll());
    				Iterator<ActionEntity> it = list.iterator();
    				while (it.hasNext()) {
    					// keep only actions whose state is 2
    					if (2 != it.next().getState()) {
    						it.remove();
    					}
    				}
    				for (ActionEntity entity : list) {
    					String actionName = entity.getName();
    					// Two named actions are always left out of the chooser.
    					if (!actionName.equals("com.belmelia.plugin.toolbox.ToolboxAction")
    							&& !actionName.equals("com.belmelia.plugin.notification.NotificationAction")) {
    						if (entity != null) {
    							item = new AppItem(AppChooserActivity.this, entity);
    							otherApps.add(item);
    						}
    					}
    				}
    				// With nothing left, no message is sent, so the list stays hidden behind the
    				// result text.
    				if (otherApps == null || otherApps.isEmpty()) {
    					return;
    				}
    				handler.sendEmptyMessage(0);
    			}
    		}).start();
        } else {
        	loadLaunchableApps();
        }
	}

	private void loadLaunchableApps() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// MAIN with CATEGORY_LAUNCHER matches the activities that a launcher shows.
				final Intent intent = new Intent(Intent.ACTION_MAIN, null);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				resolveInfos = getPackageManager().queryIntentActivities(intent, 0);
				// If no activity matches, no message is sent and the list is never built.
				if (resolveInfos == null || resolveInfos.isEmpty()) {
					return;
				}
				handler.sendEmptyMessage(0);
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterPackageReceiver();
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while searching leaves search mode instead of closing the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && searching) {
			showAllApps();
			searching = false;
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The analytics agent's pause and resume calls are paired with the activity's own.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * One list row, built either from a launcher ResolveInfo or from a stored ActionEntity;
	 * searchKey holds the pinyin form of the label for sorting and matching.
	 */
	private static class AppItem {

		private int priority;
		private boolean selected;
		private Drawable icon;
		private String searchKey;
		private String actionName;
		private String label;
		private String className;
		private String packageName;

		public AppItem(AppChooserActivity activity, ResolveInfo info) {
			PackageManager pm = activity.getPackageManager();
			actionName = "com.belmelia.plugin.launcher.LauncherAction";
			packageName = info.activityInfo.packageName;
			// For example, a package listed in the table with 8 gets priority 8, and any other
			// package gets 0.
			if (packagePriorities.containsKey(packageName)) {
				priority = packagePriorities.get(packageName);
			} else {
				priority = 0;
			}	
			className = info.activityInfo.name;
			icon = PackageUtil.getIcon(packageName, className);
			// A labelRes of 0 means the activity declares no label resource of its own, so
			// PackageUtil supplies the label instead.
			if (info.activityInfo.labelRes == 0) {
				label = PackageUtil.getLabel(packageName, className);
			} else {
				label = info.activityInfo.loadLabel(pm).toString();
			}
			// a blank label has no pinyin: toPinyinSet gives null for it
			if (label == null || TextUtils.isEmpty(label.trim())) {
				label = "";
				searchKey = "";
			} else {
				// The regex strips all whitespace, so "My Notes" becomes "MyNotes" before its
				// pinyin key is built.
				label = label.replaceAll("\\s*", ""); // remove space
				searchKey = PinyinUtil.join(PinyinUtil.toPinyinSet(label));
			}
			// Marked selected only when both the package and the class equal the extras passed in
			// the intent.
			selected = (selectedPackageName != null && selectedPackageName.equals(packageName))
					&& (selectedClassName != null && selectedClassName.equals(className));
		}

		public AppItem(AppChooserActivity activity, ActionEntity action) {
			Resources resources = activity.getResources();
			// A null action yields a placeholder row with only a label and an icon.
			if (action == null) {
				label = resources.getString(R.string.activity_app_chooser_add_app);
				icon = resources.getDrawable(R.drawable.ic_action_none);
				return;
			}
			actionName = action.getName();
			// The descriptor registered for the action's name supplies its label and active-icon
			// resource ids.
			Action.ActionDescriptor<?, ?> descriptor = AbstractAction.getDescriptor(actionName);
			label = resources.getString(descriptor.getLabelRes());
			icon = resources.getDrawable(descriptor.getActiveIconRes());
			// The action name doubles as class name, and this app's package as package name; both
			// are sent to the settings screen.
			className = actionName;
			packageName = activity.getPackageName();
			if (label == null) {
				label = "";
				searchKey = "";
			} else {
				label = label.trim();
				searchKey = PinyinUtil.join(PinyinUtil.toPinyinSet(label));
			}
			// 11 is above every value in the priority table, so actions sort ahead of any launcher
			// item.
			priority = 11;
		}
	}

	public class AppComparator implements Comparator<AppItem> {

		/**
		 * Higher priority comes first: compare(10, 0) gives 0 - 10 = -10, so the priority-10 item
		 * sorts before the priority-0 one. Equal priorities fall back to case-sensitive String
		 * order of searchKey.
		 */
		public int compareItems(AppItem lhs, AppItem rhs) {
			if (lhs.priority == rhs.priority) {
				return lhs.searchKey.compareTo(rhs.searchKey);
			} else {
				return rhs.priority - lhs.priority;
			}
		}
		
		@Override
		public int compare(AppItem lhs, AppItem rhs) {
			return this.compareItems(lhs, rhs);
		}
	}

	private class SearchTask extends AsyncTask<String, Integer, List<AppItem>> {

		private List<AppItem> source = new ArrayList<AppItem>();

		@Override
		protected void onPreExecute() {
			// The snapshot is copied on the main thread before doInBackground runs, so the filter
			// never walks allApps while the UI thread changes it.
			source = new ArrayList<AppItem>(allApps);
		}

		protected List<AppItem> filterApps(String... params) {
			String key = params[0];
			List<AppItem> results = new ArrayList<AppItem>();
			// An empty key matches every item.
			if (TextUtils.isEmpty(key)) {
				results.addAll(source);
			} else {
				String lowerCaseKey;
				String searchKey;
				String label;
				Locale locale = Locale.getDefault();
				// The key and each item's label and pinyin key are lowercased with the default
				// locale; an item matches if either one contains the key, e.g. key "OT" becomes
				// "ot" and matches the label "Notes".
				key = key.toLowerCase(locale);
				for (AppItem item : source) {
					lowerCaseKey = key;
					label = item.label.toLowerCase(locale);
					searchKey = item.searchKey.toLowerCase(locale);
					if (label.indexOf(lowerCaseKey) != -1 || searchKey.contains(lowerCaseKey)) {
						results.add(item);
					}
				}
			}
			// Results are sorted here and again when handleMessage receives code 1.
			Collections.sort(results, comparator);
			return results;
		}

		protected void onSearchFinished(List<AppItem> appItemList) {
			super.onPostExecute(appItemList);
			// Runs on the main thread; the list reaches the adapter through message 1.
			searchResults = appItemList;
			handler.sendEmptyMessage(1);
		}

		@Override
		protected List<AppItem> doInBackground(String... params) {
			return filterApps(params);
		}

		@Override
		protected void onPostExecute(List<AppItem> result) {
			onSearchFinished(result);
		}
	}

	private static class ViewHolder {
		ImageView iconView;
		TextView labelView;
		ImageView checkedView;
		public ViewHolder(View view) {
			// The holder is stored as the view's tag, so a recycled row can skip findViewById.
			view.setTag(this);
			this.iconView = (ImageView) view.findViewById(R.id.activity_chooser_app_item_icon);
			this.labelView = (TextView) view.findViewById(R.id.activity_chooser_app_item_label);
			this.checkedView = (ImageView) view.findViewById(R.id.activity_chooser_app_item_checked);
		}
	}

	private class AppAdapter extends BaseAdapter {
		
		private List<AppItem> items;
		private Context context;
		
		public AppAdapter(Context context, List<AppItem> items) {
			this.items = items;
			this.context = context;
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
			ViewHolder holder;
			// Inflates a row only when ListView has no recycled view to reuse.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.activity_chooser_app_item, null);
				holder = new ViewHolder(convertView);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			AppItem item = this.items.get(position);
			if (item.icon != null) {
				holder.iconView.setImageDrawable(item.icon);
			}
			holder.labelView.setText(item.label);
			// The check image is set on both branches, so a recycled row never keeps the mark of a
			// row it showed earlier.
			if (item.selected) {
				holder.checkedView.setImageDrawable(getResources().getDrawable(ResourceLookup.getDrawable("ic_global_checked")));
			} else {
				holder.checkedView.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_none));
			}
			return convertView;
		}
	}

	/**
	 * Runs on the main thread; in launcher mode it builds each AppItem here, loading its icon,
	 * label and pinyin key.
	 */
	private void buildAppList() {
		allApps.clear();
    	displayedApps.clear();
        if (selectedId == 1) {
        	displayedApps.addAll(otherApps);
        	allApps.addAll(otherApps);
		} else {
			Iterator<ResolveInfo> iterator = resolveInfos.iterator();
			ResolveInfo ri;
			AppItem appItem;
			while (iterator.hasNext()) {
				ri = iterator.next();
				// This app's own launcher activities are left out of the list.
				if (ri.activityInfo.packageName.equals(getPackageName())) continue;
				appItem = new AppItem(this, ri);
				allApps.add(appItem);
				displayedApps.add(appItem);
			}
		}
        // Only displayedApps is sorted here; allApps is sorted when the search text changes.
        Collections.sort(displayedApps, comparator);
        adapter.notifyDataSetChanged();
	}

	private void updateEmptyView() {
		// Shows the no-result view only while the displayed list is empty.
		if (displayedApps.isEmpty()) {
			noResultView.setVisibility(View.VISIBLE);
		} else {
			noResultView.setVisibility(View.GONE);
		}
	}

	/**
	 * Leaves search mode: the normal header returns and displayedApps is refilled from allApps.
	 */
	private void showAllApps() {
		backLayout.setVisibility(View.VISIBLE);
		addAppText.setVisibility(View.VISIBLE);
		searchBackLayout.setVisibility(View.INVISIBLE);
		searchIcon.setVisibility(View.VISIBLE);
		searchInput.setVisibility(View.INVISIBLE);
		displayedApps.clear();
		displayedApps.addAll(allApps);
		Collections.sort(displayedApps, comparator);
		adapter.notifyDataSetChanged();
		updateEmptyView();
	}

	private void registerPackageReceiver() {
		IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
		// Package-removed broadcasts carry a package: URI, so the filter needs this scheme to
		// match them.
		packageFilter.addDataScheme("package");
		registerReceiver(packageRemovedReceiver, packageFilter);
	}

	private void unregisterPackageReceiver() {
		if (packageRemovedReceiver == null) {
			return;
		}
		// unregisterReceiver throws if the receiver isn't registered; that exception is swallowed.
		try {
			unregisterReceiver(packageRemovedReceiver);
		} catch (Exception exception) {}
	}

	private BroadcastReceiver packageRemovedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, final Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
				// The package name is the data URI's scheme-specific part, e.g.
				// "package:com.example.app" gives "com.example.app".
				final String packageName = intent.getData().getSchemeSpecificPart();
				if (!TextUtils.isEmpty(packageName)) {
					// The work is posted to the handler's thread, where resolveInfos and the lists
					// are changed.
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (resolveInfos != null) {
								Iterator<ResolveInfo> iterator = resolveInfos.iterator();
								while (iterator.hasNext()) {
									ResolveInfo resolveInfo = iterator.next();
									String name = resolveInfo.activityInfo.loadLabel(getPackageManager()).toString();
									if (name.equals(packageName)) {
										iterator.remove();
									}
								}
							}
							// Queries the launcher activities again, and on success message 0
							// rebuilds the list.
							loadLaunchableApps();
						}
					});
				}
			}
		}
	};
}
