/*
 * Builds the ongoing status-bar notification with four shortcut slots and dispatches the action
 * stored for a slot. buildNotification finds the entity for NotificationAction and loads the
 * NotificationSetting rows grouped under it. It wraps each row in a NotificationItem to get an
 * icon and title, then fills the slots in a RemoteViews layout and attaches a pending intent to
 * each clickable view. triggerAction resolves an action class and its stored setting from a
 * gesture, dispatches the setting as a virtual gesture, records an analytics event and collapses
 * the status bar. A static counter shared by every pending intent built here keeps their request
 * codes distinct.
 */
package com.belmelia.plugin.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.widget.RemoteViews;

import com.dalrivo.ResourceLookup;
import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.SystemServices;
import com.dalrivo.framework.action.AbstractAction;
import com.dalrivo.framework.action.ActionSetting;
import com.dalrivo.framework.contract.Repository;
import com.dalrivo.framework.contract.RepositoryFactory;
import com.dalrivo.framework.entity.ActionEntity;
import com.dalrivo.framework.input.SettingDispatcher;
import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;
import com.dalrivo.framework.recognition.VirtualGesture;
import com.dalrivo.framework.util.PackageUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationHelper {

	/**
	 * The three id arrays run in parallel: index i names slot i's icon, title and click target.
	 * Their length of four sets the number of slots.
	 */
	private static final int[] pluginImageIds = { R.id.action_notification_layout_plugin_one,
		R.id.action_notification_layout_plugin_two,
		R.id.action_notification_layout_plugin_three,
		R.id.action_notification_layout_plugin_four };

	private static final int[] pluginTextIds = { R.id.action_notification_layout_plugin_text_one,
		R.id.action_notification_layout_plugin_text_two,
		R.id.action_notification_layout_plugin_text_three,
		R.id.action_notification_layout_plugin_text_four };

	private static final int[] clickViewIds = { R.id.action_notification_layout_click_one,
		R.id.action_notification_layout_click_two,
		R.id.action_notification_layout_click_three,
		R.id.action_notification_layout_click_four };
	
	/**
	 * Every PendingIntent built here increments this before use. All slot intents share one
	 * component and action, so under FLAG_UPDATE_CURRENT a repeated code would let a later slot's
	 * extras overwrite an earlier one's.
	 */
	private static int requestCode = 0;

	private static final SmartLogger log = LoggerFactory2.getLogger(NotificationHelper.class);

	/**
	 * Returns null when no NotificationAction entity exists or when the "show_notification"
	 * preference key is absent. The main icon's click intent is still bound before either check.
	 */
	public static Notification buildNotification(Context context) {
		Notification notification = new Notification();
		notification.icon = ResourceLookup.getDrawable("ic_notification");
		notification.when = System.currentTimeMillis();
		// The ongoing and no-clear flags keep the notification from being dismissed by a
		// clear-all.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_NO_CLEAR;
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.action_notification_layout);
		views.setImageViewResource(R.id.main_notification_icon,
				ResourceLookup.getDrawable("ic_launcher"));
		notification.contentView = views;
		bindClickIntent(context, views, R.id.main_notification_icon_click);
		
		ActionEntity actionEntity = findActionEntity(context, NotificationAction.class.getName());
		if (actionEntity == null) {
			return null;
		}
		String actionEntityId = actionEntity.getId();
		
		// Rows for this notification are grouped by parentId; for example, entity id "7" gives
		// "N:7".
		String parentId = "N:" + actionEntityId;
		Repository<NotificationSetting> repository = SmartKey.getInstance().getRepository(NotificationSetting.class);
		Map<String,Object> fields = new HashMap<String,Object>();
		fields.put("parentId", parentId);
		List<NotificationSetting> settings = repository.queryByFields(fields);
		
		List<NotificationItem> items = new ArrayList<NotificationItem>();
		for (NotificationSetting setting : settings) {
			items.add(new NotificationItem(setting, context));
		}

		// Settings fill slots in query order, and any beyond the fourth are not shown. With two
		// settings, slots 0 and 1 show their icons and titles, and slots 2 and 3 show the
		// unchecked placeholder and default title.
		int size = items.size();
		int i;
		for (i = 0; i < pluginImageIds.length; ++i) {
			if (i < size) {
				NotificationItem item = items.get(i);
				views.setImageViewBitmap(pluginImageIds[i], item.getIcon());
				views.setTextViewText(pluginTextIds[i], item.getTitle());
			} else {
				views.setImageViewResource(pluginImageIds[i], R.drawable.action_notification_list_item_unchecked);
				views.setTextViewText(pluginTextIds[i], context.getString(R.string.action_notification_default_title));
			}
		}

		// Pad with empty slots so every click view gets an intent
		if (size < 4) {
			// With one setting this appends three nulls, so items.get(i) below is valid for every
			// i up to 3.
			for (i = 0; i < 4 - size; ++i) {
				items.add(null);
			}
		}

		// The intent starts ShortCutActionActivity in the host package as a new task, clears any
		// earlier activities from that task and keeps it out of recents.
		Intent intent = new Intent();
		intent.setClassName(SmartKey.getInstance().getPackageName(), "com.dalrivo.platform.ShortCutActionActivity");
		intent.setAction("com.qihoo360.smartkey.receiver.ACTION");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		for (i = 0; i < pluginImageIds.length; ++i) {
			NotificationItem item = items.get(i);
			// An unbound slot gets the same generic intent as the main icon, plus start_anim,
			// because its id is not the main icon's.
			if (item == null){
				bindClickIntent(context, views, clickViewIds[i]);
				continue;
			}
			// start_action carries NotificationAction's class name with dots turned to
			// underscores, so com.belmelia.plugin.notification.NotificationAction becomes
			// com_belmelia_plugin_notification_NotificationAction.
			intent.putExtra("action_entity", item.action);
			intent.putExtra("gesture_signature", item.gesture);
			intent.putExtra("start_action", NotificationAction.class.getName().replace('.', '_'));
			// Each slot's pending intent gets its own copy, as the intent is reused for the next slot.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, ++requestCode,
					new Intent(intent), PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(clickViewIds[i], pendingIntent);
		}
		SharedPreferences preferences = SmartKey.getInstance().getSharedPreferences(
				"com.dalrivo.platform.HomeActivity", 0);
		// Only the key's presence is checked; its stored value is not read.
		boolean isShowNotification = preferences.contains("show_notification");
		if (isShowNotification) {
			return notification;
		} else {
			return null;
		}
	}

	/**
	 * Returns the first entity whose name equals actionName, or null when the query gives null or
	 * an empty list. The application context must implement RepositoryFactory, or the cast throws
	 * ClassCastException.
	 */
	public static ActionEntity findActionEntity(Context context, String actionName){
		Repository<ActionEntity> repository = ((RepositoryFactory) context.getApplicationContext()).getRepository(ActionEntity.class);
		Map<String,Object> fields = new HashMap<String,Object>();
		fields.put("name", actionName);
		List<ActionEntity> actionEntities = repository.queryByFields(fields);
		if(actionEntities != null && !actionEntities.isEmpty()){
			return actionEntities.get(0);
		}
		return null;
	}
	
	/**
	 * Builds a pending activity intent for the generic NOTIFICATION action, limited to this
	 * package, and binds it to the view id. Every id except the main icon's click target also gets
	 * start_anim set to true.
	 */
	private static void bindClickIntent(Context context,
			RemoteViews views, int id) {
		Intent intent = new Intent("com.dalrivo.intent.action.NOTIFICATION");
		intent.setPackage(context.getPackageName());
		if (id != R.id.main_notification_icon_click) {
			intent.putExtra("start_anim", true);
		}
		PendingIntent pendingIntent = PendingIntent.getActivity(context,
				++requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(id, pendingIntent);
	}

	/**
	 * Resolves the action class and its setting class from actionName, logging and returning if
	 * either lookup throws. A missing entity or a missing setting is also only logged, with
	 * nothing dispatched.
	 */
	public static void triggerAction(String actionName, String gesture) {
		SettingDispatcher localGestureManager = SmartKey.getInstance().getInputHandler();
		Class<? extends AbstractAction<?>> actionClass;
		Class<? extends ActionSetting> settingClass;
		try {
			actionClass = (Class<? extends AbstractAction<?>>) Class
					.forName(actionName);
			settingClass = AbstractAction.getActionSettingClass(actionName);
		} catch (Exception e) {
			log.logThrowable(e);
			return;
		}

		Repository<ActionEntity> repository = ((RepositoryFactory) SmartKey.getInstance().getApplicationContext()).getRepository(ActionEntity.class);
		Map<String,Object> fields = new HashMap<String,Object>();
		fields.put("name", actionName);
		List<ActionEntity> actionEntities = repository.queryByFields(fields);
		if(actionEntities == null || actionEntities.isEmpty()){
			log.logMessage(actionName+" is null");
			return;
		}
		
		String actionEntityId = actionEntities.get(0).getId();
		Repository<? extends ActionSetting> settingRepository = SmartKey.getInstance().getRepository(settingClass);
		
		// Setting ids join the gesture and the entity id with a colon; for example, gesture "up"
		// and entity id "12" give "up:12".
		ActionSetting setting = settingRepository.getById(gesture+":"+actionEntityId);
		
		if (setting != null) {
			// Both time arguments receive the current uptime in milliseconds.
			VirtualGesture virtualGesture = new VirtualGesture(gesture,
					SystemClock.uptimeMillis(), SystemClock.uptimeMillis());
			localGestureManager.dispatchSetting(virtualGesture,
					actionClass, setting);
			HashMap<String,String> event = new HashMap<String,String>();
			event.put("action", actionName);
			event.put("gesture", gesture);
			// The event id is the underscore form of NotificationAction's class name, with the
			// action and gesture as attributes.
			MobclickAgent.onEvent(SmartKey.getInstance().getApplicationContext(),NotificationAction.class.getName().replace('.', '_'), event);
			collapseStatusBar(SmartKey.getInstance().getApplicationContext());
			return;
		} else {
			log.logMessage("as is null");
		}
	}

	/**
	 * Wraps one setting for display. Its action, package, class name and gesture are copied once
	 * at construction. The icon and title are built on first request and cached, so later changes
	 * to the setting do not show.
	 */
	public static class NotificationItem {

		private Context context;

		private NotificationSetting setting;

		/**
		 * 名字缓存
		 */
		private String cachedTitle;

		/**
		 * 图标缓存
		 */
		private Bitmap cachedIcon;

		/**
		 * 类型
		 */
		private String action;

		/**
		 * 包名
		 */
		private String packageName;

		/**
		 * 类全名
		 */
		private String className;

		/**
		 * 手势
		 */
		private String gesture;

		public NotificationItem(NotificationSetting setting,
				Context context) {
			this.context = context;
			this.setting = setting;
			this.action = setting.getAction();
			this.packageName = setting.getPackageName();
			this.className = setting.getClassName();
			this.gesture = setting.getGesture();
		}

		/**
		 * Picks the drawable by action: null gives the unchecked placeholder, the launcher action
		 * gives the bound app component's icon, and any other action, including an empty string,
		 * gives its descriptor's active icon. When the drawable is null nothing is cached, so the
		 * lookup runs again on the next call.
		 */
		public Bitmap getIcon() {
			if (this.cachedIcon != null) {
				return this.cachedIcon;
			}

			Resources resources = this.context.getResources();
			Drawable icon;

			// 没有绑定
			if (action == null) {
				icon = resources.getDrawable(R.drawable.action_notification_list_item_unchecked);
			} else if (action != null && !action.equals("") && action.equals("com.belmelia.plugin.launcher.LauncherAction")) {
				icon = PackageUtil.getIcon(this.packageName, this.className);
			} else {
				icon = resources.getDrawable(AbstractAction.getDescriptor(this.action).getActiveIconRes());
			}
			if (icon instanceof BitmapDrawable) {
				this.cachedIcon = ((BitmapDrawable) icon).getBitmap();
			} else if (icon != null) {
				// getIntrinsicWidth and getIntrinsicHeight return -1 for drawables without a
				// natural size. Clamping to 1 keeps createBitmap from throwing on a size of zero
				// or below.
				int width = Math.max(1, icon.getIntrinsicWidth());
				int height = Math.max(1, icon.getIntrinsicHeight());
				Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				icon.setBounds(0, 0, width, height);
				icon.draw(canvas);
				this.cachedIcon = bitmap;
			}
			return this.cachedIcon;
		}

		/**
		 * Follows the same three cases as getIcon: the default title when unbound, the component's
		 * label for the launcher action, and otherwise the descriptor's label string. A null
		 * result is not cached, so it is looked up again.
		 */
		public String getTitle() {
			if (this.cachedTitle != null) {
				return this.cachedTitle;
			}

			Resources resources = this.context.getResources();
			//没有关联
			if (this.action == null) {
				this.cachedTitle = this.context.getString(R.string.action_notification_default_title);
			} else if (this.action != null && !this.action.equals("") && this.action.equals("com.belmelia.plugin.launcher.LauncherAction")) {
				// 快捷启动功能
				this.cachedTitle = PackageUtil.getLabel(this.packageName,
						this.className);
			} else {
				this.cachedTitle = resources.getString(AbstractAction.getDescriptor(this.action).getLabelRes());
			}
			return this.cachedTitle;
		}

		public NotificationSetting getSetting() {
			return this.setting;
		}

	}
	
	/**
	 * Collapses the status bar by calling the status bar service's collapse method through
	 * reflection: "collapse" up to Jelly Bean and "collapsePanels" after it. Any exception, such
	 * as a missing method or a null service, is logged rather than thrown.
	 */
	public static void collapseStatusBar(Context context) {
		try {
			
			Object statusBarManager = SystemServices.getStatusBarService(context);
			Class<?> statusBarManagerClass = statusBarManager.getClass();
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
				Method collapse = statusBarManagerClass.getMethod("collapse");
				collapse.invoke(statusBarManager);
			} else {
				Method collapse = statusBarManagerClass
						.getMethod("collapsePanels");
				collapse.invoke(statusBarManager);
			}
		} catch (Exception e) {
			log.logThrowable(e);
		}
	}
}
