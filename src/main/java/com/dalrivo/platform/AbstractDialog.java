/*
 * Activity base that places each subclass's content inside a shared dialog layout and gives the
 * window a title. onCreate installs the dialog layout, keeps its inner FrameLayout and sets the
 * title. The three setContentView overrides then send subclass content into that frame. Subclasses
 * must call them only after super.onCreate, because the frame is null until then.
 */
package com.dalrivo.platform;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

public abstract class AbstractDialog extends Activity {

    private FrameLayout      contentFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The superclass method is called directly because this class's own override would inflate
        // into contentFrame, which is not set yet.
        super.setContentView(R.layout.activity_dialog);

        contentFrame = (FrameLayout) findViewById(R.id.activity_dialog_content);

        PackageManager packageManager = getPackageManager();
        String packageName = getPackageName();
        try {
            ActivityInfo activityInfo = packageManager.getActivityInfo(getComponentName(), 0);
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            // A labelRes of 0 means the activity entry has no label of its own, so the application
            // label is used instead; if either lookup throws NameNotFoundException, the default
            // title stays.
            if (activityInfo.labelRes != 0) {
                setTitle(activityInfo.labelRes);
            } else {
                setTitle(applicationInfo.loadLabel(packageManager));
            }
        } catch (NameNotFoundException exception) { }
    }

    @Override
    public void setContentView(int layoutResID) {
        getLayoutInflater().inflate(layoutResID, contentFrame);
    }

    @Override
    public void setContentView(View view) {
        contentFrame.addView(view);
    }

    @Override
    public void setContentView(View view, LayoutParams params) {
        contentFrame.addView(view, params);
    }
}
