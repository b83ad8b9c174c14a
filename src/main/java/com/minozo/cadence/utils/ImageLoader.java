/*
 * Decodes raw bitmap resources and caches them by resource id in one process-wide instance.
 * loadBitmap returns a cached bitmap when its soft reference still holds one, and otherwise
 * decodes it through readBitMap and caches the result. recycle evicts one id and frees its pixels.
 * The string constants are not used within this class.
 */
package com.minozo.cadence.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public class ImageLoader {
	public static final String HRM_CONNECT="hrm_connect";
	public static final String BIKE_CONNECT="bike_connect";
	public static final String BIKEHRM_CONNECT="bh_c";
	public static final String WATCH_CONNECT="w_c";
	
	public static final String MAIN_BG="main_bg";
	public static final String BIKE_BG="bike_bg";
	
	public static final String BIKE_START="bike_start";
	public static final String HRM_START="h_s";
	public static final String BIKEHRM_START="bh_s";
	public static final String WATCH_START="w_s";
	
	public static final String HRM_NORMAL="h_n";
	public static final String HRM_ATHLETIC="h_athletic";
	public static final String HRM_AEROBIC="h_aerobic";
	public static final String HRM_WEIGHTLOSS="h_wl";
	public static final String HRM_WARMUP="h_wu";
	
	
	/**
	 * Soft references let the garbage collector drop bitmaps under memory pressure. An entry can
	 * therefore hold a cleared reference, which loadBitmap treats as a miss.
	 */
	private HashMap<Integer, SoftReference<Bitmap>> imageCache = new HashMap<Integer, SoftReference<Bitmap>>();
	private static ImageLoader loader;
	private Context mContext;

	private ImageLoader(Context c) {
		this.mContext = c;
	}

	/**
	 * The first call creates the instance with its context and keeps that context. Later calls
	 * return the same instance and ignore their argument.
	 */
	public static ImageLoader getInstance(Context c) {
		if (loader == null) {
			loader = new ImageLoader(c);
		}
		return loader;
	}

	public Bitmap loadBitmap(int id) {
		Bitmap bitmap = null;
		if (imageCache.containsKey(id)) {
			SoftReference<Bitmap> ref = imageCache.get(id);
			bitmap = ref.get();
			if (bitmap != null)
				return bitmap;
		}
		// A failed decode stores a reference to null, so the next call for that id decodes again.
		bitmap = readBitMap(id);
		imageCache.put(id, new SoftReference<Bitmap>(bitmap));
		return bitmap;
	}

	/**
	 * Does nothing for ids not in the cache. After this call, no caller may draw the returned
	 * bitmap, since it has been recycled.
	 */
	public void recycle(int id) {
		if (imageCache.containsKey(id)) {
			SoftReference<Bitmap> reference = imageCache.remove(id);
			Bitmap b = reference.get();
			reference.clear();
			if (b != null)
				b.recycle();
			// System.gc only requests a collection; it does not force one.
			System.gc();
		}
	}

	public Bitmap readBitMap(int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// inPurgeable and inInputShareable let older Android releases discard pixel memory and
		// decode again later. inSampleSize 1 keeps the bitmap at full size.
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		opt.inSampleSize = 1;

		InputStream is = mContext.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

}
