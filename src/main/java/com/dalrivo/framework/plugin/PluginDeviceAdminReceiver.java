package com.dalrivo.framework.plugin;

import android.app.admin.DeviceAdminReceiver;

/**
 * The app's device administrator, which lets plugins lock the screen.
 */
public class PluginDeviceAdminReceiver extends DeviceAdminReceiver {
}
