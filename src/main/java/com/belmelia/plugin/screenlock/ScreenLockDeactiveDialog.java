/*
 * Informational dialog fragment that shows a message built around the app's label. Its checkbox
 * writes straight to ScreenLockManager's show state, and its single OK button closes the hosting
 * activity.
 */
package com.belmelia.plugin.screenlock;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dalrivo.ResourceLookup;

public class ScreenLockDeactiveDialog extends Fragment {
    private CheckBox unshowCheckBox;
    private TextView messageView;
    private Button okButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, 
            ViewGroup container,
            Bundle savedInstanceState) {
        View rootLayout = inflater.inflate(
                R.layout.action_screen_lock_deactive_dialog, 
                null);
        final Activity activity = getActivity();
        Resources resources = activity.getResources();
        //计算尺寸
        int buttonTextSize = resources.getDimensionPixelSize(
                ResourceLookup.getDimen("button_text_size"));
        
        // The message is the first text, the app label and the second text joined with no
        // separators, so any spacing must live in the string resources.
        String appName = getString(activity.getApplicationInfo().labelRes);
        String dialogMsg1 = getString(R.string.action_screenlock_enable_dialog_msg_1);
        String dialogMsg2 = getString(R.string.action_screenlock_enable_dialog_msg_2);
        messageView = (TextView) rootLayout.findViewById(R.id.action_screen_lock_deactive_dialog_msg);
        messageView.setText(dialogMsg1 + appName + dialogMsg2);

        unshowCheckBox = (CheckBox) rootLayout
                .findViewById(R.id.action_screen_lock_deaction_dialog_label_unshow);

        unshowCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        // Each toggle is stored at once, in either direction, so unchecking undoes
                        // an earlier tick even if OK is never pressed.
                        ScreenLockManager.getInstance(activity)
                                .setShowState(isChecked);
                    }
                });

        okButton = (Button) rootLayout
                .findViewById(R.id.action_screen_lock_deactive_dialog_button_ok);
        // The OK button borrows the host app's positive button background, text colour and size,
        // looked up by name.
        okButton.setBackgroundResource(ResourceLookup.getDrawable("button_positive_selector"));
        okButton.setTextColor(resources.getColor(ResourceLookup.getColor("button_positive_foreground_default")));
        okButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the activity is the only effect, because the checkbox state is already
                // stored.
                activity.finish();
            }
        });

        return rootLayout;
    }
}
