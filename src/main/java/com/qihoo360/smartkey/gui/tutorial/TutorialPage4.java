/*
 * Final tutorial screen that offers up to two recommended app downloads and then ends the
 * tutorial. The constructor reads a JSON array of app entries, from a locally cached copy if one
 * exists or else from MobclickAgent online parameters, copies the first two entries into fields,
 * and sets the two check boxes from the network type and installed state. Pressing the try button
 * queues a DownloadManager request for each checked box whose URL and package name are present,
 * schedules a delayed broadcast unless the headset name matches one value, finishes the tutorial
 * activity and starts the service. onEnterPage adds a fade-in of the try button to the base
 * animations.
 */
package com.qihoo360.smartkey.gui.tutorial;

import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.Toast;

import com.qihoo360.smartkey.R;
import com.qihoo360.smartkey.gui.TutorialActivity;
import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.SystemServices;
import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;
import com.dalrivo.framework.util.PackageUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TutorialPage4 extends TutorialPageBase implements View.OnClickListener {

	/**
	 * Name of the preferences file, opened through SmartKey, that caches the config under
	 * "app_download_url" and receives the SHOW_NOTIFICATION flag.
	 */
	public static final String SP_NAME = "com.dalrivo.platform.HomeActivity";
	public static final String DOWNLOAD_ONE_APP = "one_app"; // 记录引导完成时下载的第一个应用包名的键
	public static final String DOWNLOAD_TWO_APP = "two_app"; // 记录引导完成时下载的第二个应用包名的键
	/**
	 * Written as true to the SP_NAME preferences when the try button is pressed.
	 */
	public static final String SHOW_NOTIFICATION = "show_notification";

	private static SmartLogger logger = LoggerFactory2.getLogger(TutorialPage4.class);

	private static String appUrlKey = "app_url"; // SmartKey远程提供的配置中一个应用的下载连接 key
	private static String appPackageNameKey = "app_package_name"; // SmartKey远程提供的配置中一个应用程的应用名 key
	private static String appDescKey = "app_des"; // SmartKey远程提供的配置中一个应用的描述key 这里用于显示在复选框中

	private final View tutorialPageView;
	private final CheckBox installOneCheckBox;
	private final CheckBox installTwoCheckBox;
	private final View tryButton; // 进入体验的那个按钮

	/**
	 * Preferences named after TutorialActivity; enqueueDownload stores the queued package name
	 * under DOWNLOAD_ONE_APP or DOWNLOAD_TWO_APP and also stores 1 under the package name itself.
	 */
	private SharedPreferences preferences;

	// 以下三个值为一个推荐应用的下载连接 包名 描述
	private String firstAppUrl;
	/**
	 * These fields stay null when the config is absent, fails to parse or lacks the key; the check
	 * box setup and onClick test for null and empty before using them.
	 */
	private String firstAppPackageName;
	private String firstAppDesc;

	// 以下三个值为另外一个推荐应用的下载连接 包名 描述
	private String secondAppUrl;
	private String secondAppPackageName;
	private String secondAppDesc;

	private DownloadManager downloadManager;
	private SharedPreferences homePreferences;

	/**
	 * Raw JSON array text; it is read once in the constructor and is not read again afterwards.
	 */
	private String downloadUrlConfig;

	public TutorialPage4(Context context) {
		this(context, null);
	}

	public TutorialPage4(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TutorialPage4(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		tutorialPageView = inflate(context, R.layout.tutorial_page4, null);
		installOneCheckBox = (CheckBox) tutorialPageView.findViewById(R.id.tutorial_page_install_one);
		installTwoCheckBox = (CheckBox) tutorialPageView.findViewById(R.id.tutorial_page_install_two);

		preferences = getContext().getSharedPreferences(TutorialActivity.class.getName(), Context.MODE_PRIVATE);

		// 在线参数 app_download_url 为 JSON 数组 每项含 app_url、app_package_name、app_des
		// 只处理前两项 分别对应两个复选框

		MobclickAgent.updateOnlineConfig(context);
		homePreferences = SmartKey.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);

		// 优先使用本地缓存的在线参数
		if (homePreferences.contains("app_download_url")) {
			// Once the key exists, the cached value wins on every later construction, so
			// MobclickAgent is read only while the key is absent.
			downloadUrlConfig = homePreferences.getString("app_download_url", null);
		} else {
			downloadUrlConfig = MobclickAgent.getConfigParams(context, "app_download_url");
		}

		// A non-empty value is written back to the cache; a null or empty config leaves all six
		// app fields null.
		if (downloadUrlConfig != null && !"".equals(downloadUrlConfig)) {
			homePreferences.edit().putString("app_download_url", downloadUrlConfig).commit();

			try {
				// Only indexes 0 and 1 are used; later entries are looped over but ignored. A
				// JSONException, for example an entry that is not an object, ends parsing and
				// keeps whatever fields were already set.
				JSONArray downloadArray = new JSONArray(downloadUrlConfig);
				int length = downloadArray.length();
				for (int i = 0; i < length; i++) {
					if (i == 0) {
						JSONObject obj = downloadArray.getJSONObject(i);
						if (obj.has(appUrlKey)) {
							firstAppUrl = obj.getString(appUrlKey);
						}
						if (obj.has(appPackageNameKey)) {
							firstAppPackageName = obj.getString(appPackageNameKey);
						}
						if (obj.has(appDescKey)) {
							firstAppDesc = obj.getString(appDescKey);
						}
					}
					if (i == 1) {
						JSONObject obj = downloadArray.getJSONObject(i);
						if (obj.has(appUrlKey)) {
							secondAppUrl = obj.getString(appUrlKey);
						}
						if (obj.has(appPackageNameKey)) {
							secondAppPackageName = obj.getString(appPackageNameKey);
						}
						if (obj.has(appDescKey)) {
							secondAppDesc = obj.getString(appDescKey);
						}
					}
				}
			} catch (JSONException e) {
				logger.logThrowableLine(e);
			}
		}

		// 如果是 WIFI 网络则默认将复选框选上 已安装的应用不显示该复选框
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, or one that is unavailable, this block leaves the check boxes in
		// their layout state.
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			// Only a type name of exactly "WIFI" shows and pre-checks the boxes; any other
			// available network unchecks and hides both.
			if ("WIFI".equals(info.getTypeName())) {
				// 设置默认两个复选框是已经选上的 设置成默认可见 如果已经安装了则隐藏

				installOneCheckBox.setChecked(true);
				installTwoCheckBox.setChecked(true);
				installOneCheckBox.setVisibility(View.VISIBLE);
				installTwoCheckBox.setVisibility(View.VISIBLE);

				// 远程配置中没有第一个应用的描述则隐藏复选框
				if (firstAppDesc != null && !"".equals(firstAppDesc)) {
					installOneCheckBox.setText(firstAppDesc);
					installOneCheckBox.setVisibility(View.VISIBLE);
					// An installed package unchecks and hides its box, so onClick will not queue a
					// download for it.
					if (PackageUtil.isInstalled(firstAppPackageName)) {
						installOneCheckBox.setChecked(false);
						installOneCheckBox.setVisibility(View.GONE);
					}
				} else {
					installOneCheckBox.setVisibility(View.GONE);
					installOneCheckBox.setChecked(false);
				}

				if (secondAppDesc != null && !"".equals(secondAppDesc)) {
					installTwoCheckBox.setText(secondAppDesc);
					installTwoCheckBox.setVisibility(View.VISIBLE);
					if (PackageUtil.isInstalled(secondAppPackageName)) {
						installTwoCheckBox.setChecked(false);
						installTwoCheckBox.setVisibility(View.GONE);
					}
				} else {
					installTwoCheckBox.setVisibility(View.GONE);
					installTwoCheckBox.setChecked(false);
				}
			} else {
				// 非 WIFI 网络则隐藏复选框
				installOneCheckBox.setChecked(false);
				installTwoCheckBox.setChecked(false);
				installOneCheckBox.setVisibility(View.GONE);
				installTwoCheckBox.setVisibility(View.GONE);
			}
		}

		// Kept for enqueueDownload, which calls enqueue on it for each selected app.
		downloadManager = SystemServices.getDownloadManager(getContext());

		tryButton = tutorialPageView.findViewById(R.id.tutorial_button_try);
		tryButton.setOnClickListener(this);
		// Attached last, after the check boxes and button are configured.
		addView(tutorialPageView);
	}

	/**
	 * Builds and queues one APK download that may use Wi-Fi or mobile data but not roaming, and
	 * shows it in the notification bar and the downloads UI; preKey is DOWNLOAD_ONE_APP or
	 * DOWNLOAD_TWO_APP depending on which box triggered it.
	 */
	private void enqueueDownload(String url, String appPackageName, String preKey) {
		Request request = new Request(Uri.parse(url));
		request.setAllowedNetworkTypes(Request.NETWORK_WIFI | Request.NETWORK_MOBILE); // 默认网络设置
		request.setAllowedOverRoaming(false); // 默认网络设置
		request.setMimeType(MimeTypeMap.getSingleton().getMimeTypeFromExtension("apk")); // 默认MIME设置
		request.setNotificationVisibility(Request.VISIBILITY_VISIBLE); // 默认通知栏可见设置
		request.setVisibleInDownloadsUi(true); // 默认下载界面可见设置

		// The title is the text after the last slash, e.g. ".../dl/app.apk" gives "app.apk"; with
		// no slash, lastIndexOf returns -1, so the whole URL becomes the title.
		String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
		request.setTitle(fileName); // 通知栏和系统下载界面用的文件名

		// The analytics event and the preference record are written only if enqueue returns; an
		// IllegalArgumentException from it is logged and reported with a toast instead.
		try {
			downloadManager.enqueue(request);
			// The event name swaps dots for underscores, e.g. "a.b.c" becomes "a_b_c_Download".
			MobclickAgent.onEvent(getContext(), appPackageName.replace(".", "_") + "_Download");
			// 记录一下在第一次引导完成后下载了那个应用
			preferences.edit().putString(preKey, appPackageName).putInt(appPackageName, 1).commit();
		} catch (IllegalArgumentException e) {
			logger.logThrowableLine(e);
			Toast.makeText(getContext(), R.string.activity_tutorial_install_failed, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public int getTutorialBannerId() {
		return R.id.tutorial_page_banner_4;
	}

	@Override
	public int getTutorialDescriptionId() {
		return R.id.tutorial_page_desc_4;
	}

	@Override
	public void onClick(View v) {
		// Only the try button is handled; any other view id falls through to default and does
		// nothing.
		switch (v.getId()) {
		case R.id.tutorial_button_try: {
			try {
				Context context = getContext();
				// Each download needs its box checked and both the package name and URL non-empty;
				// the two checks are independent, so zero, one or two downloads may be queued.
				if (installOneCheckBox.isChecked() && firstAppPackageName != null && !"".equals(firstAppPackageName) && firstAppUrl != null
						&& !"".equals(firstAppUrl)) {
					enqueueDownload(firstAppUrl, firstAppPackageName, DOWNLOAD_ONE_APP);
				}
				if (installTwoCheckBox.isChecked() && secondAppPackageName != null && !"".equals(secondAppPackageName) && secondAppUrl != null && !"".equals(secondAppUrl)) {
					enqueueDownload(secondAppUrl, secondAppPackageName, DOWNLOAD_TWO_APP);
				}
				// For every headset name except this one value, a broadcast is scheduled before
				// the tutorial closes.
				if (!"headset-zhijian-artificial".equals(SmartKey.getHeadsetName())) {
					// 一小时后发送 NO_SMARTKEY 广播
					Calendar calendar = Calendar.getInstance();
					// 60 * 60 * 1000 = 3,600,000 ms, so the alarm fires one hour after the click.
					calendar.setTimeInMillis(System.currentTimeMillis() + 60 * 60 * 1000);
					PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent("com.dalrivo.intent.action.NO_SMARTKEY"), 0);
					AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					// An RTC alarm does not wake a sleeping device, so delivery can come later
					// than the hour.
					am.set(AlarmManager.RTC, calendar.getTimeInMillis(), pi);
				}
				((TutorialActivity) getContext()).finishTutorial();
				// 更新设置参数 showNotification 为true
				homePreferences.edit().putBoolean(SHOW_NOTIFICATION, true).commit();
				//启动服务
				SmartKey.getInstance().startServiceWithOriginal(SmartKey.getServiceComponent(), getClass());
			} catch (final Exception e) {
				// Any exception from the steps above is logged and swallowed, so a failure partway
				// through, such as in the cast to TutorialActivity, skips the steps after it,
				// including the preference write and the service start.
				logger.logThrowableLine(e);
			}
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Besides the base banner and description animations, fades the try button from 0 to 1 over
	 * 300 ms after a 200 ms delay.
	 */
	@Override
	public void onEnterPage() {
		super.onEnterPage();
		Animation aa = new AlphaAnimation(0, 1);
		aa.setDuration(300);
		aa.setStartOffset(200);
		aa.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// Made visible when the fade starts so it stays shown after the animation ends;
				// onLeavePage hides it again.
				tryButton.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});

		tryButton.startAnimation(aa);
	}

	@Override
	public void onLeavePage() {
		super.onLeavePage();
		// INVISIBLE rather than GONE keeps the layout stable, and the next onEnterPage shows the
		// button again.
		tryButton.setVisibility(View.INVISIBLE);
	}
}
