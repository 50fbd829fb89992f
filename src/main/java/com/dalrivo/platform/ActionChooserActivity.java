/*
 * Shows the actions available for one gesture as a paged grid of twelve cells per page (three
 * columns by four rows). From it the user can pick an action, read its help, create a home-screen
 * shortcut for it, or disable a plugin. onCreate and reloadPages load entities from the
 * repository, keep those with state 2, sort them by plugin priority and add a synthetic More
 * entry. They then skip classes that fail to load or carry HiddenAction, and split the rest into
 * ActionPageFragment pages with one indicator view each. Cell clicks start ActionSettingActivity,
 * PluginListActivity or the shortcut flow, whose results return through onActivityResult under
 * request codes 2, 42 and 88. The nested classes read and write the activity's markState, prefs,
 * pager and currentEntity directly, and markState switches every grid between normal and help
 * mode.
 */
package com.dalrivo.platform;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrivo.ResourceLookup;
import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.SystemServices;
import com.dalrivo.framework.action.AbstractAction;
import com.dalrivo.framework.action.Action.ActionDescriptor;
import com.dalrivo.framework.annotation.HiddenAction;
import com.dalrivo.framework.contract.Repository;
import com.dalrivo.framework.contract.RepositoryFactory;
import com.dalrivo.framework.entity.ActionEntity;
import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;
import com.dalrivo.framework.plugin.PluginInfo;
import com.dalrivo.framework.plugin.PluginPriorityRegistry;
import com.dalrivo.framework.util.DigestUtil;
import com.dalrivo.framework.util.PackageUtil;
import com.dalrivo.platform.actiontab.PluginListActivity;
import com.dalrivo.platform.widget.BasePopupWindow;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Acts as its own page-change listener so the indicator dots follow swipes, and as the action bar
 * home listener so the up button finishes it.
 */
