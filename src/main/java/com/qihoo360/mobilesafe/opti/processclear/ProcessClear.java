/*
 * Picks running app processes and installed packages to stop, kills them by package name through
 * ActivityManager, and reports how many running entries it killed and how much memory they held.
 * The constructor loads an INI-style filter and a file of per-package user decisions into shared
 * fields. Each clear run then refreshes the default launcher, the home packages and the current
 * input method before any filtering. Filtering gives each package a numeric flag from the filter
 * sections, the launcher rules, the own-package rules and the shared user id. Two passes run in
 * order: counted running processes first, then uncounted installed packages.
 */
package com.qihoo360.mobilesafe.opti.processclear;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Debug.MemoryInfo;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.mobilesafe.service.ProcessInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * process清理类
 * 
 */
public class ProcessClear
{
    /**
     * TAG reads this field when it is initialised below; because this field is declared earlier it
     * is false at that point, and all logging and timing in the class runs only when it is true.
     */
    private static boolean DEBUG = false;
    
    private final Context mContext;
    private final ActivityManager mActivityManager;

    /**
     * Section names in mProcessClearFilter; queryFilter looks a key up under one of these and
     * parses the stored value as an integer flag, where 0 means no entry.
     */
    private static final String FILTER_STRONG_CLEAR = "strongClear";
    private static final String FILTER_PACKAGE = "package";
    private static final String FILTER_PROCESS = "process";
    private static final String FILTER_GREYLIST = "greylist";
    private static final String FILTER_SHARED_USER_ID = "sharedUserId";

    /**
     * Filled once by loadSystemClearFilter in the constructor; it is created before that call so
     * the load has a target.
     */
    private final IniProperties mProcessClearFilter;
    
    /**
     * Set by initCurrentLauncher; an empty value means no usable default home app was resolved,
     * which makes determinePackageAction give every home package flag 3 instead of exempting one
     * launcher.
     */
    private String mDefaultLauncher = "";
    /**
     * Shared user id of the default launcher, or empty; packages that share it are exempted in
     * both passes.
     */
    private String mDefaultLauncherShareUserId = "";
    /**
     * Home packages, with default ones moved to the front; reloaded at the start of doProcessClear
     * and again in getCallKilledInstalledApps.
     */
    private ArrayList<String> mHomeLauncherPackages;

    private PackageManager mPackageManager;
    
    /**
     * Only set and read when DEBUG is on, for timing logs.
     */
    private long startTime;
    /**
     * Own package name; it is exempted from killing and gets a memory adjustment in
     * getProcessMemory.
     */
    private String curPkgName;
    
    private boolean isSystemLauncher = false;
    
    /**
     * Assigned only inside getRunningAppProcessInfo, so getCallKilledInstalledApps sees the value
     * from the running pass, or the empty default if that pass returned early.
     */
    private String currentInputMethod = "";
    
    /**
     * Both loaders set these even when a file is missing or unreadable; getWhiteList waits on them
     * and reloads if either is still false.
     */
    private boolean hasLoadedUserWhiteList = false;
    private boolean hasLoadedInternalWhiteList = false;

    public ProcessClear(Context context)
    {
        mProcessClearFilter = new IniProperties();
        
        // Both loads below run synchronously here, so the constructor does blocking file I/O and
        // may sleep between retries of the user-decision read.
        mContext = context;
        mPackageManager = mContext.getPackageManager();
        
        mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        curPkgName = mContext.getPackageName();
        loadSystemClearFilter(mContext);
        loadUserDecisions(mContext);
    }
    
    /**
     * 获取结果<br/>
     * [0] -> 结束的进程数<br/>
     * [1] -> 释放的内存
     * 
     * @return
     */
    public long[] clearProcess()
    {
        if (DEBUG)
        {
            startTime = System.currentTimeMillis();
        }
        // Clear type 2 is none of 3, 4 or 7, so the process-section filter, user decisions,
        // default-launcher rules and the user part of the white list all apply.
        return doProcessClear(2);
    }
    
