/*
 * Runs a fake call when the action fires and sets up the session beforehand. The constructor adds
 * session flags. run() binds to PluginServiceManager and, in the connection callback, asks the
 * manager for a running FackCallService instance. If one exists, it broadcasts a stop request that
 * carries the setting. If not, it records itself in focusHolder, requests ring-stream audio focus
 * and starts FackCallService with the setting as the "setting" extra. The binding is dropped as
 * soon as either branch finishes, so it serves only for that one lookup.
 */
package com.belmelia.plugin.fakecall;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.os.IBinder;

import com.dalrivo.framework.SystemServices;
import com.dalrivo.framework.action.AbstractAction;
import com.dalrivo.framework.action.Action;
import com.dalrivo.framework.action.ActionFragment;
import com.dalrivo.framework.input.Session;
import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;
import com.dalrivo.framework.plugin.PluginBinder;
import com.dalrivo.framework.plugin.PluginServiceManager;

/** Action 创建的模拟通话，用于模拟正常通话时需要停止正在播放的音乐 **/
public class FakeCallAction extends AbstractAction<FakeCallSetting>
        implements OnAudioFocusChangeListener
{
    private static final SmartLogger log = LoggerFactory2.getLogger(FakeCallAction.class);

    /** The action whose request holds audio focus for the running fake call, which gives it up when it ends. */
    static OnAudioFocusChangeListener focusHolder;

    /**
     * Supplies the icons, label, description and configuration fragment for this action type; the
     * active and inactive states share one icon.
     */
    public static final Action.ActionDescriptor<FakeCallAction, FakeCallSetting> DESCRIPTOR =
            new AbstractAction.DefaultActionDescriptor<FakeCallAction, FakeCallSetting>()
            {
                @Override
                public int getActiveIconRes()
                {
                    return R.drawable.action_fakecall_icon;
                }

                @Override
                public int getDescriptionRes()
                {
                    return R.string.action_fakecall_description;
                }

                @Override
                public Class<? extends ActionFragment<?>> getFragmentClass()
                {
                    return FakeCallFragment.class;
                }

                @Override
                public int getInactiveIconRes()
                {
                    return R.drawable.action_fakecall_icon;
                }

                @Override
                public int getLabelRes()
                {
                    return R.string.action_fakecall_label;
                }
            };

    public FakeCallAction(Session session, FakeCallSetting setting)
    {
        super(session, setting);
        // Flag 4 is added for every fake call, whatever the lock state.
        session.addFlags(4);
        Context context = session.getContext();
        /**
         * If the screen is locked and no secure keyguard is set, add one more session flag.
         */
        if (KeyguardHelper.isScreenLocked(context) && !KeyguardHelper.isKeyguardSecured(context))
            session.addFlags(1);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAudioFocusChange(int focusChange)
    {
        // Focus changes are only logged, so losing focus changes no state in this action.
        switch (focusChange)
        {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                log.logLine("Audio focus changed: AUDIOFOCUS_LOSS_TRANSIENT");
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                log.logLine("Audio focus changed: AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                log.logLine("Audio focus changed: AUDIOFOCUS_LOSS");
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                log.logLine("Audio focus changed: AUDIOFOCUS_GAIN");
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run()
    {
        // Held final so that the anonymous ServiceConnection below can use it after run() returns.
        final Context context = getContext();
        final Intent original = new Intent(context, FackCallService.class);
        // The FackCallService intent travels as the "original" extra of the intent that binds
        // PluginServiceManager.
        Intent pService = new Intent(context, PluginServiceManager.class);
        pService.putExtra("original", original);
        // BIND_AUTO_CREATE creates the manager if it is not running; onServiceConnected runs later
        // on the main thread, not inside this call.
        context.bindService(pService, new ServiceConnection()
        {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service)
            {
                // The cast expects the manager's binder to be a PluginBinder; any other binder
                // type throws ClassCastException here.
                PluginBinder binder = (PluginBinder) service;
                PluginServiceManager psm = (PluginServiceManager) binder.getService();
                // A null result is taken to mean no FackCallService instance is registered with
                // the manager, which selects the start branch below.
                FackCallService fcs = (FackCallService) psm.getService(new ComponentName(context,
                        FackCallService.class));
                if (fcs != null)// 如果服务已经启动,向服务发起广播,发起停止service的请求
                {
                    Intent intent = new Intent();
                    intent.setAction("com.belmelia.plugin.fackcall.stop.service.key");
                    // The setting goes with the stop request, so the receiver can tell which
                    // setting asked for it.
                    intent.putExtra("setting", getSetting());
                    context.sendBroadcast(intent);
                } else// 如果服务没有启动,启动服务,然后再把service 的setting 传递到service
                {

                    AudioManager audioManager = SystemServices.getAudioManager(context);
                    // Set before the request, so focusHolder points at this action even if the
                    // request is refused.
                    focusHolder = FakeCallAction.this;
                    // A permanent AUDIOFOCUS_GAIN on the ring stream makes other focus-aware
                    // players receive AUDIOFOCUS_LOSS, which is how playing music gets stopped.
                    int ret = audioManager.requestAudioFocus(FakeCallAction.this,
                            AudioManager.STREAM_RING, AudioManager.AUDIOFOCUS_GAIN);

                    // The result is only logged; the service is started below whether focus was
                    // granted or refused.
                    switch (ret)
                    {
                        case AudioManager.AUDIOFOCUS_REQUEST_GRANTED:
                            log.logLine("Request audio focus success");
                            break;
                        case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
                            log.logLine("Request audio focus failed");
                        default:
                            break;
                    }

                    Intent intent = new Intent(context, FackCallService.class);
                    // Uses the same "setting" key that the fake-call fragments read from their
                    // hosting activity's intent.
                    intent.putExtra("setting", getSetting());
                    context.startService(intent);
                }
                // Passing this unbinds the anonymous connection itself, so each run holds the
                // manager binding for a single lookup.
                context.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name)
            {
            }
        }, Context.BIND_AUTO_CREATE);

    }
}
