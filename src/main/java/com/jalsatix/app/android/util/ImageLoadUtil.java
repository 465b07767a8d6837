package com.jalsatix.app.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads pictures. Every call decodes a new Bitmap, so callers may recycle what they get.
 */
public class ImageLoadUtil {

	/**
	 * Downloads the picture at url and scales it so its longer side is size pixels; null when it
	 * cannot be fetched or decoded.
	 */
	public static Bitmap getImageBitMap(String url, String size) {
		// Float.parseFloat throws on a null or non-numeric size, and that happens outside
		// loadBitmap's catch.
		return loadBitmap(url, Float.parseFloat(size));
	}

	static Bitmap loadBitmap(String url, float size) {
		if (url == null || url.length() == 0) {
			return null;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			Bitmap bitmap = null;
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			}
			conn.disconnect();
			if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
				return null;
			}
			// Example: 640x480 with size 120 gives scale 0.1875, so 120x90; smaller pictures are
			// scaled up the same way.
			float scale = size / Math.max(bitmap.getWidth(), bitmap.getHeight());
			// Math.max(1, ...) stops a very thin picture from rounding to a zero side, which
			// createScaledBitmap rejects.
			int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
			int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
			// createScaledBitmap can return the source itself when the size already matches;
			// recycling it then would hand back a dead bitmap.
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			return scaled;
		} catch (Exception e) {
			return null;
		}
	}
}
