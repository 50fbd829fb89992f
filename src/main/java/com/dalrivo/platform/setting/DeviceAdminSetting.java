/*
 * Setting switch that grants or revokes device-admin rights for PluginDeviceAdminReceiver. The
 * checked state is read live from DevicePolicyManager. Turning the switch on only opens the system
 * consent screen, and the item shows as on only after the user accepts there. Turning it off
 * removes the admin at once and shows a toast.
 */
package com.dalrivo.platform.setting;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.dalrivo.framework.plugin.PluginDeviceAdminReceiver;
import com.dalrivo.platform.R;

public class DeviceAdminSetting extends SettingItem {
	
	public DeviceAdminSetting(Context context) {
		super(context, R.drawable.ic_global_setting_device_admin,
				R.string.activity_global_setting_device_admin,
				R.string.activity_global_setting_device_admin_desc, true);
	}

	public void removeAdmin(Context context) {
		DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context
				.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// 移除授权
		devicePolicyManager
				.removeActiveAdmin(new ComponentName(context,
						PluginDeviceAdminReceiver.class));
	}

	public void requestAdmin(Context context, boolean showImmediately) {
		// 启用设备管理器
		ComponentName devAdminReceiver = new ComponentName(context, PluginDeviceAdminReceiver.class);
		// 注册超级管理员的请求
		Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		if (showImmediately) {
			// Needed when context is not an Activity, since starting an activity from other
			// contexts requires a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		String appLabel = context.getString(context.getApplicationInfo().labelRes);
		String screenlock = context.getString(R.string.activity_global_setting_device_screenlock);
		// 设置权限管理员
		intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, devAdminReceiver);
		// 附加说明文字
		intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, appLabel + screenlock);
		context.startActivity(intent);
	}

	// 在开关打开的时候，申请权限；关闭的时候，移除权限
	@Override
	public void onCheckedChanged(boolean isChecked) {
		Context context = getContext();
		// Acts only when the switch differs from the real admin state, so an on switch with the
		// admin already active does nothing.
		if (isAdminActive(context) && !isChecked) {
			removeAdmin(context);
			Toast.makeText(context, R.string.activity_global_setting_device_unscreenlock, Toast.LENGTH_SHORT).show();
		} else if (!isAdminActive(context) && isChecked) {
			requestAdmin(context, false);
		}
	}

	@Override
	public boolean isChecked() {
		return isAdminActive(getContext());
	}

	public boolean isAdminActive(Context context) {
		// 设备管理（用于权限管理）
		DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);

		return devicePolicyManager.isAdminActive(new ComponentName(context,	PluginDeviceAdminReceiver.class));
	}

}
