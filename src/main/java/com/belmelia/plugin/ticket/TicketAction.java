/*
 * Opens a ticket app through a monitor-add deep link, and falls back to opening a download page in
 * a browser when no app handles that link. The descriptor gives the framework the icons, label,
 * description, settings fragment and one download dependency. The constructor registers with the
 * session the package names this action may bring to the front, adding each browser that can open
 * the site or download links when the ticket app is not installed. run tries the deep link first
 * and the download link second, and logs each launch that fails.
 */
package com.belmelia.plugin.ticket;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import com.dalrivo.framework.action.AbstractAction;
import com.dalrivo.framework.action.Action;
import com.dalrivo.framework.action.ActionDependency;
import com.dalrivo.framework.action.ActionFragment;
import com.dalrivo.framework.input.Session;
import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;

import java.util.List;

public class TicketAction extends AbstractAction<TicketSetting> {
    /**
     * Static descriptor that the framework can read without building an action; the active and
     * inactive icons use the same drawable.
     */
    public static final Action.ActionDescriptor<TicketAction, TicketSetting> DESCRIPTOR = new AbstractAction.DefaultActionDescriptor<TicketAction, TicketSetting>() {
        // The single dependency pairs the icon, description and label with a download link and the
        // package name that satisfies it.
        private final ActionDependency dependency = new ActionDependency(R.drawable.action_ticket_icon, R.string.action_ticket_description, R.string.action_ticket_label, "http://cdn.example/ticket-app.apk", "com.yipiao");
        // Built once, so getDependencies returns the same array instance on every call.
        private final ActionDependency[] dependencies = {this.dependency};

        @Override
        public int getActiveIconRes() {
            return R.drawable.action_ticket_icon;
        }

        @Override
        public int getInactiveIconRes() {
            return R.drawable.action_ticket_icon;
        }

        @Override
        public int getLabelRes() {
            return R.string.action_ticket_label;
        }

        @Override
        public int getDescriptionRes() {
            return R.string.action_ticket_description;
        }

        @Override
        public Class<? extends ActionFragment<?>> getFragmentClass() {
            return TicketSettingFragment.class;
        }

        @Override
        public ActionDependency[] getDependencies() {
            return this.dependencies;
        }
    };
    private final SmartLogger logger;

    /**
     * Registration happens in the constructor, so the session knows these packages before run is
     * ever called.
     */
    public TicketAction(Session session, TicketSetting setting) {
        super(session, setting);
        this.logger = LoggerFactory2.getLogger(TicketAction.class);
        session.addPackages(new String[]{"com.yipiao"});
        // The flag value is passed through as given; its meaning is defined by the session.
        session.addFlags(7);
        PackageManager pm = getContext().getPackageManager();
        try {
            // Serves only as a presence check: the returned info is discarded, and a missing
            // package lands in the catch.
            pm.getPackageInfo("com.yipiao", 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The ticket app is missing: allow the browsers that may download it
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse("http://www.app.example"));
            // Finds the activities able to view the site URL and registers each one's package, so
            // three installed browsers give three registrations.
            List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
            if (apps != null && !apps.isEmpty()) {
                for (ResolveInfo app : apps) {
                    session.addPackages(new String[]{app.activityInfo.packageName});
                }
            }
            // The same intent is reused with the download link, which may resolve to a different
            // set of handlers; a package matched by both queries is passed to addPackages twice.
            intent.setData(Uri.parse("http://cdn.example/ticket-app.apk"));
            List<ResolveInfo> apps2 = pm.queryIntentActivities(intent, 0);
            if (apps2 != null && !apps2.isEmpty()) {
                for (ResolveInfo app2 : apps2) {
                    session.addPackages(new String[]{app2.activityInfo.packageName});
                }
            }
        }
    }

    @Override
    public void run() {
        Context context = getContext();
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            // If nothing handles this scheme, startActivity throws ActivityNotFoundException and
            // control moves to the fallback below.
            intent.setData(Uri.parse("sy://suanya.cn/monitor/add"));
            // NEW_TASK lets startActivity work from a context that is not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            this.logger.logThrowableLine(e);
            // The toast is shown before the browser attempt, so it appears even if that attempt
            // also fails.
            Toast.makeText(context, R.string.action_ticket_not_found, Toast.LENGTH_SHORT).show();
            // The fallback opens the same download link that the descriptor's dependency declares.
            Intent intent2 = new Intent("android.intent.action.VIEW", Uri.parse("http://cdn.example/ticket-app.apk"));
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent2);
            } catch (ActivityNotFoundException e2) {
                // A second failure is only logged; run returns normally and makes no further
                // attempt.
                this.logger.logThrowableLine(e2);
            }
        }
    }
}
