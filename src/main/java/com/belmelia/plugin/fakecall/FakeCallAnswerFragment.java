/*
 * Shows the screen of an answered fake call. It reads the contact name and number from the
 * "setting" extra of the hosting activity's intent, starts a call-duration chronometer and lets
 * the window show over the lock screen. A receiver registered in onCreateView and removed in
 * onDestroy finishes the activity on FACKCALL_ANSWER_FINISH_ACTIVITY and broadcasts a
 * show-notification action when Home is pressed. The hang-up button broadcasts a call-off action
 * and then finishes the activity; Back broadcasts show-notification and then finishes it.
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
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrivo.framework.plugin.PluginFragment;

public class FakeCallAnswerFragment extends PluginFragment implements KeyEvent.Callback,
        View.OnClickListener
{
    /**
     * A broadcast with this action makes AnswerReceiver finish the hosting activity.
     */
    public final static String FACKCALL_ANSWER_FINISH_ACTIVITY =
            "com.belmelia.plugin.fackcall.finish.answer.activity";

    /**
     * Stays null if the intent has no "setting" extra; the name and number fields then show "".
     */
    private FakeCallSetting setting = null;

    private Chronometer timer = null;// 时间计时
    private AnswerReceiver receiver = null;
    /**
     * Assigned in onCreateView, so registering the receiver and sending broadcasts both depend on
     * that method having run first.
     */
    private Context context;

    // 注册关闭监听器
    private void registerFinishReceiver()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction(FACKCALL_ANSWER_FINISH_ACTIVITY);
        // 注册Home建监听
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // The highest priority only affects this receiver's order among receivers of ordered
        // broadcasts.
        filter.setPriority(Integer.MAX_VALUE);
        receiver = new AnswerReceiver();
        // Registered on the activity, so it must be unregistered on the same context, which
        // onDestroy does.
        context.registerReceiver(receiver, filter);
    }

    // 撤销关闭监听器
    private void unregisterFinishReceiver()
    {
        // The null check makes a second call do nothing, as it does when onCreateView never ran
        // (context and receiver are both still null).
        if (receiver != null)
        {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /** 广播接收器 **/
    private class AnswerReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // The filter admits only two actions, so action is one of them here.
            if (action.equals(FACKCALL_ANSWER_FINISH_ACTIVITY))
            {
                getActivity().finish();
            } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action))
            {
                String reason = intent.getStringExtra("reason");
                // Only the "homekey" reason counts; other reasons for closing system dialogs are
                // ignored.
                if ("homekey".equals(reason))
                {
                    // Unlike Back, Home leaves the activity open and only asks for the
                    // notification.
                    KeyguardHelper.sendBroadcastAction(
                            "com.belmelia.plugin.fackcall.show.notification",
                            context);
                    // 如果点击Home建，则显示通知
                    return;
                }
            }
        }

    }

    @Override
    public void onClick(View v)
    {
        if (R.id.fakecall_as_call_off == v.getId())
        {
            // The broadcast goes out before finish(); finishing then leads to onDestroy, which
            // unregisters the receiver.
            KeyguardHelper.sendBroadcastAction("com.belmelia.plugin.fackcall.call.off", context);
            getActivity().finish();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        context = getActivity();
        getActivity()
                .getWindow()
                .addFlags(
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // Inflated with a null parent, so the layout params of the root view are ignored.
        final View call = inflater.inflate(R.layout.action_fakecall_answering, null);

        ((ImageView) call.findViewById(R.id.fakecall_as_call_off)).setOnClickListener(this);

        setting = (FakeCallSetting) getActivity().getIntent().getSerializableExtra("setting");
        ((TextView) call.findViewById(R.id.fakecall_as_name)).setText(setting == null ? "" :
                setting.getContactName());

        ((TextView) call.findViewById(R.id.fakecall_as_number)).setText(setting == null ? "" :
                setting.getPhoneNumber());

        timer = ((Chronometer) call.findViewById(R.id.fakecall_as_timer));
        // The chronometer counts from its base, which by default is the time it was created, so
        // the call duration starts at about zero.
        timer.start();
        // Registered last, once the views and setting are in place for the receiver to act on.
        registerFinishReceiver();
        return call;
    }

    @Override
    public void onDestroy()
    {
        unregisterFinishReceiver();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is consumed after the notification broadcast and finish(); Home is consumed; media
        // play-pause, headset hook and any other key are left unhandled.
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
            {
                KeyguardHelper.sendBroadcastAction(
                        "com.belmelia.plugin.fackcall.show.notification", context);
                getActivity().finish();
                return true;
            }
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_HEADSETHOOK:
                return false;
            case KeyEvent.KEYCODE_HOME:
                return true;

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
        // The key-up of Home and Back is consumed as well, so the release is not handled elsewhere
        // after the key-down was.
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

}
