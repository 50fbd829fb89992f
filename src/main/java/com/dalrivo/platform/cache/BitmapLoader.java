/*
 * Resolves bitmaps by URL from a map of soft references shared with BitmapCache, then from PNG
 * files in the cache directory named by the URL's MD5 hex, and fetches them over HTTP when asked.
 * get reads memory first, then disk when enabled, and copies disk hits into memory. download
 * decodes the response; when cache is set it stores the result in memory and, with disk caching
 * on, on disk. Lookups and writes on the map are synchronized on the map itself.
 */
package com.dalrivo.platform.cache;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

/**
 * 说明：
 *    图片加载器，负责网络下载以及内存、硬盘缓存的读写
 */
public class BitmapLoader {
	
	/** 存放缓存目录的变量 */
	private String directory;
	/**
	 * Off by default, so get uses memory only and download writes no files until this is enabled.
	 */
	private boolean diskCacheEnabled = false;
	private Map<String, SoftReference<Bitmap>> memoryCache;
	
	public BitmapLoader(Map<String, SoftReference<Bitmap>> memoryCache) {
		this.memoryCache = memoryCache;
	}
	
	/**
	 * Returns null when hashing fails, the file is missing, or the data cannot be decoded.
	 */
	private Bitmap readDisk(String url) {
		String filename = md5(url);
		if (filename == null){
			return null;
		}
		String fullName = directory + "/" + filename;
		Bitmap bitmap = null;
		try {
			FileInputStream fos = new FileInputStream(fullName);
			try {
				bitmap = BitmapFactory.decodeStream(fos);
			} finally {
				fos.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}		
		return bitmap;
	}

	private static String md5(String message) {
		MessageDigest digest = null;
		byte[] digestData = null;
		try {
			digest = MessageDigest.getInstance("MD5");
			digest.reset();
			digest.update(message.getBytes("UTF-8"));
			digestData = digest.digest();
		} catch (NoSuchAlgorithmException e) {
			return null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		StringBuffer pwd = new StringBuffer();
		for (int i = 0; i < digestData.length; i++) {
			// Pads single-digit bytes so each byte gives two characters: 0x0a becomes "0a", so the
			// name is always 32 hex characters.
			if (Integer.toHexString(0xFF & digestData[i]).length() == 1) {
				pwd.append("0").append(Integer.toHexString(0xFF & digestData[i]));
			} else {
				pwd.append(Integer.toHexString(0xFF & digestData[i]));
			}
		}
		return pwd.toString();
	}

	/**
	 * 说明：
	 *    阻塞式获取图片，不建议在主线程中使用
	 * @param url 传递图片的url地址
	 * @param cache 是否需要缓存
	 * @return
	 */
	public Bitmap download(final String url, boolean cache) {
		HttpURLConnection conn = null;
		InputStream inputStream = null;
		try {
			// 图片获取
			URL aURL = new URL(url);
			conn = (HttpURLConnection) aURL.openConnection();
			inputStream = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
			// 缓存设置
			if (cache) {
				synchronized (memoryCache) {
					// Stored even when decoding returned null, so get then returns null for this
					// URL without trying disk.
					memoryCache.put(url, new SoftReference<Bitmap>(bitmap));
				}
				if (diskCacheEnabled && bitmap != null) {
					String filename = md5(url);
					// A failure writing the file lands in the catch below, so the call returns
					// null although the bitmap is already in memory.
					FileOutputStream fos = new FileOutputStream(directory + "/" + filename);
					try {
						bitmap.compress(CompressFormat.PNG, 100, fos);
					} finally {
						fos.close();
					}
				}
			}
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				// Runs on both success and failure, after the stream is closed.
				conn.disconnect();
			}
		}
	}
	
	public void setDirectory(String directory) {
		this.directory = directory;
	}
	
	public void setDiskCacheEnabled(boolean diskCacheEnabled) {
		this.diskCacheEnabled = diskCacheEnabled;
	}

	/**
	 * 说明：
	 *    获取图片，优先级依次为（内存优先，本地次之）
	 * @param url 指定了要获取图片的链接
	 * @return
	 */
	public Bitmap get(String url) {
		Bitmap bitmap = null;
		// 内存缓存优先级
		if (memoryCache.containsKey(url)) {
			synchronized (memoryCache) {
				SoftReference<Bitmap> reference = memoryCache.get(url);
				// 内存中有记录时直接返回，即使软引用已经被GC回收
				if (reference != null) {
					return reference.get();
				}
			}
		} 
		// 硬盘缓存优先级
		if (diskCacheEnabled) {
			Bitmap disk = readDisk(url);
			if (disk != null) {
				// 从硬盘读到图片后放入内存缓存
				bitmap = disk;
				synchronized (memoryCache) {
					memoryCache.put(url, new SoftReference<Bitmap>(disk));
				}
			}
		}
		return bitmap;
	}
}
