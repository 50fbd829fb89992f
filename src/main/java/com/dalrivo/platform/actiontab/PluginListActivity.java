/*
 * Shows the installable plugins as a list and turns row clicks into install, cancel and uninstall
 * broadcasts. onCreate registers InstallReceiver and builds an empty adapter. onResume and each
 * received broadcast rebuild the list through refreshPluginList, which reads all ActionEntity
 * rows, sorts them with priorityComparator and filters them. PluginListAdapter maps each item's
 * state number to button, spinner and label visibility. ViewHolder, stored as the row view's tag,
 * handles the row button and changes the views at once as feedback until the next refresh redraws
 * the row.
 */
package com.dalrivo.platform.actiontab;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.action.AbstractAction;
import com.dalrivo.framework.action.ActionDependency;
import com.dalrivo.framework.action.Action.ActionDescriptor;
import com.dalrivo.framework.annotation.HiddenAction;
import com.dalrivo.framework.contract.RepositoryFactory;
import com.dalrivo.framework.entity.ActionEntity;
import com.dalrivo.framework.plugin.PluginInfo;
import com.dalrivo.framework.plugin.PluginPriorityRegistry;
import com.dalrivo.framework.util.NetworkUtil;
import com.dalrivo.framework.util.PackageUtil;
import com.dalrivo.platform.AbstractActivity;
import com.dalrivo.platform.PluginInstallationReceiver;
import com.dalrivo.platform.PluginIntentHelper;
import com.dalrivo.platform.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 此Activity负责处理如下功能
 *
 * 1.查出所有可以被安装(卸载)的Plugin的插件
 * 2.提供插件可以在的安装和卸载以及下载后的安装之间的view变换
 *
 */