    /**
     * 根据清理类型执行进程清理
     */
    private long[] doProcessClear(int clearType)
    {
        if (DEBUG)
        {
            Log.d(TAG, "doProcessClear clearType:" + clearType);
        }
        long[] result = {0, 0};
        // Launcher state and home packages must be fresh before the running pass, because
        // determinePackageAction reads both for every package.
        initCurrentLauncher();
        mHomeLauncherPackages = getHomeLauncherPackages();
        
        // 获取要杀得进程
        List<ProcessInfo> canKilledList = getCanKilledRunningProcessList(clearType);
        try
        {
            Iterator<ProcessInfo> iterator = canKilledList.iterator();
            while (iterator.hasNext())
            {
                ProcessInfo info = iterator.next();
                // A package owning the top task is not counted, since killProcess leaves it
                // running. An exception stops the remaining kills but keeps the totals so far.
                if (isTopTaskPackage(info.packageName))
                {
                    continue;
                }
                // Memory comes from PSS in kB; for example, killing entries of 12000 and 8000
                // gives a result of {2, 20000}.
                result[0] += 1;
                result[1] += info.useMemory;
                killProcess(info.packageName);
            }
        }
        catch (Exception e)
        {
            if (DEBUG)
            {
                e.printStackTrace();
            }
        }
        // The installed-app pass runs even if the loop above threw; its kills are not added to
        // result.
        doNormalKillInstalledApp(clearType);
        if (DEBUG) {
            Log.d(TAG, "doProcessClear:" + Arrays.toString(result));
        }
        return result;
    }
    
    /**
     * 杀那些常驻后台的应用程序
     */
    private void doNormalKillInstalledApp(int clearType) {
        // A null list (no installed apps) skips the pass, and an exception from any kill stops the
        // remaining kills.
        if (DEBUG) {
            Log.d(TAG, "doNormalKillInstalledApp start");
        }
        long t = 0;
        if (DEBUG) {
            t = System.currentTimeMillis();
        }
        int count = 0;
        List<String> needClearAppList = getCallKilledInstalledApps(clearType);
        if (needClearAppList != null) {
            if (DEBUG) {
                Log.i(TAG, "getCallKilledInstalledApps Time:"
                        + (System.currentTimeMillis() - t));
                t = System.currentTimeMillis();
            }
            try {
                for (Iterator<String> it = needClearAppList.iterator(); it
                        .hasNext();) {
                    String packageName = it.next();
                    killProcess(packageName);
                    if (DEBUG) {
                        Log.v(TAG, "doNormalKillInstalledApp No." + ++count
                                + " packageName=" + packageName);
                    }
                }
            } catch (Exception e) {
                if (DEBUG) {
                    e.printStackTrace();
                }
            }
            if (DEBUG) {
                Log.i(TAG, "doNormalKillInstalledApp finish Time:"
                        + (System.currentTimeMillis() - t));
            }
        }
    }

    /**
     * 根据clearType获取要清理的内容
     * 
     * @param clearType
     * @return
     */
    private List<ProcessInfo> getCanKilledRunningProcessList(int clearType)
    {
        // Selection is delegated to ProcessInfo.shouldSelect, after getRunningAppProcessInfo has
        // set flag and userSelection and called initSelected on each entry.
        List<ProcessInfo> canKilledList = new ArrayList<ProcessInfo>();
        
        // 所有应用进程
        ArrayList<ProcessInfo> list = getRunningAppProcessInfo(mContext, clearType);
        for (ProcessInfo info : list)
        {
            if (info.shouldSelect())
            {
                canKilledList.add(info);
            }
        }
        if (DEBUG)
        {
            Log.d(TAG, "getCanKilledRunningProcessList size:" + canKilledList.size());
        }
        return canKilledList;
    }

