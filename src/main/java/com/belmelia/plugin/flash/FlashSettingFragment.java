/*
 * Settings screen for the flash action that adds only a one-time camera warm-up to the base
 * fragment. onCreate checks a flag in SharedPreferences, and if it is not yet set, schedules a
 * message 1.5 seconds later. When that message arrives, the handler sets the flag, then opens and
 * releases the camera once, logging any failure.
 */
package com.belmelia.plugin.flash;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalrivo.framework.action.ActionFragment;
import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;

public class FlashSettingFragment extends ActionFragment<FlashSetting>
{
    private static final SmartLogger LOGGER = LoggerFactory2.getLogger(FlashSettingFragment.class);

    private Activity activity = null;

    /**
     * The class name serves as both the preferences file name and the boolean key inside it.
     */
    private String prefKey = getClass().getName();

    /**
     * Built when the fragment is constructed, so it uses the looper of the thread that creates the
     * fragment.
     */
    private Handler cameraHandler = new Handler(Looper.myLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                if (msg.what == 1)
                {
                    // The flag is committed before the camera attempt, so a failing Camera.open
                    // still marks the warm-up as done.
                    SharedPreferences.Editor mEditor = activity.getSharedPreferences(prefKey, Context.MODE_PRIVATE).edit();
                    mEditor.putBoolean(prefKey, true);
                    mEditor.commit();

                    // open and release the camera once on first use
                    try
                    {
                        Camera camera = Camera.open();
                        if (camera != null)
                        {
                            camera.release();
                        }
                    }
                    catch (final Exception ex)
                    {
                        LOGGER.logLine(ex.toString());
                    }
                }
                super.handleMessage(msg);
            }
        };

    @Override
    public int getLayoutRes()
    {
        return R.layout.action_flash_setting_fragment;
    }

    @Override
    public int getTitleRes()
    {
        return R.string.action_flash_title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        activity = getActivity();

        if (!activity.getSharedPreferences(prefKey, Context.MODE_PRIVATE).getBoolean(prefKey, false))
        {
            // Message 1 arrives after 1500 ms and is the only message the handler acts on.
            cameraHandler.sendEmptyMessageDelayed(1, 1500);

        }
    }

}
