/*
 * Gives callers bitmaps by URL from the shared BitmapLoader's memory or disk cache, or downloads
 * them on a three-thread pool. The pending set, pool, map and loader are static and shared by all
 * instances. Each instance's Handler posts results back to the thread that constructed it, so that
 * thread must have a Looper.
 */
package com.dalrivo.platform.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 说明：
 *    bitmap缓存管理，包括内存缓存和硬盘缓存
 */
public class BitmapCache {
	
	/**
	 * URLs being downloaded; a repeat load of one of them returns at once without calling its
	 * listener.
	 */
	private static HashSet<String> pendingUrls;
	private static ExecutorService executor;
	private static Map<String, SoftReference<Bitmap>> memoryCache;
	private static BitmapLoader loader;
	
	static {
		pendingUrls = new HashSet<String>();
		memoryCache = new HashMap<String, SoftReference<Bitmap>>();
		loader = new BitmapLoader(memoryCache);
	}
	
	/**
	 * 下载图片可能需要时间，所以添加一个异步回调监听
	 */
	public static interface OnBitmapLoadedListener {
		public void onBitmapLoaded(Bitmap bitmap, String url);
	}

	private Handler handler;

	/**
	 * 说明：
	 *    构造函数，使用应用的缓存文件夹
	 * @param context
	 */
	public BitmapCache(Context context) {
		handler = new Handler();
		initExecutor();
		setCacheDir(context.getCacheDir().getAbsolutePath());
	}

	/**
	 * 说明：
	 * 	初始化多任务线程
	 */
	public static void initExecutor() {
		if (executor == null ||
				executor.isShutdown() ||
				executor.isTerminated()) {
			executor = Executors.newFixedThreadPool(3);
		}
	}

	/**
	 * The loader is static, so the directory set by the last constructed instance applies to all
	 * instances.
	 */
	public void setCacheDir(String dir) {
		loader.setDirectory(dir);
	}

	/**
	 * 说明：
	 *    开启一个线程去下载图片，同时提供一个图片下载后的回调
	 * @param url 需要获取的图片地址
	 * @param cache 是否需要缓存
	 * @param listener 获取到图片之后的回调函数
	 */
	public void load(final String url, final boolean cache, final OnBitmapLoadedListener listener) {
		if (pendingUrls.contains(url)){
			return;
		}
		// A soft reference cleared by GC makes get return null without reading disk, so that URL
		// is downloaded again.
		final Bitmap bitmap = loader.get(url);
		if (bitmap == null) {
			pendingUrls.add(url);
			executor.submit(new Runnable() {
				@Override
				public void run() {
					final Bitmap bitmap = loader.download(url, cache);
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							if (listener != null){
								listener.onBitmapLoaded(bitmap, url);
							}
							// Released only after the listener runs.
							pendingUrls.remove(url);
						}
					});
				}
			});
		} else {
			if (listener != null){
				listener.onBitmapLoaded(bitmap, url);
			}
		}
	}
	
	public void setDiskCacheEnabled(boolean enable) {
		loader.setDiskCacheEnabled(enable);
	}

}
