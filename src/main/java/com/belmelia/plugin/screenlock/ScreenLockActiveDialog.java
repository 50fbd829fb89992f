/*
 * Dialog fragment that asks the user to grant device-admin rights for screen locking. The confirm
 * button registers an admin-enabled receiver once, then opens the system add-admin screen with
 * request code 103. onActivityResult reports OK to the hosting activity, may show the manager's
 * prompt, and closes the activity. Cancel only closes the activity, and onDestroy unregisters the
 * receiver if it was ever registered.
 */
package com.belmelia.plugin.screenlock;

import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.dalrivo.ResourceLookup;
import com.dalrivo.framework.plugin.PluginDeviceAdminReceiver;

public class ScreenLockActiveDialog extends Fragment {
    private Button enableButton;
    private Button cancelButton;
    /**
     * Null until the first confirm click; onDestroy checks for a non-null value before
     * unregistering.
     */
    private DeviceAdminReceiver adminReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, 
            ViewGroup container, 
            Bundle savedInstanceState) {
        final Activity activity = (Activity) getActivity();
        Resources resources = activity.getResources();
        View rootLayout = inflater.inflate(
                R.layout.action_screen_lock_active_dialog, 
                null);
        // Both buttons take their size, background and text colour from resources looked up by
        // name, matching the host app's positive and negative button styles.
        int buttonTextSize = resources.getDimensionPixelSize(
                ResourceLookup.getDimen("button_text_size"));
        //确认按钮
        enableButton = (Button) rootLayout.findViewById(
                R.id.action_screenlock_disable_dialog_button_ok);
        enableButton.setBackgroundResource(
                ResourceLookup.getDrawable("button_positive_selector"));
        enableButton.setTextColor(resources.getColor(
                ResourceLookup.getColor(
                        "button_positive_foreground_default")));
        enableButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
        enableButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check means the receiver is registered on the first click only, while
                // the admin request is sent on every click.
                if (adminReceiver == null) {
                    adminReceiver = new ScreenlockDeviceAdminReceiver();
                    IntentFilter filter = new IntentFilter(
                            "android.app.action.DEVICE_ADMIN_ENABLED");
                    getActivity().registerReceiver(
                            adminReceiver, 
                            filter
                    );
                }
                requestDeviceAdmin();
            }
        });
        //取消按钮
        cancelButton = (Button) rootLayout.findViewById(
                R.id.action_screenlock_disable_dialog_button_cancel);
        cancelButton.setBackgroundResource(
                ResourceLookup.getDrawable("button_negative_selector"));
        cancelButton.setTextColor(resources.getColor(
                ResourceLookup.getColor(
                        "button_negative_foreground_default")));

        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        return rootLayout;
    }

    private void requestDeviceAdmin() {
        // The admin component is the framework's PluginDeviceAdminReceiver, not the receiver
        // registered on click.
        ComponentName deviceAdmin = new ComponentName(getActivity(),
                PluginDeviceAdminReceiver.class);
        Activity activity = getActivity();
        String appName = activity.getString(
                activity.getApplicationInfo().labelRes);
        String description = activity.getString(
                R.string.action_screenlock_title);
        // The explanation on the system screen is the app label followed directly by the
        // screen-lock title, with no separator.
        description = appName + description;
        Intent intent = new Intent(
                DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, deviceAdmin);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                description);
        // Request code 103 is the value onActivityResult switches on; it ignores any other code.
        startActivityForResult(intent, 103);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity activity = getActivity();
        Intent activityIntent = activity.getIntent();
        switch (requestCode) {
            case 103:
                // The activity result is OK whatever the system screen returned, and the original
                // intent is passed back unchanged.
                activity.setResult(Activity.RESULT_OK, activityIntent);
                // The prompt appears only when it is not yet marked shown and admin rights are now
                // active, so a declined request closes without it.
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
    public void onDestroy() {
        super.onDestroy();
        // Skipped when confirm was never clicked, since no receiver was registered then.
        if (adminReceiver != null) {
            getActivity().unregisterReceiver(adminReceiver);
        }
    }
}
