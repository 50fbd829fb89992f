/*
 * Runs the note-taking action chosen by an EvernoteSetting: run fires one of three intent actions,
 * picked by the setting's resource index, into the com.evernote package. DESCRIPTOR gives the
 * framework the labels, icons, dependency record and settings screen for this action. If no
 * activity takes the intent, openMarket, openDownloadPage and openLoginPage form a fallback chain,
 * each trying the next when its own start fails. The constructor registers the packages that the
 * chain may open with the session before run is ever called.
 */
package com.belmelia.plugin.evernote;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.action.Action;
import com.dalrivo.framework.action.AbstractAction;
import com.dalrivo.framework.action.ActionDependency;
import com.dalrivo.framework.action.ActionFragment;
import com.dalrivo.framework.input.Session;
import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;

import java.util.List;

public class EvernoteAction extends AbstractAction<EvernoteSetting> {
	/**
	 * The setting's resource value indexes this array: 0 creates a new note, 1 a voice note and 2
	 * a snapshot. run maps any other value to 0.
	 */
	private static final String[] ACTION_NAMES = {
		"com.evernote.widget.action.CREATE_NEW_NOTE",
		"com.evernote.action.NEW_VOICE_NOTE",
		"com.evernote.action.NEW_SNAPSHOT",
	};
	
	public static final Action.ActionDescriptor<EvernoteAction, EvernoteSetting> DESCRIPTOR = new AbstractAction.DefaultActionDescriptor<EvernoteAction, EvernoteSetting>(){
		// One dependency record holds the icon, description and label resources together with the
		// download page and package name, and getDependencies hands it out.
		private final ActionDependency dependency = new ActionDependency(R.drawable.action_evernote_icon, R.string.action_evernote_description, R.string.action_evernote_label, "https://www.yinxiang.com/download/get.php?file=AndroidYinxiangCom", "com.evernote");
		private final ActionDependency[] dependencies = new ActionDependency[]{ dependency };
		
		@Override
		public String getDisplayName(EvernoteSetting setting) {
			// A null setting falls back to the framework's default name. A resource outside 0–2,
			// such as 5, yields an empty string rather than one of the three labels.
			if (setting != null) {
				Context context = SmartKey.getInstance();
				switch (setting.getResource()) {
				case 0:
					return context.getString(R.string.action_evernote_text);
				case 1:
					return context.getString(R.string.action_evernote_record);
				case 2:
					return context.getString(R.string.action_evernote_camera);
				}
				return "";
			}
			return super.getDisplayName(setting);
		}
		
		@Override
		public int getActiveIconRes() {
			return R.drawable.action_evernote_icon;
		}

		@Override
		public int getDescriptionRes() {
			return R.string.action_evernote_description;
		}

		@Override
		public int getInactiveIconRes() {
			return R.drawable.action_evernote_icon;
		}

		@Override
		public int getLabelRes() {
			return R.string.action_evernote_label;
		}

		@Override
		public Class<? extends ActionFragment<?>> getFragmentClass() {
			return EvernoteSettingFragment.class;
		}

		@Override
		public ActionDependency[] getDependencies() {
			return this.dependencies;
		}
	};
	
	
	private final SmartLogger logger = LoggerFactory2.getLogger(EvernoteAction.class);
	
	/**
	 * First fallback: the store listing. When no store app can handle the market: link, it moves
	 * on to the download page.
	 */
	private void openMarket(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.evernote"));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			this.logger.logThrowableLine(e);
			
			this.openDownloadPage(context);
		}
	}
	
	/**
	 * Second fallback, used only when the store link failed. It opens the download page in any
	 * browser, and if none is found it moves on to the login page.
	 */
	private void openDownloadPage(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.yinxiang.com/download/get.php?file=AndroidYinxiangCom"));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			this.logger.logThrowableLine(e);
			this.openLoginPage(context);
		}
	}
	
	/**
	 * Last fallback, with no catch. If nothing can open a web link here either, the
	 * ActivityNotFoundException escapes through openDownloadPage, openMarket and run.
	 */
	private void openLoginPage(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.evernote.com/Login.action?targetUrl=%2FHome.action"));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	/**
	 * Besides the target package, the session is given the browser and store packages, but only
	 * when the target app is not installed, since those are the apps the fallback chain would
	 * open.
	 */
	public EvernoteAction(Session session, EvernoteSetting setting) {
		super(session, setting);
		
		session.addPackages(new String[]{"com.evernote"});
		session.addFlags(7);
		
		PackageManager pm = this.getContext().getPackageManager();
		try
		{
			// Only presence is checked. NameNotFoundException means the package is absent, which
			// switches to collecting the fallback apps.
			pm.getPackageInfo("com.evernote", 0);
		} catch (NameNotFoundException e) {
			
			// Add packages that can open web links.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("http://www.vendor.example"));
			
			List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
			if (activities != null && !activities.isEmpty()) {
				for (ResolveInfo activity : activities) {
					session.addPackages(new String[]{activity.activityInfo.packageName});
				}
			}
			
			// Add market packages.
			intent.setData(Uri.parse("market://details?id=com.evernote"));
			// The same VIEW intent is reused with its data swapped, so this second query lists the
			// apps that handle market: links instead of web links.
			activities = pm.queryIntentActivities(intent, 0);
			
			if (activities != null && !activities.isEmpty()) {
				for (ResolveInfo activity : activities) {
					session.addPackages(new String[]{activity.activityInfo.packageName});
				}
			}	
		}
	}
	
	@Override
	public void run() {
		Context context = this.getContext();
		
		int resource = this.getSetting().getResource();
		// Out-of-range values such as -1 or 3 fall back to 0, so the array lookup below cannot
		// overflow.
		if (resource < 0 || resource >= ACTION_NAMES.length) {
			resource = 0;
		}
		
		try
		{
			Intent intent = new Intent(ACTION_NAMES[resource]);
			// NEW_TASK lets the activity start even when the context is not an Activity, as the
			// fallback methods also require.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (android.content.ActivityNotFoundException e) {
			this.logger.logThrowableLine(e);
			this.openMarket(context);
		}
	}

}