    /**
     * Builds at most one ProcessInfo per running process, using the first package of that process
     * that is not skipped for the input method, and merges entries that share a package name.
     */
    private ArrayList<ProcessInfo> getRunningAppProcessInfo(Context context, int clearType)
    {
        if (DEBUG)
        {
            Log.i(TAG, "getRunningAppProcessInfo start Time: " + (System.currentTimeMillis() - startTime)
                    + " clearType:" + clearType);
        }
        ArrayList<ProcessInfo> result = new ArrayList<ProcessInfo>();
        
        ArrayList<RunningAppProcessInfo> arrayList = null;
        List<RunningAppProcessInfo> list = mActivityManager.getRunningAppProcesses();
        // A null process list returns empty and leaves currentInputMethod as it was, because the
        // assignment further down is not reached.
        if (list == null) {
            return result;
        }
        arrayList = new ArrayList<RunningAppProcessInfo>(list);
        
        // Only up to 100 running services are fetched, so services beyond that are not attributed
        // to any process.
        List<RunningServiceInfo> localList = mActivityManager.getRunningServices(100);
        if (localList == null)
        {
            localList = new ArrayList<RunningServiceInfo>(0);
        }
        
        initCurrentLauncher();
        currentInputMethod = SysClearUtils.getDefaultInputMethod(mContext);
        List<String> liveWallpaperList = SysClearUtils.getLiveWallPaperList(mPackageManager);
        if (DEBUG)
        {
            Log.i(TAG, "getRunningAppProcessInfo"
                    + " mUserDecisions:" + mUserDecisions
                    + " currentInputMethod:" + currentInputMethod
                    + " liveWallpaperList:" + liveWallpaperList);
        }

        for (RunningAppProcessInfo appProcessInfo : arrayList)
        {
            String processName = appProcessInfo.processName;
            long start = 0;
            if (DEBUG)
            {
                start = System.currentTimeMillis();
                Log.v(TAG, "processName:" + processName
                        + " pkgList:" + Arrays.toString(appProcessInfo.pkgList)
                        + " importance:" + appProcessInfo.importance
                        + " shareUserId:" + SysClearUtils.getShareUserId(processName, mPackageManager));
            }
            if (TextUtils.isEmpty(processName))
            {
                continue;
            }
            // Yields null, not an empty array, when no service runs in this pid.
            String[] curServices = getProcessServices(appProcessInfo.pid, localList);
            
            String[] pkgList = appProcessInfo.pkgList;
            // Without a package list the process name stands in as the package name.
            if (pkgList == null)
            {
                pkgList = new String[]{processName};
            }
            // 标志在同一进程的各个包之间沿用
            int flag = 0;
            // Type 3 skips the process-section lookup, and further down it also skips user
            // decisions.
            if (3 != clearType)
            {
                // 获取process name在黑名单中
                flag = queryFilter(FILTER_PROCESS, processName);
            }
            for (String packageName : pkgList)
            {
                ProcessInfo info = new ProcessInfo();
                info.packageName = packageName;
                // This is a prefix match, so a package whose name starts the input-method string
                // is skipped and the next package of the same process is tried.
                if (currentInputMethod.startsWith(packageName))
                {
                    continue;
                }
                // A nonzero process-section flag is kept only for packages whose app type is 6;
                // any other type resets it to 0 so the later checks decide.
                if (flag != 0 && SysClearUtils.checkAppType(packageName, mPackageManager) != 6)
                {
                    flag = 0;
                }
                // 重要性较高的动态壁纸进程不清理
                if (appProcessInfo.importance < RunningAppProcessInfo.IMPORTANCE_SERVICE &&
                        liveWallpaperList.contains(packageName))
                {
                    flag = 3;
                }
                // Package rules are consulted only while no flag has been set, and the greylist
                // only after those rules also give 0.
                if (flag == 0)
                {
                    flag = determinePackageAction(packageName, info, clearType);
                }
                if (flag == 0)
                {
                    flag = queryFilter(FILTER_GREYLIST, packageName);
                }
                // Flag 1 drops the whole process: the loop ends before any ProcessInfo for it is
                // added.
                if (1 == flag)
                {
                    break;
                }
                else
                {
                    info.flag = flag;
                }
                
                if (3 != clearType)
                {
                    // A stored user decision overrides the default selection only when one exists
                    // for this package.
                    Integer value = mUserDecisions.get(packageName);
                    if (value != null)
                    {
                        info.userSelection = value;
                    }
                }
                // Called after flag and userSelection have been assigned.
                info.initSelected();
                info.importance = appProcessInfo.importance;
                info.services = curServices;
                info.pids = new int[]{appProcessInfo.pid};
                info.useMemory = getProcessMemory(appProcessInfo.pid, packageName);
                // Values of 0 or below are skipped except -1; since getProcessMemory returns 0 on
                // any failure, processes whose memory could not be read are dropped.
                if (info.useMemory <= 0 && info.useMemory != -1)
                {
                    continue;
                }
                // 合并同包名的应用程序
                boolean merged = true;
                // For example, two processes of one package holding 5000 and 3000 kB end up as one
                // entry of 8000 kB listing both pids and the union of their services.
                for (ProcessInfo emInfo : result)
                {
                    if (packageName.equals(emInfo.packageName))
                    {
                        emInfo.services = SysClearUtils.mergeArray(emInfo.services, info.services);
                        emInfo.pids = SysClearUtils.mergeArray(emInfo.pids, info.pids);
                        // An entry already at -1 stays -1 rather than absorbing the added amount.
                        if (emInfo.useMemory != -1)
                        {
                            emInfo.useMemory += info.useMemory;
                        }
                        merged = false;
                        break;
                    }
                }
                if (merged)
                {
                    if (DEBUG)
                    {
                        Log.v(TAG, info + "");
                    }
                    // The uid is taken from the process that first created the entry; merged
                    // processes do not change it.
                    info.uid = appProcessInfo.uid;
                    result.add(info);
                }
                else
                {
                    if (DEBUG)
                    {
                        Log.i(TAG, "merged:" + info);
                    }
                }
                // 每个进程只记录一个包
                break;
            }
            if (DEBUG)
            {
                Log.v(TAG, "getRunningAppProcessInfo get " + processName + " Time: " + (System.currentTimeMillis() - start));
            }
        }
        
        if (DEBUG)
        {
            Log.i(TAG, "getRunningAppProcessInfo end Time: " + (System.currentTimeMillis() - startTime) + "; size=" + result.size());
        }
        return result;
    }

