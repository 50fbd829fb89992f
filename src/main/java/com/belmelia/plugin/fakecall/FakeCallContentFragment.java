/*
 * Shows an incoming fake call: the contact name and number from the "setting" extra, and a
 * FakeCallSlidingTab with an answer handle on the left and a decline handle on the right. While a
 * handle is grabbed, a hint line says what releasing it will do. Triggering a handle only
 * broadcasts a left- or right-handle action; this fragment does not switch screens itself. A
 * receiver registered in onCreateView and removed in onDestroy finishes the activity on
 * FACKCALL_FINISH_ACTIVITY and broadcasts show-notification on Home; Back broadcasts the same and
 * then finishes. The window flags let it appear over the lock screen and turn the screen on.
 */
package com.belmelia.plugin.fakecall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalrivo.framework.plugin.PluginFragment;

public class FakeCallContentFragment extends PluginFragment implements KeyEvent.Callback,
        FakeCallSlidingTab.OnTriggerListener
{
    /**
     * A broadcast with this action makes ContentReceiver finish the hosting activity.
     */
    public final static String FACKCALL_FINISH_ACTIVITY =
            "com.belmelia.plugin.fackcall.finish.activity";

    private FakeCallSetting setting = null;

    private FakeCallSlidingTab slidingTab;
    private Context context;
    /**
     * Non-null only between registerFinishReceiver and unregisterFinishReceiver.
     */
    private ContentReceiver receiver;

    // 注册关闭监听器
    private void registerFinishReceiver()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction(FACKCALL_FINISH_ACTIVITY);
        // 注册Home建监听
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // register the Broadcast object;
        receiver = new ContentReceiver();
        // Unlike the answer screen, no priority is set, so the filter keeps the default.
        context.registerReceiver(receiver, filter);
    }

    // 撤销关闭监听器
    private void unregisterFinishReceiver()
    {
        // A repeat call, or a call when onCreateView never ran, finds receiver null and does
        // nothing.
        if (receiver != null)
        {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /** 广播接收器 **/
    private class ContentReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (action.equals(FACKCALL_FINISH_ACTIVITY))
            {
                // Closes the incoming-call screen whichever handle state it is in.
                getActivity().finish();
            } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action))
            {
                String reason = intent.getStringExtra("reason");
                // Home sends the notification request but leaves the activity open; other close
                // reasons are ignored.
                if ("homekey".equals(reason))
                {
                    KeyguardHelper.sendBroadcastAction(
                            "com.belmelia.plugin.fackcall.show.notification",
                            context);
                    // 如果点击Home建，则显示通知
                    return;
                }
            }
        }

    }

    /**
     * Assigned in onCreateView before the listener is set, so grab callbacks always find it ready.
     */
    private TextView callingInfo;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        context = getActivity();
        final Window win = getActivity().getWindow();
        win.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        final View v = inflater.inflate(R.layout.action_fakecall_incoming_call, null);

        // Each handle gets four drawables; the left uses the answer and green resources, the right
        // the decline and red ones.
        slidingTab = (FakeCallSlidingTab) v.findViewById(R.id.incomingSlidingTabCallWidget);
        slidingTab.setLeftTabResources(R.drawable.action_fakecall_dial_answer,
                R.drawable.action_fakecall_tab_target_green,
                R.drawable.action_fakecall_tab_bar_left_answer,
                R.drawable.action_fakecall_tab_left_answer);
        slidingTab.setRightTabResources(R.drawable.action_fakecall_dial_decline,
                R.drawable.action_fakecall_tab_target_red,
                R.drawable.action_fakecall_tab_bar_right_decline,
                R.drawable.action_fakecall_tab_right_decline);
        // This fragment receives both onTrigger and onGrabbedStateChange from the tab.
        slidingTab.setOnTriggerListener(this);

        TextView textViewName = (TextView) v.findViewById(R.id.fakecall_name);

        // A missing extra leaves setting null and shows "" for both name and number.
        setting = (FakeCallSetting) getActivity().getIntent().getSerializableExtra("setting");
        textViewName.setText(setting == null ? "" : setting.getContactName());

        TextView textViewNum = (TextView) v.findViewById(R.id.fakecall_number);
        textViewNum.setText(setting == null ? "" : setting.getPhoneNumber());

        callingInfo = (TextView) v.findViewById(R.id.fakecall_calling_info);

        win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        registerFinishReceiver();
        return v;
    }

    @Override
    public void onDestroy()
    {
        unregisterFinishReceiver();
        super.onDestroy();
    }

    @Override
    public void onGrabbedStateChange(View v, int grabbedState)
    {
        // For example, grabbing the right handle reports 2 and shows the decline hint; releasing
        // it reports 0 and clears the text. Any other value leaves the text unchanged.
        switch (grabbedState)
        {
            case 0:
                callingInfo.setText("");
                break;
            case 1:
                callingInfo.setText(R.string.action_fakecall_slide_to_answer);
                break;
            case 2:
                callingInfo.setText(R.string.action_fakecall_slide_to_decline);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is consumed after the notification broadcast and finish(); Home is consumed;
        // headset hook, play-pause and every other key return false and stay unhandled.
        if (KeyEvent.KEYCODE_BACK == keyCode)
        {
            KeyguardHelper.sendBroadcastAction(
                    "com.belmelia.plugin.fackcall.show.notification", context);
            getActivity().finish();
            return true;
        } else if (KeyEvent.KEYCODE_HOME == keyCode)
        {
            return true;
        } else if (KeyEvent.KEYCODE_HEADSETHOOK == keyCode)
        {
            return false;
        } else if (KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE == keyCode)
        {
            return false;
        }
        return false;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event)
    {
        return false;
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int count, KeyEvent event)
    {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Consuming the key-up of Home and Back matches the handling of their key-down.
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_BACK:
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    /**
     * Only broadcasts which handle fired; the activity stays open until a FACKCALL_FINISH_ACTIVITY
     * broadcast or Back closes it.
     */
    @Override
    public void onTrigger(View v, int whichHandle)
    {
        // 1: left handle, 2: right handle
        switch (whichHandle)
        {
            case 1:
                KeyguardHelper.sendBroadcastAction("com.belmelia.plugin.fackcall.left.handle", context);
                break;
            case 2:
                KeyguardHelper.sendBroadcastAction("com.belmelia.plugin.fackcall.right.handle", context);
                break;
        }
    }
}
