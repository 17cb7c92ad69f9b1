package com.aldenix.digitalatlas.neuroanatomy;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen measures for views that size themselves from the screen rather than from the layout.
 */
public class ScreenUtils {

	/**
	 * The shorter side of the screen in pixels, so a view sized from it fits either orientation.
	 */
	public static int getScreenSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Taking the smaller side makes the result the same in either orientation: 1080x1920 and
		// 1920x1080 both give 1080.
		return Math.min(metrics.widthPixels, metrics.heightPixels);
	}
}
