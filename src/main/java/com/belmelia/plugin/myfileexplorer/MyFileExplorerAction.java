/*
 * Declares the file-explorer action. Its descriptor points at this package's label, description,
 * icon and settings fragment. Running it opens MyFileExplorerActivity. The setting holds only an
 * id and a gesture, and run reads neither.
 */
package com.belmelia.plugin.myfileexplorer;

import android.content.Context;
import android.content.Intent;

import com.dalrivo.framework.action.AbstractAction;
import com.dalrivo.framework.action.Action;
import com.dalrivo.framework.action.ActionFragment;
import com.dalrivo.framework.input.Session;

public class MyFileExplorerAction extends AbstractAction<MyFileExplorerSetting> {

    public static final Action.ActionDescriptor<MyFileExplorerAction, MyFileExplorerSetting> DESCRIPTOR = new AbstractAction.DefaultActionDescriptor<MyFileExplorerAction, MyFileExplorerSetting>() {
        @Override
        public int getActiveIconRes() {
            return R.drawable.action_myfileexplorer_icon;
        }

        @Override
        public int getDescriptionRes() {
            return R.string.action_myfileexplorer_description;
        }

        @Override
        public int getInactiveIconRes() {
            return R.drawable.action_myfileexplorer_icon;
        }

        @Override
        public int getLabelRes() {
            return R.string.action_myfileexplorer_label;
        }

        @Override
        public Class<? extends ActionFragment<?>> getFragmentClass() {
            return MyFileExplorerSettingFragment.class;
        }
    };

    public MyFileExplorerAction(Session session, MyFileExplorerSetting setting) {
        super(session, setting);
    }

    @Override
    public void run() {
        Context context = this.getContext();
        // No media-type extra is attached, so in MyFileExplorerActivity.onActivityCreated no
        // branch matches and the pager stays on page 0.
        Intent intent = new Intent(context, MyFileExplorerActivity.class);
        // Needed when starting an activity from a context that may not be an Activity, such as a
        // service or the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
