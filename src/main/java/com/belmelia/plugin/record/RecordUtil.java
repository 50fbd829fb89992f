/*
 * Static helpers for the record plugin: mm:ss formatting of elapsed seconds, finding .amr
 * recordings in a folder and sorting them newest first, sharing or deleting a recording, checking
 * external storage, and starting activities or broadcasts that carry their extras under a "bundle"
 * key. testMicAvailable probes the microphone with a throwaway MediaRecorder. When that probe hits
 * a runtime failure, it posts a notification that opens a settings page. The methods share no
 * state, and shareRecord relies on AmrRecorder.recordsDir for the recordings folder.
 */
package com.belmelia.plugin.record;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.view.Window;
import android.widget.Toast;

import com.dalrivo.ResourceLookup;
import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.SystemServices;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RecordUtil {
    //格式化计时显示(00:00)
    public static String formatDuration(int seconds) {
        // Minutes and leftover seconds, each padded to two digits below. 125 seconds gives
        // "02:05". Minutes are not capped at 59, so 6000 seconds gives "100:00".
        String minuteText = String.valueOf(seconds / 60);
        String secondText = String.valueOf(seconds % 60);
        if (seconds / 60 < 10) {
            minuteText = "0" + minuteText;
        }
        if (minuteText.equals("0")) {
            minuteText = "00";
        }
        if (seconds % 60 < 10) {
            secondText = "0" + secondText;
        }
        if (secondText.equals("0")) {
            secondText = "00";
        }
        return minuteText + ":" + secondText;
    }

    //获取指定目录中的amr文件
    public static List<File> listAmrFiles(String path, List<File> files) {
        // Only direct children are checked, not subfolders, and a path that is not a directory
        // leaves the list as it was. Matches are appended to the caller's list, which is also
        // returned, so reusing one list across calls accumulates files.
        File folder = new File(path);
        if (folder.isDirectory()) {
            File[] listFiles = folder.listFiles();
            for (File file : listFiles) {
                // The suffix test ignores case, so "memo.AMR" matches. Names shorter than four
                // characters are skipped before substring is reached.
                if (file.getName().length() >= 4 && ".amr".equalsIgnoreCase(file.getName().substring(file.getName().length() - 4,
                        file.getName().length()))) {
                    files.add(file);
                }
            }
        }
        return files;
    }

    //折叠状态栏
    public static void collapseStatusBar(Context context) {
        try {
            // The status bar service is fetched by its string name and collapsed through
            // reflection. Any failure is printed and swallowed, so callers get no signal.
            Object statusBarManager = context
                    .getSystemService("statusbar");
            Method collapse;
            // Up to API 16 the method is "collapse"; later releases use "collapsePanels".
            if (Build.VERSION.SDK_INT <= 16) {
                collapse = statusBarManager.getClass().getMethod("collapse");
            } else {
                collapse = statusBarManager.getClass().getMethod("collapsePanels");
            }

            collapse.invoke(statusBarManager);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 启动Activity，并关闭自己
     * 
     * @param activityClass
     *            Activity
     * @param extras
     *            数据
     */
    public static void startActivityAndFinish(Class<?> activityClass, Bundle extras, Activity activity) {
        // The target starts in a fresh task that replaces the current one and stays out of
        // recents. The caller's extras travel nested under "bundle", next to a window feature and
        // a window flags value for the target to read.
        Intent startActivityIntent = new Intent(activity,
                activityClass);
        startActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivityIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivityIntent.putExtra("window_feature", Window.FEATURE_NO_TITLE);
        startActivityIntent.putExtra("bundle", extras);
        startActivityIntent.putExtra("window_flags", 0x00600000);
        activity.startActivity(startActivityIntent);
        activity.finish();
    }

    /**
     * 启动Activity，不关闭自己
     * 
     * @param activityClass
     *            Activity
     * @param extras
     *            数据
     */
    public static void launchActivity(Class<?> activityClass, Bundle extras, Context context) {
        // Same intent as startActivityAndFinish minus the window flags extra, and the caller keeps
        // running. The new-task flag also lets a non-activity context start it.
        Intent startActivityIntent = new Intent(context,
                activityClass);
        startActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivityIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivityIntent.putExtra("window_feature", Window.FEATURE_NO_TITLE);
        startActivityIntent.putExtra("bundle", extras);
        context.startActivity(startActivityIntent);
    }

    public static void shareRecord(String recordname, Context context) {
        // The name is given without extension, so "memo1" maps to recordsDir + "memo1.amr".
        File recordFile = new File(AmrRecorder.recordsDir + recordname + ".amr");
        if (recordFile == null || !recordFile.exists()) {
            Toast.makeText(context, R.string.action_record_file_no_exist_toast, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(recordFile));
        intent.putExtra(Intent.EXTRA_SUBJECT,
                context.getString(R.string.action_record_share_title));
        intent.putExtra(Intent.EXTRA_TEXT,
                context.getString(R.string.action_record_share_title));
        context.startActivity(Intent.createChooser(intent,
                context.getString(R.string.action_record_share_title)));
    }

    public static void sendBroadcastWithBundle(String actionName, Context context, Bundle extras) {
        Intent intent = new Intent();
        intent.setAction(actionName);
        // Extras are nested under "bundle", the same key the activity launchers use.
        intent.putExtra("bundle", extras);
        context.sendBroadcast(intent);
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState());
    }

    public static boolean deleteFile(String name) {
        File file = new File(name);
        boolean flag = false;
        // Returns true whenever the path named an existing regular file, without looking at what
        // delete() returned. Directories and missing paths give false.
        if (file.isFile() && file.exists()) {
            file.delete();
            flag = true;
        }
        return flag;
    }

    public static long getAvailableStorageMb() {
        // Free space on the external storage root is the available block count times the block
        // size, in long arithmetic, truncated to whole megabytes. For example, 1000 blocks of 4096
        // bytes give 4,096,000 bytes, which is 3 MB.
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long availableBlocks = statFs.getAvailableBlocks();
        long blockSize = statFs.getBlockSize();
        return availableBlocks * blockSize / 1024 / 1024;
    }

    //格式化计时显示2(00 : 00)
    public static String formatDurationSpaced(int seconds) {
        // Same padding as formatDuration with " : " as the separator, so 65 seconds gives "01 :
        // 05".
        String minuteText = String.valueOf(seconds / 60);
        String secondText = String.valueOf(seconds % 60);
        if (seconds / 60 < 10) {
            minuteText = "0" + minuteText;
        }
        if (minuteText.equals("0")) {
            minuteText = "00";
        }
        if (seconds % 60 < 10) {
            secondText = "0" + secondText;
        }
        if (secondText.equals("0")) {
            secondText = "00";
        }
        return minuteText + " : " + secondText;
    }

    public static List<File> listAmrFilesSortedByTime(String path) {
        // A fresh list is passed in so each call starts empty; the sort runs only when at least
        // one file was found.
        List<File> files = listAmrFiles(path, new ArrayList<File>());
        if (files != null && files.size() > 0) {
            Collections.sort(files, new Comparator() {

                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareByLastModified((File) lhs, (File) rhs);
                }

                // The order is reversed: an older lhs returns 1 and sorts after, so the newest
                // recording comes first. Collections.sort is stable, so equal timestamps keep
                // their listing order.
                private int compareByLastModified(File lhs, File rhs) {
                    if (lhs.lastModified() < rhs.lastModified()) {
                        return 1;
                    } else if (lhs.lastModified() == rhs.lastModified()) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
            });
        }

        return files;
    }

    public static void sendBroadcast(String action,Context context){
        Intent intent = new Intent();
        intent.setAction(action);
        context.sendBroadcast(intent);
    }

    public static boolean testMicAvailable(Context context)
    {
        // The probe really starts an AMR-NB recording in 3GP format into a file in the app's cache
        // directory. It returns true only if start() succeeds.
        MediaRecorder recorder = new MediaRecorder();  
        try  
        {  
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);  
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);  
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);  
            recorder.setOutputFile(
                    new File(context.getCacheDir(), 
                            "TestMicAvailableRecordingFileByRecord")
                    .getAbsolutePath());  
            recorder.prepare();  
            recorder.start();  
        }  
        catch (final IllegalStateException e)  
        {  
            e.printStackTrace();
            return false;  
        }  
        catch (final IOException e)  
        {  
            e.printStackTrace();
            return false;  
        }  
        catch (RuntimeException e)  
        {  
            // IllegalStateException is caught earlier, so this branch sees only the other runtime
            // failures. Those are reported by notification instead of a stack trace.
            showMicPermissionNotification();
            return false;  
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        finally  
        {  
            // The recorder is released on success and on every failure path.
            recorder.release();  
        }
        return true;
    }

    private static void showMicPermissionNotification()
    {
        // The notification is built from the SmartKey singleton's application context, so no
        // caller context is needed.
        final SmartKey smartKey = SmartKey.getInstance();
        final Context context = smartKey.getApplicationContext();
        // The current time cut to an int is the notification id, so separate calls post separate
        // notifications rather than replacing one.
        final int notificationId = (int) System.currentTimeMillis();
        Notification notification = new Notification();
        notification.icon =  R.drawable.action_record_icon;
        final String label = context.getString(R.string.action_record_label);
        final int resourceId = ResourceLookup.getString("activity_plugin_permission_denied_warning_text");
        notification.tickerText = String.format(context.getString(resourceId), label);
        notification.when = System.currentTimeMillis();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // Tapping opens the system details page for the package in the URI. Auto-cancel removes
        // the notification after the tap, and the body repeats the formatted ticker text.
        final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:com.example.app"));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        final PendingIntent pendingIntent = PendingIntent.getActivity(smartKey,
                0, intent, 0);
        final NotificationManager notificationManager = SystemServices.getNotificationManager(context);
        notification.setLatestEventInfo(context,
                context.getString(ResourceLookup.getString("app_name")),
                notification.tickerText, pendingIntent);
        notificationManager.notify(notificationId, notification);
    }
}
