/*
 * Hands out the app's two caches: the shared image loader, configured on its first request, and
 * the network caller's request cache. getImageCache is synchronized so two first calls cannot both
 * run init.
 */
package com.quavidor.bangbang.util;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.quavidor.lib.net.Caller;
import com.quavidor.lib.net.RequestCache;

/**
 * 图片缓存与网络请求缓存
 */
public class CacheManager {

	/**
	 * The shared image loader, configured on first use.
	 */
	public static synchronized ImageLoader getImageCache(Context context) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Only the first call builds a configuration; later calls get the loader as it was first
		// set up and their context is not used.
		if (!imageLoader.isInited()) {
			// Built from the application context, with a 50 MB disk cache (50 * 1024 * 1024
			// bytes), MD5-hashed file names and the newest request served first.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.denyCacheImageMultipleSizesInMemory()
					.diskCacheFileNameGenerator(new Md5FileNameGenerator())
					.diskCacheSize(50 * 1024 * 1024)
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.build();
			imageLoader.init(config);
		}
		return imageLoader;
	}

	/**
	 * The request cache the network caller reads.
	 */
	public static RequestCache getHttpCache() {
		return Caller.getRequestCache();
	}
}
