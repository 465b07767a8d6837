/*
 * Shows one product in four tabs (parameters, price, pictures, review), each hosting its own
 * activity started from an intent that carries the product. onCreate reads the Product passed
 * under "product", builds a custom indicator view for each tab and adds the tabs in order, so the
 * parameters tab opens first and starts highlighted. A tab-change listener then restyles all four
 * indicators so that only the selected one shows the highlight background and color. Without a
 * Product extra the layout is shown with no tabs.
 */
package com.jalsatix.app.android.activitys;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.jalsatix.app.android.model.Product;

import java.io.Serializable;

public class ProductInfoActivity extends TabActivity {
	
	/**
	 * Indicator views and their labels are kept as fields so the tab-change listener can restyle
	 * them.
	 */
	private View view1;
	private View view2;
	private View view3;
	private View view4;
	private Product product;
	private TextView tabText1;
	private TextView tabText2;
	private TextView tabText3;
	private TextView tabText4;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_info);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			try {
 				// A missing or wrongly typed extra leaves product null, and then no tab is added.
 				Serializable obj = bundle.getSerializable("product");
				if (obj != null) {
					product = (Product) obj;
				}
			} catch (Exception e) {
				Log.e("TAG", e.getMessage());
			}
		}
		if(product != null) {
			TabHost tabHost = getTabHost();
			//参数
			view1 = LayoutInflater.from(this).inflate(R.layout.tab_in, null);
			// Highlighted up front because this tab is selected on start and the listener is only
			// attached after all tabs are added.
			view1.setBackgroundResource(R.drawable.in_bg);
			tabText1 = (TextView) view1.findViewById(R.id.tabText);
			tabText1.setTextColor(0xff0000ff);
			tabText1.setText("参数");
			//参考报价
			view2 = LayoutInflater.from(this).inflate(R.layout.tab_in, null);
			tabText2 = (TextView) view2.findViewById(R.id.tabText);
			tabText2.setText("报价");
			//图片
			view3 = LayoutInflater.from(this).inflate(R.layout.tab_in, null);
			tabText3 = (TextView) view3.findViewById(R.id.tabText);
			tabText3.setText("图片");
			//评测
			view4 = LayoutInflater.from(this).inflate(R.layout.tab_in, null);
			tabText4 = (TextView) view4.findViewById(R.id.tabText);
			// The review label is set in bold through Html.fromHtml.
			tabText4.setText(Html.fromHtml("<b>评测</b>"));
			
			//在Tabhost中添加新的选项卡
			Intent paraIntent = new Intent(this,ProductInfoParaActivity.class);
			// The parameters tab receives the incoming bundle unchanged, with the product under
			// "product", while the other tabs get it under "p".
			paraIntent.putExtras(bundle);
			tabHost.addTab(tabHost.newTabSpec("para").setIndicator(view1).setContent(paraIntent));//选项卡名称
			//参考报价
			Intent priceIntent = new Intent(this,ProductInfoPriceActivity.class);
			Bundle priceBundle = new Bundle();
			priceBundle.putSerializable("p", product);
			priceIntent.putExtras(priceBundle);
			tabHost.addTab(tabHost.newTabSpec("price").setIndicator(view2).setContent(priceIntent));
			//图片
			Intent picIntent = new Intent(this,ProductInfoPicActivity.class);
			Bundle picBundle = new Bundle();
			picBundle.putSerializable("p", product);
			picIntent.putExtras(picBundle);
			tabHost.addTab(tabHost.newTabSpec("pic").setIndicator(view3).setContent(picIntent));
			//评测
			Intent evaluateIntent= new Intent(this,ProdcutInfoEvaluateActivity.class);
			Bundle evaluateBundle = new Bundle();
			evaluateBundle.putSerializable("p", product);
			evaluateIntent.putExtras(picBundle);
			tabHost.addTab(tabHost.newTabSpec("evaluate").setIndicator(view4).setContent(evaluateIntent));
			// Tab ids are compared ignoring case, and every call resets all four indicators, so
			// only the selected one keeps the highlight.
			tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
				@Override
				public void onTabChanged(String tabId) {
					Log.i("TAG", "productinfo " + tabId);
					if (tabId.equalsIgnoreCase("para")) {
						view1.setBackgroundResource(R.drawable.in_bg);
						tabText1.setTextColor(0xff0000ff);
					}else{
						// Resource id 0 removes the background.
						view1.setBackgroundResource(0);
						tabText1.setTextColor(0xff000000);
					}
					if (tabId.equalsIgnoreCase("price")) {
						view2.setBackgroundResource(R.drawable.in_bg);
						tabText2.setTextColor(0xff0000ff);
					} else {
						view2.setBackgroundResource(0);
						tabText2.setTextColor(0xff000000);
					}
					if (tabId.equalsIgnoreCase("pic")) {
						view3.setBackgroundResource(R.drawable.in_bg);
						tabText3.setTextColor(0xff0000ff);
					} else {
						view3.setBackgroundResource(0);
						tabText3.setTextColor(0xff000000);
					}
					if (tabId.equalsIgnoreCase("evaluate")) {
						view4.setBackgroundResource(R.drawable.in_bg);
						tabText4.setTextColor(0xff0000ff);
					} else {
						view4.setBackgroundResource(0);
						tabText4.setTextColor(0xff000000);
					}
				}
			});
		}
	}
}
