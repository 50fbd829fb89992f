/*
 * Launches a specific third-party client app from a gesture-bound action, and falls back to an
 * embedded web page when that app cannot be started. The constructor registers packages with the
 * session. When the client is not installed, it also adds every package that handles either of two
 * web addresses. run() first tries the client's explicit launcher activity, then a platform web
 * activity that it loads by class name. DESCRIPTOR gives the framework the icon, label,
 * description and settings fragment for this action.
 */
package com.belmelia.plugin.budejie;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.dalrivo.framework.action.AbstractAction;
import com.dalrivo.framework.action.Action;
import com.dalrivo.framework.action.ActionFragment;
import com.dalrivo.framework.input.Session;
import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;

import java.util.List;

public class BudejieAction extends AbstractAction<BudejieSetting> {
	private static final SmartLogger logger = LoggerFactory2.getLogger(BudejieAction.class);

	public static final String EXTRA_TITLE = "title";
	
	/**
	 * The active and inactive icons use the same drawable, and BudejieSettingFragment is the
	 * settings screen.
	 */
	public static final Action.ActionDescriptor<BudejieAction, BudejieSetting> DESCRIPTOR = new DefaultActionDescriptor<BudejieAction, BudejieSetting>() {

		@Override
		public int getActiveIconRes() {
			return R.drawable.action_budejie_icon;
		}

		@Override
		public int getInactiveIconRes() {
			return R.drawable.action_budejie_icon;
		}

		@Override
		public int getLabelRes() {
			return R.string.action_budejie_label;
		}

		@Override
		public int getDescriptionRes() {
			return R.string.action_budejie_description;
		}

		@Override
		public Class<? extends ActionFragment<?>> getFragmentClass(){
			return BudejieSettingFragment.class;
		}
	};

	public BudejieAction( Session session, BudejieSetting setting ){
		super(session, setting);
		session.addPackages("com.budejie.www");
    	session.addFlags(7);
    	
    	// getPackageInfo throws NameNotFoundException when the client package is absent, so the
    	// catch block runs only on devices without it.
    	PackageManager pm = getContext().getPackageManager(); 
        try {
			pm.getPackageInfo("com.budejie.www", 0);
		} catch ( NameNotFoundException e ) {
			Intent i = new Intent( "android.intent.action.VIEW" );
			i.setData(Uri.parse("http://www.plugin-home.example") );
			// Every activity that can handle a VIEW intent for this address is added to the
			// session packages, and a null or empty result adds nothing.
			List<ResolveInfo> camapks = pm.queryIntentActivities( i, 0 );
			if( camapks != null && !camapks.isEmpty() ) {
				for( ResolveInfo ri : camapks ) {
					session.addPackages(ri.activityInfo.packageName);
				}
			}
			
			// The same Intent is reused for the second address, so its action stays VIEW and only
			// its data changes.
			i.setData(Uri.parse("http://www.feidee.com/money/download/android.do?width=0&height=0&channel=360Zj") );
			camapks = pm.queryIntentActivities( i, 0 );
			if( camapks != null && !camapks.isEmpty() ) {
				for( ResolveInfo ri : camapks ) {
					session.addPackages(ri.activityInfo.packageName);
				}
			}
		}
	}

	@Override
	public void run() {
		Context context = this.getContext();
    	
		//尝试启动百思不得姐客户端
    	try {
    		Intent intent = new Intent(); 
    		intent.setClassName("com.budejie.www", "com.budejie.www.activity.LaucherActivity");
    		// NEW_TASK lets startActivity work from a non-Activity context, and CLEAR_TOP brings
    		// an existing instance of the launcher activity forward.
    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
	            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        
	        context.startActivity(intent);
	        return;
	    } catch (ActivityNotFoundException e) {
	    	logger.logThrowableLine(e);
	    	
	    	//跳转到内嵌网页
	    	try {    
	    	    // The web activity is looked up by name at runtime, so if that class is absent the
	    	    // run ends with a logged ClassNotFoundException and nothing is shown.
	    	    Intent intent = new Intent(context, Class.forName("com.dalrivo.platform.WebActivity"));
	    	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

	    	    intent.putExtra("url", context.getString(R.string.action_budejie_url));
	    	    intent.putExtra(EXTRA_TITLE, context.getString(R.string.action_budejie_title));
	    	    
	    	    context.startActivity(intent);
	    		return;
	    	}catch (ClassNotFoundException e1) {
	    		logger.logThrowableLine(e1);
	    	}
	    }
	}
}
