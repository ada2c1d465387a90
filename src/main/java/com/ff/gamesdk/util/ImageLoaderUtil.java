/*
 * Configures the shared Universal Image Loader singleton once, with memory and disk caching as the
 * default display options and three loading threads.
 */
package com.ff.gamesdk.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 图片加载器初始化(只初始化一次)
 */
public class ImageLoaderUtil {

	public static synchronized void init(Context context) {
		ImageLoader loader = ImageLoader.getInstance();
		// Later calls return here, so the first context and settings stay in use.
		if (loader.isInited()) {
			return;
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPoolSize(3)
				.defaultDisplayImageOptions(options)
				.build();
		loader.init(config);
	}
}
