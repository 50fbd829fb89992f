package com.dalrivo.framework;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.preference.PreferenceManager;

import com.dalrivo.framework.app.PoolableActivity;
import com.dalrivo.framework.compat.CompatibilityManager;
import com.dalrivo.framework.contract.Repository;
import com.dalrivo.framework.contract.RepositoryFactory;
import com.dalrivo.framework.data.ormlite.DatabaseHelper;
import com.dalrivo.framework.input.DefaultDispatcher;
import com.dalrivo.framework.input.SettingDispatcher;
import com.dalrivo.framework.log.SmartLogger;
import com.dalrivo.framework.recognition.GestureRecognizer;
import com.qihoo360.smartkey.migrations.SmartKeyDatabaseHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * The application. It keeps the switches and the headset state in the default shared preferences.
 */
public class SmartKey extends Application implements RepositoryFactory {

	private static final String KEY_SWITCH = "smartkey.switch";
	private static final String KEY_NOTIFICATION = "smartkey.switch.notification";
	private static final String KEY_KEEP_AWAKE = "smartkey.switch.keepawake";
	private static final String KEY_PROXIMITY_SENSOR = "smartkey.switch.sensor.proximity";
	private static final String KEY_RECOGNITION_TIMEOUT = "smartkey.recognition.timeout";
	private static final String KEY_FAST_MODE = "smartkey.switch.fastmode";
	private static final String KEY_VIBRATOR = "smartkey.switch.vibrator";
	private static final String KEY_POCKET_MODE = "smartkey.switch.pocketmode";
	private static final String KEY_FILE_LOG = "smartkey.switch.filelog";
	private static final String KEY_COUNTER = "smartkey.counter";
	private static final String KEY_HEADSET_STATE = "smartkey.headset.state";
	private static final String KEY_HEADSET_NAME = "smartkey.headset.name";
	private static final String KEY_HEADSET_MICROPHONE = "smartkey.headset.microphone";
	private static final String KEY_CAMERA_COMPATIBLE = "smartkey.compatibility.camera";
	private static final String KEY_HARDWARE_COMPATIBLE = "smartkey.compatibility.hardware";

	private static final String LICENSE_KEY_ASSET = "license.key";

	private static SmartKey instance;

	public static SmartKey getInstance() {
		return instance;
	}

	private static SharedPreferences preferences() {
		return PreferenceManager.getDefaultSharedPreferences(instance);
	}

	private static boolean getSwitch(String key, boolean defaultValue) {
		return preferences().getBoolean(key, defaultValue);
	}

	private static void putSwitch(String key, boolean on) {
		preferences().edit().putBoolean(key, on).commit();
	}

	public static boolean isSwitchOn() {
		return getSwitch(KEY_SWITCH, false);
	}

	public static void setSwitch(boolean on) {
		putSwitch(KEY_SWITCH, on);
	}

	public static boolean isNotificationSwitchOn() {
		return getSwitch(KEY_NOTIFICATION, true);
	}

	public static void setNotificationSwitch(boolean on) {
		putSwitch(KEY_NOTIFICATION, on);
	}

	public static boolean isKeepAwakeSwitchOn() {
		return getSwitch(KEY_KEEP_AWAKE, false);
	}

	public static void setKeepAwakeSwitch(boolean on) {
		putSwitch(KEY_KEEP_AWAKE, on);
	}

	public static boolean isProximitySensorOn() {
		return getSwitch(KEY_PROXIMITY_SENSOR, false);
	}

	public static void setProximitySensorSwitch(boolean on) {
		putSwitch(KEY_PROXIMITY_SENSOR, on);
	}

	public static boolean isFastModeOn() {
		return getSwitch(KEY_FAST_MODE, false);
	}

	public static void setFastModeSwitch(boolean on) {
		putSwitch(KEY_FAST_MODE, on);
	}

	public static boolean isVibratorSwitchOn() {
		return getSwitch(KEY_VIBRATOR, true);
	}

	public static void setVibratorSwitch(boolean on) {
		putSwitch(KEY_VIBRATOR, on);
	}

	public static boolean isPocketModeOn() {
		return getSwitch(KEY_POCKET_MODE, false);
	}

	public static void setPocketModeSwitch(boolean on) {
		putSwitch(KEY_POCKET_MODE, on);
	}

	public static boolean isFileLogOn() {
		return getSwitch(KEY_FILE_LOG, false);
	}

	/**
	 * Turning the file log on needs its folder; returns false, leaving the switch as it was, when
	 * the folder cannot be made.
	 */
	public static boolean setFileLogSwitch(boolean on) {
		File directory = SmartLogger.getLogDirectory();
		if (on && !directory.isDirectory() && !directory.mkdirs()) {
			return false;
		}
		putSwitch(KEY_FILE_LOG, on);
		return true;
	}

	public static long getRecognitionTimeout() {
		return preferences().getLong(KEY_RECOGNITION_TIMEOUT, 500L);
	}

	public static void saveRecognitionTimeout(long timeout) {
		preferences().edit().putLong(KEY_RECOGNITION_TIMEOUT, timeout).commit();
	}

	public static void registerPreferenceListener(OnSharedPreferenceChangeListener listener) {
		preferences().registerOnSharedPreferenceChangeListener(listener);
	}