public class ActionChooserActivity extends AbstractActivity implements ViewPager.OnPageChangeListener,
		AbstractActivity.ActionBarHomeAndUpListener {
	private ViewPager pager;
	private ViewGroup indicatorLayout;

	/**
	 * Index of the page last reported to onPageSelected; it starts at 0, so the call at the end of
	 * onCreate selects the first indicator.
	 */
	private int currentPage;
	/**
	 * Gesture signature from the launching intent; passed to ActionSettingActivity when a cell is
	 * picked in normal mode.
	 */
	private String gestureSignature;
	/**
	 * Action currently bound to the gesture, if the launching intent carried one; its cell gets
	 * the selected background and the active icon. May be null.
	 */
	private ActionEntity currentEntity;
	/**
	 * NONE for normal clicks, HELP while help mode is on; read by every grid adapter and by the
	 * click and long-click handlers.
	 */
	private MarkState markState = MarkState.NONE;

	private static SmartLogger log = LoggerFactory2.getLogger(ActionChooserActivity.class);
	/**
	 * Preferences file named after the package; holds the first-visit flag, the More click flag
	 * and the per-plugin 'plugin:' marker keys.
	 */
	private SharedPreferences prefs;
	/**
	 * Rebuilds the pages when a plugin is disabled from a context menu, which broadcasts this
	 * action; registered at the end of onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(android.content.Context context, Intent intent) {
			if ("com.dalrivo.platform_action_choose_update_fragment_pager".equals(intent
					.getAction())) {
				// Posting runs the rebuild on a later pass of the main message queue rather than
				// inside onReceive.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						reloadPages();
						int count = pager.getAdapter().getCount();
						// Selects count % 12 - 1, where count is the number of pages; with 3 pages
						// this is index 2, the last page.
						pager.setCurrentItem(count % 12 - 1);
					}

				});
			}

		}
	};
	/**
	 * Entities shown by onCreate; reloadPages works on its own local list and leaves this one
	 * unchanged.
	 */
	private final List<ActionEntity> entities = new ArrayList<ActionEntity>();
	private final Comparator<ActionEntity> comparator = new EntityComparator();
	private FragmentStatePagerAdapter pagerAdapter = null;
	private String titleKey;

	/**
	 * Rebuilds the fragments, indicator views and adapter from the repository. The steps mirror
	 * onCreate, except that stored More entries are dropped in the same filter pass and a fresh
	 * More entry is appended even when no other entity survives.
	 */
	public void reloadPages() {// 重新加载pages

		final RepositoryFactory factory = (RepositoryFactory) getApplication();
		final Repository<ActionEntity> repository = factory.getRepository(ActionEntity.class);
		final List<ActionEntity> entities = repository.queryAll();
		Iterator<ActionEntity> iterator = entities.iterator();
		while (iterator.hasNext()) {
			final ActionEntity e = iterator.next();
			// Keeps only entities with state 2 and drops stored More entries, so the single fresh
			// More entry added below ends up last after the sort.
			if (2 != e.getState() || "com.belmelia.plugin.more.MoreAction".equals(e.getName())) {
				iterator.remove();
			}
		}
		Collections.sort(entities, comparator);

		final ActionEntity more = new ActionEntity();
		// The More entry is built fresh on each rebuild with a random id and is not saved through
		// the repository here.
		more.setId(UUID.randomUUID().toString());
		more.setName("com.belmelia.plugin.more.MoreAction");
		more.setNeedRoot(false);
		more.setState(2);
		more.setType(0);
		entities.add(more);

		final int size = entities.size();

		final List<Fragment> framents = new ArrayList<Fragment>();

		FragmentManager fm = getSupportFragmentManager();
		// Old indicators are cleared because the loop below inflates one indicator view per page.
		indicatorLayout.removeAllViews();
		ActionPageFragment fragment = null;
		for (int i = 0, count = 0; i < size; i++) {
			final ActionEntity obtainedEntity = entities.get(i);
			HiddenAction hiddenAction = null;
			try {
				// Entities whose class cannot be loaded, or whose class carries HiddenAction, are
				// skipped and do not count toward filling a page.
				Class<?> class1 = Class.forName(obtainedEntity.getName());
				hiddenAction = class1.getAnnotation(HiddenAction.class);
			} catch (ClassNotFoundException e) {
				continue;
			}
			if (hiddenAction != null) {
				continue;
			}
			// count counts visible entries only, so a new page starts at the 1st, 13th, 25th
			// entry; for example, 14 visible entries give pages of 12 and 2 and two indicators.
			if (count++ % 12 == 0) {
				fragment = new ActionPageFragment();
				framents.add(fragment);
				View.inflate(this, R.layout.activity_action_chooser_page_indicator, indicatorLayout);
			}

			fragment.addEntity(obtainedEntity);// 添加
		}

		// The new adapter holds the new fragments; because ActionPagerAdapter returns
		// POSITION_NONE, no page from the old set is kept.
		pagerAdapter = new ActionPagerAdapter(fm, framents);

		// With one page or none, the indicator row is hidden, and nothing in this class shows it
		// again.
		if (indicatorLayout.getChildCount() <= 1) {
			indicatorLayout.setVisibility(View.GONE);
		}

		pager.setAdapter(pagerAdapter);
	}

	/**
	 * Adds a launcher shortcut that reopens the chosen action through ShortCutActionActivity,
	 * unless a shortcut with the same title already exists.
	 */
	private void createShortcut(ShortcutData data) {
		// The label gets a leading space, and this same spaced title is used for both the
		// duplicate check and the shortcut name, so the two match.
		final String shortcutName = " " + data.getLabel();// 应用图标名称
		if (isShortcutInstalled(shortcutName)) {
			Toast.makeText(
					ActionChooserActivity.this,
					shortcutName + getString(R.string.activity_action_chooser_short_cut_is_install),
					Toast.LENGTH_SHORT).show();
			return;
		}
		final String gestureSignature = data.gestureSignature;
		final String actionName = data.actionName;

		// The shortcut intent carries the action class name, the shortcut's own gesture signature
		// and a start_action value of short_cut_action for the target activity.
		final Intent newShortcutIntent = new Intent("com.qihoo360.smartkey.receiver.ACTION");
		newShortcutIntent.setClassName(this, ShortCutActionActivity.class.getName());
		newShortcutIntent.putExtra("action_entity", actionName);
		newShortcutIntent.putExtra("gesture_signature", gestureSignature);
		newShortcutIntent.putExtra("start_action", "short_cut_action");// start_action

		Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// duplicate=false is the launcher extra that asks it not to add a second shortcut with the
		// same name.
		shortcutIntent.putExtra("duplicate", false);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);// 应用图标名称
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, data.getIcon());// 用户图标
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, newShortcutIntent);
		sendBroadcast(shortcutIntent);
		// Records an analytics event with the gesture and action of the new shortcut.
		Map<String, String> map = new HashMap<String, String>();
		map.put("gesture", gestureSignature);
		map.put("action", actionName);
		MobclickAgent.onEvent(this, "short_cut", map);
	}

	/**
	 * Looks the title up in the launcher's favorites table, reached through the provider guarded
	 * by the launcher READ_SETTINGS permission. A null cursor, no matching rows or any exception
	 * all yield false.
	 */
	public boolean isShortcutInstalled(String shortCutName) {
		try {
			ContentResolver resolver = getContentResolver();
			String launcherAuthority = findLauncherAuthority(getApplicationContext(),
					"com.android.launcher.permission.READ_SETTINGS");
			final Uri favoritesUri = Uri.parse("content://" + launcherAuthority
					+ "/favorites?notify=true");
			final Cursor cursor = resolver.query(favoritesUri, null, "title=?",
					new String[] { shortCutName }, null);
			if (cursor == null) {
				return false;
			}
			final int count = cursor.getCount();
			// The cursor is closed before the count is tested, since only the row count is needed.
			cursor.close();
			if (count > 0) {
				return true;
			}
		} catch (Exception e) {
			log.logThrowable(e);
			return false;
		}
		return false;
	}

	/**
	 * Scans the providers of every installed package and returns the authority of the first one
	 * whose read permission equals the given one. Returns null when permission is null or no
	 * provider matches; the cost grows with the number of installed packages.
	 */
	private String findLauncherAuthority(Context context, String permission) {
		if (permission == null) {
			return null;
		}
		PackageManager pmManager = context.getPackageManager();
		List<PackageInfo> packInfos = pmManager.getInstalledPackages(PackageManager.GET_PROVIDERS);
		if (packInfos != null) {
			for (PackageInfo packageInfo : packInfos) {
				ProviderInfo[] providers = packageInfo.providers;
				if (providers != null) {
					for (ProviderInfo providerInfo : providers) {
						if (permission.equals(providerInfo.readPermission)) {
							return providerInfo.authority;
						}
					}
				}
			}
		}
		return null;
	}

	@Override
	public View[] getExtraActionButtons() {// 手机顶部导航栏右侧部分
		final LayoutInflater inflater = getLayoutInflater();
		final FrameLayout layout = (FrameLayout) inflater.inflate(
				R.layout.activity_action_chooser_help_navigation, null);
		final Button button = (Button) layout
				.findViewById(R.id.activity_action_choose_help_navigation_button);
		final ImageButton imageButton = (ImageButton) layout
				.findViewById(R.id.activity_action_choose_help_navigation_imagebutton);
		final HelpToggleListener listener = new HelpToggleListener(this, imageButton, button);
		button.setOnClickListener(listener);
		imageButton.setOnClickListener(listener);
		return new View[] { layout };
	}

	@Override
	public void finish() {
		super.finish();
		// Applies the slide-out-right exit animation to every finish, including the up button and
		// the finish after a successful setting.
		overridePendingTransition(0, R.anim.activity_out_to_right);
	}

	@Override
	public void onActionBarHomeAndUpClick(View view) {
		finish();
	}

	@Override
	public void onActivityResult(int request, int result, Intent intent) {
		super.onActivityResult(request, result, intent);
		// Only RESULT_OK results are handled; cancelled or other results leave the pages
		// unchanged.
		switch (result) {
		case RESULT_OK:

			switch (request) {
			// Request 2 is the setting screen started by a cell click; when its result names
			// ActionSettingActivity, this activity returns its own launching intent as RESULT_OK
			// and closes.
			case 2:
				if (intent != null) {
					final ComponentName cn = intent.getComponent();
					if (cn == null)
						break;

					if (ActionSettingActivity.class.getName().equals(cn.getClassName())) {

						setResult(RESULT_OK, getIntent());
						Map<String, String> map = new HashMap<String, String>();
						map.put("ActionChooserActiviry", "ActionChooserActiviry");
						MobclickAgent.onEvent(this, "ActionChooserActiviry", map);
						finish();
					}
				}
				break;

			// Request 42 returns from the plugin list; the pages are rebuilt so the change made
			// there shows up here.
			case 42: {
				reloadPages();
				int count = pager.getAdapter().getCount();
				// Same rebuild and page selection as the broadcast receiver.
				pager.setCurrentItem(count % 12 - 1);
				break;
			}
			// Request 88 returns from the setting screen started for a shortcut. The result intent
			// supplies the entity and signature, plus, for the launcher action, the package and
			// class whose icon and label the shortcut uses.
			case 88: {
				final ActionEntity entity = (ActionEntity) intent
						.getSerializableExtra("action_entity");
				final ShortcutData data = new ShortcutData(this,
						intent.getStringExtra("gesture_signature"), entity,
						intent.getStringExtra("package_name"), intent.getStringExtra("class_name"));
				createShortcut(data);
			}
				break;
			}

			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.setContentView(R.layout.activity_action_chooser);

		final String packageName = getPackageName();
		pager = (ViewPager) findViewById(R.id.activity_action_chooser_pager);
		indicatorLayout = (ViewGroup) findViewById(R.id.activity_action_chooser_indicator);

		// Same preferences that the grid adapter and click handlers read through activity.prefs.
		prefs = getSharedPreferences(packageName, MODE_PRIVATE);

		// The flag is committed before the broadcast is sent, so the alarm-cancel broadcast goes
		// out only on the first visit.
		if (prefs.getBoolean("have_been_entered_action_chooser_board", false) == false) {// 第一次进入动作选择面板
			SharedPreferences.Editor edit = prefs.edit();
			edit.putBoolean("have_been_entered_action_chooser_board", true);
			edit.commit();
			// 发送广播取消通知闹钟
			Intent newintent = new Intent();
			newintent.setAction("com.dalrivo.intent.action.CANCEL_NOTIFI_ALARM");
			SmartKey.getInstance().getApplicationContext().sendBroadcast(newintent);

		}

		final Intent intent = getIntent();
		gestureSignature = intent.getStringExtra("gesture_signature");
		currentEntity = (ActionEntity) intent.getSerializableExtra("action_entity");

		setHomeAndUpListener(this);

		final RepositoryFactory factory = (RepositoryFactory) getApplication();

		final Repository<ActionEntity> repository = factory.getRepository(ActionEntity.class);
		entities.clear();
		entities.addAll(repository.queryAll());
		Iterator<ActionEntity> iterator = entities.iterator();
		while (iterator.hasNext()) {
			final ActionEntity entity = iterator.next();
			// Only entities with state 2 are offered.
			if (2 != entity.getState()) {
				iterator.remove();
			}
		}
		Collections.sort(entities, comparator);

		// More entries are removed after sorting and a fresh one is appended, but only when some
		// state-2 entity exists; an empty repository gives no pages at all.
		if (entities != null && !entities.isEmpty()) {
			List<ActionEntity> morelist = new ArrayList<ActionEntity>();
			for (ActionEntity entity : entities) {
				if (entity.getName().equals("com.belmelia.plugin.more.MoreAction")) {
					morelist.add(entity);
				}
			}
			entities.removeAll(morelist);

			final ActionEntity more = new ActionEntity();
			more.setId(UUID.randomUUID().toString());
			more.setName("com.belmelia.plugin.more.MoreAction");
			more.setNeedRoot(false);
			more.setState(2);
			more.setType(0);
			entities.add(more);
		}

		final int size = entities.size();

		final List<Fragment> framents = new ArrayList<Fragment>();
		// The adapter is created over the still-empty list; it keeps the same list reference, so
		// it sees the fragments added below.
		pagerAdapter = new ActionPagerAdapter(getSupportFragmentManager(), framents);
		indicatorLayout.removeAllViews();

		ActionPageFragment fragment = null;
		for (int i = 0, count = 0; i < size; i++) {
			final ActionEntity entity = entities.get(i);
			HiddenAction hiddenAction = null;
			try {
				Class<?> class1 = Class.forName(entity.getName());
				hiddenAction = class1.getAnnotation(HiddenAction.class);
			} catch (ClassNotFoundException e) {
				continue;
			}
			if (hiddenAction != null) {
				continue;
			}
			if (count++ % 12 == 0) {
				fragment = new ActionPageFragment();
				framents.add(fragment);
				View.inflate(this, R.layout.activity_action_chooser_page_indicator, indicatorLayout);
			}

			fragment.addEntity(entity);
		}

		if (indicatorLayout.getChildCount() <= 1) {
			indicatorLayout.setVisibility(View.GONE);
		}

		pager.setAdapter(pagerAdapter);
		// The listener is attached after the adapter; the call to onPageSelected below then marks
		// indicator 0 as selected.
		pager.setOnPageChangeListener(this);

		final String gestureSignature = getIntent().getStringExtra("gesture_signature");
		// titleKey is built from the MD5 of the gesture signature and resolved through
		// ResourceLookup to a string resource, so the title reads switch text + that string +
		// feature text.
		titleKey = "gesture_" + DigestUtil.md5(gestureSignature) + "_signature";
		this.setTitle(String.format("%s%s%s", getString(R.string.activity_app_chooser_switch),
				getString(ResourceLookup.getString(titleKey)),
				getString(R.string.activity_app_chooser_feature)));

		onPageSelected(currentPage);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dalrivo.platform_action_choose_update_fragment_pager");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration at the end of onCreate.
		unregisterReceiver(receiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// do nothing
	}

	@Override
	public void onPageSelected(int position) {
		// Also calls setCurrentItem with smooth scrolling, which is what moves the pager when
		// onCreate calls this method directly.
		currentPage = position;
		pager.setCurrentItem(currentPage, true);

		// Indicator children are inflated one per page in page order, so child i is the dot for
		// page i.
		for (int i = 0, size = indicatorLayout.getChildCount(); i < size; i++) {
			View view = indicatorLayout.getChildAt(i);
			view.setSelected(i == currentPage);
		}
	}

	@Override
	public void onPageScrollStateChanged(int newState) {
		// do nothing
	}

	private enum MarkState {
		NONE, HELP;
	}

	/**
	 * Caches the cell's subviews and stores itself as the view's tag, so recycled cells skip
	 * findViewById.
	 */
	private static final class GridItemHolder {
		private final View itemView;
		private final ImageView iconView;
		private final TextView labelView;
		private final ImageView markerView;
		private final Drawable markerImage;

		public GridItemHolder(View view) {
			view.setTag(this);
			this.itemView = view;
			this.iconView = (ImageView) view
					.findViewById(R.id.activity_action_chooser_grid_item_icon);
			this.labelView = (TextView) view
					.findViewById(R.id.activity_action_chooser_grid_item_label);
			this.markerView = (ImageView) view
					.findViewById(R.id.activity_action_chooser_grid_item_marker);
			// Keeps the layout's own marker drawable so getView can restore it after help mode has
			// swapped in the help image.
			this.markerImage = markerView.getDrawable();
		}
	}

	/**
	 * Built for each entity in ActionPageFragment.onStart; holds the entity and the resolved
	 * descriptor used by the cell view and the help bubble.
	 */
	private static final class ActionItem {// 动作选择小组件
		private final String name;
		private final ActionDescriptor<?, ?> descriptor;
		private final int iconRes;
		private final int labelRes;
		private final ActionEntity entity;

		public ActionItem(ActionChooserActivity activity, ActionEntity entity) {
			super();
			this.entity = entity;
			this.name = entity.getName();

			// getView shows iconRes as the cell's text and labelRes as its image: the label, and
			// the active icon for the action this chooser was opened with, the inactive icon for
			// the others. Without a descriptor both stay 0, and getView shows no image and the
			// empty string.
			final ActionEntity currentEntity = activity.currentEntity;

			descriptor = AbstractAction.getDescriptor(name);

			if (this.descriptor != null) {
				iconRes = descriptor.getLabelRes();
				if (currentEntity != null && currentEntity.getName().equals(name)) {
					labelRes = descriptor.getActiveIconRes();
				} else {
					labelRes = descriptor.getInactiveIconRes();

				}
			} else {
				iconRes = 0;
				labelRes = 0;
			}
		}

	}

	/**
	 * Backs one page's grid; items may hold fewer than 12 entries, and the remaining cells are
	 * drawn blank.
	 */
	private static final class ActionGridAdapter extends BaseAdapter {// 动作选择gridview适配器

		private final List<ActionItem> items;
		private final ActionChooserActivity activity;
		private final ActionPageFragment fragment;

		public ActionGridAdapter(ActionChooserActivity activity, ActionPageFragment fragment,
				List<ActionItem> items) {
			super();
			this.items = items;
			this.activity = activity;
			this.fragment = fragment;
		}

		@Override
		public int getCount() {
			// The count is fixed at 12 cells, three columns by four rows, so short pages keep the
			// full grid shape.
			return 12;
		}

		@Override
		public Object getItem(int position) {

			// Returns null for empty cells; the click, long-click and context-item paths check for
			// null to ignore them.
			try {
				return items.get(position);
			} catch (IndexOutOfBoundsException e) {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GridItemHolder holder = null;
			if (convertView == null) {// 没有缓存
				// Each cell gets a quarter of the grid's height so four rows fill it; before the
				// grid has been laid out the height is 0, and the cell falls back to MATCH_PARENT.
				int hight = fragment.gridView.getHeight() / 4;
				if (hight <= 0) {
					hight = ViewGroup.LayoutParams.MATCH_PARENT;
				}

				convertView = View.inflate(fragment.getActivity(),
						R.layout.activity_action_chooser_grid_item, null);
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, hight));

				holder = new GridItemHolder(convertView);

			} else {
				holder = (GridItemHolder) convertView.getTag();
			}
			// Because cells are recycled, each branch resets every visibility, background and
			// marker it touches; otherwise a blank cell could inherit a filled cell's look.
			try {
				final ActionItem item = (ActionItem) items.get(position);
				if (item.labelRes != 0) {
					holder.iconView.setImageResource(item.labelRes);// 图片设置
				} else {
					holder.iconView.setImageResource(0);
				}
				if (item.iconRes != 0) {
					holder.labelView.setText(item.iconRes);// 文字设置
				} else {
					holder.labelView.setText(R.string.empty);
				}
				// A 'plugin:<name>' key of any value shows the new-feature marker; onItemClick
				// removes the key.
				final String stateKey = "plugin:" + item.entity.getName();
				if (activity.prefs.contains(stateKey)) {
					holder.markerView.setVisibility(View.VISIBLE);
				} else {
					holder.markerView.setVisibility(View.GONE);
				}

				holder.iconView.setVisibility(View.VISIBLE);
				holder.labelView.setVisibility(View.VISIBLE);
				holder.itemView.setBackgroundResource(R.drawable.list_selector);

				// The action bound to the gesture is highlighted, overriding the default selector
				// set just above.
				if (activity.currentEntity != null
						&& item.name.equals(activity.currentEntity.getName())) {
					holder.itemView.setBackgroundResource(R.color.list_view_item_background_selected);
				}
				// The More cell shows its marker until the user has clicked More once, which sets
				// this flag.
				boolean isCustomWrap = activity.prefs.getBoolean(
						"IS_CLICK_MORE_ADD_MEIZITU_ADD_SEARCH", false);
				if (item.name.equals("com.belmelia.plugin.more.MoreAction") && !isCustomWrap) {
					holder.markerView.setVisibility(View.VISIBLE);
				}
				// Help mode puts the help image on every filled cell's marker and drops the
				// selected highlight; otherwise the original marker drawable is restored.
				switch (activity.markState) {
				case HELP:
					holder.itemView.setBackgroundResource(R.drawable.list_selector);
					holder.markerView.setVisibility(View.VISIBLE);
					holder.markerView.setImageResource(R.drawable.activity_action_choose_help);
					break;
				default:
					holder.markerView.setImageDrawable(holder.markerImage);
					break;
				}

			} catch (IndexOutOfBoundsException e) {// 没有buff缓存这格子的内容设置
				holder.iconView.setVisibility(View.GONE);
				holder.labelView.setVisibility(View.GONE);
				holder.markerView.setVisibility(View.GONE);
				holder.itemView.setBackgroundResource(R.color.list_view_item_background_default);
			}

			return convertView;
		}

	}

	/**
	 * Orders entities by plugin priority from PluginPriorityRegistry; entries whose class cannot
	 * be loaded sort before loadable ones, and two unloadable entries compare equal.
	 */
	private static final class EntityComparator implements Comparator {

		private final PluginPriorityRegistry pluginManager;

		public EntityComparator() {
			super();
			this.pluginManager = PluginPriorityRegistry.getInstance();
		}

		public int compareEntities(ActionEntity lhs, ActionEntity rhs) {
			Class<?> clazz1 = null;
			Class<?> clazz2 = null;
			try {
				// For example, an unloadable lhs with a loadable rhs gives -1, and a loadable lhs
				// with an unloadable rhs gives 1.
				clazz1 = Class.forName(lhs.getName());
			} catch (Exception e) {
				try {
					Class.forName(rhs.getName());
				} catch (Exception e2) {
					return 0;
				}
				return -1;
			}
			try {
				clazz2 = Class.forName(rhs.getName());
			} catch (Exception e) {
				return 1;
			}
			return pluginManager.comparePriority(clazz1, clazz2);
		}

		@Override
		public int compare(Object lhs, Object rhs) {

			return compareEntities((ActionEntity) lhs, (ActionEntity) rhs);
		}

	}

	/**
	 * Toggles help mode: the visible image button stands for normal mode and the visible text
	 * button for help mode, and each click swaps them and flips markState.
	 */
	private static final class HelpToggleListener implements View.OnClickListener {
		private ActionChooserActivity activity;
		private final ImageButton imageButton;
		private final Button button;

		public HelpToggleListener(ActionChooserActivity activity, ImageButton imageButton,
				Button button) {
			super();
			this.activity = activity;
			this.imageButton = imageButton;
			this.button = button;
		}

		@Override
		public void onClick(View v) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("chooseHelp", "chooseHelp");
			MobclickAgent.onEvent(activity, "chooseHelp", map);

			activity.setTitle(String.format("%s%s%s",
					activity.getString(R.string.activity_app_chooser_switch),
					activity.getString(ResourceLookup.getString(activity.titleKey)), activity));

			// This second setTitle sets the same switch + gesture + feature text that onCreate
			// uses, replacing the title set just above.
			activity.setTitle(String.format("%s%s%s",
					activity.getString(R.string.activity_app_chooser_switch),
					activity.getString(ResourceLookup.getString(activity.titleKey)),
					activity.getString(R.string.activity_app_chooser_feature)));

			final ActionPagerAdapter adapter = (ActionPagerAdapter) activity.pager.getAdapter();

			if (imageButton.getVisibility() == View.VISIBLE) {
				imageButton.setVisibility(View.INVISIBLE);
				button.setVisibility(View.VISIBLE);

				activity.markState = MarkState.HELP;
			} else {
				imageButton.setVisibility(View.VISIBLE);
				button.setVisibility(View.GONE);

				activity.markState = MarkState.NONE;
			}

			// Every page's grid is redrawn so its cells switch marker and background for the new
			// mode; the cast requires each page to be an ActionPageFragment.
			for (Fragment fragment : adapter.fragments) {
				((ActionPageFragment) fragment).gridAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Serves pages from a list built by the activity instead of creating them on demand.
	 */
	private static final class ActionPagerAdapter extends FragmentStatePagerAdapter {

		private List<Fragment> fragments;
		private FragmentManager fragmentManager = null;

		public ActionPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
			super(fragmentManager);
			this.fragmentManager = fragmentManager;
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

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and recreate every page whenever the adapter's
			// data set changes.
			return POSITION_NONE;
		}
	}

	/**
	 * One page of up to 12 actions; the activity adds entities before the fragment is shown, and
	 * onStart turns them into ActionItems.
	 */
	public static final class ActionPageFragment extends Fragment implements
			AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

		private final List<ActionEntity> entities;
		private ActionGridAdapter gridAdapter;
		private GridView gridView;

		public ActionPageFragment() {
			super();
			entities = new ArrayList<ActionEntity>();
		}

		public void addEntity(ActionEntity entity) {
			entities.add(entity);
		}

		@Override
		public boolean onContextItemSelected(MenuItem item) {
			final ActionChooserActivity activity = (ActionChooserActivity) getActivity();
			// Context item selections are offered to every fragment, so only the page currently
			// shown in the pager acts on the menu.
			final int currentItem = activity.pager.getCurrentItem();
			final ActionPagerAdapter adapter = (ActionPagerAdapter) activity.pager.getAdapter();
			final Fragment fragment = adapter.getItem(currentItem);

			if (fragment != this) {// 有其它的fragment（也可以理解为滑动跳转到其它的fragment）
				return super.onContextItemSelected(item);
			}

			final int id = item.getItemId();
			final AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();// 内置的菜单信息
			final ActionItem actionItem = (ActionItem) gridAdapter
					.getItem(contextMenuInfo.position);// 获得每个菜单
			final View targetView = contextMenuInfo.targetView;// 目标视图

			if (actionItem == null) {
				return super.onContextItemSelected(item);
			}

			// Help shows the same bubble as a tap in help mode, anchored at the long-pressed cell.
			if (R.id.menu_action_chooser_activity_help_look == id) {// 帮助按钮

				final int[] targetPos = new int[2];
				targetView.getLocationOnScreen(targetPos);

				final BasePopupWindow window = new BasePopupWindow(activity);
				final View bubble = createHelpBubble(actionItem);
				window.setContentView(bubble);

				showHelpBubble(window, targetView);

			} else if (R.id.menu_action_chooser_activity_short_cut == id) {// 快捷键
				// 产生一个随机的gestureSignature
				final String gestureSignature = "S:" + UUID.randomUUID().toString();
				// A random 'S:' signature gives the shortcut its own binding; request 88 brings
				// the result back to onActivityResult, which then creates the shortcut.
				final Intent intent = new Intent(activity, ActionSettingActivity.class);
				intent.putExtra("action_entity", actionItem.entity);// 把action设置到intent里.
				intent.putExtra("gesture_signature", gestureSignature);// 手势设置到intent里
				activity.startActivityForResult(intent, 88);
				activity.overridePendingTransition(R.anim.activity_in_from_bottom, 0);

			} else if (R.id.menu_action_chooser_activity_disable == id) {// 禁用附加组件
				// Broadcasts the plugin's uninstall and removes the cell at once, then broadcasts
				// the pager update that makes the activity's receiver rebuild all pages.
				PluginIntentHelper.sendUninstallBroadcast(activity, actionItem.entity.getName());

				// contextMenuInfo.position indexes items directly, because grid positions and item
				// indices are the same for filled cells.
				gridAdapter.items.remove(contextMenuInfo.position);
				gridAdapter.notifyDataSetChanged();

				// 发送广播给ActionChoseActivity通知更新
				Intent newintent = new Intent(
						"com.dalrivo.platform_action_choose_update_fragment_pager");
				newintent.putExtra("action_name", actionItem.entity.getName());
				activity.sendBroadcast(newintent);
			}
			return super.onContextItemSelected(item);
		}

		/**
		 * Places the popup above the cell when the cell's centre lies below the grid's vertical
		 * centre, otherwise below it, and lines the bubble's arrow up with the cell horizontally.
		 */
		private void showHelpBubble(BasePopupWindow window, View targetView) {

			final ViewGroup parent = (ViewGroup) targetView.getParent();
			final Activity activity = getActivity();

			final int[] targetPos = new int[2];
			targetView.getLocationOnScreen(targetPos);

			final int[] parentPos = new int[2];
			parent.getLocationOnScreen(parentPos);

			final Rect targetRect = new Rect(targetPos[0], targetPos[1], targetPos[0]
					+ targetView.getWidth(), targetPos[1] + targetView.getHeight());
			final int bubbleWidth = window.getContentWidth();
			final int bubbleHeight = window.getContentHeight();
			final Point point = new Point();
			SystemServices.getWindowManager(activity).getDefaultDisplay().getSize(point);

			final View contentView = window.getContentView();
			View anchor = contentView
					.findViewById(R.id.activity_action_chooser_help_bubble_anchor_down);
			final View anchor2 = contentView
					.findViewById(R.id.activity_action_chooser_help_bubble_anchor_up);

			// cenX is the screen's horizontal centre minus the cell's centre: positive when the
			// cell is left of centre, negative when it is right of centre.
			final int cenX = (point.x >> 1) - (targetPos[0] + (targetView.getWidth() >> 1));
			final int anchorShowPosY = targetPos[1] + (targetView.getHeight() >> 1);
			// Despite its name this is the vertical centre of the grid on screen, which is
			// compared with the cell's centre.
			final int parentHeight = parentPos[1] + (parent.getHeight() >> 1);

			int y = 0;
			// When the cell is below the middle, the bubble ends at the cell's top and uses the
			// down arrow; otherwise it starts at the cell's bottom and uses the up arrow.
			if (anchorShowPosY > parentHeight) {
				y = targetRect.top - bubbleHeight;// 向上移动
			} else {// 向下移动
				y = targetRect.bottom;
				anchor = anchor2;
			}
			anchor.setVisibility(View.VISIBLE);
			// The arrow is measured without constraints so its size is known before the window is
			// shown.
			anchor.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			if (anchorShowPosY <= parentHeight) {
				// In the below case, y is then shifted up by the arrow's measured height.
				y = y - anchor.getMeasuredHeight();
			}

			final int dy = 20;
			int x = 0;
			final RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) anchor.getLayoutParams();
			// Example on a 1080-pixel-wide screen with 360-pixel cells: the middle cell's centre
			// is 540, so cenX is 0 and the bubble is centred. The left cell's centre is 180, so
			// cenX is 360, which is not under 360, and the bubble sits 20 pixels from the left
			// edge.
			if (Math.abs(cenX) < targetView.getWidth()) {// 在水平中轴正负以内
				x = (point.x - bubbleWidth) >> 1;

				p.leftMargin = (bubbleWidth >> 1) - (anchor.getMeasuredWidth() >> 1);// 在正中间
			} else if (cenX > 0) {// 居左
				x = dy;

				// The margin puts the arrow's centre over the cell's centre: with a cell width of
				// 360 and an arrow width of 30, the margin is 180 - 15 - 20 = 145 from the
				// bubble's left edge at x = 20, giving a centre at 180.
				p.leftMargin = (targetView.getWidth() >> 1) - (anchor.getMeasuredWidth() >> 1)
						- dy;// 靠近左边一段距离

			} else if (cenX < 0) {// 居右
				x = (point.x - bubbleWidth - dy);

				// Mirror of the left case: the bubble's right edge sits 20 pixels from the
				// screen's right edge, and the arrow's centre lands at screen width minus half the
				// cell width, the centre of a cell touching the right edge.
				p.leftMargin = bubbleWidth - (targetView.getWidth() >> 1)
						- (anchor.getMeasuredWidth() >> 1) + dy;// 靠近右边
			} else {

				x = (point.x - bubbleWidth) >> 1;
				p.leftMargin = (bubbleWidth >> 1) - (anchor.getMeasuredWidth() >> 1);// 在正中间
			}

			window.showAtLocation(targetView, Gravity.NO_GRAVITY, x, y);
		}

		/**
		 * Inflates the bubble with the action's description text, wrapping at half the screen
		 * width; actionItem.descriptor must be non-null here.
		 */
		private View createHelpBubble(ActionItem actionItem) {
			final Activity activity = getActivity();

			final Point point = new Point();
			View bubble = activity.getLayoutInflater().inflate(
					R.layout.activity_action_chooser_help_bubble, null);

			TextView desc = (TextView) bubble
					.findViewById(R.id.activity_action_chooser_help_bubble_desc);

			SystemServices.getWindowManager(activity).getDefaultDisplay().getSize(point);
			desc.setText(getString(actionItem.descriptor.getDescriptionRes()));
			desc.setMaxWidth(point.x >> 1);
			return bubble;
		}

		/**
		 * The More cell gets its own menu; plugins registered with priority Integer.MAX_VALUE get
		 * the menu with the disable item; all others get the plain menu.
		 */
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
			MenuInflater inflater = new MenuInflater(v.getContext());

			final ActionItem actionItem = (ActionItem) gridAdapter
					.getItem(adapterMenuInfo.position);
			if ("com.belmelia.plugin.more.MoreAction".equals(actionItem.entity.getName())) {
				inflater.inflate(R.menu.context_action_chooser_activty_more, menu);// 更多动作的菜单
			} else {
				PluginInfo pluginInfo = PluginPriorityRegistry.getInfo(actionItem.entity.getName());

				if (pluginInfo != null && pluginInfo.getPriority() >= Integer.MAX_VALUE) {
					inflater.inflate(R.menu.context_action_chooser_activity_with_disable_option,
							menu);// 有禁用菜单
				} else {
					inflater.inflate(R.menu.context_action_chooser_activity, menu);
				}
			}

			super.onCreateContextMenu(menu, v, menuInfo);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Builds a 3-column grid with 1-pixel gaps over a divider-coloured background, so the
			// gaps show as grid lines.
			gridView = new GridView(getActivity()) {
				{
					setNumColumns(3);// 设置内容列数
					setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

					setBackgroundResource(R.color.list_view_divider);

					setHorizontalSpacing(1);
					setVerticalSpacing(1);
					setVerticalScrollBarEnabled(false);
					setHorizontalScrollBarEnabled(false);
					setChoiceMode(GridView.CHOICE_MODE_SINGLE);
					setSelector(new ColorDrawable(Color.TRANSPARENT));
				}

				@Override
				protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);

					// The adapter is attached again on every measure, which picks up the adapter
					// built in onStart and rebinds the cells each time the grid is measured.
					setAdapter(gridAdapter);
				};
			};

			gridView.setOnItemClickListener(this);
			gridView.setOnItemLongClickListener(this);

			// Cells open a context menu only when onItemLongClick returns false.
			registerForContextMenu(gridView);

			return gridView;
		}

		@Override
		public void onDestroy() {
			unregisterForContextMenu(gridView);
			super.onDestroy();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			final Object object = parent.getItemAtPosition(position);

			if (object == null) {
				return;
			}

			final ActionItem actionItem = (ActionItem) object;

			final ActionChooserActivity activity = (ActionChooserActivity) getActivity();
			final boolean isCustomWrap = activity.prefs.getBoolean(
					"IS_CLICK_MORE_ADD_MEIZITU_ADD_SEARCH", false);

			// In normal mode, More opens the plugin list (request 42) and sets its click flag so
			// its marker goes away; any other action opens the setting screen (request 2) with
			// this gesture.
			if (activity.markState == MarkState.NONE) {// 没有处在帮助状态
				if ("com.belmelia.plugin.more.MoreAction".equals(actionItem.entity.getName())) {
					if (isCustomWrap == false) {
						activity.prefs.edit()
								.putBoolean("IS_CLICK_MORE_ADD_MEIZITU_ADD_SEARCH",
										true).commit();
					}
					activity.startActivityForResult(new Intent(activity, PluginListActivity.class),
							42);
					return;
				}

				final String gestureSignature = activity.gestureSignature;// 获取此次额手势

				final Intent intent = new Intent(activity, ActionSettingActivity.class);
				intent.putExtra("action_entity", actionItem.entity);// 传递action
				intent.putExtra("gesture_signature", gestureSignature);// 传递手势
				activity.startActivityForResult(intent, 2);
				activity.overridePendingTransition(R.anim.activity_in_from_bottom, 0);
				final SharedPreferences.Editor editor = activity.prefs.edit();

				// 清除该动作的新功能标记
				final Map<String, ?> prefKeys = activity.prefs.getAll();
				// Removes each 'plugin:' key that contains this action's key; because contains is
				// used, an action named a.B also removes 'plugin:a.Bc'.
				for (String key : prefKeys.keySet()) {
					if (key.startsWith("plugin:")
							&& key.contains("plugin:" + actionItem.name)) {
						editor.remove(key);
						gridAdapter.notifyDataSetChanged();
					}
				}

				editor.commit();
			} else {// 有处在帮助状态

				// In help mode a tap shows the description bubble instead of choosing the action.
				final int[] targetPos = new int[2];
				view.getLocationOnScreen(targetPos);

				final BasePopupWindow window = new BasePopupWindow(activity);
				final View bubble = createHelpBubble(actionItem);
				window.setContentView(bubble);

				showHelpBubble(window, view);

			}
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			final Object object = parent.getItemAtPosition(position);
			if (object == null) {
				return true;
			}

			final ActionItem actionItem = (ActionItem) object;
			final ActionChooserActivity activity = (ActionChooserActivity) getActivity();

			// Returning false lets the grid open the context menu; empty cells and help mode
			// return true, which consumes the press and shows no menu.
			if (actionItem != null && activity.markState == MarkState.NONE) {// 点击空余部分不响应，还有帮助的状态
				return false;
			}

			return true;
		}

		@Override
		public void onStart() {
			// Rebuilds the items and the adapter each time the fragment starts, so icons, the
			// current action and the markers reflect the latest state.
			super.onStart();
			final List<ActionItem> items = new ArrayList<ActionChooserActivity.ActionItem>();
			final ActionChooserActivity activity = (ActionChooserActivity) getActivity();// 获取所属activity

			for (ActionEntity item : entities) {
				final ActionItem actionItem = new ActionItem(activity, item);

				final String stateKey = "plugin:" + item.getName();// 获取每项item的名字

				// Seeds a one-time marker for an entity named new_action_feature: its 'plugin:'
				// key is written once, and the value false still shows the marker because only the
				// key's presence is checked.
				if ((activity.prefs.contains("new_action_feature") == false)
						&& ("new_action_feature".equals(item.getName()))) {// 显示小mark图标
					activity.prefs
							.edit()
							.putBoolean(stateKey, false)
							.putBoolean("new_action_feature", true)
							.commit();
				}
				items.add(actionItem);
			}

			gridAdapter = new ActionGridAdapter(activity, this, items);
		}
	}

	/**
	 * Resolves the label and icon for a shortcut on first use and caches them for later calls.
	 */
	private static final class ShortcutData {
		private final Activity activity;
		private final String gestureSignature;
		private final ActionEntity entity;
		private final String actionName;
		private final String packageName;
		private final String className;
		private String label;
		private Bitmap icon;

		public ShortcutData(ActionChooserActivity activity, String gestureSignature, ActionEntity entity,
				final String packageName, final String className) {

			super();

			this.activity = activity;
			this.gestureSignature = gestureSignature;
			this.entity = entity;
			this.actionName = entity.getName();
			this.packageName = packageName;
			this.className = className;
		}

		public Bitmap getIcon() {
			if (icon != null) {
				return icon;
			}
			final Resources resources = activity.getResources();
			final Drawable iconDrawable;
			// With no action name the app icon is used; the launcher action uses the icon of the
			// given package and class; any other action uses its descriptor's active icon.
			if (actionName == null) {// 获取Action的默认小图标
				iconDrawable = resources.getDrawable(R.drawable.ic_launcher);
			} else if (actionName != null && !actionName.equals("")
					&& actionName.equals("com.belmelia.plugin.launcher.LauncherAction")) {
				iconDrawable = PackageUtil.getIcon(packageName, className);
			} else {
				final ActionDescriptor<?, ?> descriptor = AbstractAction.getDescriptor(actionName);
				iconDrawable = resources.getDrawable(descriptor.getActiveIconRes());// 选择时图标
			}

			// The cast requires a BitmapDrawable; a null drawable leaves icon null.
			if (iconDrawable != null)
				icon = ((BitmapDrawable) iconDrawable).getBitmap();
			return icon;
		}

		public String getLabel() {
			if (label != null) {
				return label;
			}
			final Resources resources = activity.getResources();
			// Same three cases as getIcon: the app name, the label of the launcher target, or the
			// descriptor's label.
			if (actionName == null) {// 默认
				label = activity.getString(R.string.app_name);
			} else if (actionName != null && !actionName.equals("")
					&& actionName.equals("com.belmelia.plugin.launcher.LauncherAction")) {
				label = PackageUtil.getLabel(packageName, className);
			} else {
				final ActionDescriptor<?, ?> descriptor = AbstractAction.getDescriptor(actionName);
				label = resources.getString(descriptor.getLabelRes());
			}
			return label;
		}
	}
}