public class PluginListActivity extends AbstractActivity implements AdapterView.OnItemClickListener,
								AbstractActivity.ActionBarHomeAndUpListener {

	private ListView listView;
	private PluginListAdapter adapter;
	private BroadcastReceiver installReceiver;

	/**
	 * 刷新View,存入通过插件优先级排序的插件列表
	 * 此列表只有从插件优先级(PluginPriorityRegistry).上获得的优先级大于
	 * Integer.MAX_VALUE并且非隐藏action的list集合插件才能显示
	 *
	 */
	// 可以被安装的插件，其优先级必须大于Integer.MAX_VALUE
	private void refreshPluginList() {
		// The singleton is cast to RepositoryFactory to reach the ActionEntity repository, and
		// queryAll returns every stored action row, which is then sorted in place.
		RepositoryFactory f = (RepositoryFactory) SmartKey.getInstance();
		List<ActionEntity> entityList = f.getRepository(ActionEntity.class).queryAll();
		List<PluginItem> list = new ArrayList<PluginItem>();
		Collections.sort(entityList, priorityComparator);
		// Items are appended in the sorted sequence, so the filtered list keeps the priority
		// order.
		for (ActionEntity entity : entityList) {
			PluginInfo info = PluginPriorityRegistry.getInfo(entity.getName());
			// An entity with no registry info is skipped.
			if (info != null && info.getPriority() > Integer.MAX_VALUE) {
				Class<?> cls;
				HiddenAction hidden;
				try {
					// The entity name is used as a class name. An entity whose class cannot be
					// loaded is skipped instead of aborting the whole refresh, and classes that
					// carry HiddenAction are left out.
					cls = Class.forName(entity.getName());
					hidden = cls.getAnnotation(HiddenAction.class);
				}
				catch (ClassNotFoundException e) {
					continue;
				}
				if (hidden == null) {
					list.add(new PluginItem(entity));
				}
			}
		}
		// The adapter's own list is refilled in place because the adapter keeps a final reference
		// to it. notifyDataSetChanged then redraws the rows.
		adapter.items.clear();
		adapter.items.addAll(list);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Display snapshot of one entity. The icon, label and description resource ids come from the
	 * action descriptor. The state is copied at construction, so a row shows the state as of the
	 * last refresh, while onClick reads entity.getState() again.
	 */
	private static final class PluginItem {

		private final ActionEntity entity;
		private final int iconRes;
		private final int labelRes;
		private final int descriptionRes;
		private final int state;

	public PluginItem(ActionEntity entity) {
	ActionDescriptor descriptor = AbstractAction.getDescriptor(entity.getName());
	this.entity = entity;
	this.iconRes = descriptor.getActiveIconRes();
	this.labelRes = descriptor.getLabelRes();
	this.descriptionRes = descriptor.getDescriptionRes();
	this.state = entity.getState();
	}

	}

	/**
	 * Keeps a reference to the activity. It is registered in onCreate and unregistered in
	 * onDestroy.
	 */
	private static final class InstallReceiver extends BroadcastReceiver {

		private final PluginListActivity activity;

	public InstallReceiver(PluginListActivity activity) {
	this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	// Any of the registered actions triggers a list refresh. Only a completed install also posts a
	// notification, and a missing isFromDownload extra defaults to true, so a completion broadcast
	// without it is treated as coming from a download.
	if (intent != null) {
		//** 刷新plugin状态 **
		activity.refreshPluginList();
		//下载后安装完成时弹出notification
		if ("com.dalrivo.intent.action.INSTALL_PLUGIN_COMPLETED".equals(intent.getAction())
					&& intent.getBooleanExtra("isFromDownload", true)) {
		//** 取得对应插件的名称 *//
		ActionDescriptor d =
				AbstractAction.getDescriptor(intent.getStringExtra("plugin_id"));
		// The plugin_id extra is looked up as an action name to get its label. The ticker text is
		// that label followed by the fixed completion text.
		String pluginName = activity.getString(d.getLabelRes());
		NotificationManager manager =
				(NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		//下载完成后显示notification的文本
		String tickerText =
				pluginName + activity.getText(R.string.activity_plugin_list_notification_content_text);
		Notification notification =
				new Notification(R.drawable.ic_launcher, tickerText,
							System.currentTimeMillis());
		// FLAG_AUTO_CANCEL removes the notification once the user taps it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// 定制一个pendingIntent指向本listActivity，便于点击notification定位到本plugin管理页面
		Intent i = new Intent(activity, PluginListActivity.class);
		// CLEAR_TOP together with SINGLE_TOP brings an existing list screen to the top instead of
		// stacking a second copy.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent =
				PendingIntent.getActivity(activity, R.string.app_name, i,
								PendingIntent.FLAG_UPDATE_CURRENT);
		//内容固定提示
		CharSequence contentTitle =
				activity.getText(R.string.notification_title);
		notification.setLatestEventInfo(activity, contentTitle, tickerText,
						contentIntent);
		// Every completion notification uses the same app_name id, so a second completed install
		// replaces the earlier notification instead of adding another one.
		manager.notify(R.string.app_name, notification);
		}
	}
	}
	}

	/**
	 * Backs the ListView with the list that refreshPluginList refills. The item id is simply the
	 * position.
	 */
	private static final class PluginListAdapter extends BaseAdapter {

		private final PluginListActivity activity;
		private final List<PluginItem> items;

	public PluginListAdapter(PluginListActivity activity,
						List<PluginItem> items) {
	this.activity = activity;
	this.items = items;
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

	/**
	 * getView中对convertView来说它的holder是可以被重复使用的，这就意味着它会保存前一次使用时的状态，
	 * 而并不是像我们在xml中定义的默认的状态，所以需要对状态进行一次初始化，防止数据的混乱。
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

	PluginItem item = this.items.get(position);
	ViewHolder holder;
	// New rows are inflated and get a ViewHolder, which stores itself as the view's tag. Recycled
	// rows get their holder back from that tag.
	if (convertView == null) {
	convertView = View.inflate(this.activity, R.layout.activity_plugin_list_item, null);
	holder = new ViewHolder(this.activity, (ViewGroup) convertView);
	} else {
	holder = (ViewHolder) convertView.getTag();
	}

	// The item is reassigned on every bind, so the row button acts on the entity now shown and not
	// on the one the recycled view showed before.
	holder.item = item;
		//*** set icon begin *//
	if (item.iconRes != 0) {
	holder.icon.setImageResource(item.iconRes);
	} else {
	holder.icon.setImageDrawable(null);
	}
		//*** set icon end *//

		// **** set label begin *//
	if (item.labelRes != 0) {
	holder.label.setText(item.labelRes);
	} else {
	holder.label.setText("");
	}
		//**** set label end *//

		//*** set label description begin *//
	if (item.descriptionRes != 0) {
	holder.description.setText(item.descriptionRes);
	} else {
	holder.description.setText("");
	}
		//*** set label description end *//

	switch (item.state) {
	case 0:
		//插件未安装时
	case 5:
		//插件卸载时
		holder.downloadingLabel.setVisibility(View.INVISIBLE);
		holder.setLoading(false);
		holder.progressIcon.setVisibility(View.INVISIBLE);
		holder.description.setVisibility(View.VISIBLE);
		setInstallButtonState(holder.installButton, true);
		break;

	case 1:
		//插件安装预处理
		holder.installButton.setVisibility(View.INVISIBLE);
		holder.setLoading(true);
		holder.description.setVisibility(View.VISIBLE);
		holder.progressIcon.setVisibility(View.INVISIBLE);
		holder.downloadingLabel.setVisibility(View.INVISIBLE);
		break;

	case 2:
		// 插件已安装，显示“可以卸载”
		holder.downloadingLabel.setVisibility(View.INVISIBLE);
		holder.setLoading(false);
		holder.progressIcon.setVisibility(View.INVISIBLE);
		holder.description.setVisibility(View.VISIBLE);
		setInstallButtonState(holder.installButton, false);
		break;

	case 3:
		//插件卸载预处理
		holder.installButton.setVisibility(View.INVISIBLE);
		holder.setLoading(true);
		holder.description.setVisibility(View.VISIBLE);
		holder.progressIcon.setVisibility(View.INVISIBLE);
		holder.downloadingLabel.setVisibility(View.INVISIBLE);
		break;

	case 4:
		//插件下载中
		showInstallingState(holder.installButton);
		holder.downloadingLabel.setVisibility(View.VISIBLE);
		holder.progressIcon.setVisibility(View.VISIBLE);
		holder.description.setVisibility(View.INVISIBLE);
		holder.setLoading(false);
		break;
	}
	return convertView;
	}

	}

	/**
	 * Caches the row's child views and listens to the row's install button. getView sets item on
	 * each bind; until then item is null and clicks are ignored.
	 */
	private static final class ViewHolder implements View.OnClickListener {

		private final PluginListActivity activity;
		private final ImageView icon;
		private final TextView label;
		private final TextView description;
		private final TextView downloadingLabel;
		private final ImageView progressIcon;
		private final ImageView progressBar;
		private final Button installButton;
		private PluginItem item;

		public ViewHolder(PluginListActivity activity, ViewGroup listItemView) {
	listItemView.setTag(this);
	this.activity = activity;
	this.icon = (ImageView) listItemView.findViewById(R.id.activity_plugin_list_item_icon);
	this.label = (TextView) listItemView.findViewById(R.id.activity_plugin_list_item_label);
	this.description =
					(TextView) listItemView.findViewById(R.id.activity_plugin_list_item_label_description);
	this.downloadingLabel =
					(TextView) listItemView.findViewById(R.id.activity_plugin_list_item_label_downloading);
	this.progressIcon =
					(ImageView) listItemView.findViewById(R.id.activity_plugin_list_item_progress);
	this.progressBar =
					(ImageView) listItemView.findViewById(R.id.activity_plugin_list_item_progressbar_right_loading);
	this.installButton =
					(Button) listItemView.findViewById(R.id.activity_plugin_list_item_button_install);
	this.installButton.setOnClickListener(this);
	}

		/**
		 * A fresh animation is loaded on each call. Loading shows the spinner and starts the
		 * animation. Stopping removes the spinner from layout with GONE and detaches the
		 * animation.
		 */
		private void setLoading(boolean isLoading) {
			Animation progressAnimation =
				AnimationUtils.loadAnimation(this.activity,
					R.anim.plugin_list_item_loading_progress_bar);
			this.progressBar.setAnimation(progressAnimation);
			if (isLoading) {
				this.progressBar.setVisibility(View.VISIBLE);
				this.progressBar.startAnimation(progressAnimation);
			}
			else {
				this.progressBar.setVisibility(View.GONE);
				this.progressBar.setAnimation(null);
			}
		}

	//plugin的状态转换
	@Override
	public void onClick(View view) {

	if (item == null)
		return;

	ActionEntity entity = item.entity;
	// The state is read from the entity at click time, not from the PluginItem copy.
	switch (entity.getState()) {
	case 0:
		//插件未安装，点击“安装”时
	case 5:
		// 插件卸载时，点击“重新安装”按钮时
		ActionDescriptor desp =
				AbstractAction.getDescriptor(item.entity.getName());
		// Only the first dependency's package is checked. If it is not installed, a download is
		// needed and the network type decides what happens. Otherwise the install broadcast is
		// sent right away.
		ActionDependency dependencies[] = desp.getDependencies();
		//是否含有未安装的依赖
		if (dependencies != null && dependencies.length > 0
						&& !PackageUtil.isInstalled(dependencies[0].getPackageName())) {
		//网络为wifi,下载安装插件,否则提示用户
		if (NetworkUtil.isWifiNetwork()) {
			// A second download for the same entity id is refused with a toast. Otherwise the row
			// switches to its downloading look before the broadcast is sent.
			if (!PluginInstallationReceiver.isDownloading(entity.getId())) {
			this.progressIcon.setVisibility(View.VISIBLE);
			this.downloadingLabel.setVisibility(View.VISIBLE);
			this.description.setVisibility(View.INVISIBLE);
			this.progressBar.setVisibility(View.INVISIBLE);
			showInstallingState(this.installButton);
			PluginIntentHelper.sendInstallBroadcast(this.activity, entity.getName());
			}
			else {
			Toast.makeText(this.activity, R.string.activity_plugin_list_toast_has_downloaded_do_not_repeat,
					Toast.LENGTH_SHORT).show();
			}
		}
		else if (NetworkUtil.isMobileNetwork()) {
			// 为移动网络,弹出依赖提示对话框
			PluginIntentHelper.showPluginDependencyAlert(this.activity, entity.getName());
		}
		else {
			// 无任何网络
			Toast.makeText(this.activity, R.string.activity_plugin_list_toast_check_network_warning_text,
					Toast.LENGTH_LONG).show();
		}
		}
		else {
		// No download is needed here, so the spinner replaces the button until a broadcast refresh
		// redraws the row.
		setLoading(true);
		this.installButton.setVisibility(View.INVISIBLE);
		PluginIntentHelper.sendInstallBroadcast(this.activity, entity.getName());
		}
		break;

	// Cancelling during preparation or download restores the install look at once and then sends
	// the cancel request.
	case 1:
		//安装预处理时,点击"取消"按钮
	case 4: {
		// 下载途中，点击“取消”按钮
		this.downloadingLabel.setVisibility(View.GONE);
		this.progressIcon.setVisibility(View.GONE);
		this.description.setVisibility(View.VISIBLE);
		setLoading(false);
		setInstallButtonState(this.installButton, true);
		PluginIntentHelper.sendInstallCancelBroadcast(this.activity, entity.getName());
		break;
	}

	case 2:
		//插件安装完成,点击"卸载"按钮
		PluginIntentHelper.sendUninstallBroadcast(this.activity, entity.getName());
		break;

	// Cancelling an uninstall sends the install-cancel broadcast and puts the button back in its
	// canInstall false form.
	case 3:
		// 卸载中 点击'取消'按钮
		setInstallButtonState(this.installButton, false);
		PluginIntentHelper.sendInstallCancelBroadcast(this.activity, entity.getName());
		break;
	}
	}
	}

	/**
	 * Sorts descending. For priorities 10 and 3, compare gives -1, so 10 goes first.
	 * Entries lacking registry info compare equal to all others.
	 */
	Comparator<ActionEntity> priorityComparator = new Comparator() {

	// Returns 1 when e2 has the higher priority and -1 when e1 does. It returns 0 when either
	// entity lacks info or the two priorities are equal.
	public int comparePriority(ActionEntity e1, ActionEntity e2) {
		PluginInfo info1 =
				PluginPriorityRegistry.getInfo(e1.getName());
		PluginInfo info2 =
				PluginPriorityRegistry.getInfo(e2.getName());
		if (info1 != null && info2 != null
		&& info1.getPriority() != info2.getPriority()) {
		return info2.getPriority() > info1.getPriority() ? 1 : -1;
		}
		return 0;
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		return this.comparePriority((ActionEntity) lhs,
					(ActionEntity) rhs);
	}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	super.setContentView(R.layout.activity_plugin_list);
	super.overridePendingTransition(R.anim.activity_in_from_right, R.anim.activity_quit);

	// The receiver listens for the start, completion and cancel-result broadcasts of both install
	// and uninstall, and each of them refreshes the list.
	this.installReceiver = new InstallReceiver(this);
	IntentFilter filter = new IntentFilter();
	filter.addAction("com.dalrivo.intent.action.INSTALLING_PLUGIN");
	filter.addAction("com.dalrivo.intent.action.INSTALL_PLUGIN_COMPLETED");
	filter.addAction("com.dalrivo.intent.action.UNINSTALLING_PLUGIN");
	filter.addAction("com.dalrivo.intent.action.UNINSTALL_PLUGIN_COMPLETED");
	filter.addAction("com.dalrivo.intent.action.ACTION_INSTALL_PLUGIN_CANCEL_RESULT");
	filter.addAction("com.dalrivo.intent.action.ACTION_UNINSTALL_PLUGIN_CANCEL_RESULT");
	filter.addCategory(Intent.CATEGORY_DEFAULT);
	registerReceiver(this.installReceiver, filter);

	this.listView = (ListView) findViewById(R.id.activity_plugin_listview);
	// The adapter starts empty, and onResume fills it through refreshPluginList.
	this.adapter = new PluginListAdapter(this, new ArrayList<PluginItem>());
	this.listView.setAdapter(this.adapter);
	this.listView.setOnItemClickListener(this);
	setHomeAndUpListener(this);
	}

	@Override
	public void onResume() {
	super.onResume();
	refreshPluginList();
	}

	@Override
	public void onDestroy() {
	super.onDestroy();
	// The receiver is unregistered in the same call, so no broadcast refresh reaches the nulled
	// adapter afterwards.
	this.adapter.items.clear();
	this.adapter = null;
	unregisterReceiver(this.installReceiver);
	}

	@Override
	public void onItemClick(final AdapterView<?> arg0, final View arg1,
			final int arg2, final long arg3) {

		PluginItem item = (PluginItem) arg0.getItemAtPosition(arg2);
		if (item != null && item.entity != null) {
		// 插件正在安装、卸载或下载时不显示插件详情
			int state = item.entity.getState();
			// Rows in states 1, 4 or 3 do not open the details screen. All other states, including
			// values not handled by the adapter, do.
			if (state == 4 || state == 1 || state == 3) {
			return;
		}
		}
		PluginIntentHelper
				.openPluginInfo(this, item.entity.getName());
	}

	/**
	 * Turns a non-null button into a visible cancel button with the installing background. This is
	 * used for the downloading state.
	 */
	private static void showInstallingState(Button installButton) {

		if (installButton != null) {
			installButton.setVisibility(View.VISIBLE);
			installButton.setText(R.string.activity_plugin_list_button_cancel);
			installButton.setBackgroundResource(R.drawable.activity_plugin_list_item_button_installing_selector);
		}
	}

	/**
	 * A non-null button is always made visible. canInstall true shows the enable text and false
	 * shows the disable text, each with its own background.
	 */
	private static void setInstallButtonState(Button installButton,
						boolean canInstall) {

		if (installButton != null) {
			installButton.setVisibility(View.VISIBLE);
			if (!canInstall) {
				installButton.setText(R.string.activity_plugin_list_button_disable);
				installButton.setBackgroundResource(R.drawable.activity_plugin_list_item_button_install_selector);
			}
			else {
				installButton.setText(R.string.activity_plugin_list_button_enable);
				installButton.setBackgroundResource(R.drawable.activity_plugin_list_item_button_installed_selector);
			}
		}
	}

	@Override
	public void onActionBarHomeAndUpClick(View v) {
	// The up button and back both return RESULT_OK and close the screen with the
	// slide-out-to-the-right animation.
	setResult(RESULT_OK);
	finish();
	//界面离去动画
	overridePendingTransition(0, R.anim.activity_out_to_right);
	}

	@Override
	public void onBackPressed() {
	setResult(RESULT_OK);
	finish();
	//界面离去动画
	overridePendingTransition(0, R.anim.activity_out_to_right);
	super.onBackPressed();
	}
}
