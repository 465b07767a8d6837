package com.jalsatix.app.android.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The category grid of the product and merchant screens, declared in their layouts.
 */
public class CustomGridView extends GridView {

	public CustomGridView(Context context) {
		super(context);
	}

	/**
	 * Layout inflation calls this constructor with the XML attributes.
	 */
	public CustomGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
