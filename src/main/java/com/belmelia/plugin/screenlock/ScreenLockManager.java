/*
 * Keeps one cached manager that locks the screen through the device-policy service and prompts for
 * device-admin rights when they are missing. getInstance builds the instance on its first call,
 * and that instance holds a wake lock, a preferences file and a context. lockScreen checks screen
 * and admin state, then either calls lockNow, shows the activation alert, or briefly wakes a dark
 * screen. setShowState and isNotShown read and write one stored "is_show" flag.
 */
package com.belmelia.plugin.screenlock;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.SystemServices;
import com.dalrivo.framework.plugin.PluginDeviceAdminReceiver;

public class ScreenLockManager {

    /**
     * Filled by the first getInstance call, so the context given then is kept and later arguments
     * are ignored.
     */
    private static ScreenLockManager instance = null;
    private PowerManager.WakeLock wakeLock;
    private SharedPreferences preferences;
    private Context context;

    private ScreenLockManager(Context context){
        PowerManager pm = SystemServices.getPowerManager(SmartKey.getInstance());
        // ACQUIRE_CAUSES_WAKEUP makes acquiring this dim lock switch the screen on, which
        // lockScreen uses when the screen is off.
        this.wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "klick_screenlock");
        // The preferences file is named after the fully qualified ScreenLockAction class.
        this.preferences = context.getSharedPreferences(ScreenLockAction.class.getName(), 0);
        this.context = context;
    }

    public static ScreenLockManager getInstance(Context context) {
        if(instance == null) {
            instance = new ScreenLockManager(context);
        }
        return instance;
    }


    private void releaseWakeLock() {
        // The isHeld check matters because a lock taken with a timeout may already have expired.
        if(this.wakeLock != null && this.wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    public void setShowState(boolean state){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("is_show",state).commit();
        editor.clear();
    }

    public boolean isAdminEnabled() {
        DevicePolicyManager policyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(context, PluginDeviceAdminReceiver.class);
        // True only when PluginDeviceAdminReceiver is an active admin, which lockNow needs.
        return policyManager.isAdminActive(admin);
    }

    @SuppressWarnings("deprecation")
    public boolean isScreenOn() {
        PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return manager.isScreenOn();
    }

    /**
     * Returns false only when the screen is on and admin is inactive. An off screen is woken for
     * 5000 ms and the call returns true whether or not admin is active.
     */
    public boolean lockScreen() {
        // Dropping a lock left from an earlier call lets the screen turn off after locking.
        this.releaseWakeLock();
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);

        //判断当前屏幕状态  如果亮屏
        if (isScreenOn()) {
            //判断设备管理是否开启
            if (!isAdminEnabled()) {
                showLockAlert();// 如果设备管理没有开启  就去请求管理开始
                return false;
            } else {
                dpm.lockNow();
            }
        } else {
            wakeLock.acquire(5000);
            if (!isAdminEnabled()) {
                //判断设备管理是否开启
                showLockAlert();// 如果设备管理没有开启  就去请求管理开始
              return true;
            }
        }
        return true;
    }

    public void showLockAlert() {
        Intent intent = new Intent("com.dalrivo.intent.action.ALERT");
        // NEW_TASK is needed because the stored context need not be an activity. Both alert
        // methods send the same action and differ only in the fragment class extra.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("fragment", ScreenLockActiveDialog.class);
        context.startActivity(intent);
    }

    public void showPromptAlert() {
        Intent intent = new Intent("com.dalrivo.intent.action.ALERT");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("fragment", ScreenLockDeactiveDialog.class);
        context.startActivity(intent);


    }

     public boolean isNotShown (){
         // The default of false means this returns true until setShowState(true) has been stored.
         return !preferences.getBoolean("is_show",false);
     }
}
