/*
 * Supplies a Gallery with one new ImageView per bitmap, sized to fill the gallery and scaled to
 * fit inside it without cropping. A null list is replaced by an empty one, so getCount and getItem
 * never touch null; item ids are simply positions.
 */
package com.jalsatix.app.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class ProductGalleryImageAdapter extends BaseAdapter{
	private Context context;
	private List<Bitmap> listPic;
	
	public ProductGalleryImageAdapter(Context context, List<Bitmap> listPic) {
		this.context = context;
		if (listPic != null){
			this.listPic = listPic;
		} else {
			this.listPic = new ArrayList<Bitmap>();
		}
		
	}

	@Override
	public int getCount() {
		return listPic.size();
	}

	@Override
	public Bitmap getItem(int position) {
		return listPic.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Bitmap imageBitMap = getItem(position);
	    // A fresh view is made on every call; convertView is not reused.
	    ImageView view = new ImageView(context);
	    view.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
	    view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	    view.setImageBitmap(imageBitMap);
	    return view;
	}
}
