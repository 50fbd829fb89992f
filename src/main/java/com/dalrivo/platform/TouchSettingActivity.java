/*
 * Settings screen listing two touch settings: gesture mode and recognition time. onResume rebuilds
 * the shared items list and sets a fresh adapter on the ListView. The adapter keeps the same list
 * reference, and getView binds each SettingItem to a recycled row through a view holder stored in
 * the row's tag. Finishing, or pressing the action bar home/up, slides the screen out to the
 * right.
 */
package com.dalrivo.platform;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrivo.platform.setting.RecognitionTimeSetting;
import com.dalrivo.platform.setting.SettingItem;
import com.dalrivo.platform.setting.GestureModeSetting;
import com.dalrivo.platform.widget.SwitchView;

import java.util.ArrayList;
import java.util.List;

public class TouchSettingActivity extends AbstractActivity implements AbstractActivity.ActionBarHomeAndUpListener {
	private ListView listView;
	
	private  TouchSettingAdapter adapter;
	/**
	 * Shared with the adapter by reference, so the adapter sees items that are added after it was
	 * created.
	 */
	private final  List<SettingItem> items = new ArrayList<SettingItem>();
	
	@Override
	public void finish() {
		super.finish();
		this.overridePendingTransition(0, R.anim.activity_out_to_right);		
	}
	
	@Override
	public void onActionBarHomeAndUpClick(View view) {
		this.finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    super.overridePendingTransition(R.anim.activity_in_from_right, R.anim.activity_quit);
	    super.setContentView(R.layout.activity_touch_setting);
	    
	    super.setHomeAndUpListener(this);
	    
	    listView = (ListView) super.findViewById(R.id.activity_setting_touch_list);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Creating the adapter before clearing and refilling the list works because the adapter
		// reads the list only when the ListView asks for rows. Refilling on every resume creates
		// new setting objects each time the screen comes back.
		adapter = new TouchSettingAdapter(this, items);
		items.clear();	
		
		items.add(new GestureModeSetting(this));
		items.add(new RecognitionTimeSetting(this));
		
		listView.setAdapter(adapter);
	}
	
	private final static class TouchSettingViewHolder{
		private final ImageView icon;
		private final TextView label;
		private final TextView desc;
		private final SwitchView switchView;
		private final ImageView startClick;
		private final ImageView newBadge;
		
		/**
		 * Looks up the row's child views once and stores itself as the row's tag, which getView
		 * reads back for recycled rows.
		 */
		public TouchSettingViewHolder(View v) {
			
			icon = (ImageView) v.findViewById(R.id.activity_global_setting_list_item_icon);
			label = (TextView) v.findViewById(R.id.activity_global_setting_list_item_label);
			desc = (TextView) v.findViewById(R.id.activity_global_setting_list_item_desc);
			switchView = (SwitchView) v.findViewById(R.id.activity_home_setting_item_checked);
			startClick = (ImageView) v.findViewById(R.id.activity_global_setting_item_start_click);
			newBadge = (ImageView) v.findViewById(R.id.activity_global_setting_list_item_new);
			
			
			v.setTag(this);
		}
	}
	
	private final static class TouchSettingAdapter extends BaseAdapter {
				
		private final Context context;
		private final List<SettingItem> items ;
		/**
		 * Never changed, so only the first row's description view is marked selected.
		 */
		private int selectedIndex = 0;
		

		public TouchSettingAdapter(Context context,  List<SettingItem> items ) {
			this.context = context;
			this.items   = items;
		}
		

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply the positions.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			
			TouchSettingViewHolder holder;
			if (convertView == null) {			
				convertView = View.inflate(context, R.layout.activity_global_setting_list_item, null);
				holder = new TouchSettingViewHolder(convertView);
			} else {			
				holder = (TouchSettingViewHolder) convertView.getTag();
			}
			
		
			// Selection is set on every bind because a recycled row may still carry the state of
			// another position.
			if (selectedIndex == position) {			
				convertView.findViewById(R.id.activity_global_setting_list_item_desc).setSelected(true);
			} else {
				convertView.findViewById(R.id.activity_global_setting_list_item_desc).setSelected(false);
			}

			
			final SettingItem item = items.get(position);
			
			//是否需要显示开关开关
			if (item.hasSwitch()) {
				holder.switchView.setVisibility(View.VISIBLE);
				holder.startClick.setVisibility(View.GONE);
			} else {
				holder.startClick.setVisibility(View.VISIBLE);
				holder.switchView.setVisibility(View.GONE);
			}
			
			if (item.isNew()) {
				holder.newBadge.setVisibility(View.VISIBLE);
			} else {
				holder.newBadge.setVisibility(View.GONE);
			}
			
			holder.icon.setImageResource(item.getIconRes());
			holder.switchView.setChecked(item.isChecked());
			// The item itself receives the switch's click callbacks.
			holder.switchView.setOnClickSwitchListener(item);
			holder.label.setText(context.getString(item.getTitleRes()));
			holder.desc.setText(context.getString(item.getDescRes()));		
			holder.switchView.setChecked(item.isChecked());
			
			return convertView;
		}
	}
}
