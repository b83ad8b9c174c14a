package com.minozo.cadence.utils;

import android.content.Context;

/**
 * Small screen helpers.
 */
public class UiTools {

	/**
	 * Returns the display width in pixels for the given context's current configuration.
	 */
	public static int getScreenWidth(Context context) {
		// Physical pixels, not dp; the value changes when the screen rotates.
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
