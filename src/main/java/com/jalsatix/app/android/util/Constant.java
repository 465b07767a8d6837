package com.jalsatix.app.android.util;

/**
 * Target sizes, in pixels of the longer side, that downloaded pictures are scaled to.
 */
public class Constant {
	/** Headline gallery pictures (and the news list thumbnails). */
	public static final float IMAGE_NEWS_FOCUS_SHRINK = 320.0F;
	/** Thumbnails of the favourites list. */
	public static final float IMAGE_NEWS_SHRINK = 80.0F;
	/** A product's picture on its detail tabs and in a merchant's product list. */
	public static final float IMAGE_PRODUCT_SHRINK = 120.0F;
	/** Thumbnails of a product's picture list. */
	public static final float IMAGE_PRODUCT_SMALL_SHRINK = 80.0F;
}
