/*
 * Handles the start.videolist broadcast; every other action is ignored. It clears this app's
 * notifications and broadcasts "myfileexplorer_receiver". It then tries to open the file explorer
 * activity, looked up by class name, for videos, passing along the incoming EXTRA_URI. If that
 * class is missing, it opens VideoListActivity instead, with the same task and window flags but no
 * URI. The status bar is collapsed in every case.
 */
package com.belmelia.plugin.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.WindowManager;

import com.dalrivo.framework.SystemServices;
import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;

import java.lang.reflect.Method;

public class VideoReceiver extends BroadcastReceiver {

	private static final SmartLogger log = LoggerFactory2.getLogger(VideoReceiver.class);

	/**
	 * Same reflective collapse as in VideoListActivity, except failures are logged instead of
	 * dropped.
	 */
	@SuppressWarnings("all")
	public static void collapseStatusBar(Context context)
	{
		try
		{
			Object localObject = SystemServices.getStatusBarManager(context);
			Class<?> localClass = localObject.getClass();

			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN)
			{
				Method localMethod = localClass.getMethod("collapse");
				localMethod.invoke(localObject);
			} else
			{
				Method localMethod = localClass.getMethod("collapsePanels");
				localMethod.invoke(localObject);
			}
		} catch (Exception localException)
		{
			log.logThrowable(localException);
		}
	}


	@Override
	public void onReceive(Context context, Intent intent) {
		String intentAction = intent.getAction();
		// Read for every action. It may be null and is passed on unchanged.
		Uri uri = (Uri) intent.getParcelableExtra("EXTRA_URI");

		if ("com.belmelia.plugin.video.start.videolist".equals(intentAction)) {

			SystemServices.getNotificationManager(context).cancelAll();

			context.sendBroadcast(new Intent("myfileexplorer_receiver"));
			Intent intent1 = new Intent();
			try {
				// Loading by name keeps the explorer plugin optional; when it is absent, the
				// ClassNotFoundException selects the fallback below.
				intent1.setClass(context, Class.forName("com.belmelia.plugin.myfileexplorer.MyFileExplorerActivity"));
				// NEW_TASK is required to start an activity from a receiver's context. Combined
				// with CLEAR_TASK, it replaces whatever was in that task.
				intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent1.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				intent1.putExtra("window_feature", 1);
				intent1.putExtra("window_flags", WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
				intent1.putExtra("extra_media_type", "video");
				intent1.putExtra("EXTRA_URI",uri);

				context.startActivity(intent1);
			} catch (ClassNotFoundException e) {
				// 找不到文件浏览器插件时打开视频列表
				log.logThrowable(e);

				intent1 = new Intent(context, VideoListActivity.class);
				intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent1.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				intent1.putExtra("window_feature", 1);
				intent1.putExtra("window_flags", WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

				context.startActivity(intent1);
			}finally {
				// Runs after either branch, so the panel closes whichever screen opened.
				collapseStatusBar(context);
			}
		}
	}
}
