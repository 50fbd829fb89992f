/*
 * Gesture action that opens the com.yoloho.dayima app, showing either its launcher or its
 * add-event calendar screen depending on the stored state. DESCRIPTOR supplies the icons, label,
 * description, setting fragment and one dependency naming the download URL and package. The
 * constructor adds the app's package to the session. When the app is not installed, it also adds
 * each package that can open the vendor site or the download URL. run dispatches on state, and
 * each launch path falls back in order: add-event screen, then launcher, then download URL, then
 * store page.
 */
package com.belmelia.plugin.yoloho.dayima;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.action.AbstractAction;
import com.dalrivo.framework.action.Action;
import com.dalrivo.framework.action.ActionDependency;
import com.dalrivo.framework.action.ActionFragment;
import com.dalrivo.framework.input.Session;
import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;

import java.util.List;

public class DayimaAction extends AbstractAction<DayimaSetting> {
    /**
     * The active and inactive icons are the same drawable.
     */
    public static final Action.ActionDescriptor<DayimaAction, DayimaSetting> DESCRIPTOR = new AbstractAction.DefaultActionDescriptor<DayimaAction, DayimaSetting>(){

        // Arguments in order: icon, description, label, download URL and the package that
        // satisfies the dependency.
        private final ActionDependency dependency = new ActionDependency(
                R.drawable.action_yoloho_dayima_icon,
                R.string.action_yoloho_dayima_description,
                R.string.action_yoloho_dayima_label,
                "http://download.vendor.example/plugin-apk-dayima.apk",
                "com.yoloho.dayima"
        );
        
        // Built once, and the same array is returned on every call.
        private final ActionDependency[] dependencies = { dependency };

        @Override
        public int getActiveIconRes() {
            return R.drawable.action_yoloho_dayima_icon;
        }

        @Override
        public int getInactiveIconRes() {
            return R.drawable.action_yoloho_dayima_icon;
        }

        @Override
        public int getLabelRes() {
            return R.string.action_yoloho_dayima_label;
        }

        @Override
        public int getDescriptionRes() {
            return R.string.action_yoloho_dayima_description;
        }
        
        @Override
        public Class<? extends ActionFragment<?>> getFragmentClass() {
            return DayimaSettingFragment.class;
        }
        
        @Override
        public ActionDependency[] getDependencies(){
            return dependencies;
        }
    };

    final static SmartLogger logger = LoggerFactory2.getLogger(DayimaAction.class);
    
    public DayimaAction(Session session, DayimaSetting setting) {
        super(session, setting);
        
        session.addPackages(new String[]{"com.yoloho.dayima"});
        session.addFlags(7);
        
        PackageManager packageManager = getContext().getPackageManager();
        
        // getPackageInfo throws NameNotFoundException when the app is absent, and only that case
        // collects browser packages.
        try {
            packageManager.getPackageInfo("com.yoloho.dayima", 0);
        } catch (NameNotFoundException e) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse("http://www.vendor.example"));
            // The query is repeated for the download URL because its handlers can differ from the
            // site's. The same package may be added twice.
            List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(browserIntent, 0);
            
            if (resolveInfos != null && !resolveInfos.isEmpty()) {
                for (ResolveInfo resolveInfo : resolveInfos) {
                    session.addPackages(new String[]{resolveInfo.activityInfo.packageName});
                }
            }
            
            browserIntent.setData(Uri.parse("http://download.vendor.example/plugin-apk-dayima.apk"));
            resolveInfos = packageManager.queryIntentActivities(browserIntent, 0);
            
            if (resolveInfos != null && !resolveInfos.isEmpty()) {
                for (ResolveInfo resolveInfo : resolveInfos) {
                    session.addPackages(new String[]{resolveInfo.activityInfo.packageName});
                }
            }
        }
    }
    
    /**
     * Returns true when at least one activity resolves the add-event action. This is the same
     * query as the fragment's isCalendarAvailable.
     */
    public boolean hasAction() {
        PackageManager manager = SmartKey.getInstance().getPackageManager();
        Intent addeventIntent = new Intent("com.dayima.intent.action.ADDEVENT");
        List<ResolveInfo> apps = manager.queryIntentActivities(addeventIntent, 0);
        return apps.size() > 0;
    }
    
    /**
     * Launches the app's launcher component explicitly. On any failure it shows a toast and opens
     * the download URL. If no activity can view that URL, it tries the market details page, and if
     * that also fails the error is only logged.
     */
    private void launchDayima(){
        Context context = getContext();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName("com.yoloho.dayima", "com.yoloho.dayima.activity.core.Launcher");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        try {
            context.startActivity(intent);
            return;
        } catch (Exception e1) {
            logger.logThrowableLine(e1);
            
            Toast.makeText(context, R.string.action_yoloho_dayima_no_app, Toast.LENGTH_SHORT).show();

            Intent iii = new Intent(Intent.ACTION_VIEW, 
                    Uri.parse("http://download.vendor.example/plugin-apk-dayima.apk"));
            iii.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            
            try{
                context.startActivity(iii);
                return;
            }catch(ActivityNotFoundException e){
                logger.logThrowableLine(e);      
                
                iii = new Intent(Intent.ACTION_VIEW,  
                        Uri.parse("market://details?id=com.yoloho.dayima"));
                iii.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try{
                    context.startActivity(iii);
                    return;
                }catch(ActivityNotFoundException e3){
                    logger.logThrowableLine(e3);
                }
            }
        } 

    }
    
    /**
     * Targets the add-event component explicitly. Any exception falls back to launchDayima and its
     * download chain.
     */
    private void launchCalendarAddEvent() {
        Intent intent = new Intent("com.dayima.intent.action.ADDEVENT");
        intent.setClassName("com.yoloho.dayima", "com.yoloho.dayima.activity.calendar.Addevent");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        try {
            getContext().startActivity(intent);
            return;
        } catch (Exception e1) {
            logger.logThrowableLine(e1);
            launchDayima();
            return;
        }
    }

    @Override
    public void run() {
        DayimaSetting dayimaSetting = getSetting();
        // State 0 opens the launcher and 1 opens add-event. Any other value does nothing.
        switch( dayimaSetting.getState() ){
        case 0:
            launchDayima();
            break;
        case 1:
            launchCalendarAddEvent();
            break;
        }
    }   
}
