/*
 * Gesture action that locks the screen and then collapses the status bar. DESCRIPTOR gives the
 * framework its icons, label, description and settings fragment.
 */
package com.belmelia.plugin.screenlock;

import android.content.Context;
import android.os.Build;

import com.dalrivo.framework.SystemServices;
import com.dalrivo.framework.action.AbstractAction;
import com.dalrivo.framework.action.Action;
import com.dalrivo.framework.action.ActionFragment;
import com.dalrivo.framework.input.Session;

import java.lang.reflect.Method;

public class ScreenLockAction extends AbstractAction<ScreenLockSetting> {
    /**
     * The same icon serves both the active and inactive states, and ScreenLockSettingFragment is
     * the screen opened to configure the action.
     */
    public static final Action.ActionDescriptor<ScreenLockAction, ScreenLockSetting> DESCRIPTOR = new AbstractAction.DefaultActionDescriptor<ScreenLockAction, ScreenLockSetting>() {

        @Override
        public int getActiveIconRes() {
            return R.drawable.action_screen_lock_icon;
        }

        @Override
        public int getDescriptionRes() {
            return R.string.action_screen_lock_description;
        }

        @Override
        public int getInactiveIconRes() {
            return R.drawable.action_screen_lock_icon;
        }

        @Override
        public int getLabelRes() {
            return R.string.action_screen_lock_label;
        }

        @Override
        public Class<? extends ActionFragment<?>> getFragmentClass() {
            return ScreenLockSettingFragment.class;
        }

    };

    public ScreenLockAction(Session session, ScreenLockSetting setting) {
        super(session, setting);
    }

    //折叠状态栏
    public static void collapseStatusBar(Context context) {
        try {
            // Same reflective collapse as RecordUtil, but the service comes from SystemServices
            // and failures are dropped silently. Up to API 16 it calls "collapse", after that
            // "collapsePanels".
            Object statusBarManager = SystemServices.getStatusBarService(context);
            Class<?> statusBarManagerClass = statusBarManager.getClass();
            if (Build.VERSION.SDK_INT <= 16) {
                Method collapseMethod = statusBarManagerClass.getMethod("collapse");
                collapseMethod.invoke(statusBarManager);
            } else {
                Method collapseMethod = statusBarManagerClass.getMethod("collapsePanels");
                collapseMethod.invoke(statusBarManager);
            }
        } catch (Exception ex) {
            // 反射失败时忽略
        }
    }

    @Override
    public void run() {
        // The lock request goes to the ScreenLockManager singleton first, and the status bar
        // collapse follows it.
        ScreenLockManager.getInstance(getContext()).lockScreen();
        collapseStatusBar(getContext());
    }

}
