package com.quavidor.bangbang.common;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * 图片显示配置
 */
public class AppConfig {

	private static DisplayImageOptions commonOptions;
	private static DisplayImageOptions notScaleOptions;

	/**
	 * Cached in memory and on disk, decoded down to the view's size.
	 */
	public static DisplayImageOptions getCommonImageViewOptions() {
		if (commonOptions == null) {
			commonOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}
		return commonOptions;
	}

	/**
	 * As getCommonImageViewOptions, but the image is decoded at its own size.
	 */
	public static DisplayImageOptions getCommonImageViewOptionsNotScale() {
		if (notScaleOptions == null) {
			notScaleOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.imageScaleType(ImageScaleType.NONE)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}
		return notScaleOptions;
	}
}
