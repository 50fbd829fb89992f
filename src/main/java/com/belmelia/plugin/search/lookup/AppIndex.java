/*
 * Builds and caches a list of launchable installed apps, each with display name, icon, version and
 * two pinyin spellings, then filters it against typed queries and exports package versions as a
 * JavaScript assignment. loadInstalledApps fills the shared installedApps list from the package
 * manager, getApps turns it into AppEntry objects once and keeps them in appCache, and searchApps
 * and buildPackageListScript both read through getApps. Reloading the installed list, or clearing
 * it with setInstalledApps(null), drops the cache so the next getApps rebuilds it. The methods
 * that write installedApps or appCache lock on AppIndex.class.
 */
package com.belmelia.plugin.search.lookup;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.belmelia.plugin.search.model.AppEntry;
import com.belmelia.plugin.search.lookup.sort.TitleKeywordComparator;
import com.belmelia.plugin.search.utils.ChineseText;
import com.belmelia.plugin.search.utils.PinyinConverter;
import com.belmelia.plugin.search.utils.SearchUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppIndex
{
    /**
     * Raw package manager entries that getApps converts; cleared and refilled in place by
     * loadInstalledApps and setInstalledApps, never reassigned.
     */
    private static List<ApplicationInfo> installedApps = new ArrayList<>();
    /**
     * Assigned by the background thread in buildPackageListScript; keeps its previous value until
     * that thread has finished.
     */
    public static String packageListScript = "";

    /**
     * Converted entries; null or empty means getApps must rebuild. An empty build result is stored
     * but never reused, since the reuse check needs at least one entry.
     */
    private static ArrayList<AppEntry> appCache = null;

    /**
     * Returns the same list object to every caller while the cache holds, so callers share the
     * entries and any weight searchApps writes onto them.
     */
    public static ArrayList<AppEntry> getApps(Context context)
    {
        synchronized (AppIndex.class)
        {
            if (appCache != null && appCache.size() > 0)
            {
                return appCache;
            }

            ArrayList<AppEntry> apps = new ArrayList<>();

            if (installedApps == null || installedApps.size() == 0)
            {
                // Runs while this thread already holds the class lock; Java monitors are
                // reentrant, so the nested synchronized block in loadInstalledApps does not block.
                loadInstalledApps(context);
            }

            for (ApplicationInfo info : installedApps)
            {
                String name = info.loadLabel(context.getPackageManager()).toString();
                String packageName = info.packageName;
                name = ChineseText.normalizeText(name);

                // Drops entries whose normalized label is empty, this app itself, and packages
                // with no launcher intent.
                if (TextUtils.isEmpty(name) || packageName.equals(context.getPackageName()) || context.getPackageManager().getLaunchIntentForPackage(packageName) == null)
                    continue;

                AppEntry appEntry = new AppEntry();
                appEntry.packageName = packageName;
                appEntry.icon = info.loadIcon(context.getPackageManager());
                appEntry.name = name;
                appEntry.title = name;
                appEntry.lowerName = name.toLowerCase();
                appEntry.pinyin = PinyinConverter.toPinyin(context, name);
                // Spaces are removed so a multi-word result compares as one run of letters, e.g.
                // "ab cd" becomes "abcd".
                appEntry.pinyin = appEntry.pinyin.replace(" ", "");
                appEntry.pinyinInitials = ChineseText.convertPinyin(context, name);
                SearchUtil.logDebug("name = " + name
                        + ",icon = " + info.icon + ", pinyin = " + appEntry.pinyin);

                try
                {
                    // Any exception here leaves versionCode and versionName unset; the entry is
                    // still added.
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                    appEntry.versionCode = packageInfo.versionCode;
                    appEntry.versionName = packageInfo.versionName;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                apps.add(appEntry);
            }

            appCache = apps;
            return apps;
        }
    }

    /**
     * Comparisons are case-sensitive, and weight is written onto the shared cached entries before
     * TitleKeywordComparator sorts the results. An empty query counts as alphanumeric but not
     * single-character, and every string starts with "", so all entries match with weight 3.
     */
    public static List<AppEntry> searchApps(Context context, String query)
    {
        List<AppEntry> results = new ArrayList<>();

        boolean numberic = query.matches("^[0-9]*");
        boolean alpha = query.matches("^[0-9a-zA-Z]*");
        boolean singleAlpha = query.length() == 1;

        for (AppEntry entry : getApps(context))
        {
            boolean match = false;

            // Alphanumeric queries are compared only with the two pinyin fields; lowerName is
            // consulted only for queries with other characters, such as a space or punctuation.
            if (alpha)
            {
                // A one-character query sets weight 1 on every entry it visits; only prefix
                // matches are added.
                if (singleAlpha)
                {
                    if (entry.pinyinInitials.startsWith(query) || entry.pinyin.startsWith(query))
                    {
                        match = true;
                    }

                    entry.weight = 1;
                }
                else if (entry.pinyinInitials.startsWith(query) || entry.pinyin.startsWith(query))
                {
                    match = true;
                    entry.weight = 3;
                }
                else if (entry.pinyin.contains(query) || entry.pinyinInitials.contains(query))
                {
                    match = true;

                    // skip matches that begin inside a zh / ch / sh initial
                    if (entry.pinyinInitials.indexOf(query) > 0)
                    {
                        // Only the first occurrence in pinyinInitials is checked; a query found
                        // only in pinyin gives indexOf -1 and keeps its match. E.g. pinyinInitials
                        // "zhang" and query "hang": index 1, preceded by 'z', so the match is
                        // dropped.
                        char charBeforeQuery = entry.pinyinInitials.charAt(entry.pinyinInitials.indexOf(query) - 1);

                        if (query.charAt(0) == 'h' && (charBeforeQuery == 'z' || charBeforeQuery == 'c' || charBeforeQuery == 's'))
                        {
                            match = false;
                        }
                    }

                    if (match)
                    {
                        entry.weight = 2;
                    }
                }
                else if (entry.pinyinInitials.contains("ch") || entry.pinyinInitials.contains("sh") || entry.pinyinInitials.contains("zh"))
                {
                    match = entry.pinyinInitials.replace("ch", "c").replace("sh", "s").replace("zh", "z").contains(query);
                    entry.weight = 2;
                }
            }
            else if (entry.lowerName.contains(query) || entry.pinyin.contains(query))
            {
                match = true;
                entry.weight = 1;
            }
            else if (entry.pinyinInitials.contains(query))
            {
                match = true;
                entry.weight = 1;
            }

            // List.contains uses equals, so an entry already in results is not added again.
            if (match && !results.contains(entry))
            {
                results.add(entry);
            }
        }

        Collections.sort(results, new TitleKeywordComparator(query));

        return results;
    }

    /**
     * Null clears installedApps and drops appCache. A non-null list replaces installedApps but leaves appCache, so
     * getApps keeps serving the old cache until it is cleared.
     */
    public static synchronized void setInstalledApps(List<ApplicationInfo> apps)
    {
        if (apps == null)
        {
            installedApps.clear();
            if (appCache != null)
            {
                appCache = null;
            }
            return;
        }

        // addAll copies the element references, so later changes to the caller's list do not reach
        // installedApps.
        installedApps.clear();
        installedApps.addAll(apps);
    }

    public static void buildPackageListScript(final Context context)
    {
        // getApps runs on this new thread, so a cold cache is built off the caller's thread; it
        // waits while another thread holds the class lock.
        new Thread()
        {

            @Override
            public void run()
            {
                ArrayList<AppEntry> applications = AppIndex.getApps(context);

                if (applications == null)
                    return;

                JSONObject packages = new JSONObject();

                for (AppEntry appInfo : applications)
                {
                    try
                    {
                        // Each package becomes one key mapping to its version_code and
                        // version_name; JSONObject.put replaces an existing key, so a repeated
                        // package name keeps the later entry.
                        JSONObject packageInfo = new JSONObject();
                        packageInfo.put("version_code", appInfo.versionCode);
                        packageInfo.put("version_name", appInfo.versionName);

                        packages.put(appInfo.packageName, packageInfo);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }

                packageListScript = "javascript:" + "var openinapp_packagename_list=" + packages.toString();
            }
        }.start();
    }

    public static List<ApplicationInfo> loadInstalledApps(Context context)
    {
        synchronized (AppIndex.class)
        {
            // Cleared first, so the list holds only the fresh query result.
            installedApps.clear();

            List<ApplicationInfo> apps = context.getPackageManager().getInstalledApplications(PackageManager.GET_INSTRUMENTATION);
            for (ApplicationInfo app : apps)
            {
                if (!installedApps.contains(app))
                    installedApps.add(app);
            }

            // Dropping the cache makes the next getApps rebuild from this list; when called from
            // getApps, that rebuild is already under way.
            if (appCache != null)
            {
                appCache = null;
            }

            // Returns the shared list itself, so later loads and setInstalledApps calls change
            // what the caller holds.
            return installedApps;
        }
    }
}
