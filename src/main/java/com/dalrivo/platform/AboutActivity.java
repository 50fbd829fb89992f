/*
 * Shows the about screen: a logo that depends on the locale, the version name and a fixed list of
 * entries read from a string array. Each row position in the list maps to one action: share,
 * official accounts, a web page, a buy link, the help center or the legal notice. Five logo taps
 * within 30 seconds toggle SmartKey file logging, and after a successful toggle further taps are
 * ignored for 30 seconds. While file logging is on, the version line shows a check mark. Dragging
 * cannot scroll the list, and the row whose text matches the share-to-friend string shows an icon
 * that opens a QR-code screen.
 */
package com.dalrivo.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrivo.framework.SmartKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class AboutActivity extends AbstractActivity
		implements AbstractActivity.ActionBarHomeAndUpListener, AbstractActivity.ActionBarOverflowListener {
	/**
	 * Elapsed-realtime times of logo taps; entries older than 30 seconds are removed on each
	 * counted tap.
	 */
	private Vector<Long> clickTimestamps = new Vector<Long>();
	/**
	 * Elapsed-realtime deadline before which logo taps are ignored entirely; 0 means no block.
	 */
	private long blockedUntilMillis = 0;
	private ListView listView;
	private ImageView logoView;
	private TextView versionView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflates into AbstractActivity's body frame, under its action bar.
		super.setContentView(R.layout.activity_about);
		overridePendingTransition(R.anim.activity_in_from_right,
			R.anim.activity_quit);
		initViews();
		setupListeners();
	}

	private void initViews() {
		versionView = (TextView) findViewById(R.id.activity_about_version);
		logoView = (ImageView) findViewById(R.id.activity_about_logo);
		logoView.setFocusable(true);
		logoView.setFocusableInTouchMode(true);
		logoView.requestFocus();
		Configuration config = getResources().getConfiguration();
		Locale locale = config.locale;
		// zh locales other than TW, such as zh_CN, get the default logo. TW and every non-zh
		// language get the international one.
		if (locale.getLanguage().endsWith("zh")) {
			if (locale.getCountry().endsWith("TW")) {
				logoView.setImageResource(R.drawable.activity_about_logo_international);
			} else {
				logoView.setImageResource(R.drawable.activity_about_logo);
			}
		} else {
			logoView.setImageResource(R.drawable.activity_about_logo_international);
		}
		setVersionText();
		listView = (ListView) findViewById(R.id.activity_about_list);
		StringListAdapter adapter = new StringListAdapter(this,
			loadAboutItems());
		listView.setAdapter(adapter);

		listView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// disable the rolling effect by disabling the move
				// movement
				if (MotionEvent.ACTION_MOVE == event.getAction()) {
					// Consuming MOVE stops the list from scrolling, while DOWN and UP still pass
					// through, so item clicks keep working.
					return true;
				}
				return false;
			}
		});
		// Shows the up arrow and routes the home area to onActionBarHomeAndUpClick, which
		// finishes. This must come after AbstractActivity.onCreate has found the bar views.
		setHomeAndUpListener(this);
	}

	private List<String> loadAboutItems() {
		List<String> result = new ArrayList<String>();
		Resources r = this.getResources();
		// The row order in this array must match the position cases in setupListeners.
		String[] tmp = r.getStringArray(R.array.activity_about_list_item);
		for (int i = 0; i < tmp.length; i++) {
			result.add(tmp[i]);
		}
		return result;
	}

	private void setupListeners() {
		logoView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// elapsedRealtime does not change with the wall clock, so the 30-second windows
				// hold even if the user changes the time.
				long now = SystemClock.elapsedRealtime();
				if (now > blockedUntilMillis) {
					// Walking backwards means remove(i) never shifts an entry that has not been
					// checked yet.
					for (int i = clickTimestamps.size() - 1; i >= 0; i--) { // expired
						if (clickTimestamps.get(i) < now - 30 * 1000) {
							clickTimestamps.remove(i);
						}
					}
					clickTimestamps.add(now);
					// Example: taps at 0, 5, 10, 15 and 20 s leave five entries on the fifth tap
					// and trigger the toggle. If the first tap had come 31 s before the fifth, it
					// would have been removed and nothing would happen.
					if (clickTimestamps.size() >= 5) {
						// The history is cleared and the block starts only on a successful toggle.
						// On failure the taps stay, so the next tap tries again.
						if (SmartKey.setFileLogSwitch(!SmartKey.isFileLogOn())) { // success
							clickTimestamps.clear();
							blockedUntilMillis = SystemClock.elapsedRealtime() +
								30 * 1000;
						}
						// Refreshed whether or not the toggle worked, so the check mark shows the
						// real log state.
						setVersionText();
					}
				}
			}
		});
		listView.setOnItemClickListener((new android.widget.AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions follow activity_about_list_item; any position past 5 does nothing.
				switch (position) {
					case 0: {// App Share
						Intent shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("text/plain");
						shareIntent.putExtra(Intent.EXTRA_SUBJECT,
							getString(R.string.activity_about_share));
						shareIntent.putExtra(Intent.EXTRA_TEXT,
							getString(R.string.activity_about_share_content));
						startActivity(Intent.createChooser(shareIntent,
							getTitle()
								+ getString(R.string.activity_about_share)));
						break;
					}
					case 1: {// Official Account
						try {
							Intent intent = new Intent(AboutActivity.this,
								AboutOfficialAccountActivity.class);
							startActivity(intent);
							overridePendingTransition(
								R.anim.activity_in_from_right,
								R.anim.activity_quit);
						} catch (Exception ex) {
							// ignore
						}
						break;
					}
					case 2: { // No SmartKey
						try {
							Intent intent = new Intent(AboutActivity.this,
								WebActivity.class);
							intent.putExtra("title",
								getString(R.string.activity_about_no_smartkey));
							intent.putExtra("url",
								getString(R.string.activity_about_no_smartkey_url));
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					}
					case 3: {// Buy SmartKey
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(getString(R.string.activity_about_buy_url)));
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					}
					case 4: {// Help Center
						Intent intent = new Intent(AboutActivity.this,
							HelpCenterActivity.class);
						startActivity(intent);
						overridePendingTransition(
							R.anim.activity_in_from_right, R.anim.activity_quit);
						break;
					}
					case 5: {// Legal Declare
						Intent intent = new Intent(AboutActivity.this,
							WebActivity.class);
						intent.putExtra(
							"title",
							getString(R.string.activity_about_secret_declare_legal));
						intent.putExtra("url",
							getString(R.string.actvity_about_declare_legal_url));
						startActivity(intent);
						overridePendingTransition(
							R.anim.activity_in_from_right, R.anim.activity_quit);
						break;
					}

					default:
						break;
				}
			}
		}));
	}

	/**
	 * Appends " √" while file logging is on, for example "V2.1 √".
	 */
	private void setVersionText() {
		String versionText = getVersionName();
		if (SmartKey.isFileLogOn()) {
			versionText += " √";
		}
		versionView.setText(versionText);
	}

	/**
	 * Adapter over the about strings. Recycled row views keep their ItemViewHolder in the view
	 * tag.
	 */
	private static final class StringListAdapter extends BaseAdapter {
		private final Activity context;
		private final List<String> items;

		public StringListAdapter(AboutActivity context, List<String> items) {
			this.context = context;
			this.items = items;
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ItemViewHolder holder = null;
			if (null == view) {
				view = View.inflate(context,
					R.layout.activity_about_list_item, null);
				holder = new ItemViewHolder(view);
			} else {
				// The tag was set by the ItemViewHolder constructor when the row was first
				// inflated.
				holder = (ItemViewHolder) view.getTag();
			}
			final String name = items.get(position);
			// Only the row whose text equals the share-to-friend string shows the icon, which
			// opens the QR code.
			if (name.equals(context.getResources().getString(
			R.string.activity_about_share_to_friend))) {
				holder.iconView.setVisibility(View.VISIBLE);
				holder.iconView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
							SmartkeyQRCodeActivity.class);
						context.startActivity(intent);
					}
				});
			} else {
				// Reset on every bind, because a recycled row may have been the share row before.
				holder.iconView.setVisibility(View.INVISIBLE);
			}

			holder.nameView.setText(name);
			return view;
		}
	}

	/**
	 * Holds the row's child views, and the constructor stores itself as the view's tag, which
	 * getView reads when a row is reused.
	 */
	private static final class ItemViewHolder {
		private final TextView nameView;
		private final ImageView iconView;

		public ItemViewHolder(View v) {
			v.setTag(this);
			nameView = (TextView) v
				.findViewById(R.id.activity_about_list_item_name);
			iconView = (ImageView) v
				.findViewById(R.id.activity_about_list_item_icon);
		}
	}

	/**
	 * Puts "V" in front of the installed versionName, and returns "V1.0.0" if the package lookup
	 * fails.
	 */
	private String getVersionName() {
		PackageManager manager = this.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String version = "V" + info.versionName;
			return version;
		} catch (NameNotFoundException e) {
			return "V1.0.0";
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish so both back and up leave with a slide to the right, matching
		// the slide-in in onCreate.
		overridePendingTransition(0, R.anim.activity_out_to_right);
	}

	@Override
	public void onActionBarOverFlowButtonClick(View v) {
	}

	@Override
	public void onActionBarHomeAndUpClick(View v) {
		finish();
	}
}
