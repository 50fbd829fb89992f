/*
 * Toggles the torch as a gesture action through the shared FlashlightManager and keeps one ongoing
 * notification plus a five-minute auto-off timer for the whole class. A listener, registered once
 * on the main thread when the class loads, mirrors the manager's state: state 1 shows the
 * notification and schedules flashOffTask, state 0 cancels both and runs the off task. run() stops
 * early if the torch is unsupported or a camera activity is in front. In state 0 it asks any
 * current owner that is not a FlashAction to release the camera before turning on; in state 1 it
 * turns off only when no owner or a FlashAction holds it. release() is how other camera users ask
 * this action to give way.
 */
package com.belmelia.plugin.flash;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.SystemServices;
import com.dalrivo.framework.action.AbstractAction;
import com.dalrivo.framework.action.AbstractAction.DefaultActionDescriptor;
import com.dalrivo.framework.action.Action.ActionDescriptor;
import com.dalrivo.framework.action.ActionFragment;
import com.dalrivo.framework.hardware.DeviceOperation;
import com.dalrivo.framework.hardware.DeviceStateChangeEvent;
import com.dalrivo.framework.hardware.DeviceStateListener;
import com.dalrivo.framework.hardware.ManagedDevice;
import com.dalrivo.framework.hardware.camera.CameraManager;
import com.dalrivo.framework.hardware.camera.CameraManager.CameraOperation;
import com.dalrivo.framework.hardware.flashlight.Flashlight;
import com.dalrivo.framework.hardware.flashlight.FlashlightManager;
import com.dalrivo.framework.input.Session;
import com.dalrivo.framework.util.Manufacturer;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@SuppressWarnings("rawtypes")
public class FlashAction extends AbstractAction<FlashSetting> implements CameraOperation
{
    /**
     * Registers the label, description and icon resources and FlashSettingFragment as the settings
     * screen; active and inactive states share one icon.
     */
    public static final ActionDescriptor<FlashAction, FlashSetting> DESCRIPTOR = new DefaultActionDescriptor<FlashAction, FlashSetting>()
        {

            @Override
            public int getActiveIconRes()
            {
                return R.drawable.action_flash_icon;
            }

            @Override
            public int getDescriptionRes()
            {
                return R.string.action_flash_description;
            }

            @Override
            public int getInactiveIconRes()
            {
                return R.drawable.action_flash_icon;
            }

            @Override
            public int getLabelRes()
            {
                return R.string.action_flash_label;
            }

            @Override
            public Class<? extends ActionFragment<?>> getFragmentClass()
            {
                return FlashSettingFragment.class;
            }
        };

    /**
     * String.hashCode of the class name is fixed for a given name, so showing and cancelling
     * always address the same notification.
     */
    private static final int notificationId = FlashAction.class.getName().hashCode();

    /**
     * Main-looper handler shared by listener registration and the auto-off timer, so both run on
     * the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * On devices where Manufacturer.XIAOMI is set, the torch is switched off by a broadcast with
     * the enable extra set to false and the notification is left alone here. Elsewhere the
     * controller's device is turned off directly and showFlashNotification(false) cancels the
     * notification and any pending copy of this task.
     */
    private static final Runnable flashOffTask = new Runnable()
    {
        @Override
        public void run()
        {
            if (Manufacturer.XIAOMI)
            {
                Intent intent = new Intent("miui.intent.action.TOGGLE_TORCH");
                intent.putExtra("miui.intent.extra.IS_ENABLE", false);
                SmartKey.getInstance().sendBroadcast(intent);
            }
            else
            {
                ((Flashlight) FlashlightManager.getInstance().getController().getValue()).turnOff(null, null);
                showFlashNotification(false);
            }
        }
    };

    /**
     * Only states 0 and 1 are handled; any other state value is ignored. In state 0 the
     * notification and timer are cleared before flashOffTask runs again.
     */
    private static final DeviceStateListener stateListener = new DeviceStateListener()
    {
        @Override
        public void onDeviceStateChanged(DeviceStateChangeEvent state)
        {
            switch (state.getNewState())
            {
                case 0:
                    showFlashNotification(false);
                    flashOffTask.run();
                    break;
                case 1:
                    showFlashNotification(true);
                    break;
            }
        }
    };