	public static void unregisterPreferenceListener(OnSharedPreferenceChangeListener listener) {
		preferences().unregisterOnSharedPreferenceChangeListener(listener);
	}

	/**
	 * How many gestures have been recognized.
	 */
	public static int getCounter() {
		return preferences().getInt(KEY_COUNTER, 0);
	}

	public static void incrementCounter() {
		preferences().edit().putInt(KEY_COUNTER, getCounter() + 1).commit();
	}

	/**
	 * The name under which the app reports its own headset to the system.
	 */
	public static String getAnnotatedName() {
		return "headset-zhijian-artificial";
	}

	public static void saveHeadsetState(int state, String name) {
		preferences().edit().putInt(KEY_HEADSET_STATE, state).putString(KEY_HEADSET_NAME, name).commit();
	}

	public static void saveHeadsetStateWithMic(int state, String name, int microphone) {
		preferences().edit().putInt(KEY_HEADSET_STATE, state).putString(KEY_HEADSET_NAME, name)
				.putInt(KEY_HEADSET_MICROPHONE, microphone).commit();
	}

	public static int getHeadsetState() {
		return preferences().getInt(KEY_HEADSET_STATE, 0);
	}

	public static int getHeadsetMicState() {
		return preferences().getInt(KEY_HEADSET_MICROPHONE, 0);
	}

	public static String getHeadsetName() {
		return preferences().getString(KEY_HEADSET_NAME, null);
	}

	public static String getSavedHeadsetName() {
		return getHeadsetName();
	}

	public static boolean isCameraCompatible() {
		return getSwitch(KEY_CAMERA_COMPATIBLE, true);
	}

	public static void setCameraCompatibility(boolean compatible) {
		putSwitch(KEY_CAMERA_COMPATIBLE, compatible);
	}

	public static void setHardwareCompatibility(boolean compatible) {
		putSwitch(KEY_HARDWARE_COMPATIBLE, compatible);
	}

	@SuppressWarnings("deprecation")
	public static boolean isScreenOn3() {
		return SystemServices.getPowerManager(instance).isScreenOn();
	}

	/**
	 * The gesture service.
	 */
	public static ComponentName getServiceComponent() {
		return new ComponentName(instance.getPackageName(), "com.qihoo360.smartkey.service.MrTService");
	}

	/**
	 * The activity the launcher starts.
	 */
	public static ComponentName getLauncherComponent() {
		return instance.getPackageManager().getLaunchIntentForPackage(instance.getPackageName()).getComponent();
	}

	private DatabaseHelper databaseHelper;
	private DefaultDispatcher dispatcher;

	/**
	 * Opens the database, starts gesture recognition with the dispatcher as its default listener
	 * and prepares the device folders.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		databaseHelper = new SmartKeyDatabaseHelper(this);
		databaseHelper.getWritableDatabase();

		dispatcher = new DefaultDispatcher();
		GestureRecognizer recognizer = GestureRecognizer.getInstance();
		recognizer.pushListener(dispatcher);
		recognizer.setTimeout(getRecognitionTimeout());
		if (!recognizer.isAlive()) {
			recognizer.start();
		}

		CompatibilityManager.getInstance().fixCompatibility(this);
	}

	@Override
	public <T> Repository<T> getRepository(Class<T> clazz) {
		return databaseHelper.getRepository(clazz);
	}

	public <T> Repository<T> getRepositoryFor(Class<T> clazz) {
		return getRepository(clazz);
	}

	public <T> Repository<T> getDao(Class<T> clazz) {
		return getRepository(clazz);
	}

	public <T> Repository<T> getSettingStore(Class<T> clazz) {
		return getRepository(clazz);
	}

	/**
	 * Runs actions for recognized gestures, or for a setting given explicitly.
	 */
	public SettingDispatcher getInputHandler() {
		return dispatcher;
	}

	/**
	 * The licence check: recognized gestures run actions only when a licence key is found, as
	 * the asset {@value #LICENSE_KEY_ASSET}.
	 */
	public boolean supportsRecognition() {
		try {
			InputStream key = getAssets().open(LICENSE_KEY_ASSET);
			try {
				return key.read() != -1;
			} finally {
				key.close();
			}
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Application meta-data, or null when the key is absent.
	 */
	public String getMetaData(String key) {
		try {
			ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData == null || !info.metaData.containsKey(key)) {
				return null;
			}
			return String.valueOf(info.metaData.get(key));
		} catch (NameNotFoundException e) {
			return null;
		}
	}

	private PackageInfo getPackageInfo() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("deprecation")
	public int getVersionCode() {
		return getPackageInfo().versionCode;
	}

	public String getVersionName() {
		return getPackageInfo().versionName;
	}

	/**
	 * The channel number, kept in the low byte of the version code.
	 */
	public int getVersionCodeByte() {
		return getVersionCode() & 0xFF;
	}

	/**
	 * A plugin screen opens in a pool activity.
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(PoolableActivity.redirect(this, intent));
	}

	public void startServiceWithOriginal(ComponentName component, Class<?> original) {
		startService(new Intent().setComponent(component).putExtra("original", original.getName()));
	}
}
