/*
 * Defines an action that starts the "com.mymoney.action.NEW_LIST" intent and falls back to a
 * download page when nothing handles it. DESCRIPTOR supplies the icon, label, description and
 * settings panel, plus one dependency naming the target package and its download URL. The
 * constructor registers packages with the session. When the target package is not installed, it
 * also registers the package of every activity that can view either of two web addresses. run
 * tries the launch first; on ActivityNotFoundException it shows a toast and opens the download
 * page.
 */
package com.belmelia.plugin.mymoney;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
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

public class MyMoneyAction extends AbstractAction<MyMoneySetting> {
	private final SmartLogger logger;
	public static final Action.ActionDescriptor<MyMoneyAction, MyMoneySetting> DESCRIPTOR = new AbstractAction.DefaultActionDescriptor<MyMoneyAction, MyMoneySetting>() {
		private final ActionDependency dependency = new ActionDependency(
				R.drawable.action_mymoney_icon, R.string.action_mymoney_description,
				R.string.action_mymoney_label,
				"http://www.feidee.com/money/download/android.do?width=0&height=0&channel=360Zj",
				"com.mymoney");

		private final ActionDependency[] dependencies = new ActionDependency[] { dependency };

		@Override
		public int getActiveIconRes() {
			return R.drawable.action_mymoney_icon;
		}

		@Override
		public int getInactiveIconRes() {
			return R.drawable.action_mymoney_icon;
		}

		@Override
		public int getLabelRes() {
			return R.string.action_mymoney_label;
		}

		@Override
		public int getDescriptionRes() {
			return R.string.action_mymoney_description;
		}

		@Override
		public Class<? extends ActionFragment<?>> getFragmentClass() {
			return MyMoneySettingPanel.class;
		}


		@Override
		public ActionDependency[] getDependencies() {
			return this.dependencies;
		}
	};

	public MyMoneyAction(Session session, MyMoneySetting setting) {
		super(session, setting);
		this.logger = LoggerFactory2.getLogger(MyMoneyAction.class);
		session.addPackages(new String[] { "com.mymoney" });
		session.addFlags(7);

		final PackageManager pm = getContext().getPackageManager();
		try {
			// getPackageInfo throws NameNotFoundException when the package is absent. The returned
			// info is unused; the call serves only as an installed check.
			pm.getPackageInfo("com.mymoney", 0);
		} catch (NameNotFoundException e) {
			// MyMoney is not installed: also allow the apps that can open web links
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("http://www.vendor.example"));

			// Adds the package of each activity that can view the first address. A null or empty
			// result adds nothing.
			List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
			if ((list != null) && (!list.isEmpty())) {
				for (ResolveInfo r : list) {
					session.addPackages(new String[] { r.activityInfo.packageName });
				}
			}
			// Reuses the same intent with the download page address, so the handlers of that URL
			// are added too.
			intent.setData(Uri
					.parse("http://www.feidee.com/money/download/android.do?width=0&height=0&channel=360Zj"));
			list = pm.queryIntentActivities(intent, 0);
			if ((list != null) && (!list.isEmpty())) {
				for (ResolveInfo r : list) {
					session.addPackages(new String[] { r.activityInfo.packageName });
				}
			}
		}

	}

	@Override
	public void run() {
		Context context = getContext();
		try {
			Intent intent = new Intent("com.mymoney.action.NEW_LIST");
			// NEW_TASK lets startActivity work from a context that is not an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			this.logger.logThrowableLine(e);
			Toast.makeText(context, R.string.action_mymoney_not_found,
					Toast.LENGTH_SHORT).show();
			// The fallback opens the download page. If nothing can view it either, the failure is
			// only logged.
			Intent intent = new Intent(
					"android.intent.action.VIEW",
					Uri.parse("http://www.feidee.com/money/download/android.do?width=0&height=0&channel=360Zj"));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e1) {
				this.logger.logThrowableLine(e1);
			}
		}
	}
}
