package com.dalrivo.platform.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 说明：
 *    事件标记工具
 */
public abstract class EventFlags {
	/**
	 * 说明：
	 *    检测某一个特征是否是第一次获得
	 * @param context
	 * @param flagName
	 * @return
	 */
	public static boolean isFirstTime(Context context, String flagName) {
		// Preferences file is named after the package, and keys are "feature:" plus flagName. Only
		// the key's presence is checked, never its value.
		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		return !preferences.contains("feature:" + flagName);
	}

	/**
	 * 说明：
	 *    记录一个特征，说明它已经被打开过了
	 * @param context
	 * @param flagName
	 * @return
	 */
	public static boolean markFeatureSeen(Context context, String flagName) {
		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		// commit writes synchronously and returns whether the write succeeded.
		return preferences.edit().putBoolean("feature:" + flagName, true).commit();
	}

}
