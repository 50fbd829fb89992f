/*
 * Settings screen for the screen-lock action. On creation it registers an admin-enabled receiver
 * and immediately starts the system add-device-admin request, and the result decides whether the
 * gesture binding is saved. Either way, the manager's prompt may follow and the hosting activity
 * is closed. The receiver is registered in onCreate and unregistered in onDestroy, so those two
 * calls must stay paired.
 */
package com.belmelia.plugin.screenlock;

import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.dalrivo.framework.action.ActionFragment;
import com.dalrivo.framework.action.InvalidActionSettingException;
import com.dalrivo.framework.entity.GestureActionEntity;
import com.dalrivo.framework.plugin.PluginDeviceAdminReceiver;

public class ScreenLockSettingFragment extends
        ActionFragment<ScreenLockSetting> {
    private final DeviceAdminReceiver adminReceiver = new ScreenlockDeviceAdminReceiver();

    @Override
    public int getLayoutRes() {
        return R.layout.action_screen_lock_setting_fragment;
    }

    @Override
    public int getTitleRes() {
        return R.string.action_screenlock_title;
    }

    @Override
    public void saveAction() throws InvalidActionSettingException {
        // The superclass save runs first; if it throws InvalidActionSettingException, nothing
        // below is written.
        super.saveAction();
        ScreenLockSetting action = getSetting();
        String gesture = getGestureSignature();
        String actionEntityId = getActionEntity().getId();
        GestureActionEntity actionEntity = new GestureActionEntity(gesture,
                actionEntityId);
        // The setting from getSetting is replaced by a new one keyed by gesture and entity id,
        // with its active flag false. Gesture "g1" with entity "7" gives id "g1:7".
        action = new ScreenLockSetting(gesture + ":" + actionEntityId, gesture);
        getRepository(GestureActionEntity.class).save(actionEntity);
        getSettingRepository().save(action);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity activity = getActivity();
        Intent activityIntent = activity.getIntent();
        switch (requestCode) {
            case 103:
                // Calls the overridden saveAction, so the gesture entity and the rebuilt setting
                // are written on this path.
                if (resultCode == Activity.RESULT_OK) {
                    saveAction();
                    activity.setResult(Activity.RESULT_OK, activityIntent);
                } else {
                    // A declined or cancelled admin request saves nothing and reports
                    // RESULT_CANCELED.
                    activity.setResult(Activity.RESULT_CANCELED, activityIntent);
                }
                // Same prompt rule as ScreenLockActiveDialog: the prompt shows only when not yet
                // shown and admin rights are active.
                if (ScreenLockManager.getInstance(activity).isNotShown()
                        && ScreenLockManager.getInstance(activity)
                                .isAdminEnabled()) {
                    ScreenLockManager.getInstance(activity).showPromptAlert();
                }
                activity.finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = getActivity();
        IntentFilter filter = new IntentFilter(
                "android.app.action.DEVICE_ADMIN_ENABLED");
        // The receiver instance is created with the fragment, so the one registered here is the
        // same one onDestroy unregisters.
        activity.registerReceiver(adminReceiver, filter);
        String appName = activity.getString(activity.getApplicationInfo().labelRes);
        String description = activity.getString(R.string.action_screenlock_title);
        ComponentName deviceAdmin = new ComponentName(getActivity(),
                PluginDeviceAdminReceiver.class);
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, deviceAdmin);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                appName + description);
        // The admin request starts on every creation of the fragment, and code 103 is what
        // onActivityResult matches.
        startActivityForResult(intent, 103);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(adminReceiver);
    }
    

}