    /**
     * 判断是否可以杀当前包名
     * @param packageName
     * @param process
     * @param clearType
     * @return
     */
    private final int determinePackageAction(String packageName, ProcessInfo process, int clearType)
    {
        // 常驻桌面应用程序处理, 强力杀时特殊处理
        if (4 == clearType)
        {
            // mHomeLauncherPackages is filled by doProcessClear before the running-process pass
            // and again by getCallKilledInstalledApps.
            if (mHomeLauncherPackages != null && mHomeLauncherPackages.contains(packageName))
            {
                // Clear type 4 returns 1 for every home package, including the default one, so the
                // caller skips it.
                return 1;
            }
        }
        else
        {
            // Outside type 4, an empty default launcher gives all home packages flag 3, while a
            // known default launcher alone gets 1 and other home apps fall through to the checks
            // below.
            if (TextUtils.isEmpty(mDefaultLauncher))
            {
                // 代表无默认桌面，常驻桌面系统应用都杀
                if (mHomeLauncherPackages != null && mHomeLauncherPackages.contains(packageName))
                {
                    return 3;
                }
            }
            else
            {
                if (mDefaultLauncher.equals(packageName))
                {
                    return 1;
                }
            }
        }
        
        // 自身处理
        int flag;
        // The own package and every package under this fixed prefix get flag 2 before any filter
        // lookup.
        if (curPkgName.equals(packageName) || packageName.startsWith("com.qihoo360.mobilesafe"))
        {
            flag = 2;
        }
        else
        {
            // 获取package name在黑名单中
            flag = queryFilter(FILTER_PACKAGE, process.packageName);
        }
        if (DEBUG)
        {
            Log.v(TAG, "determineActionByPackage flag:" + flag);
        }
        // A nonzero package-section result returns here, so the shared-user-id rules apply only to
        // packages with no package entry.
        if (0 != flag)
        {
            return flag;
        }
        
        try
        {
            PackageInfo packageInfo = BinderUtils.getPackageInfo(mPackageManager, packageName, 0);
            // Packages without a shared user id keep flag 0 from the lookup above.
            if (packageInfo != null && !TextUtils.isEmpty(packageInfo.sharedUserId))
            {
                // 与默认桌面共享sharedUserId的应用按白名单处理
                if (!packageInfo.sharedUserId.equals(mDefaultLauncherShareUserId))
                {
                    // Any other shared user id is looked up as a key in its own filter section.
                    flag = queryFilter(FILTER_SHARED_USER_ID, packageInfo.sharedUserId);
                }
                else
                {
                    flag = 1;
                }
            }
        }
        catch (Exception e)
        {
            if (DEBUG)
                Log.e(TAG, "[determinePackageAction]", e);
        }

        // Returns 0 when nothing matched or when reading the package info threw.
        return flag;
    }
    
    /**
     * 查询当前进程所属的service列表
     * 
     * @param pid
     * @param appServiceInfo
     * @return
     */
    private final String[] getProcessServices(int pid, List<RunningServiceInfo> appServiceInfo)
    {
        // Linear scan over the fetched services, collecting class names of those running in the
        // given pid.
        List<String> result = null;
        for (RunningServiceInfo serviceInfo : appServiceInfo)
        {
            if (pid == serviceInfo.pid)
            {
                if (result == null)
                {
                    result = new ArrayList<String>(4);
                }
                result.add(serviceInfo.service.getClassName());
            }
        }

        String[] temp = null;
        if (result != null)
        {
            temp = new String[result.size()];
            result.toArray(temp);
        }
        // Null signals that no service matched.
        return temp;
    }
    
