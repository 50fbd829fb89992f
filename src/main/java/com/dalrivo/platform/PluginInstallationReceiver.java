/*
 * Drives the plugin lifecycle from broadcasts: install, uninstall and their cancels arrive with a
 * plugin_id extra, download completion comes from DownloadManager, and package-added comes from
 * the system. Installing enqueues a Wi-Fi-only download of the plugin's first dependency APK. It
 * records the entity id against the download id in a static map and writes two matching JSON
 * records to the cache dir, "<downloadId>.dep" and "<package>.install". On download completion the
 * map entries are cleared, the entities are updated and the installer is opened through the .dep
 * record. On package-added the .install record links the package back to its plugin, which is
 * marked installed and reported, and both records are deleted. Repository writes and result
 * broadcasts go through one main-looper Handler, so they run in the order they were posted.
 */
package com.dalrivo.platform;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.SystemServices;
import com.dalrivo.framework.annotation.HiddenAction;
import com.dalrivo.framework.action.AbstractAction;
import com.dalrivo.framework.action.Action.ActionDescriptor;
import com.dalrivo.framework.action.ActionDependency;
import com.dalrivo.framework.contract.Repository;
import com.dalrivo.framework.contract.RepositoryFactory;
import com.dalrivo.framework.entity.ActionEntity;
import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;
import com.dalrivo.framework.plugin.PluginInfo;
import com.dalrivo.framework.plugin.PluginPriorityRegistry;
import com.dalrivo.framework.util.DigestUtil;
import com.dalrivo.framework.util.FileUtil;
import com.dalrivo.framework.util.PackageUtil;
import com.dalrivo.platform.actiontab.PluginListActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class PluginInstallationReceiver extends BroadcastReceiver {
	private static final SmartLogger log = LoggerFactory2
			.getLogger(PluginInstallationReceiver.class);
	/** 保存 ActionEntity对象ID与正在下载的downloadId的映射关系 */
	private static Map<String, Long> downloadTaskMap = new HashMap<String, Long>();

	/**
	 * Queues repository writes and broadcasts on the main looper in posting order, whichever
	 * thread calls the methods below; the install-completion and uninstall-completion steps use
	 * postDelayed on it with 1500 ms.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Reads the local file path for the download id from COLUMN_LOCAL_FILENAME and wraps it in a
	 * file Uri; returns null when the cursor is null or has no row, or when the query throws (that
	 * error is logged). The finally block closes the cursor on every path, including the early
	 * return.
	 */
	private Uri queryLocalFileUri(DownloadManager dm, long id)
	{
		DownloadManager.Query query = new DownloadManager.Query().setFilterById(id);
		Cursor cursor = null;
		try
		{
			cursor = dm.query(query);
			if (cursor != null)
			{
				int colIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);

				if (cursor.moveToFirst())
				{
					String filePath = cursor.getString(colIndex);
					return Uri.fromFile(new File(filePath));
				}
			}
		}
		catch (Exception e)
		{
			log.logThrowableLine(e);
		}
		finally
		{
			if (cursor != null && !cursor.isClosed())
			{
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * 根据 downloadId获取对应的所有key值
	 */
	private ArrayList<String> getKeysByDownloadId(Map<String, Long> map, Long downloadId) {
		// Returns null only when map is null; otherwise returns a list, possibly empty, of every
		// entity id whose mapped download id matches, because several keys may hold the same
		// value.
		ArrayList<String> list = null;
		if (map != null) {
			list = new ArrayList<String>();
			for(Map.Entry<String, Long> entry : map.entrySet()){
            	Long value = entry.getValue();
            	if (value.intValue() == downloadId.intValue()) {
            		list.add(entry.getKey());
            	}
            }
		}
		return list;
	}

	/**
	 * Opens the system installer only when the "<id>.dep" record written by installPlugin2 exists
	 * and its download_id equals the broadcast id, so downloads started elsewhere are ignored; the
	 * Uri comes from the local filename column, with getUriForDownloadedFile as the fallback.
	 */
	private void openDownloadedApk(Context context, Intent intent)
	{
		final long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID,
				0);
		DownloadManager dm = SystemServices.getDownloadManager(context);

		Uri uri = queryLocalFileUri(dm, id);
		if (uri == null) {
			uri = dm.getUriForDownloadedFile(id);
		}
		// Example: download id 42 looks for <cacheDir>/42.dep.
		File dep = new File(context.getCacheDir(), id + ".dep");
		if (!dep.exists()) {
			log.logLine("File not found: " + dep.getAbsolutePath());
			return;
		}
		try {
			JSONObject json = new JSONObject(FileUtil.readFile(dep));
			String packageName = json.getString("plugin_id");
			// getString throws when the key is absent, and the catch below logs that; this check
			// handles a present but empty value.
			if (TextUtils.isEmpty(packageName)) {
				log.logLine("JSON property not found: plugin_id");
				return;
			}
			// 只处理与记录中下载ID一致的下载
			if (id != json.getLong("download_id")) {
				return;
			}
			// 启动安装插件
			MimeTypeMap type = MimeTypeMap.getSingleton();
			Intent pluginInstallationIntent = new Intent(
					Intent.ACTION_VIEW);
			pluginInstallationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 从非Activity上下文启动Activity需要该标志
			// The MIME type is looked up from the apk extension rather than taken from the
			// download record.
			pluginInstallationIntent.setDataAndType(
					uri,
					type.getMimeTypeFromExtension("apk"));// MIME类型
			// 启动安装插件
			context.startActivity(pluginInstallationIntent);
		} catch (Exception e) {
			// A JSON parse failure or a failure to start the activity is logged, and the APK is
			// left unopened.
			log.logThrowableLine(e);
			return;
		}
	}

	/**
	 * 向服务器上报插件安装事件，提供安装插件uid
	 * @param context
	 * @param entity 动作实体
	 */
	private void reportDownloadEvent(Context context, ActionEntity entity) {
		// 获取唯一标示uid
		TelephonyManager phoneMgr = SystemServices.getTelephonyManager(context);
		// The uid is the MD5 of the device id joined with the Wi-Fi MAC, so one device yields the
		// same uid on every report; with Wi-Fi off only a log line is added and whatever MAC the
		// connection info holds is still used.
		String imei = phoneMgr.getDeviceId();
		WifiManager wifiMgr = SystemServices.getWifiManager(context);
		if (!wifiMgr.isWifiEnabled())
			log.logLine("Wi-Fi disabled, MAC address may be unavailable");
		WifiInfo info = wifiMgr.getConnectionInfo();
		String mac = info.getMacAddress();
		final String uid = DigestUtil.md5(imei + mac);
		// The reported package is the plugin's first dependency when it declares dependencies,
		// otherwise the entity name itself.
		ActionDependency[] deps = AbstractAction.getDescriptor(entity.getName())
				.getDependencies();
		String packageName;
		if (deps != null) {
			packageName = deps[0].getPackageName();
		} else {
			packageName = entity.getName();
		}

		SmartKey key = SmartKey.getInstance();
		// 获取渠道
		final String umengChannel = key.getMetaData("UMENG_CHANNEL");
		int versionCode = PackageUtil.getVersionCode(packageName);
		// 上报安装插件唯一标示uid
		final HttpPost request = new HttpPost(
				"http://stats.example/toolkit/popularevent/recDownload");
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("uid", uid));
		list.add(new BasicNameValuePair("packageName", packageName));
		list.add(new BasicNameValuePair("eventId", "PluginList"));
		list.add(new BasicNameValuePair("umengChannel", umengChannel));
		list.add(new BasicNameValuePair("state", "0"));
		list.add(new BasicNameValuePair("versionCode", String
				.valueOf(versionCode)));

		final List<NameValuePair> nameValuePairs = list;
		// The POST runs on a new thread so no network I/O happens on the thread that delivers
		// broadcasts; the request and the form pairs are captured as finals for it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				DefaultHttpClient client = new DefaultHttpClient();
				try {
					request.setEntity(new UrlEncodedFormEntity(nameValuePairs,
							HTTP.UTF_8));
					HttpResponse response = client
							.execute(request);
					// The status and body are only logged; the server's answer changes no state
					// here.
					if (response.getStatusLine() != null) {
						String responseContent = FileUtil.readStream(response.getEntity()
								.getContent());
						log.logLine(
								"response return Code = "
										+ response.getStatusLine()
												.getStatusCode() + ", message = "
										+ response.getStatusLine()
												.getReasonPhrase()
										+ ", responseContent = "
										+ responseContent);
					} else {
						log.logLine("response.getStatusLine() is NULL");
					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					log.logLine(e.getMessage());
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					log.logLine(e.getMessage());
				} catch (IOException e) {
					e.printStackTrace();
					log.logLine(e.getMessage());
				} finally {
					// Shutting the connection manager in finally releases this per-call client's
					// connections whether or not the request succeeded.
					client.getConnectionManager().shutdown();
				}
			}
		}).start();
	}

	/**
	 * 采用了一个传回键值的下载
	 * 
	 * @param entity
	 */
	private void installPlugin2(final ActionEntity entity) {
		final SmartKey key = SmartKey.getInstance();
		log.logLine("[mark-dev]in function installPlugin(final ActionEntity entity), key = "
				+ entity.getId()
				+ ", current downloadTaskMap size = "
				+ downloadTaskMap.size()
				+ ", downloadTaskMap content : "
				+ downloadTaskMap.toString());

		// An entity already in downloadTaskMap has a download pending, so a repeat request only
		// shows a toast and enqueues nothing.
		if (downloadTaskMap.containsKey(entity.getId())) {
			Toast.makeText(
					key,
					R.string.activity_plugin_list_toast_has_downloaded_do_not_repeat,
					Toast.LENGTH_SHORT).show();
			return;
		}

		// State 1 and the INSTALLING_PLUGIN broadcast are posted before the dependency check, so
		// plugins with nothing to download also pass through this state.
		showInstallingState(entity);

		final ActionDependency[] deps = AbstractAction.getDescriptor(
				entity.getName()).getDependencies();

		// With no dependencies, or with the first one already installed, completion runs after the
		// 1500 ms delay with fromDownload false and no download starts.
		if (deps == null || deps.length < 1
				|| PackageUtil.isInstalled(deps[0].getPackageName())) {
			sendInstallCompleted(entity, true, false);
			return;
		}

		@SuppressWarnings("unchecked")
		final Repository<ActionEntity> repository = (Repository<ActionEntity>) key
				.getRepository(ActionEntity.class);
		// State 4 is written after the state 1 update posted above, since both go through the same
		// Handler queue.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				entity.setState(4);
				repository.update(entity);
			}
		});

		// Only the first dependency is downloaded; any further entries are not read here.
		ActionDependency dep = deps[0];
		String packageName = dep.getPackageName();
		if (PackageUtil.isInstalled(packageName)) {
			sendInstallCompleted(entity, true, true);
			return;
		}
		String downloadUrl = dep.getDownloadUrl();

		MimeTypeMap type = MimeTypeMap.getSingleton();
		DownloadManager dm = SystemServices.getDownloadManager(key);
		DownloadManager.Request request = new DownloadManager.Request(
				Uri.parse(downloadUrl));
		// The download is restricted to Wi-Fi and disallowed while roaming, and DownloadManager
		// keeps it queued until such a network is available.
		request.setAllowedOverRoaming(false);
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
		request.setMimeType(type.getMimeTypeFromExtension("apk"));
		request.setTitle(key.getString(dep.getLabelRes()));
		request.setDescription(key.getString(dep.getDescRes()));
		try {
			// enqueue returns the id that later arrives as EXTRA_DOWNLOAD_ID in
			// ACTION_DOWNLOAD_COMPLETE, which is how onReceive and openDownloadedApk match the
			// download back to this entity.
			long id = dm.enqueue(request);
			/**
			 * 以ActionEntity的id为key记录下载id，多个动作可对应同一个下载id
			 * 在广播接收后，再根据value找到所有的key,可进行批量处理
			 */
			log.logLine("[mark-dev]enqueue the download task, key = "
					+ entity.getId()
					+ ", value(id) = "
					+ id
					+ ", current downloadTaskMap size = "
					+ downloadTaskMap.size()
					+ ", downloadTaskMap content : "
					+ downloadTaskMap.toString());
			// The map entry is added before the files are written, so a failure during writing is
			// undone by the catch, which removes it.
			downloadTaskMap.put(entity.getId(), id);
			File internalCache = key.getCacheDir();
			// Both files hold the same JSON; for download id 42 and package p they are 42.dep,
			// read by openDownloadedApk, and p.install, read on package-added.
			File file = new File(internalCache, id + ".dep");
			File depMarkFile = new File(internalCache, packageName + ".install");
			JSONObject json = new JSONObject();
			json.put("package_name", packageName);
			json.put("download_id", id);
			json.put("plugin_id", entity.getName());
			String str = json.toString();
			FileUtil.writeFile(file, str);
			// 创建一个标记文件写入记录，在依赖应用安装完成后据此更新对应插件的状态
			FileUtil.writeFile(depMarkFile, str);

		} catch (Exception e) {
			// On failure state 0 is posted after the state 1 and 4 updates already queued, so 0 is
			// the last value written.
			log.logThrowableLine(e);
			downloadTaskMap.remove(entity.getId());
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					entity.setState(0);
					repository.update(entity);
				}
			});
		}
	}

	/**
	 * Sets state 2 and stores "plugin:<name>" = true in the app-named preferences, but only when
	 * the update changes at least one row. With delayed true this runs 1500 ms later and also
	 * broadcasts INSTALL_PLUGIN_COMPLETED with plugin_id and isFromDownload. With delayed false no
	 * completion broadcast is sent; instead a notification leading to the plugin list is shown, at
	 * most once an hour.
	 */
	private void sendInstallCompleted(final ActionEntity entity,
			final boolean delayed, final boolean fromDownload) {
		final SmartKey key = SmartKey.getInstance();
		@SuppressWarnings("unchecked")
		final Repository<ActionEntity> repository = (Repository<ActionEntity>) key
				.getRepository(ActionEntity.class);
		if (delayed) {
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent();
					intent.setPackage(key.getPackageName());
					intent.putExtra("plugin_id", entity.getName());
					intent.putExtra("isFromDownload", fromDownload);
					intent.setAction("com.dalrivo.intent.action.INSTALL_PLUGIN_COMPLETED");
					entity.setState(2);

					// The preference flag and the broadcast follow only a successful update, which
					// keeps the flag in step with the stored state.
					if (repository.update(entity) > 0) {
						String defaultPackageName = key.getPackageName();
						SharedPreferences.Editor editor = key
								.getSharedPreferences(defaultPackageName,
										Context.MODE_PRIVATE).edit();
						editor.putBoolean(
								"plugin:"
										+ entity.getName(), true);
						editor.commit();
						key.sendBroadcast(intent);
					}
				}
			}, 1500);
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					entity.setState(2);
					if (repository.update(entity) > 0) {
						String defaultPackageName = key.getPackageName();
						SharedPreferences.Editor editor = key
								.getSharedPreferences(defaultPackageName,
										Context.MODE_PRIVATE).edit();
						editor.putBoolean(
								"plugin:"
										+ entity.getName(), true);
						editor.commit();
					}

				}
			});

			// 插件依赖的应用由其他方式安装时，发送通知（每小时至多一次）
			String defaultPackageName = key.getPackageName();
			SharedPreferences preferences = key.getSharedPreferences(
					defaultPackageName, 32768);
			// 上一次插件的依赖应用被别人安装的时间
			long preInstalledByOtherTime = preferences.getLong(
					"pre_plugin_depends_app_installed_by_other_time", 0l);
			// 当前时间
			Long currentCalendar = System.currentTimeMillis();

			// Worked example: if the last notification was at T ms, a new one needs now > T +
			// 3,600,000 (1*60*60*1000); a stored 0 means none has been shown, so the first one
			// fires.
			if (preInstalledByOtherTime == 0l
					|| currentCalendar > (preInstalledByOtherTime + 1 * 60 * 60 * 1000)) {
				ActionDescriptor<?, ?> action = AbstractAction.getDescriptor(entity
						.getName());
				// The notification text formats the plugin's label into the content string
				// resource.
				String appName = key.getString(action.getLabelRes());
				NotificationManager mNM = (NotificationManager) key
						.getSystemService(Context.NOTIFICATION_SERVICE);
				CharSequence text = String
						.format(key.getString(R.string.activity_plugin_installation_notification_content_text),
								appName);
				int icon = R.drawable.ic_launcher;

				Notification notification = new Notification(icon, text,
						System.currentTimeMillis());// 系统默认通知
				notification.flags = Notification.FLAG_AUTO_CANCEL; // 用户点击后清除
				Intent installIntent = new Intent(key,
						PluginListActivity.class);

				installIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// R.string.app_name serves as both the PendingIntent request code and the
				// notification id, so each new notification replaces the previous one rather than
				// stacking, and FLAG_UPDATE_CURRENT refreshes the intent.
				PendingIntent contentIntent = PendingIntent.getActivity(key,
						R.string.app_name, installIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				notification.setLatestEventInfo(key, key
						.getString(R.string.notification_title), text,
						contentIntent);// 确定内容

				// 通知
				mNM.notify(R.string.app_name, notification);
				// The timestamp is saved only when a notification is shown, so the hour window
				// counts from the last one shown.
				SharedPreferences.Editor editor = preferences.edit();
				editor.putLong(
						"pre_plugin_depends_app_installed_by_other_time",
						currentCalendar);
				editor.commit();
			}
		}
	}

	/**
	 * 判断当前 ActionEntity 的id是否在预下载队列中
	 * @param id
	 * @return true or false; 在队列中，返回true,不在队列中或者条件不满足，返回false
	 */
	public static boolean isDownloading(String id) {
		if (id == null || id.isEmpty()) {
			return false;
		}

		if (downloadTaskMap == null || downloadTaskMap.size() <= 0) {
			return false;
		}

		// Static, so other code can ask about a pending download without a receiver instance; the
		// map lives only in this process's memory and starts empty in a new process.
		return downloadTaskMap.containsKey(id);
	}

	/**
	 * 根据操作名称查询操作实体.
	 * 
	 * @param name
	 *            操作名称.
	 * @return 操作实体.
	 */
	private ActionEntity findActionEntityByName(String name) {
		// Matches on the name field and returns the first hit, or null when nothing matches; the
		// repository cast is unchecked.
		Repository<ActionEntity> repository = (Repository<ActionEntity>) SmartKey
				.getInstance().getRepository(ActionEntity.class);
		Map<String, Object> fields = new HashMap<String, Object>();
		fields.put("name", name);
		List<ActionEntity> entities = repository.queryByFields(fields);
		if (entities == null || entities.isEmpty())
			return null;
		return entities.get(0);
	}

	/**
	 * Changes only stored state and preferences: it posts state 3 with an UNINSTALLING_PLUGIN
	 * broadcast. About 1500 ms later it sets state 0, broadcasts UNINSTALL_PLUGIN_COMPLETED and
	 * removes the "plugin:<name>" flag, if that update changed a row; no package is removed by
	 * this code.
	 */
	@SuppressWarnings("unchecked")
	private void uninstallPlugin(final ActionEntity entity) {
		final SmartKey key = SmartKey.getInstance();

		final Repository<ActionEntity> repository = (Repository<ActionEntity>) key
				.getRepository(ActionEntity.class);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				entity.setState(3);
				repository.update(entity);

				Intent intent = new Intent(
						"com.dalrivo.intent.action.UNINSTALLING_PLUGIN");
				intent.setPackage(key.getPackageName());
				intent.putExtra("plugin_id", entity.getName());
				key.sendBroadcast(intent);
			}
		});

		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				entity.setState(0);
				if (repository.update(entity) > 0) {
					Intent intent = new Intent(
							"com.dalrivo.intent.action.UNINSTALL_PLUGIN_COMPLETED");
					intent.setPackage(key.getPackageName());
					intent.putExtra("plugin_id", entity.getName());
					key.sendBroadcast(intent);

					String defaultPackageName = key.getPackageName();
					SharedPreferences sharePref = key.getSharedPreferences(
							defaultPackageName, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharePref.edit();
					editor.remove("plugin:"
							+ entity.getName());
					// apply returns at once and writes in the background, unlike the commit calls
					// in sendInstallCompleted.
					editor.apply();
				}
			}
		}, 1500);
	}

	/**
	 * 根据包名查询操作实体.
	 * 
	 * @param packageName
	 *            操作依赖包名.
	 * @return 操作实体.
	 */
	private ActionEntity findEntityByPackageName(String packageName) {
		// Scans every stored entity. It skips those without dependencies, those failing the
		// priority-info check, and those whose class has HiddenAction or cannot be loaded. Of the
		// rest, it keeps the last one whose first dependency package equals packageName.
		RepositoryFactory factory = (RepositoryFactory) SmartKey.getInstance();
		Repository<ActionEntity> repository = factory
				.getRepository(ActionEntity.class);

		List<ActionEntity> entities = repository.queryAll();
		ActionEntity result = null;
		for (ActionEntity entity : entities) {
			ActionDescriptor<?, ?> action = AbstractAction.getDescriptor(entity
					.getName());
			ActionDependency deps[] = action.getDependencies();
			if (deps == null || deps.length == 0)
				continue;
			PluginInfo info = PluginPriorityRegistry.getInfo(entity.getName());
			if (info == null || info.getPriority() <= Integer.MAX_VALUE)
				continue;

			try {
				// The entity name is used as a fully qualified class name to read its annotation.
				Annotation annotation = Class.forName(entity.getName())
						.getAnnotation(HiddenAction.class);
				if (annotation == null && deps[0].getPackageName().equals(packageName)) {
					result = entity;
				}
			} catch (ClassNotFoundException e) {
			}
		}

		return result;
	}

	/**
	 * Posts state 1 and an INSTALLING_PLUGIN broadcast carrying plugin_id, ahead of anything the
	 * same install call posts later.
	 */
	@SuppressWarnings("unchecked")
	private void showInstallingState(final ActionEntity entity) {
		final SmartKey key = SmartKey.getInstance();

		final Repository<ActionEntity> repository = (Repository<ActionEntity>) key
				.getRepository(ActionEntity.class);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				entity.setState(1);
				repository.update(entity);

				Intent intent = new Intent(
						"com.dalrivo.intent.action.INSTALLING_PLUGIN");
				intent.setPackage(key.getPackageName());
				intent.putExtra("plugin_id", entity.getName());
				key.sendBroadcast(intent);
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onReceive(Context context, Intent intent) {		
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		// Every download-complete broadcast reaches openDownloadedApk, even when its id is not in
		// downloadTaskMap; that method then filters by its .dep record.
		if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) { // 下载插件结束
			if (downloadTaskMap != null && downloadTaskMap.size() > 0) {
				// Boxed to Long so containsValue and getKeysByDownloadId compare against the map's
				// Long values; -1 is used when the extra is absent.
				Long value = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				if (downloadTaskMap.containsValue(value)) {
					ArrayList<String> list = getKeysByDownloadId(downloadTaskMap, value);
					for (Iterator<String> iterator = list.iterator(); iterator.hasNext(); /* nothing */) {
						String key = iterator.next();
						log.logLine("[mark-dev]Remove download task, state = DownloadManager.ACTION_DOWNLOAD_COMPLETE, key = "
								+ key
								+ ", current downloadTaskMap size = "
								+ downloadTaskMap.size()
								+ ", downloadTaskMap content : "
								+ downloadTaskMap.toString());
						// Entries are removed at once, so isDownloading turns false and a new
						// install request is accepted even before the posted state update runs.
						downloadTaskMap.remove(key);
					}
					final SmartKey key = SmartKey.getInstance();
					@SuppressWarnings("unchecked")
					final Repository<ActionEntity> repository = (Repository<ActionEntity>) key
							.getRepository(ActionEntity.class);

					// A fresh iterator over the same list goes to the posted runnable, because the
					// first one was used up by the removal loop.
					final Iterator<String> keys = list.iterator();
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							/* 下载完成，修改对应状态 */
							while (keys.hasNext()) {
								String key = keys.next();
								ActionEntity entity = repository.getById(key);
								// Each entity that shared this download id is set to state 5.
								entity.setState(5);
								repository.update(entity);
							}
						}
					});
				}
			}

			this.openDownloadedApk(context, intent); // 打开插件
		} else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) { // 安装插件成功
			// A replacement of an already installed package is ignored; only new installs go on.
			if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false))
				return;
			// The data Uri has the form package:<name>, so the scheme-specific part is the package
			// name.
			String packageName = intent.getData().getSchemeSpecificPart();
			if (TextUtils.isEmpty(packageName))
				return;
			File internalCache = context.getCacheDir();
			File markFile = new File(internalCache, packageName + ".install");
			// Without an .install record the package was installed some other way; the matching
			// plugin, if one is found, gets the non-delayed completion, which also shows the
			// throttled notification.
			if (!markFile.exists()) {
				log.logLine("File not found: " + markFile);
				ActionEntity entity = findEntityByPackageName(packageName);  // 查找依赖该包的插件
				if (entity != null) {
					sendInstallCompleted(entity, false, false);
				}
				return;
			}
			File file = null;
			try {
				JSONObject json = new JSONObject(FileUtil.readFile(markFile));
				String pluginId = json.getString("plugin_id");
				long downloadId = json.getLong("download_id");

				file = new File(internalCache, downloadId + ".dep");
				// Throws when the plugin class is absent, and the catch then skips completion, the
				// analytics event and the report.
				Class.forName(pluginId);

				ActionEntity entity = findActionEntityByName(pluginId);
				// 依赖应用安装完成，更新插件状态并发送广播
				sendInstallCompleted(entity, true, true);

				// 插件安装成功后，发送UMENG事件
				Map<String, String> umengMap = new HashMap<String, String>();
				umengMap.put("installed_package_name", packageName);
				MobclickAgent.onEvent(context, "activePlugin", umengMap);
				// 上报插件安装事件
				reportDownloadEvent(context, entity);
			} catch (Exception e) {
				log.logThrowableLine(e);
			} finally {
				// Both records are deleted in finally whatever the outcome; if parsing failed
				// before the .dep path was built, only the .install record is removed.
				markFile.delete();
				if (file != null) {
					file.delete();
				}
			}

		} else {
			// For the plugin's own actions the plugin_id extra carries the entity name, which is
			// used to look up the entity.
			String packageName = intent.getStringExtra("plugin_id");
			if (!TextUtils.isEmpty(packageName)) {
				final ActionEntity entity = findActionEntityByName(packageName);
				if ("com.dalrivo.intent.action.INSTALL_PLUGIN".equals(action)) { // 安装插件
					installPlugin2(entity);
				} else if ("com.dalrivo.intent.action.UNINSTALL_PLUGIN".equals(action)) { // 卸载插件
					uninstallPlugin(entity);
				} else if ("com.dalrivo.intent.action.ACTION_PLUGIN_INSTALL_CANCEL".equals(action)) { // 取消安装插件
					final SmartKey key = SmartKey.getInstance();
					final Repository<ActionEntity> repository = (Repository<ActionEntity>) key
							.getRepository(ActionEntity.class);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							log.logLine("[mark-dev]State = ACTION_INSTALL_PLUGIN_CANCEL, key = "
									+ entity.getId()
									+ ", current downloadTaskMap size = "
									+ downloadTaskMap.size()
									+ ", downloadTaskMap content : "
									+ downloadTaskMap.toString());
							
							// Only an entity with a pending download gets its download removed,
							// its map entry dropped and both record files deleted; in every case
							// the state reset and the result broadcast follow.
							if (downloadTaskMap.containsKey(entity.getId())) {
								Long downloadId = downloadTaskMap.get(entity.getId());
								ActionDependency[] deps = AbstractAction.getDescriptor(entity.getName()).getDependencies();
								if (deps != null && deps.length > 0) {
									DownloadManager dm = SystemServices.getDownloadManager(key);
									// Removing the download cancels it in DownloadManager and
									// deletes any partly downloaded file.
									dm.remove(downloadId);
									
									downloadTaskMap.remove(entity.getId());
									
									String packageName = deps[0].getPackageName();
									File internalCache = key.getCacheDir();
									File depFile = new File(internalCache, downloadId + ".dep");
									File markFile = new File(internalCache, packageName + ".install");
									if (depFile != null && depFile.exists()) {
										depFile.delete();
									}
									if (markFile != null && markFile.exists()) {
										markFile.delete();
									}
								}
							}
							
							entity.setState(0);
							repository.update(entity);

							Intent intent = new Intent(
									"com.dalrivo.intent.action.ACTION_INSTALL_PLUGIN_CANCEL_RESULT");
							intent.setPackage(key.getPackageName());
							intent.putExtra("plugin_id",
									entity.getName());
							key.sendBroadcast(intent);
						}
					});
				} else if ("com.dalrivo.intent.action.ACTION_UNINSTALL_PLUGIN_CANCEL".equals(action)) { // 取消卸载插件
					final SmartKey key = SmartKey.getInstance();
					final Repository<ActionEntity> repository = (Repository<ActionEntity>) key
							.getRepository(ActionEntity.class);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							// Cancelling an uninstall restores state 2 and sends
							// UNINSTALL_PLUGIN_CANCEL_RESULT with plugin_id.
							entity.setState(2);
							repository.update(entity);

							Intent intent = new Intent(
									"com.dalrivo.intent.action.ACTION_UNINSTALL_PLUGIN_CANCEL_RESULT");
							intent.setPackage(key.getPackageName());
							intent.putExtra("plugin_id",
									entity.getName());
							key.sendBroadcast(intent);
						}
					});
				}

			}
		}
	}
}