    /**
     * The registration is posted rather than done inline, so it takes effect only once the main
     * looper handles it.
     */
    static
    {
        mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    /* * Start listen flash state */
                    FlashlightManager.getInstance().addListener(stateListener);

                }
            });
    }

    /**
     * Collects the class names of every activity that answers the image-capture, still-image and
     * video camera intents, then checks whether the top activity of the most recent running task
     * is one of them. Matching is by class name only, not by package.
     */
    @SuppressWarnings({ "deprecation", "unchecked" })
    private static boolean isCameraForeground(Context context)
    {
        PackageManager pm = context.getPackageManager();

        Set<String> camerasActivities = new HashSet<String>();

        ActivityManager am = SystemServices.getActivityManager(context);

        Intent intentStartCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        List<ResolveInfo> activities = pm.queryIntentActivities(intentStartCamera, 0);

        if (activities != null)
        {
            for (ResolveInfo info : activities)
            {

                camerasActivities.add(info.activityInfo.name);
            }
        }
        intentStartCamera.setAction(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);

        activities = pm.queryIntentActivities(intentStartCamera, 0);

        if (activities != null)
        {
            for (ResolveInfo info : activities)
            {

                camerasActivities.add(info.activityInfo.name);
            }
        }

        intentStartCamera.setAction(MediaStore.INTENT_ACTION_VIDEO_CAMERA);

        activities = pm.queryIntentActivities(intentStartCamera, 0);

        if (activities != null)
        {
            for (ResolveInfo info : activities)
            {

                camerasActivities.add(info.activityInfo.name);
            }
        }

        // Asks for one task only, so just the most recent task is inspected.
        List<RunningTaskInfo> tasks = am.getRunningTasks(1);

        boolean cameraForeground = false;

        if (tasks != null)
        {
            for (RunningTaskInfo task : tasks)
            {
                if (camerasActivities.contains(task.topActivity.getClassName()))
                {
                    cameraForeground = true;
                    break;
                }
            }
        }

        return cameraForeground;
    }

    @SuppressLint("NewApi")
    private static void showFlashNotification(boolean isOpen)
    {
        Application context = SmartKey.getInstance();

        NotificationManager nm = SystemServices.getNotificationManager(context);

        String packageName = context.getPackageName();

        if (isOpen)
        {
            Intent deleteIntent = new Intent("com.dalrivo.intent.ACTION_FLASH_OFF");

            // The same PendingIntent serves as both content and delete intent, so tapping or
            // dismissing the notification sends the same broadcast; request code 0 with
            // FLAG_UPDATE_CURRENT reuses any existing one.
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder =
                  new NotificationCompat.Builder(context).setContentTitle(context.getString(R.string.action_flash_notification_title)).setContentText(context
                        .getString(R.string.action_flash_notification_label)).setContentIntent(pi).setDeleteIntent(pi).setSmallIcon(R.drawable.falsh_notification_ic)
                        .setTicker(context.getString(R.string.action_flash_title));

            // On the two flagged manufacturers a custom layout replaces the standard content; on
            // other devices the title and text set above are shown.
            if (Manufacturer.XIAOMI)
            {
                // custom notification layout for Xiaomi
                RemoteViews views = new RemoteViews(packageName, R.layout.notification_flash_xiaomi);

                builder.setContent(views);
            }
            else if (Manufacturer.MEIZU)
            {
                // custom notification layout for Meizu
                RemoteViews views = new RemoteViews(packageName, R.layout.notification_flash_meizu);
                builder.setContent(views);
            }

            Notification notification = builder.getNotification();

            notification.flags |= Notification.FLAG_ONGOING_EVENT;

            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            notification.flags |= Notification.FLAG_HIGH_PRIORITY;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
                try
                {
                    // Writes 2 (the value of Notification.PRIORITY_MAX) into the public priority
                    // field through reflection; if that fails, the notification keeps its default
                    // priority.
                    Field priority = Notification.class.getField("priority");

                    priority.setAccessible(true);

                    priority.set(notification, 2);
                }
                catch (Throwable e)
                {
                    // priority is optional, ignore
                }
            }

            nm.notify(notificationId, notification);

            // turn the flash off automatically after five minutes
            mainHandler.postDelayed(flashOffTask, 5 * 60 * 1000);
        }
        else
        {
            // removeCallbacks drops every pending post of flashOffTask, not just the latest.
            nm.cancel(notificationId);
            mainHandler.removeCallbacks(flashOffTask);
        }
    }

    public FlashAction(Session session, FlashSetting setting)
    {
        super(session, setting);
    }

    @Override
    public void onDestroy(Session session)
    {
        super.onDestroy(session);

        FlashlightManager fm = FlashlightManager.getInstance();

        CameraOperation cameraOperation = fm.getController().getCallback();

        // The check matches any FlashAction instance as owner, not only this one; the torch is
        // then turned off with this action as the caller.
        if (cameraOperation != null && cameraOperation instanceof FlashAction)
        {
            // Close the flash when this action is removed.
            fm.turnOff(this, null);
        }
    }

    @Override
    public void onStart(Session session)
    {
        super.onStart(session);
    }

    @Override
    public void release(ResultCallback callback) throws RuntimeException
    {
        // Other camera users call this to take over; a nonzero controller state makes it refuse by
        // throwing, otherwise it reports result 0 straight away on the caller's thread.
        if (FlashlightManager.getInstance().getController().getState() != 0)
        {
            throw new RuntimeException("Flashlight is in use");
        }

        if (callback != null)
        {
            callback.onResult(0);
        }
    }

    /**
     * Shared by all instances and created on the first run() from that action's context, then
     * reused so each message replaces the last.
     */
    private static Toast toast;

    @SuppressLint("NewApi")
    @Override
    public void run()
    {
        if (toast == null)
        {
            toast = Toast.makeText(getContext(), "", Toast.LENGTH_LONG);
        }

        final FlashlightManager fm = FlashlightManager.getInstance();

        // Both early exits show a toast and return before the flashlight manager is touched.
        if (!CameraManager.isTorchSupported())
        {
            toast.setText(R.string.action_flash_toast_not_support);
            toast.show();
            return;
        }

        if (isCameraForeground(getContext()))
        {
            toast.setText(R.string.action_flash_toast_flash_open);
            toast.show();
            return;
        }

        // The current owner is read once here and reused in both branches of the switch.
        final CameraOperation callback = fm.getController().getCallback();

        switch (fm.getController().getState())
        {
            case 0:
                CameraOperation.ResultCallback resultCallback = new CameraOperation.ResultCallback()
                    {
                        @Override
                        public void onResult(int result)
                        {
                            // Outcome of turning on: a nonzero result shows the camera-in-use
                            // toast; success with torch support clears any toast; success without
                            // torch support turns the light back off and shows the not-supported
                            // toast.
                            DeviceOperation.Callback<Flashlight> toggleCallback = new DeviceOperation.Callback<Flashlight>()
                                {
                                    @Override
                                    public void onResult(ManagedDevice<Flashlight> device, int result)
                                    {
                                        if (result != 0)
                                        {
                                            toast.setText(R.string.action_flash_toast_flash_open);
                                            toast.show();
                                        }
                                        else if (CameraManager.isTorchSupported())
                                        {
                                            toast.cancel();
                                        }
                                        else
                                        {
                                            fm.turnOff(FlashAction.this, null);
                                            toast.setText(R.string.action_flash_toast_not_support);
                                            toast.show();
                                        }
                                    }
                                };
                            fm.turnOn(FlashAction.this, toggleCallback);
                        }
                    };
                // A non-FlashAction owner must release first, so the light comes on only if that
                // owner calls resultCallback; a RuntimeException from release means it refused and
                // only a toast is shown. With no owner or a FlashAction owner, resultCallback runs
                // at once, and it ignores its result argument.
                if (callback != null && callback instanceof FlashAction == false)
                {
                    try
                    {
                        callback.release(resultCallback);
                    }
                    catch (RuntimeException e)
                    {
                        toast.setText(R.string.action_flash_toast_flash_open);
                        toast.show();
                    }
                }
                else
                {
                    resultCallback.onResult(0);
                }
                break;
            case 1:
                // A successful turn-off cancels the toast and runs flashOffTask, which also clears
                // the notification and the auto-off timer; when another kind of owner holds the
                // light, only the error toast is shown.
                if (callback == null || callback instanceof FlashAction)
                {
                    fm.turnOff(this, new DeviceOperation.Callback<Flashlight>()
                        {
                            @Override
                            public void onResult(ManagedDevice<Flashlight> device, int result)
                            {
                                if (result != 0)
                                {
                                    toast.setText(R.string.action_flash_toast_open_flash_error);
                                    toast.show();
                                }
                                else
                                {
                                    toast.cancel();
                                    flashOffTask.run();
                                }
                            }
                        });
                }
                else
                {
                    toast.setText(R.string.action_flash_toast_open_flash_error);
                    toast.show();
                }
                break;
        }
    }

}
