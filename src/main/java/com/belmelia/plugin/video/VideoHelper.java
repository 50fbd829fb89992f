/*
 * Static helpers for the video plugin. They build timestamped .mp4 paths under a fixed folder on
 * external storage, and list the .mp4 files in a folder, newest first. They also register a
 * recording in the media store and count media store rows that match a path. The rest share or
 * delete a file, check storage, launch activities, send broadcasts and probe the microphone.
 * Several methods build paths from VIDEO_DIR. createVideoPath creates that folder when it is
 * missing, so calling it before writing a recording guarantees the folder exists.
 */
package com.belmelia.plugin.video;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore.Video.Media;
import android.widget.Toast;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Helpers for recorded videos: storage paths, media store access, sharing and device checks.
 */
@SuppressLint("SimpleDateFormat") 
public class VideoHelper {
	/**
	 * Computed once when the class loads. The trailing slash lets callers append a file name
	 * directly.
	 */
	public static final String VIDEO_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/video/";
	private final static SmartLogger logger = LoggerFactory2.getLogger(VideoHelper.class);
	
	/**
	 * Builds the media store row from the arguments: DISPLAY_NAME is the title plus ".mp4", and
	 * DATA holds the file path exactly as passed. Any Throwable from the insert is swallowed and
	 * turned into null, so callers must handle a null Uri.
	 */
	public static Uri insertVideo(String title, String filename, long date, long duration) {
		ContentResolver contentResolver = SmartKey.getInstance().getContentResolver();
		ContentValues values = new ContentValues();
		values.put(Media.TITLE, title);
		values.put(Media.DISPLAY_NAME, title + ".mp4");
		values.put(Media.DATE_TAKEN, date);
		values.put(Media.DURATION, duration);
		values.put(Media.MIME_TYPE, "video/mp4");
		values.put(Media.DATA, filename);
		
		try{
			return contentResolver.insert(Media.EXTERNAL_CONTENT_URI, values);
		}catch(Throwable e){
			return null;
		}
	}
	
	/**
	 * Splits a count of seconds into minutes and seconds and pads each part below 10 with a
	 * leading zero. For example, 125 gives "02 : 05" and 0 gives "00 : 00". Minutes are not
	 * capped, so 6000 gives "100 : 00".
	 */
	public static String formatTime(int current){
		String minute = String.valueOf(current/60);
		String second = String.valueOf(current%60);
		if((current/60)<10){
			minute="0"+minute;
		}
		if(minute.equals("0")){
			minute = "00";
		}
		if((current%60)<10){
			second="0"+second;
		}
		if(second.equals("0")){
			second = "00";
		}
		return minute + " : " +second;
				
	}
	
	/**
	 * The name is the localized label plus a yyyyMMddHHmmss timestamp plus ".mp4". Two calls
	 * within the same second therefore return the same path. The result of mkdirs is not checked.
	 */
	public static String createVideoPath(Context context){
		File dir = new File(VideoHelper.VIDEO_DIR);
		if(!dir.exists()){
			dir.mkdirs();
		}
		Date date = new Date();
		// A new formatter is made on each call, because SimpleDateFormat instances are not
		// thread-safe to share.
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMddHHmmss");
		String time = simpleDate.format(date);
		return VIDEO_DIR + context.getString(R.string.action_video_label) + time +".mp4";
	}
	
	/**
	 * Collects the .mp4 files directly inside path, then sorts them newest first by lastModified.
	 * Returns an empty list when path is not a folder or holds no match.
	 */
	public static List<File> listVideos(String path) {
		List<File> files = new ArrayList<File>();
		collectVideos(path, files);
		if (files != null && files.size() > 0) {
			Collections.sort(files, new Comparator<File>() {
				public int compareByModified(File lhs, File rhs) {
					// An older lhs returns 1, which places it after rhs and gives descending order
					// by modification time.
					if (lhs.lastModified() < rhs.lastModified()) {
					    return 1;
					} else if (lhs.lastModified() == rhs.lastModified()) {
					    return 0;
					} else {
					    return -1;
					}
					
				}
				@Override
				public int compare(File lhs, File rhs) {
					return compareByModified(lhs, rhs);
				}
			});
		}
		return files;
	}
	
	/**
	 * Scans only the direct children of path, with no recursion. Matches are appended to the
	 * caller's list, and that same list is returned.
	 */
	public static List<File> collectVideos(String path, List<File> files) {
		File fileDir = new File(path);
		if (fileDir.isDirectory()) {
			File[] listFiles = fileDir.listFiles();
			for (File file : listFiles) {
				// Names shorter than the suffix cannot be videos
				if (file.getName().length() < 4)
					continue;
				// Takes the last four characters of the name. For example, "clip.Mp4" yields
				// ".Mp4", which passes the case-insensitive check.
				String suffix = file.getName().substring(file.getName().length() - 4, file.getName().length());
				if(".mp4".equalsIgnoreCase(suffix))
					files.add(file);
			}
		}
		return files;
	}
	
