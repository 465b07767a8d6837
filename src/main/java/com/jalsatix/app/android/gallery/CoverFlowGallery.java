package com.jalsatix.app.android.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The product cover flow on the product screen, declared in its layout.
 */
public class CoverFlowGallery extends Gallery {

	public CoverFlowGallery(Context context) {
		super(context);
	}

	/**
	 * Layout inflation calls this constructor with the XML attributes.
	 */
	public CoverFlowGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CoverFlowGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
