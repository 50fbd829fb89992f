/*
 * Shows a list of official channels, built from two string arrays of matching order plus a fixed
 * icon array and bound with a SimpleAdapter. Tapping row 0 copies an account ID to the clipboard
 * and shows a toast, and rows 1 to 3 open URLs from string resources with ACTION_VIEW. The home/up
 * area finishes the screen, and finish plays a slide-out-right animation.
 */
package com.dalrivo.platform;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AboutOfficialAccountActivity extends AbstractActivity
		implements AbstractActivity.ActionBarHomeAndUpListener, AbstractActivity.ActionBarOverflowListener {
	private ListView listView;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated with no parent and then passed to setContentView(View), which empties
		// AbstractActivity's body frame before adding it.
		listView = (ListView) LayoutInflater.from(this)
			.inflate(R.layout.activity_about_official_account_list, null);
		super.setContentView(listView);
		List<Map<String, Object>> listItem = loadItems();
		// Binds the keys name, content and icon to the row's three views. Icon values are drawable
		// resource ids, which SimpleAdapter sets on the ImageView.
		SimpleAdapter adapter = new SimpleAdapter(this, listItem,
			R.layout.activity_about_simple_list_item, new String[] { "name",
				"content", "icon" }, new int[] {
			R.id.activity_about_official_account_list_item_name,
			R.id.activity_about_official_account_list_item_type,
			R.id.activity_about_official_account_list_item_icon });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
					case 0: {// WeChat
						ClipboardManager manager = (ClipboardManager) getSystemService(Service.CLIPBOARD_SERVICE);
						// The ID string is trimmed, so spaces around it in the resource are not
						// copied.
						manager.setText(getString(R.string.activity_about_official_weixin_id)
							.trim());
						Toast.makeText(
							AboutOfficialAccountActivity.this,
							getString(R.string.activity_about_official_weixin_copied),
							Toast.LENGTH_LONG).show();
						break;
					}
					case 1: {// Weibo
						Uri uri = Uri
							.parse(getString(R.string.actvity_about_official_weibo_url));
						Intent it = new Intent();
						// The literal string is the same action as Intent.ACTION_VIEW.
						it.setAction("android.intent.action.VIEW");
						it.setData(uri);
						startActivity(it);
						break;
					}
					case 2: {// to website
						Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(getString(R.string.actvity_about_official_url)));
						startActivity(intent);
						break;
					}
					case 3: {// to BBS
						Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(getString(R.string.activity_about_bbs_url)));
						startActivity(intent);
						break;
					}
					default:
						break;
				}
			}
		});
		setHomeAndUpListener(this);
	}

	@Override
	public void onActionBarOverFlowButtonClick(View v) {
	}

	@Override
	public void onActionBarHomeAndUpClick(View v) {
		finish();
	}

	private List<Map<String, Object>> loadItems() {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		Resources r = this.getResources();
		// contents must be at least as long as names, and names can have at most four entries,
		// since contents[i] and icons[i] are read at each names index.
		String[] names = r.getStringArray(R.array.activity_about_official_web_list_item);
		String[] contents = r.getStringArray(R.array.activity_about_official_web_site_item_content);
		// The icon order must match the row order that the click switch expects: WeChat, Weibo,
		// website, BBS.
		int[] icons = { R.drawable.activity_about_icon_wechat,
			R.drawable.activity_about_icon_weibo, R.drawable.ic_launcher,
			R.drawable.activity_about_icon_bbs };
		for (int i = 0; i < names.length; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("name", names[i]);
			item.put("content", contents[i]);
			item.put("icon", icons[i]);
			result.add(item);
		}
		return result;
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish, so both back and up leave with a slide to the right.
		overridePendingTransition(0, R.anim.activity_out_to_right);
	}
}
