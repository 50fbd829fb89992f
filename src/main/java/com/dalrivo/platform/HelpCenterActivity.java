/*
 * Help center screen whose whole content is a non-scrolling list of help entries. buildItems pairs
 * the names from a string array with fixed icons, SimpleAdapter maps those keys onto the row
 * views, and setupListeners sends the first row to a web page and the second to the diagnosis
 * screen. onCreate has to inflate and set the list before setupList and setupListeners run, since
 * both use it.
 */
package com.dalrivo.platform;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dalrivo.platform.AbstractActivity.ActionBarHomeAndUpListener;
import com.dalrivo.platform.AbstractActivity.ActionBarOverflowListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HelpCenterActivity extends AbstractActivity implements ActionBarHomeAndUpListener, ActionBarOverflowListener {
	
	private ListView listView;
	
    private void setupList() {
    	final List<Map<String, Object>> data = this.buildItems();
    	// The key and id arrays pair by index: "name" goes to the name view, "content" to the type
    	// view and "icon" to the icon view.
    	final SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.activity_about_simple_list_item, new String[]{"name", "content", "icon"}, new int[]{R.id.activity_about_official_account_list_item_name, R.id.activity_about_official_account_list_item_type,R.id.activity_about_official_account_list_item_icon});
    	this.listView.setAdapter(adapter);
    	//屏蔽滚轴
    	this.listView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming only move events keeps drags from scrolling the list, while down and
				// up events still pass through, so taps still reach the item click listener.
				if(MotionEvent.ACTION_MOVE == event.getAction()) return true;
				return false;
			}
		});
    }
    
    private List<Map<String, Object>> buildItems(){
    	final List<Map<String, Object>> data = new ArrayList<Map<String,Object>>();
    	final String[] DEFAULT_NAMES = this.getResources().getStringArray(R.array.activity_about_help_item);
		// Indexed with the same i as the names, so the string array must not have more than two
		// entries or the lookup throws.
		final int[] ICONS = new int[]{R.drawable.ic_help_center_faq, R.drawable.ic_help_center_diagnose};
		for(int i=0; i<DEFAULT_NAMES.length; i++){
			final Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", DEFAULT_NAMES[i]);
			map.put("icon", ICONS[i]);
			// Empty content leaves the type view blank in every row.
			map.put("content", "");
			data.add(map);
		}
		return data;
    }
    
    
    private void setupListeners() {
    	this.listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				// Row 0 opens WebActivity with the FAQ title and address taken from string
				// resources.
				case 0:
					Intent intent = new Intent(HelpCenterActivity.this, WebActivity.class);
					intent.putExtra("title", getString(R.string.activity_about_faq));
					intent.putExtra("url", getString(R.string.activity_about_faq_url));
					startActivity(intent);
					break;
				case 1:
					// Row 1 opens DiagnosisActivity with the slide-in-from-right transition.
					startActivity(new Intent(HelpCenterActivity.this, DiagnosisActivity.class));
					overridePendingTransition(R.anim.activity_in_from_right, R.anim.activity_quit);
					break;
				}
			}
		});
    	// Wires the action bar home/up button, which closes this screen through the finish
    	// override with its slide-out transition.
    	this.setHomeAndUpListener(this);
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
	public void onActionBarHomeAndUpClick(View item) {
		finish();
	}

	/* (non-Javadoc)
	 * @see com.dalrivo.platform.AbstractActivity.ActionBarOverflowListener#onActionBarOverFlowButtonClick(android.view.View)
	 */
	@Override
	public void onActionBarOverFlowButtonClick(View itemView) {
		
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated with no parent and set directly as the whole content view.
		this.listView = (ListView)LayoutInflater.from(this).inflate(R.layout.activity_about_help_center_list, null);
		setContentView(this.listView);
		setupList();
		setupListeners();
	}
}
