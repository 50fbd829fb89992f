/*
 * Reacts to two broadcasts using the preferences store named after TutorialActivity. When a
 * download finishes and the store marks it as tracked, it opens the downloaded package for
 * installation. When a package is installed that matches a stored app name, it logs an analytics
 * event and clears that app's entries. getDownloadedFileUri finds the file through the download
 * manager's local filename column, and onReceive falls back to the manager's own URI when that
 * gives null.
 */
package com.qihoo360.smartkey.broadcast;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import com.qihoo360.smartkey.gui.TutorialActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class DownloadBroadcast extends BroadcastReceiver {
	private SharedPreferences prefs;
	/**
	 * Returns a file URI built from the local filename recorded for this download id, or null when
	 * the query has no row or throws; the cursor is closed on each path.
	 */
	private Uri getDownloadedFileUri(DownloadManager manager, long id) {
		Uri uri = null;
		DownloadManager.Query query = new DownloadManager.Query().setFilterById(id);
		Cursor cursor = null;
		try {
			cursor = manager.query(query);
			if (cursor != null) {
				int uriIdx = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
				if (cursor.moveToFirst()) {
					String pathString = cursor.getString(uriIdx);
					File apkfile=new File(pathString);
					uri=Uri.fromFile(apkfile);
				}
			}
		} catch (Exception e) {
			if(cursor!=null){
				if(!cursor.isClosed())
					cursor.close();
			}
		}finally{
			if(cursor!=null){
				if(!cursor.isClosed())
					cursor.close();
			}
		}
		return uri;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action=intent.getAction();
		prefs=context.getSharedPreferences(TutorialActivity.class.getName(), Context.MODE_PRIVATE);
		String one_app=prefs.getString("one_app", "no_download_app");
		String two_app=prefs.getString("two_app", "no_download_app");
		// True when the store holds a key named by either stored app name; the default applies
		// when "one_app" or "two_app" is itself absent.
		boolean haskey= (prefs.contains(one_app) || prefs.contains(two_app));
		// -1 when the intent carries no download id.
		long id=intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		// A key equal to the id as decimal text, e.g. "42" for id 42, also marks the download for
		// install.
		if(prefs.contains(id+""))
			haskey=true;
		if (haskey && DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
			DownloadManager dowmanager=(DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			Uri uri=getDownloadedFileUri(dowmanager, id);
			if (uri == null) {
				uri = dowmanager.getUriForDownloadedFile(id);
			}
			Intent install=new Intent();
			install.setAction(Intent.ACTION_VIEW);
			// NEW_TASK is required because a receiver context is not an activity and cannot start
			// one into an existing task.
			install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			install.setDataAndType(uri, "application/vnd.android.package-archive");
			try {
				context.startActivity(install);
				// Tracking keys are cleared only once the install screen starts; on
				// ActivityNotFoundException they stay in the store.
				prefs.edit()
					 .remove("DownloadId")
					 .remove(id+"")
					 .commit();
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			
		}else if(Intent.ACTION_PACKAGE_ADDED.equals(action)){
			Uri uri=intent.getData();
			// For a package-added broadcast the data is a "package:" URI, so the scheme-specific
			// part is the package name.
			String packagename=uri.getSchemeSpecificPart();
			if(packagename.equals(two_app) && prefs.contains(two_app)){
				// The event name swaps dots for underscores, e.g. "com.a.b" gives
				// "com_a_b_Installed".
				MobclickAgent.onEvent(context, two_app.replace(".", "_")+"_Installed");
				prefs.edit().remove(two_app).remove("two_app").commit();
			}else if(packagename.equals(one_app) && prefs.contains(one_app)){
				MobclickAgent.onEvent(context, one_app.replace(".", "_")+"_Installed");
				prefs.edit().remove(one_app).remove("one_app").commit();
			}
		}
	}

}
