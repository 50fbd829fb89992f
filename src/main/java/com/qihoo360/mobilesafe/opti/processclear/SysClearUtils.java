/*
 * Static helpers for a memory and storage cleanup feature: they classify installed packages, look
 * up labels, icons and shared user ids, and read free and total memory from /proc/meminfo and free
 * and total space on the data partition. A small versioning scheme pairs each data file with a
 * sibling ".timestamp" file holding one decimal number. openLatestInputFile compares the copy in
 * app-private storage against the copy bundled in assets and opens whichever is newer. Most
 * lookups swallow their exceptions and return a fallback value, such as 0, -1, null, an empty
 * string or the package name, instead of throwing.
 */
package com.qihoo360.mobilesafe.opti.processclear;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.service.wallpaper.WallpaperService;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Only static members are declared here, so callers use the class without creating an instance.
 */
public class SysClearUtils {
    private static final boolean DEBUG = false;
    private static final String TAG = SysClearUtils.class.getSimpleName();
    /**
     * Suffix added to a data file name to find its timestamp file; for "rules.dat" the timestamp
     * lives in "rules.dat.timestamp", both in private storage and in assets.
     */
    private static final String TIMESTAMP_EXT = ".timestamp";

    /**
     * Result codes of checkAppType; that method returns only UNKNOW_APP, USER_APP or
     * SYSTEM_REF_APP.
     */
    public static final int UNKNOW_APP = 0;
    public static final int USER_APP = 1;
    public static final int SYSTEM_APP = 2;
    public static final int SYSTEM_UPDATE_APP = 4;
    public static final int SYSTEM_REF_APP = 6;

    /**
     * 检查包名对应的应用类型
     *
     * <pre>
     * 根据应用信息判断APP是系统自带或用户安装.规则如下：
     * flags中包含ApplicationInfo.FLAG_SYSTEM,或被系统应用升级的.
     * </pre>
     *
     * @param packageName 包名
     * @return 应用类型
     */
    public static int checkAppType(String packageName, PackageManager pm) {
        // A package that is both preinstalled and updated is caught by the first test. Both the
        // system and the updated-system case map to the same code. Any failure, including an
        // unknown package, falls through to UNKNOW_APP.
        try {
            final PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            final boolean system = isSystemApp(packageInfo);
            if (system) {
                return SYSTEM_REF_APP;
            }

            final boolean systemUpdate = isSystemUpdateApp(packageInfo);
            if (systemUpdate) {
                return SYSTEM_REF_APP;
            }
            return USER_APP;
        } catch (Exception e) {
        }
        return UNKNOW_APP;
    }

    /**
     * 根据包名获取应用名字
     *
     * @param packageName
     *            包名
     * @return 应用名
     */
    public static final String getAppName(String packageName, PackageManager pm) {
        ApplicationInfo localApplicationInfo = null;
        try {
            localApplicationInfo = pm
                    .getApplicationInfo(packageName,
                            PackageManager.GET_META_DATA);
        } catch (NameNotFoundException localNameNotFoundException) {
        }
        // The package name is the fallback label, so callers always get a non-null display string
        // when given a non-null name.
        String appName = packageName;
        if (localApplicationInfo != null) {
            appName = localApplicationInfo.loadLabel(pm).toString();
        }
        return appName;
    }

    /**
     * 获取应用程序的图标
     *
     * @param packageName
     * @param pm
     *            PackageManager
     * @return Drawable
     */
    public static Drawable getApplicationIcon(String packageName,
                                               PackageManager pm) {
        Drawable iconDrawable;
        try {
            iconDrawable = pm.getApplicationIcon(packageName);
        } catch (NameNotFoundException e) {
            // An uninstalled or unknown package still gets a drawable, the platform's default
            // activity icon, so callers never receive null here.
            iconDrawable = pm.getDefaultActivityIcon();
        }
        return iconDrawable;
    }

    /**
     * 获取asset资源对应的时间戳
     *
     * @param context Context
     * @param name 资源名字
     * @return 时间戳
     */
    public static long getBundleTimestamp(Context context, String name) {
        InputStream inputStream = null;
        try {
            // The stream is handed to getTimestampFromStream, which closes it; a missing asset
            // leaves it null and yields 0, which sorts as older than any real timestamp.
            inputStream = context.getAssets().open(name + TIMESTAMP_EXT);
        } catch (Exception e) {
        }
        if (inputStream != null) {
            return getTimestampFromStream(inputStream);
        } else {
            return 0L;
        }
    }

