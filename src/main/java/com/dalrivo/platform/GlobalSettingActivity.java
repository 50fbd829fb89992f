/*
 * Shows the global settings as a list of five setting rows and opens a sub-screen for one of them.
 * onResume rebuilds the rows every time the screen returns, so each setting's state is read again.
 * The inner adapter shares the activity's item list and draws each SettingItem with a cached view
 * holder, showing either a toggle switch or a forward icon. Toggling is handled by each item,
 * since the item is installed as its row switch's listener; row clicks go to onItemClick.
 */
package com.dalrivo.platform;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrivo.platform.AbstractActivity.ActionBarHomeAndUpListener;
import com.dalrivo.platform.setting.SettingItem;
import com.dalrivo.platform.setting.VibrationSetting;
import com.dalrivo.platform.setting.TouchSetting;
import com.dalrivo.platform.setting.HeadsetSetting;
import com.dalrivo.platform.setting.KeepAwakeSetting;
import com.dalrivo.platform.setting.NotificationSetting;
import com.dalrivo.platform.widget.SwitchView;

import java.util.ArrayList;
import java.util.List;

public class GlobalSettingActivity extends AbstractActivity implements OnItemClickListener, ActionBarHomeAndUpListener {
	/**
	 * Shared by reference with the adapter; onResume refills it in place, so the adapter sees the
	 * new contents without being handed a new list.
	 */
	private final List<SettingItem> items = new ArrayList<SettingItem>();
	private SettingsListAdapter adapter;
	private ListView settingList;

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = null;
		// Only position 4 opens a screen: that is the fifth row, the TouchSetting added last in
		// onResume, so reordering those adds changes which row opens it. Other rows do nothing
		// here.
		switch (position) {
			case 4:
				intent = new Intent(this, TouchSettingActivity.class);
				break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#finish()
	 */
	@Override
	public void finish() {
		super.finish();
		super.overridePendingTransition(0, R.anim.activity_out_to_right);
	}

	/* (non-Javadoc)
	 * @see com.dalrivo.platform.AbstractActivity.ActionBarHomeAndUpListener#onActionBarHomeAndUpClick(android.view.View)
	 */
	@Override
	public void onActionBarHomeAndUpClick(View v) {
		finish();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.overridePendingTransition(R.anim.activity_in_from_right, R.anim.activity_quit);
		setContentView(R.layout.activity_global_setting);
		super.setHomeAndUpListener(this);
		
		settingList = (ListView) findViewById(R.id.activity_setting_settinglist);
		settingList.setOnItemClickListener(this);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The adapter is built before the list is refilled, which works only because it keeps this
		// same list object; setAdapter runs after the five adds, so the view sees all of them.
		adapter = new SettingsListAdapter(this, items);
		// Clearing first stops the rows from doubling on every resume.
		items.clear();
		items.add(new HeadsetSetting(this));
		items.add(new VibrationSetting(this));
		items.add(new NotificationSetting(this));
		items.add(new KeepAwakeSetting(this));
		items.add(new TouchSetting(this));
		settingList.setAdapter(adapter);
	}

	/**
	 * SettingItemViewHolder
	 */
	private static final class SettingItemViewHolder {
		private final ImageView icon;
		private final TextView label;
		private final TextView desc;
		private final SwitchView switchView;
		private final ImageView startClickIcon;
		private final ImageView newIcon;
		public SettingItemViewHolder(final View view) {
			// Storing itself as the view's tag lets getView recover this holder from a recycled
			// row without repeating the view lookups.
			view.setTag(this);
			this.icon = (ImageView) view.findViewById(R.id.activity_global_setting_list_item_icon);
			this.label = (TextView) view.findViewById(R.id.activity_global_setting_list_item_label);
			this.desc = (TextView) view.findViewById(R.id.activity_global_setting_list_item_desc);
			this.switchView = (SwitchView) view.findViewById(R.id.activity_home_setting_item_checked);
			this.startClickIcon = (ImageView) view.findViewById(R.id.activity_global_setting_item_start_click);
			this.newIcon = (ImageView) view.findViewById(R.id.activity_global_setting_list_item_new);
		}
	}
	
	private static final class SettingsListAdapter extends BaseAdapter {

		/** this.context */
		private final Context context;

		/** this.items */
		private final List<SettingItem> items;
		/**
		 * Index of the row whose description is marked selected; it stays 0 in this class, so only
		 * the first row's description gets setSelected(true).
		 */
		private int selectedIndex = 0;

		/**
		 * Constructs SettingsListAdapter
		 * 
		 * @param context
		 * @param items
		 */
		public SettingsListAdapter(Context context, List<SettingItem> items) {
			super();
			this.context = context;
			this.items = items;
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() {
			return this.items.size();
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public Object getItem(int position) {
			return this.items.get(position);
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) {
			// Positions double as ids.
			return position;
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			SettingItemViewHolder holder = null;
			// A null convertView means there is no row to recycle, so one is inflated and given a
			// new holder; otherwise the holder stored in the tag is reused.
			if (convertView == null) {
				convertView = View.inflate(this.context, R.layout.activity_global_setting_list_item, null);
				holder = new SettingItemViewHolder(convertView);
			} else {
				holder = (SettingItemViewHolder) convertView.getTag();
			}

			// Selection is set both ways because a recycled row may still carry the state of the
			// row it showed before.
			if (this.selectedIndex == position) {
				convertView.findViewById(R.id.activity_global_setting_list_item_desc).setSelected(true);
			} else {
				convertView.findViewById(R.id.activity_global_setting_list_item_desc).setSelected(false);
			}

			final SettingItem item = this.items.get(position);

			// Each row shows exactly one of the switch and the forward icon, chosen by hasSwitch;
			// both visibilities are set every time for the same recycling reason.
			if (item.hasSwitch()) {
				holder.switchView.setVisibility(View.VISIBLE);
				holder.startClickIcon.setVisibility(View.GONE);
			} else {
				holder.startClickIcon.setVisibility(View.VISIBLE);
				holder.switchView.setVisibility(View.GONE);
			}
			// The new badge is likewise shown or hidden on every bind, so a recycled row never
			// keeps a badge from another item.
			if(item.isNew()) {
				holder.newIcon.setVisibility(View.VISIBLE);
			} else {
				holder.newIcon.setVisibility(View.GONE);
			}

			holder.icon.setImageResource(item.getIconRes());
			holder.switchView.setChecked(item.isChecked());
			// The item itself becomes the switch's listener, so a tap on the switch goes straight
			// to that setting.
			holder.switchView.setOnClickSwitchListener(item);
			holder.label.setText(this.context.getString(item.getTitleRes()));
			final int x = item.getDescRes();
			// A description resource of 0 means the item has none, and the description view is
			// hidden; an item returning 0 shows only its icon, label and control.
			if (x == 0) {
				holder.desc.setVisibility(View.GONE);
			} else {
				holder.desc.setVisibility(View.VISIBLE);
				holder.desc.setText(this.context.getString(x));
			}

			holder.switchView.setChecked(item.isChecked());
			return convertView;
		}
	}
}
