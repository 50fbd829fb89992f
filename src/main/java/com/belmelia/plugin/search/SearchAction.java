/*
 * Runs a gesture-triggered search. run broadcasts the gesture signature and opens
 * SearchWidgetActivity with it. DESCRIPTOR gives the settings screen its icon, label, description
 * and fragment, using the same icon for active and inactive states.
 */
package com.belmelia.plugin.search;

import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;

import com.dalrivo.framework.action.AbstractAction;
import com.dalrivo.framework.action.Action;
import com.dalrivo.framework.action.ActionFragment;
import com.dalrivo.framework.input.Session;

public class SearchAction extends AbstractAction<SearchSetting> {

    public static final Action.ActionDescriptor<SearchAction, SearchSetting> DESCRIPTOR = new DefaultActionDescriptor<SearchAction, SearchSetting>() {

        @Override
        public int getActiveIconRes() {
            return R.drawable.action_search_icon;
        }

        @Override
        public int getInactiveIconRes() {
            return R.drawable.action_search_icon;
        }

        @Override
        public int getLabelRes() {
            return R.string.action_search_label;
        }

        @Override
        public int getDescriptionRes() {
            return R.string.action_search_description;
        }

        @Override
        public Class<? extends ActionFragment<?>> getFragmentClass() {
            return SearchSettingFragment.class;
        }
    };

    /**
     * The flags are not applied here. They travel as the "window_flags" extra so the widget
     * activity can show over the lock screen and turn the screen on.
     */
    public static final int WINDOW_FLAGS = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;

    public SearchAction(Session session, SearchSetting setting) {
        super(session, setting);

        session.addFlags(7);
    }

    @Override
    public void run() {
        Context context = getContext();
        // The signature is read from the host's gesture on each run and sent in both intents.
        String gestureSignature = getHost().getGesture().getSignature();

        // The broadcast is sent before the activity starts.
        Intent searchIntent = new Intent("com.belmelia.plugin.search.action");
        searchIntent.putExtra("gesture_signature", gestureSignature);
        context.sendBroadcast(searchIntent);

        Intent widgetIntent = new Intent(context, SearchWidgetActivity.class);
        // CLEAR_TASK with NEW_TASK clears any existing task for the widget so each run starts it
        // fresh. NO_ANIMATION suppresses the transition.
        widgetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        widgetIntent.putExtra("gesture_signature", gestureSignature);
        widgetIntent.putExtra("window_flags", WINDOW_FLAGS);
        context.startActivity(widgetIntent);
    }
}
