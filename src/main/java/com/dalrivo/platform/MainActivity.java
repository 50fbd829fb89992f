/*
 * Decides which screen a launch opens and refreshes cached remote settings. onCreate copies three
 * online config parameters from MobclickAgent into the HomeActivity.PREFS_NAME preferences. It
 * then checks the package-named preferences for "launch-once-v1.12". When the key is absent, it
 * starts the first declared GuideActivity subclass and asks the launcher for a shortcut, using
 * hasShortcut and findProviderAuthority to skip titles already present. When the key is present,
 * it opens HomeActivity or a one-time device-specific tutorial. onDataReceived clears the cached
 * keys when the library delivers new online config.
 */
package com.dalrivo.platform;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.Toast;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;
import com.dalrivo.framework.util.Manufacturer;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import java.util.List;

import org.json.JSONObject;

public class MainActivity extends AbstractActivity implements UmengOnlineConfigureListener {

    /**
     * Written to only by hasShortcut, which logs any failure of the launcher query here.
     */
    private static final SmartLogger logger = LoggerFactory2.getLogger(MainActivity.class);

    /**
     * find launcher provider authority
     *
     * @param context this context
     * @param readPermission provider read permission
     * @return the authority if found or null
     */
    private String findProviderAuthority(Context context, String readPermission) {
        // A null permission returns null at once, without asking the package manager for anything.
        if (readPermission == null) {
            return null;
        }

        PackageManager pm = context.getPackageManager();
        // GET_PROVIDERS makes the package manager fill each PackageInfo.providers array; without
        // that flag every providers field would be null and the loop would find nothing.
        List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_PROVIDERS);
        if (packages != null) {
            for (PackageInfo info : packages) {
                ProviderInfo[] providers = info.providers;
                if (providers != null) {
                    for (ProviderInfo provider : providers) {
                        // Returns the authority of the first provider, in the package manager's
                        // list order, whose readPermission equals the argument exactly; any later
                        // matches are ignored.
                        if (readPermission.equals(provider.readPermission)) {
                            return provider.authority;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * When hasShortcut finds a launcher entry with the app name as its title, shows a toast
     * instead of broadcasting; otherwise sends the legacy INSTALL_SHORTCUT broadcast for the
     * receiving launcher to handle.
     */
    private void createShortcut() {
        String name = getString(R.string.app_name);
        if (hasShortcut(name)) {
            Toast.makeText(this, name + getString(R.string.activity_action_chooser_short_cut_is_install), Toast.LENGTH_SHORT).show();
            return;
        }
        // The shortcut targets this activity with MAIN and LAUNCHER, so tapping it runs the same
        // routing in onCreate.
        Intent shortcutIntent = new Intent(this, MainActivity.class);
        shortcutIntent.setAction(Intent.ACTION_MAIN);
        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // Setting "duplicate" to false asks the receiving launcher not to add a second shortcut
        // with the same name.
        intent.putExtra("duplicate", false);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        Parcelable icon = Intent.ShortcutIconResource.fromContext(
                getApplicationContext(), R.drawable.ic_launcher);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        sendBroadcast(intent);
    }

    /**
     * Resolves the authority of the provider guarded by the launcher READ_SETTINGS permission,
     * queries its favorites table for rows whose title equals name, and returns true when at least
     * one row matches. The model check, a null cursor and any exception all yield false, so
     * createShortcut then broadcasts.
     */
    public boolean hasShortcut(String name) {
        // On devices whose Build.MODEL contains this model string, reports no shortcut without
        // querying, so createShortcut always broadcasts there.
        if (Build.MODEL.contains("HUAWEI G750")) {
            return false;
        }

        try {
            boolean result = false;
            final ContentResolver cr = getContentResolver();

            final String AUTHORITY = findProviderAuthority(getApplicationContext(), "com.android.launcher.permission.READ_SETTINGS");
            final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
                    + "/favorites?notify=true");
            // The name is bound as a selection argument for the title=? placeholder instead of
            // being joined into the selection text.
            Cursor c2 = cr.query(CONTENT_URI, null, "title=?",
                    new String[]{name}, null);

            if (c2 == null) {
                return false;
            }

            if (c2 != null && c2.getCount() > 0) {
                result = true;
            }
            c2.close();

            return result;
        } catch (Exception e) {
            logger.logThrowable(e);
        }

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences prefs = getSharedPreferences(HomeActivity.PREFS_NAME, 0);
        // The channel name read from the "UMENG_CHANNEL" metadata is used as the config key for
        // the banner URL, so each channel can map to its own value.
        String channelName = SmartKey.getInstance().getMetaData("UMENG_CHANNEL");
        // The getConfigParams reads below run in the same call right after this update request, so
        // they return whatever values the library already holds at that moment.
        MobclickAgent.updateOnlineConfig(this);
        MobclickAgent.setOnlineConfigureListener(this);
        String event_configure_url = MobclickAgent.getConfigParams(getApplicationContext(), "eventConfig");
        // Each parameter is stored only when it is non-null and non-empty, so an empty value
        // leaves the previously stored entry untouched; for example, an eventConfig of "" keeps
        // the old URL.
        if (event_configure_url != null && !"".equals(event_configure_url)) {
            prefs.edit().putString("eventConfig", event_configure_url).commit();
        }
        String url = MobclickAgent.getConfigParams(getApplicationContext(), channelName);
        if (url != null && !"".equals(url)) {
            prefs.edit().putString("banner_url", url).commit();
        }
        String downloadUrl = MobclickAgent.getConfigParams(getApplicationContext(), "app_download_url");
        if (downloadUrl != null && !"".equals(downloadUrl)) {
            prefs.edit().putString("app_download_url", downloadUrl).commit();
        }

        String packageName = getPackageName();
        // if launch once
        SharedPreferences preferences = getSharedPreferences(packageName, 0);
        if (preferences == null || !preferences.contains("launch-once-v1.12")) {
            // get guide activity
            try {
                PackageManager pm = getPackageManager();
                PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                ActivityInfo[] info = pi.activities;
                // Each declared activity name is loaded by reflection, and the first class
                // assignable to GuideActivity is started, whether GuideActivity itself or a
                // subclass. Names that fail to load are skipped.
                for (ActivityInfo activityInfo : info) {
                    try {
                        Class<?> clz = Class.forName(activityInfo.name);
                        if (GuideActivity.class.isAssignableFrom(clz)) {
                            Intent i = new Intent(this, clz);
                            startActivity(i);
                            //添加快捷方式
                            createShortcut();
                            finish();
                            // Returns here because finish() has already run, so the final finish()
                            // at the end is skipped.
                            return;
                        }

                    } catch (ClassNotFoundException e) {
                        // ignore
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // reported by the exception below
            }

            // If no declared activity is a GuideActivity, or the package info lookup fails, the
            // first-run path ends in this RuntimeException instead of opening a screen.
            throw new RuntimeException("GuideActivity not found");
        } else {
            // Builds whose INCREMENTAL version string starts with "V6" go straight to HomeActivity
            // and skip both manufacturer tutorials.
            if (android.os.Build.VERSION.INCREMENTAL.startsWith("V6")) {
                startActivity(new Intent(this, HomeActivity.class));
            } else {
                // The flag is written before the tutorial starts, so the tutorial appears once;
                // later launches skip this branch.
                if (Manufacturer.XIAOMI && !preferences.contains("xiaomi_launch-set")) {
                    preferences.edit().putBoolean("xiaomi_launch-set", true).commit();
                    startActivity(new Intent(this, XiaomiTutorialActivity.class));
                } else if (Manufacturer.HUAWEI) {
                    // Only this model gets the tutorial, once per install through
                    // "huawei_launch-set"; other models from the same manufacturer go straight to
                    // HomeActivity.
                    if (Build.MODEL.contains("HUAWEI G750")) {
                        if (!preferences.contains("huawei_launch-set")) {
                            preferences.edit().putBoolean("huawei_launch-set", true).commit();
                            startActivity(new Intent(this, Huawei3XTutorialActivity.class));
                        } else {
                            startActivity(new Intent(this, HomeActivity.class));
                        }
                    } else {
                        startActivity(new Intent(this, HomeActivity.class));
                    }
                } else {
                    startActivity(new Intent(this, HomeActivity.class));
                }
            }
        }

        // Finishing removes this routing activity from the back stack on every non-guide path.
        finish();
    }

    /**
     * When new online config arrives, removes all three cached keys instead of writing the new
     * values. The next onCreate stores them again if the library returns non-empty values. A null
     * payload leaves them in place.
     */
    @Override
    public void onDataReceived(JSONObject data) {
        if (data == null) {
            return;
        }
        SharedPreferences prefs = getSharedPreferences(HomeActivity.PREFS_NAME, 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("eventConfig");
        editor.remove("banner_url");
        editor.remove("app_download_url");
        editor.commit();
    }
}