	/**
	 * NEW_TASK allows starting from a non-Activity context, and CLEAR_TASK clears any existing
	 * task for the target before it starts. The caller's bundle is nested under the "bundle"
	 * extra, not merged into the intent.
	 */
	public static void launchActivity(Class<?> class_, Bundle bundle, Context context){
		Intent mIntent = new Intent(context, class_);
		mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		mIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		
		mIntent.putExtra("window_feature", 1);
		mIntent.putExtra("bundle", bundle);
		
		context.startActivity(mIntent);
	}
	
	/**
	 * Sends an implicit broadcast that carries only the action and no extras.
	 */
	public static void sendBroadcast(String action, Context context){
		Intent intent = new Intent();
		intent.setAction(action);
		context.sendBroadcast(intent);
	}
	
	/**
	 * Whether the external storage is mounted.
	 */
	public static boolean isSdCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Available space on the external storage, in megabytes.
	 */
	public static long getAvailableSpaceMb() {
		// Multiplies available blocks by block size in long, then divides by 1024 twice. For
		// example, 25600 blocks of 4096 bytes is 104857600 bytes, which gives 100. Integer
		// division truncates any partial megabyte.
		StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long blockSize = statFs.getBlockSize();
		long availableBlocks = statFs.getAvailableBlocks();
		return (availableBlocks * blockSize / 1024 / 1024);
	}  
	
	/**
	 * Share the selected video 
	 * @param filename  select the video file name which to share
	 */
	public static void shareVideo(String filename, Context context){
		// filename is the bare name: VIDEO_DIR is prepended and ".mp4" appended.
		File file = new File(VIDEO_DIR + filename +".mp4");
		if(file != null && file.exists()){
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("video/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.action_video_share_title));
			intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.action_video_share_title));
			// The share title string is used as the subject, the text and the chooser title.
			context.startActivity(Intent.createChooser(intent, context.getString(R.string.action_video_share_title)));
		}else{
			Toast.makeText(context, R.string.action_video_file_no_exist_toast, Toast.LENGTH_SHORT).show();
		}
	}
	
	public static boolean testMicAvailable(Context context){
		// MediaRecorder requires this order: audio source, output format and encoder, then output
		// file, all before prepare.
		MediaRecorder testRecorder = new MediaRecorder();  
		testRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);  
		testRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);    
		testRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);    

		File file = null;
		// The probe writes to a fixed file in the app cache, and the method never deletes that
		// file.
		file = new File(context.getCacheDir(), "TestMicAvailableRecordingFileByRecord");  
		testRecorder.setOutputFile(file.getAbsolutePath());    
		// Returns true only when both prepare and start succeed. Any exception counts as the
		// microphone being unavailable.
		try {    
		  testRecorder.prepare();    
		  testRecorder.start();    

		} catch (IllegalStateException e) {    
		  return false;    
		} catch (IOException e) {    
		  return false;    
		} catch (Exception e) {    
		  return false;    
		} finally{
		  // Runs on every path, including success, so the probe recording stops and the recorder
		  // is freed before the result is returned.
		  testRecorder.release();    
		}
		return true;
	}
	
	 /**
	  * Delete the selected video
	  */
	 public static boolean deleteFile(String filePath) {
		// Stays false when the path is missing, is a folder, or the delete fails.
		boolean result = false;
		File f = new File(filePath);
		// If file exists, delete it
		if (f.isFile() && f.exists()) {
			result = f.delete();
		}
		return result;
	 }
	 
	 /**
	  * Query the video count of the current path
	  */
	 public static int queryVideoCount(String path){
		 // Counts media store rows whose DATA equals path exactly, which is the value insertVideo
		 // stores. A result of 0 means that path was never registered.
		 ContentResolver cr = SmartKey.getInstance().getContentResolver();
		 Cursor c = null;
		 try {
			 final String[] cols = new String[] {Media.DATA, Media._ID};
			 c = cr.query(Media.EXTERNAL_CONTENT_URI, 
					 cols, Media.DATA + "=?", new String[]{ path }, null);
			 return c.getCount();
		 } finally {
			 // The cursor is closed in finally even when getCount throws.
			 if (c != null && !c.isClosed()) {
				 c.close();
			 }
		 }
	}
}
