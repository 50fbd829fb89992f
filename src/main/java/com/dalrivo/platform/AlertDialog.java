/*
 * Activity that hosts a fragment named by class in the "fragment" extra, inside a dialog layout
 * sized to 85% of the screen width. onCreate checks the intent, its extras, the class and that the
 * class is a Fragment subclass, and finishes on any failure. It then creates the fragment and
 * places it in the content container. Back closes the activity directly.
 */
package com.dalrivo.platform;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup.LayoutParams;

public class AlertDialog extends FragmentActivity {

    @Override
    public void onBackPressed() {
        // Without this override, back would first pop the fragment transaction and leave an empty
        // dialog.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.activity_alert_dialog);

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        // On a screen 1080 pixels wide the window becomes (int) 918.0 = 918 pixels wide, and its
        // height wraps the content.
        getWindow().setLayout((int) (0.85 * displayMetrics.widthPixels), LayoutParams.WRAP_CONTENT);

        Intent intent = getIntent();

        if (intent == null) {
            finish();

            return;
        }

        Bundle bundle = intent.getExtras();

        if (bundle == null || !bundle.containsKey("fragment")) {
            finish();

            return;
        }

        @SuppressWarnings("unchecked")
        Class<? extends Fragment> fragmentClass = (Class<? extends Fragment>) intent.getSerializableExtra("fragment");

        if (fragmentClass == null) {
            finish();

            return;
        }

        try {
            if (!Fragment.class.isAssignableFrom(fragmentClass)) {
                finish();

                return;
            }

            // Needs a public no-argument constructor; any exception from it is caught below and
            // closes the activity.
            Fragment fragment = fragmentClass.newInstance();

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            fragmentTransaction.replace(R.id.activity_alert_dialog_content, fragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();

        } catch (Exception exception) {
            finish();

            return;
        }
    }

}
