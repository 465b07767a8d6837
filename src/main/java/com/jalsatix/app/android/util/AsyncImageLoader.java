package com.jalsatix.app.android.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

/**
 * Loads pictures on a worker thread and hands each to its callback on the main thread, with the
 * requested URL and a null bitmap when the picture could not be loaded. It keeps no cache: callers
 * keep and recycle their own bitmaps.
 */
public class AsyncImageLoader {
	private Handler handler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		void imageLoaded(Bitmap imageBitmap, String imageUrl);
	}

	/**
	 * shrink is the size in pixels the picture's longer side is scaled to.
	 */
	public void loadBitmap(final String imageUrl, final float shrink, final ImageCallback callback) {
		// Each call starts its own thread, with no limit and no cancel; a callback may arrive
		// after its view moved on to another URL.
		new Thread() {
			public void run() {
				final Bitmap bitmap = ImageLoadUtil.loadBitmap(imageUrl, shrink);
				// Posting to the main looper lets the callback touch views; it runs even when
				// bitmap is null.
				handler.post(new Runnable() {
					public void run() {
						callback.imageLoaded(bitmap, imageUrl);
					}
				});
			}
		}.start();
	}
}