    /**
     * @param pid
     * @param packageName
     */
    private final int getProcessMemory(int pid, String packageName)
    {
        // Stays 0 when the memory query throws, which the caller treats as unreadable.
        int value = 0;
        try
        {
            final MemoryInfo mInfos = mActivityManager.getProcessMemoryInfo(new int[]{pid})[0];
            // Total PSS is reported in kB.
            value = mInfos.getTotalPss();
            if (curPkgName.equals(packageName))
            {
                int PrivateDirty = mInfos.nativePrivateDirty;
                int sharedDirty = mInfos.nativeSharedDirty;
                // For the own package the gap between native private and shared dirty memory is
                // subtracted; for example, PSS 20000 with 3000 private and 1000 shared gives
                // 18000.
                value -= Math.abs(PrivateDirty - sharedDirty);
            }
        }
        catch (Throwable e)
        {
            if (DEBUG)
            {
                Log.e(TAG, "getProcessMemory" , e);
            }
            if (DEBUG)
            {
                Log.i(TAG, "getProcessMemory get " + packageName);
            }
        }
        return value;
    }

    private final ArrayList<String> getHomeLauncherPackages() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> localList = null;
        try {
            localList = BinderUtils.queryIntentActivities(mPackageManager, intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
        } catch (Exception e) {
            if (DEBUG) {
                Log.d(TAG, "getHomeLauncherPackages", e);
            }
            // A failed query leaves an empty list, so no package counts as a home app for this
            // run.
            localList = new ArrayList<ResolveInfo>(1);
        }

        ArrayList<String> result = new ArrayList<String>();
        if (localList != null && localList.size() > 0) {
            for (ResolveInfo info : localList) {
                try {
                    String packageName = info.activityInfo.applicationInfo.packageName;
                    // 默认桌面放在首位
                    if (!"com.lbe.security".equals(mDefaultLauncher)) {
                        if (info.isDefault) {
                            // Each default entry goes to index 0, so with several defaults the
                            // last one seen ends up first.
                            result.add(0, packageName);
                        } else {
                            result.add(packageName);
                        }
                    }
                } catch (Exception e) {
                }
            }
            return result;
        }
        return result;
    }
    
