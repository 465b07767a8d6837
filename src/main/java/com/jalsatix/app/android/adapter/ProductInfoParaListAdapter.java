/*
 * Shows groups of product parameters. Each row has a group title and two columns, one listing
 * attribute names and the other their values. Both are built as plain TextViews with a one-pixel
 * gray line under each entry. A row is built once per position and kept in a map, so later calls
 * return it unchanged even if the parameter data changes. Child views are created with the
 * constructor's context, which must be an Activity because the row layout comes from its inflater.
 */
package com.jalsatix.app.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsatix.app.android.activitys.R;
import com.jalsatix.app.android.model.ProductInfoPara;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductInfoParaListAdapter extends ArrayAdapter<ProductInfoPara>{
	/**
	 * Used to create the TextViews and divider views added to each row.
	 */
	private Context context;
	private Map<Integer, View> viewMap = new HashMap<Integer, View>();
	private List<ProductInfoPara> productInfoParaList;
	
	public ProductInfoParaListAdapter(Context context, List<ProductInfoPara> productInfoParaList) {
		super(context, 0, productInfoParaList);
		this.context = context;
		this.productInfoParaList = productInfoParaList;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View productParaListView = viewMap.get(position);
		if(productParaListView == null){//组合布局
            productParaListView = ((Activity)getContext()).getLayoutInflater().inflate(R.layout.product_para_list_item, null);
            ProductInfoPara productPara = getItem(position);
            //显示参数标题
            TextView productParamTitle = (TextView) productParaListView.findViewById(R.id.product_param_list_item_title);
            productParamTitle.setText(productPara.getName());
            //显示参数名称
            LinearLayout productSubParamLayOut = (LinearLayout) productParaListView.findViewById(R.id.product_param_name);
            LinearLayout productSubParamValueLayOut = (LinearLayout) productParaListView.findViewById(R.id.product_param_value);
            // Names and values are filled by separate loops, so each column gets exactly as many
            // entries as its own list. Entry i in one column lines up with entry i in the other
            // only when both lists have the same size and every entry fits on one line.
            for(int i=0; i<productPara.getAttrName().size(); i++){             		
            	TextView productSubParamName = new TextView(context);
            	String attrname = productPara.getAttrName().get(i);
            	productSubParamName.setText(attrname);
            	productSubParamName.setTextColor(Color.BLACK);
            	// setTextSize with a bare number uses scaled pixels, so 13 here means 13sp.
            	productSubParamName.setTextSize(13);
            	productSubParamName.setSingleLine(true);
            	productSubParamName.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            	productSubParamLayOut.addView(productSubParamName);
            	//加入分隔view
            	View item1View = new View(context);
            	// A height of 1 is in raw pixels, giving a hairline divider under each name.
            	item1View.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1));
            	item1View.setBackgroundColor(Color.GRAY);
            	productSubParamLayOut.addView(item1View);
            	
            }
            //显示参数值
            for(int i=0; i<productPara.getAttrValue().size(); i++){
            	TextView productSubParamValue = new TextView(context);
            	String attrValue = productPara.getAttrValue().get(i);
            	productSubParamValue.setText(attrValue);
            	productSubParamValue.setTextColor(Color.BLACK);
            	productSubParamValue.setTextSize(13);
            	productSubParamValue.setSingleLine(true);
            	// Values stay on a single line; marquee ellipsizing handles values wider than the
            	// column.
            	productSubParamValue.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            	productSubParamValue.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            	productSubParamValueLayOut.addView(productSubParamValue);
            	//加入分隔view
            	View item2View = new View(context);
            	item2View.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1));
            	item2View.setBackgroundColor(Color.GRAY);
            	productSubParamValueLayOut.addView(item2View);
            }
            // The row is cached only after both columns are filled, so a cached row never has its
            // children added twice.
            viewMap.put(position, productParaListView);
		}
        return productParaListView;
	}
	
	// 重写父类的方法(以决定列表项的总数目)
	@Override
	public int getCount() {
		return  (productInfoParaList != null) ? productInfoParaList.size() : 0;
	} 	
}
