package com.jalsatix.app.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.jalsatix.app.android.model.Product;

import java.util.List;

/**
 * Shows each product's bitmap in the cover flow, one position per element of the list it was
 * given (the list itself, so later additions show after notifyDataSetChanged).
 */
public class ProductCoverFlowImageAdapter extends BaseAdapter {
	private Context context;
	private List<Product> productList;

	public ProductCoverFlowImageAdapter(Context context, List<Product> productList) {
		this.context = context;
		this.productList = productList;
	}

	public int getCount() {
		return productList.size();
	}

	public Object getItem(int position) {
		return productList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is cast directly, so it must be a view this adapter created.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(context);
			// Every cell is 160 by 160 pixels. FIT_CENTER keeps the bitmap's aspect ratio inside
			// it.
			imageView.setLayoutParams(new Gallery.LayoutParams(160, 160));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		// A product whose bitmap is still null shows an empty cell until the bitmap is set and
		// notifyDataSetChanged runs.
		imageView.setImageBitmap(productList.get(position).getImageBitMap());
		return imageView;
	}
}