    private final void initCurrentLauncher() {
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        try {
            // A null resolve result throws inside the try, and the catch resets all three launcher
            // fields.
            ResolveInfo localResolveInfo = mPackageManager.resolveActivity(homeIntent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            if (localResolveInfo.activityInfo != null
                    && !TextUtils.isEmpty(localResolveInfo.activityInfo.packageName)
                    && !"android".equals(localResolveInfo.activityInfo.packageName)
                    && !"com.lbe.security".equals(localResolveInfo.activityInfo.packageName)) {
                mDefaultLauncher = localResolveInfo.activityInfo.packageName;
                mDefaultLauncherShareUserId = SysClearUtils
                        .getShareUserId(mDefaultLauncher, mPackageManager);
                // Only recorded and logged here; the shown code uses app type 6 elsewhere to keep
                // process-section flags.
                isSystemLauncher = SysClearUtils.checkAppType(mDefaultLauncher,
                        mPackageManager) == 6;
            } else {
                mDefaultLauncher = "";
                mDefaultLauncherShareUserId = "";
                isSystemLauncher = false;
            }
        } catch (Exception e) {
            if (DEBUG) {
                Log.d(TAG, "initCurrentLauncher", e);
            }
            mDefaultLauncher = "";
            mDefaultLauncherShareUserId = "";
            isSystemLauncher = false;
        }
        
        if (DEBUG) {
            Log.d(TAG, "[initCurrentLauncher] mDefaultLauncher:" + mDefaultLauncher
                    + " mDefaultLauncherShareUserId:" + mDefaultLauncherShareUserId
                    + " isSystemLauncher:" + isSystemLauncher);
        }
    }

    private final int getFilterFlag(String packageName, int clearType) {
        // Only a process-section value of 1 is final; any other value, including 2 to 4, is
        // replaced by the package rules below.
        int flag = queryFilter(FILTER_PROCESS, packageName);
        if (1 == flag) {
            return flag;
        }
        ProcessInfo processinfo = new ProcessInfo();
        processinfo.packageName = packageName;
        flag = determinePackageAction(packageName, processinfo, clearType);
        
        return flag;
    }
    
    /**
     * Returns null when no installed apps are reported, and on an exception returns the packages
     * gathered up to that point.
     */
    private final List<String> getCallKilledInstalledApps(int clearType) {
        if (DEBUG) {
            Log.d(TAG, "getCallKilledInstalledApps start");
        }
        List<String> arrayList = null;
        try {
            List<ApplicationInfo> tmpList = BinderUtils.getInstalledApplications(mPackageManager, 0);
            if (tmpList == null || tmpList.size() == 0) {
                return null;
            }
            arrayList = new ArrayList<String>();
            // Clear type 7 leaves user decisions out of the white list, so only filter-file
            // entries can exempt a package.
            boolean include = clearType != 7;
            Map<String, Integer> userDecisions = getWhiteList(include); 
            // Launcher state is refreshed again because getWhiteList may have waited for a long
            // time.
            initCurrentLauncher();
            mHomeLauncherPackages = getHomeLauncherPackages();
            List<String> liveWallpaperList = SysClearUtils.getLiveWallPaperList(mPackageManager);
            int N = tmpList.size();
            for (int i = 0; i < N; i++) {
                ApplicationInfo ai = (ApplicationInfo) tmpList.get(i);
                String pkg = ai.packageName;
                // One package-info lookup per installed package; apps sharing the default
                // launcher's user id are skipped.
                PackageInfo packageInfo = BinderUtils.getPackageInfo(mPackageManager, pkg, 0);
                // 判断当前大包名为mDefaultLauncherShareUserId的包下的应用
                if (packageInfo != null && !TextUtils.isEmpty(packageInfo.sharedUserId)
                        && packageInfo.sharedUserId.equals(mDefaultLauncherShareUserId)) {
                    continue;
                }
                // 在用户选择列表中
                if (userDecisions != null) {
                    // Only a stored value of 0 skips the package; entries mapped to 4 or any other
                    // value still go through the filter check below.
                    if (userDecisions.get(pkg) != null) {
                        if (userDecisions.get(pkg).intValue() == 0) {
                            continue;
                        }
                    }
                }
                // 在当前正在使用的输入法将其过滤掉
                if (currentInputMethod.equals(pkg)) {
                    continue;
                }
                // 在当前正在使用的动态壁纸列表中的包将其过滤掉
                if (liveWallpaperList.contains(pkg)) {
                    continue;
                }
                // Only flag 0 marks a package for killing; any nonzero flag keeps it.
                int flag = getFilterFlag(pkg, clearType);
                if (flag == 0) {
                    arrayList.add(pkg);
                }
            }
        } catch (Exception e) {
            if (DEBUG) {
                Log.d(TAG, "getCallKilledInstalledApps", e);
            }
        }
        return arrayList;
    }

    private void killProcess(String packageName) {
        // Only the first returned task is compared, so a package owning a lower task can still be
        // stopped.
        List<RunningTaskInfo> activityInfos = mActivityManager.getRunningTasks(2);
        if (activityInfos != null) {
            if (activityInfos.size() > 0) {
                if (((RunningTaskInfo) activityInfos.get(0)).topActivity.getPackageName().equals(
                        packageName)) {
                    if (DEBUG) {
                        Log.i(TAG, "skip topActivity app: " + packageName);
                    }
                    return;
                }
            }
        }
        // Stops by package name, so the pids gathered in ProcessInfo are not used for the kill.
        mActivityManager.restartPackage(packageName);
    }

    private boolean isTopTaskPackage(String packageName) {
        List<RunningTaskInfo> tasks = mActivityManager.getRunningTasks(2);
        // Same top-task test as killProcess, used by doProcessClear so that skipped packages are
        // not counted.
        return tasks != null && tasks.size() > 0
                && tasks.get(0).topActivity.getPackageName().equals(packageName);
    }
    
    /**
     * Both branches give the same string, since the simple class name is ProcessClear.
     */
    private final static String TAG = DEBUG ? "ProcessClear" : ProcessClear.class.getSimpleName();
    /**
     * Name of the filter file opened through SysClearUtils.openLatestInputFile.
     */
    private final static String PROCESS_FILTER_FILE = "sysclear.process.filter";
    /**
     * Private app file holding one package=value line per user decision.
     */
    private final static String PROCESS_USER_DECISIONS_FILE = "sysclear.process.user";
    
    /**
     * Package name to user decision; loadUserDecisions replaces it as a whole, and
     * ConcurrentHashMap accepts no null keys or values.
     */
    private ConcurrentHashMap<String, Integer> mUserDecisions = new ConcurrentHashMap<String, Integer>();

    private int queryFilter(String section, String key) {
        int value = 0;
        // Null section or key, a missing entry, or an unparsable value all give 0; for example, a
        // stored value "abc" throws in parseInt and yields 0.
        if (mProcessClearFilter != null && section != null && key != null) {
            try {
                String temp = mProcessClearFilter.getProperty(section, key);
                if (temp != null) {
                    if (DEBUG) {
                        Log.v(TAG, String.format(" %s[%s] queryFilter %s, %s = %s",
                                SysClearUtils.getAppName(key, mPackageManager), key, section, key, temp));
                    }
                    value = Integer.parseInt(temp);
                }
            } catch (Exception e) {
                value = 0;
                if (DEBUG) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }
    
    private void loadSystemClearFilter(Context mContext) {
        if (DEBUG) {
            Log.d(TAG, "loadSystemClearFilter:" + PROCESS_FILTER_FILE);
        }
        // A null stream leaves the filter empty, so every later queryFilter call returns 0.
        InputStream in = SysClearUtils.openLatestInputFile(mContext, PROCESS_FILTER_FILE);
        if (in == null) {
        } else {
            try {
                mProcessClearFilter.load(in);
            } catch (Exception e) {
                if (DEBUG) {
                    Log.e(TAG, "Failed to load " + PROCESS_FILTER_FILE, e);
                }
            } finally {
                try {
                    in.close();
                } catch (Exception e) {
                    if (DEBUG) {
                        Log.e(TAG, "Failed to close " + PROCESS_FILTER_FILE, e);
                    }
                }
            }
        }
        // Set after any attempt, like the user decisions, so getWhiteList does not wait.
        hasLoadedInternalWhiteList = true;
    }

    private void loadUserDecisions(Context context) {
        if (DEBUG) {
            Log.d(TAG, "loadUserDecisions:" + PROCESS_USER_DECISIONS_FILE);
        }
        File file = context.getFileStreamPath(PROCESS_USER_DECISIONS_FILE);
        // A missing file keeps the current map, which starts empty, and still marks loading as
        // done.
        if (!file.exists()) {
            if (DEBUG) {
                Log.w(TAG, "[loadUserDecisions] not found " + PROCESS_USER_DECISIONS_FILE);
            }
            hasLoadedUserWhiteList = true;
            return;
        }
        
        int retry = 0;
        boolean loadSuccess = false;
        ConcurrentHashMap<String, Integer> map = null;
        // At most three attempts with a 100 ms sleep after each failure; each attempt builds a new
        // map, so data from a failed attempt is dropped.
        while (!loadSuccess && retry < 3) {
            InputStreamReader reader = null;
            try {
                reader = new InputStreamReader(context.openFileInput(PROCESS_USER_DECISIONS_FILE));
                map = new ConcurrentHashMap<String, Integer>();
                BufferedReader buffReader = new BufferedReader(reader);
                String line = null;
                while ((line = buffReader.readLine()) != null) {
                    // 每行格式为 包名=值
                    String parts[] = line.split("=");
                    // Lines that do not split into exactly two parts are ignored; for example,
                    // a=b=c gives three parts and pkg= gives one.
                    if (parts != null && parts.length == 2) {
                        try {
                            if (DEBUG) {
                                Log.v(TAG, String.format("%s=%s", parts[0], parts[1]));
                            }
                            map.put(parts[0], Integer.parseInt(parts[1]));
                        } catch (Exception ex) {
                            if (DEBUG) {
                                Log.e(TAG, String.format("Error parsing line [%s] in %s: ", line, PROCESS_USER_DECISIONS_FILE, Log.ERROR));
                            }
                        }
                    } else {
                        if (DEBUG) {
                            Log.v(TAG, String.format("Error parsing line [%s] in %s: ", line, PROCESS_USER_DECISIONS_FILE, Log.ERROR));
                        }
                    }
                }
                loadSuccess = true;
            } catch (Exception e) {
                retry++;
                
                SystemClock.sleep(100);
                if (DEBUG) {
                    Log.e(TAG, "load userDecision error retryCount: " + retry);
                }
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception ignore) {
                    }
                }
            }
        }

        // After three failures the previous map stays in place.
        if (loadSuccess) {
            mUserDecisions = map;
        }
        hasLoadedUserWhiteList = true;

        if (DEBUG) {
            Log.d(TAG, "loadUserDecisions:" + mUserDecisions);
        }
    }
    
    private void saveUserDecisions(Context context) {
        if (DEBUG) {
            Log.d(TAG, "saveUserDecisions：" + PROCESS_USER_DECISIONS_FILE + " " + mUserDecisions);
        }
        OutputStreamWriter outputstreamwriter = null;
        BufferedWriter bufferwriter = null;
        try {
            // MODE_PRIVATE replaces the whole file, and each entry is written in the package=value
            // form that loadUserDecisions parses.
            outputstreamwriter = new OutputStreamWriter(context.openFileOutput(PROCESS_USER_DECISIONS_FILE, Context.MODE_PRIVATE));
            bufferwriter = new BufferedWriter(outputstreamwriter);
            // The cast holds because ConcurrentHashMap extends AbstractMap.
            for (String pkg : ((AbstractMap<String, Integer>) mUserDecisions).keySet()) {
                // 每行格式为 包名=值
                bufferwriter.write(String.format("%s=%d\n", pkg, mUserDecisions.get(pkg).intValue()));
            }
        } catch (Exception e) {
            if (DEBUG) {
                Log.e(TAG, "Failed to save " + PROCESS_USER_DECISIONS_FILE, e);
            }
        } finally {
            try {
                if (bufferwriter != null)
                    bufferwriter.close();
                if (outputstreamwriter != null) {
                    outputstreamwriter.close();
                }
            } catch (Exception e) {
                if (DEBUG)
                    Log.e(TAG, "saveUserDecisions", e);
            }
        }
    }
    
    /**
     * Get white list.
     */
    private Map<String, Integer> getWhiteList(boolean filterUserSelection) {
        int retry = 0;
        // Both loaders set their flag after any attempt, so this loop only waits while a load
        // has not yet finished, for at most 600 rounds of 100 ms.
        while ((!hasLoadedInternalWhiteList || !hasLoadedUserWhiteList) && retry < 600) {
            if (DEBUG) {
                Log.w(TAG, "[getWhiteList] wait whitelist loaded");
            }
            SystemClock.sleep(100);
            retry++;
        }
        
        // Reached only if a flag is still false after the wait, in which case the load is done
        // here on the calling thread.
        if (!hasLoadedInternalWhiteList) {
            loadSystemClearFilter(mContext);
        }
        if (!hasLoadedUserWhiteList) {
            loadUserDecisions(mContext);
        }
        Map<String, Integer> whiteList = new HashMap<String, Integer>();
        // Copying the user decisions first lets them take precedence over the filter file.
        if (filterUserSelection) {
            whiteList.putAll(mUserDecisions);
        }
        List<ApplicationInfo> applicationInfos = null;
        try {
            applicationInfos = BinderUtils.getInstalledApplications(mPackageManager, 0);
        } catch (Exception e) {
            if (DEBUG) {
                Log.d(TAG, "getInstalledApplications", e);
            }
        }
        if (applicationInfos != null) {
            for (ApplicationInfo appinfo : applicationInfos) {
                String packageName = appinfo.packageName;
                if (TextUtils.isEmpty(packageName))
                    continue;
                
                // Packages with a user decision keep that decision and are not looked up in the
                // filter.
                if (filterUserSelection && mUserDecisions.containsKey(packageName)) {
                    continue;
                }
                // Sections are tried in order package, process, greylist, and the first nonzero
                // value wins.
                int flag = queryFilter(FILTER_PACKAGE, packageName);
                if (flag == 0) {
                    flag = queryFilter(FILTER_PROCESS, packageName);
                }
                if (flag == 0) {
                    flag = queryFilter(FILTER_GREYLIST, packageName);
                }
                
                // Flags 1 to 3 map to 0 (keep), 4 is stored as 4, and any other value leaves the
                // package out unless it is under the own prefix.
                switch (flag) {
                case 1:
                case 2:
                case 3:
                    whiteList.put(packageName, 0);
                    break;
                case 4:
                    whiteList.put(packageName, 4);
                    break;
                default:
                    if (packageName.startsWith("com.qihoo360.mobilesafe")) {
                        whiteList.put(packageName, 0);
                    }
                }
            }
        }
        return whiteList;
    }
    
}