    /**
     * 获取默认的输入法
     *
     * @param context Context
     * @return 输入法的包名
     */
    public static String getDefaultInputMethod(Context context) {
        String res = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);
        // Null is replaced by an empty string so callers can compare or call methods on the result
        // without a null check.
        if (res == null) {
            res = "";
        }
        return res;
    }

    /**
     * 获取文件的时间戳
     *
     * @param context Context
     * @param name 文件名
     * @return 时间戳
     */
    public static long getFileTimestamp(Context context, String name) {
        FileInputStream inputStream = null;
        try {
            // Reads the timestamp from app-private storage; it is the same pattern as
            // getBundleTimestamp, and a missing file gives 0.
            inputStream = context.openFileInput(name + TIMESTAMP_EXT);
        } catch (Exception e) {
        }
        if (inputStream != null) {
            return getTimestampFromStream(inputStream);
        } else {
            return 0L;
        }
    }

    /**
     * 获取已安装应用列表
     *
     * @param pm PackageManager
     * @return List<ApplicationInfo>
     */
    public static List<ApplicationInfo> getInstalledApplications(
            PackageManager pm) {
        List<ApplicationInfo> appList = null;
        try {
            // Returns null, not an empty list, when the package manager call throws, so callers
            // must null-check.
            appList = pm.getInstalledApplications(0);
        } catch (Exception e) {
        }
        return appList;
    }


    /**
     * 获取Android 系统中已经安装的所有Live WallPaper 的包名列表
     *
     * @param pm PackageManager
     * @return List
     */
    public static List<String> getLiveWallPaperList(PackageManager pm) {
        // Live wallpapers are found as services that answer the wallpaper service intent.
        final Intent intent = new Intent(WallpaperService.SERVICE_INTERFACE);
        List<ResolveInfo> packages;
        try {
            packages = pm.queryIntentServices(intent,
                    PackageManager.GET_META_DATA);
        } catch (Exception e) {
            // On failure an empty list is used, so the method returns an empty list rather than
            // null.
            packages = new ArrayList<ResolveInfo>(1);
        }
        List<String> liveWallPaperList = new ArrayList<String>();
        if (packages != null) {
            for (ResolveInfo resolveInfo : packages) {
                try {
                    String wpName = resolveInfo.serviceInfo.packageName;
                    // One package can expose several wallpaper services, so names are
                    // de-duplicated; contains is a linear scan, which is acceptable for the few
                    // results expected.
                    if (!liveWallPaperList.contains(wpName)) {
                        liveWallPaperList.add(wpName);
                    }
                } catch (Exception e) {
                }
            }
        }
        return liveWallPaperList;
    }

    /**
     * 获取可用内存大小(MemFree + Buffers + Cached)
     *
     * @return long
     */
    public static long getMemoryFreeKb() {
        long result = -1;
        BufferedReader localBufferedReader = null;
        try {
            // Each meminfo line looks like "MemFree:   123456 kB"; splitting on runs of spaces
            // gives ["MemFree:", "123456", "kB"], so element 1 is the value in kilobytes.
            localBufferedReader = new BufferedReader(new FileReader(
                    "/proc/meminfo"));
            String memFree = null;
            String buffers = null;
            String cached = null;
            int valueCount = 0;
            while (true) {
                String line = localBufferedReader.readLine();
                if (line == null) {
                    break;
                }
                if (line.startsWith("MemFree")) {
                    valueCount++;
                    memFree = line.split(" +")[1];
                } else if (line.startsWith("Buffers")) {
                    valueCount++;
                    buffers = line.split(" +")[1];
                } else if (line.startsWith("Cached")) {
                    valueCount++;
                    cached = line.split(" +")[1];
                } else {
                    // Unrelated lines skip the count check. After the three wanted lines are seen,
                    // reading stops early.
                    continue;
                }
                if (valueCount >= 3) {
                    break;
                }
            }
            // If any of the three lines was absent, its string is null and Long.valueOf throws, so
            // the catch returns -1. For example, 100000 + 20000 + 300000 gives 420000 kB.
            result = Long.valueOf(memFree) + Long.valueOf(buffers) + Long.valueOf(cached);
            return result;
        } catch (Exception localBufferedReader1) {
            return result;
        } finally {
            try {
                if (localBufferedReader != null) {
                    localBufferedReader.close();
                }
            } catch (IOException localIOException6) {
            }
        }
    }

    /**
     * 获取物理总内存大小
     *
     * @return long
     */
    public static long getMemoryTotalKb() {
        long result = -1;
        BufferedReader localBufferedReader = null;
        try {
            localBufferedReader = new BufferedReader(new FileReader(
                    "/proc/meminfo"));
            String str = null;
            while (true) {
                String line = localBufferedReader.readLine();
                if (null != line) {
                    // The whole file is scanned without an early exit, so a later MemTotal line
                    // would overwrite an earlier one; if none exists, str stays null, parsing
                    // throws and -1 is returned.
                    if (line.startsWith("MemTotal:")) {
                        str = line.split(" +")[1];
                    }
                } else {
                    break;
                }
            }
            result = Long.valueOf(str);
            return result;
        } catch (Exception localBufferedReader1) {
            return result;
        } finally {
            try {
                if (localBufferedReader != null) {
                    localBufferedReader.close();
                }
            } catch (Exception localException) {
            }
        }
    }

    /**
     * 获取ShareUserId
     *
     * @param packageName
     *            包名
     * @return ShareUserId
     */
    public static final String getShareUserId(String packageName,
                                               PackageManager pm) {
        PackageInfo localPackageInfo = null;
        String shareUserId = null;
        try {
            // Returns null both for an unknown package and for a package that declares no shared
            // user id.
            localPackageInfo = pm.getPackageInfo(packageName, 0);
        } catch (NameNotFoundException localNameNotFoundException) {
        }
        if (localPackageInfo != null) {
            shareUserId = localPackageInfo.sharedUserId;
        }
        return shareUserId;
    }

    /**
     * A null name selects the app's default preferences; setLong always passes null.
     */
    private static SharedPreferences getSharedPreferences(Context context, String name) {
        if (name != null) {
            return context.getSharedPreferences(name, Context.MODE_PRIVATE);
        } else {
            return PreferenceManager.getDefaultSharedPreferences(context);
        }
    }

    private static long getTimestampFromStream(InputStream inputStream) {
        DataInputStream dataInputStream = null;
        try {
            dataInputStream = new DataInputStream(inputStream);
            // Only the first line is read and it must be a plain decimal number such as
            // "1700000000"; any parse or read error falls through to return 0.
            return Long.parseLong(dataInputStream.readLine());
        } catch (Exception e) {
        } finally {
            try {
                // Both the wrapper and the underlying stream are closed, so callers hand over
                // ownership of the stream they pass in.
                if (dataInputStream != null) {
                    dataInputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
            }
        }
        return 0;
    }

    /**
     * 获取当前用户存储空间的剩余大小
     *
     * @return 存储空间的剩余大小
     */
    public static long getUserStorageFreeSize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        // The int block size is widened to long before multiplying. This avoids overflow:
        // 4096-byte blocks times 1,000,000 available blocks is 4,096,000,000 bytes, beyond the int
        // range.
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * 获取当前用户存储空间的总大小
     *
     * @return 存储空间的总大小
     */
    public static long getUserStorageTotalSize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        // The same long widening as in getUserStorageFreeSize applies; the product is the
        // partition's total bytes, not just the free bytes.
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    /**
     * 是否为系统应用程序
     *
     * @param packageInfo
     *            包的信息
     * @return 是/否
     */
    public static boolean isSystemApp(PackageInfo packageInfo) {
        // packageInfo and its applicationInfo must be non-null, or this throws
        // NullPointerException.
        return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * 检查是否是系统更新应用
     *
     * @param info
     *            应用信息
     * @return boolean 是否是系统更新应用
     */
    public static boolean isSystemUpdateApp(PackageInfo info) {
        return (info.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
    }

    /**
     * 合并两个数组
     *
     * @param arr1 数组一
     * @param arr2 数组二
     * @return 合并好的数组
     */
    public static int[] mergeArray(int[] arr1, int[] arr2) {
        // When one argument is null the other array itself is returned, not a copy; when both are
        // null the result is null.
        if (arr1 == null) {
            return arr2;
        }
        if (arr2 == null) {
            return arr1;
        }
        // The second array is placed after the first. For example, {1,2} and {3} give {1,2,3}.
        int[] ret = new int[arr1.length + arr2.length];
        System.arraycopy(arr1, 0, ret, 0, arr1.length);
        System.arraycopy(arr2, 0, ret, arr1.length, arr2.length);
        return ret;
    }

    /**
     * 合并两个数组
     *
     * @param arr1 数组一
     * @param arr2 数组二
     * @return 合并好的数组
     */
    public static String[] mergeArray(String[] arr1, String[] arr2) {
        // The String version has the same null rules as the int version: the non-null argument is
        // returned as is, and two nulls give null.
        if (arr1 == null) {
            return arr2;
        }
        if (arr2 == null) {
            return arr1;
        }
        String[] ret = new String[arr1.length + arr2.length];
        System.arraycopy(arr1, 0, ret, 0, arr1.length);
        System.arraycopy(arr2, 0, ret, arr1.length, arr2.length);
        return ret;
    }

    /**
     * 打开最新文件输入流
     *
     * @param context Context
     * @param name 文件名
     * @return InputStream
     */
    public static InputStream openLatestInputFile(Context context, String name) {
        InputStream inputStream = null;
        final long fileTs = getFileTimestamp(context, name);
        final long bundleTs = getBundleTimestamp(context, name);
        // Ties go to the private file. When both timestamps are 0 (neither exists), the private
        // file is still tried first.
        if (fileTs >= bundleTs) {
            try {
                inputStream = context.openFileInput(name);
            } catch (Exception e) {
            }
        }
        // The asset copy is a fallback, used both when it is newer and when the private file
        // cannot be opened; null is returned only if both opens fail.
        if (inputStream == null) {
            try {
                inputStream = context.getAssets().open(name);
            } catch (Exception e) {
            }
        }
        return inputStream;
    }

    public static void setLong(Context context, String key, long value) {
        final Editor editor = getSharedPreferences(context, null).edit();
        try {
            // If putLong throws, the value is stored as its decimal string instead, so a reader
            // must handle either type under the key.
            editor.putLong(key, value);
        } catch (Exception e) {
            editor.putString(key, String.valueOf(value));
        }
        // commit writes synchronously on the calling thread, so the value is persisted when this
        // method returns.
        editor.commit();
    }
}
