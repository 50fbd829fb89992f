/*
 * Writes a Bitmap to disk as a JPEG, either to register it in the device gallery or to hand it to
 * another app. saveToGallery compresses at quality 90 into the gallery directory, inserts a
 * MediaStore record that points at that file, sends three broadcasts so viewers refresh, and
 * returns the record URI as a string. share picks a writable cache directory, writes a quality 80
 * temporary JPEG there and opens a chooser for ACTION_SEND. isExternalStorageMounted decides which
 * cache directory share tries first.
 */
package com.belmelia.plugin.meizitu.image;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.belmelia.plugin.meizitu.R;
import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.compat.CompatibilityManager;
import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageStore {
	private static final SmartLogger log = LoggerFactory2.getLogger(ImageStore.class);
	
	/**
	 * 保存到图库
	 * 
	 * @param cr 图库 ContentResolver
	 * @param image 要保存的图片
	 * @param name 图片名称
	 * @param description 图片描述
	 * @return 保存好后的文件 URI
	 */
	public static final String saveToGallery(ContentResolver cr, Bitmap image, String name, String description) {
	    // A null image returns null at once, with no file written and no MediaStore record
	    // inserted.
	    if(image != null) {
	        File galleryPath = new File(CompatibilityManager.getGalleryPath());
	        if(!galleryPath.exists()) {
	            // A failed mkdirs is not handled here. The write below then fails, is logged,
	            // and null is returned without inserting a record.
	            if(!galleryPath.mkdirs()) {
	                // do nothing
	            }
	        }
	        
	        // The file name is the given name plus ".jpg", so "sunset" becomes "sunset.jpg";
	        // FileOutputStream truncates any existing file with that name.
	        File outputFile = new File(galleryPath, name + ".jpg");
	        
	        FileOutputStream fos = null;
	        try {
	            fos = new FileOutputStream(outputFile);
	            // Quality 90 on the 0 to 100 JPEG scale; only an exception from opening or writing
	            // leads to the null return below.
	            image.compress(CompressFormat.JPEG, 90, fos);
	        } catch(Exception e) {
	            log.logThrowableLine(e);
	            // The finally block still runs before this null is returned, so the stream is
	            // closed on the failure path too.
	            return null;
	        } finally {
	            if(fos != null) {
	                try {
	                    // Flush and close errors are only logged; they do not change the result,
	                    // and the record is still inserted.
	                    fos.flush();
	                    fos.close();
	                } catch(IOException e) {
	                    log.logThrowableLine(e);
	                }
	            }
	        }
	        
    	    // Save the name and description of the image in a ContentValues map.  
    	    ContentValues values = new ContentValues();  
    	    values.put(MediaStore.Images.Media.TITLE, name);  
    	    values.put(MediaStore.Images.Media.DISPLAY_NAME, name + ".jpg");  
    	    values.put(MediaStore.Images.Media.DESCRIPTION, description);  
    	    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
    	    // Both timestamps use the same clock reading style, in milliseconds since the epoch.
    	    values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());  
    	    values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());  
    	    // The record points to the saved file instead of holding the bitmap.  
    	    // insert() returns the URI of the new record.  
    	    values.put(MediaStore.Video.Media.DATA, outputFile.getAbsolutePath());  
    	    
    	    // 将图片登记到图库
    	    Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    	    
    	    //发布广播,通知图库更新
    	    SmartKey.getInstance().sendBroadcast(new Intent("android.hardware.action.NEW_PICTURE", uri));
    	    // If insert returned null, these intents carry null data.
    	    SmartKey.getInstance().sendBroadcast(new Intent("com.android.camera.NEW_PICTURE", uri));
    	    SmartKey.getInstance().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
    	            Uri.parse("file://" + outputFile.getAbsolutePath())));
    	    
    	    // Null means the insert gave no URI; otherwise the content URI of the new record is
    	    // returned as text.
    	    return uri == null ? null : uri.toString(); 
	    } else {
	        return null;
	    }
	}
	
	/**
	 * 分享本地图片到其它应用
	 * 
	 * @param context 应用上下文
	 * @param image 要分享的图片
	 */
	public static void share(final Context context, final Bitmap image) {
	    // Stays null when external storage is mounted but none of its cache directories is
	    // writable; the share then only logs a message.
	    File cacheDir = null;
	    if(isExternalStorageMounted()) {
	        // The array can hold null entries for volumes that are not available, which is why
	        // each entry is null-checked before use.
	        File[] externalCache = context.getExternalCacheDirs();
	        for(File externalCacheDir : externalCache) {
	            if(externalCacheDir != null && externalCacheDir.exists() && externalCacheDir.canWrite()) {
	                cacheDir = externalCacheDir;
	                break;
	            }
	        }
	    } else {
	        // The internal cache is used only when external storage is not mounted; a mounted but
	        // unwritable external storage does not fall back to it.
	        cacheDir = context.getCacheDir();
	    }
	    
	    if(cacheDir != null && cacheDir.exists() && cacheDir.canWrite()) {
	        File cachedImage;
	        
            try {
                // A null suffix makes createTempFile use ".tmp", giving a name such as
                // "meizitu-123456.tmp"; the MIME type set on the intent, not the extension, tells
                // receivers it is an image.
                cachedImage = File.createTempFile("meizitu-", null, cacheDir);
            } catch (IOException e) {
                log.logThrowableLine(e);
                return;
            }
            
            FileOutputStream fos = null;
	        try {
	            fos = new FileOutputStream(cachedImage);
	            // Quality 80 here, lower than the gallery copy.
	            image.compress(CompressFormat.JPEG, 80, fos);
	            
	            Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(cachedImage));
                context.startActivity(Intent.createChooser(intent, context.getString(R.string.action_meizitu_context_menu_item_share)));
	        } catch(Exception e) {
	            // Any exception from compressing or from starting the chooser is logged, and the
	            // share ends with no message to the user.
	            log.logThrowableLine(e);
	        } finally {
	            if(fos != null) {
	                try {
	                    fos.close();
	                } catch (IOException e) {
	                    // do nothing
	                }
	            }
	        }
	    } else {
	        log.logLine("Temporary dir is inaccessible");
	    }
	}
	
	/**
	 * True only for the fully mounted state; read-only or removed storage returns false.
	 */
	public static boolean isExternalStorageMounted() {
	    return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
