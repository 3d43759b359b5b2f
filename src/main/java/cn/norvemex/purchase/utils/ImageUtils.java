package cn.norvemex.purchase.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * Display options for Universal Image Loader.
 */
public class ImageUtils {
	public static final DisplayImageOptions imgOptionsBig = builder().imageScaleType(ImageScaleType.EXACTLY).build();
	public static final DisplayImageOptions imgOptionsMiddle = builder().build();
	public static final DisplayImageOptions imgOptionsSmall = builder().build();

	/** Options that show resId while loading, for an empty URL and when loading fails. */
	public static DisplayImageOptions getImageOptions(int resId) {
		return builder().showImageOnLoading(resId).showImageForEmptyUri(resId).showImageOnFail(resId).build();
	}

	private static DisplayImageOptions.Builder builder() {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.RGB_565);
	}
}
