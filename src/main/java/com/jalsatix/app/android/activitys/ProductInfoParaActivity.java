/*
 * Shows a product's parameter screen: a header with image, name, price and two summary lines above
 * a list of grouped parameters. onCreate takes the serialized Product from the extras, inflates
 * the header, starts the image load and a ProductInfoParaThread. That thread runs
 * getProductMainParam and then getProductInfoPara, both writing into the shared product and
 * productInfoParaList, and then posts message 1. The handler reads those results on the main
 * thread, so it must run only after both fetches, which the thread's order ensures.
 */
package com.jalsatix.app.android.activitys;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsatix.app.android.adapter.ProductInfoParaListAdapter;
import com.jalsatix.app.android.model.Product;
import com.jalsatix.app.android.model.ProductInfoPara;
import com.jalsatix.app.android.util.AsyncImageLoader;
import com.jalsatix.app.android.util.Constant;
import com.jalsatix.app.android.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 产品参数画面
 * 
 */
public class ProductInfoParaActivity extends Activity {

	// 产品参数信息
	private ProductInfoPara productInfoPara;
	// 产品参数信息显示内容
	private ListView productParaListView;
	// 产品对象
	private Product product;
	// 参数集合
	private List<ProductInfoPara> productInfoParaList = new ArrayList<ProductInfoPara>();
	/**
	 * Delivers the header image through a callback that sets it on productImage.
	 */
	private AsyncImageLoader imageLoader = new AsyncImageLoader();
	// 产品图片
	private ImageView productImage;
	// 产品名称显示
	private TextView productNameTextView;
	// 产品价格显示
	private TextView productPriceValue;
	// 产品简介1
	private TextView productSummary1;
	// 产品简介2
	private TextView productSummary2;

	private ProductInfoParaListAdapter productInfoParaListAdapter;

	private LinearLayout productInfoParaLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_info_param);
		// 取得从上一个页面传下来的产品对象
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			try {
				// Any failure reading the extra leaves product null, which leads to the toast
				// branch below.
				product = (Product) bundle.getSerializable("product");
			} catch (Exception e) {
			}
		}
		// With no product no views are bound and no thread starts.
		if (null == product) {
			Toast.makeText(this, "网络连接失败,请重试.", Toast.LENGTH_LONG).show();
		} else {
			// 产品基本参数显示
			View productParaListHeaderView = LayoutInflater.from(this)
					.inflate(R.layout.product_param_list_heander, null);
			productImage = (ImageView) productParaListHeaderView
					.findViewById(R.id.product_image);
			productNameTextView = (TextView) productParaListHeaderView
					.findViewById(R.id.product_name);
			productPriceValue = (TextView) productParaListHeaderView
					.findViewById(R.id.product_price_value);
			productSummary1 = (TextView) productParaListHeaderView
					.findViewById(R.id.product_sm1);
			productSummary2 = (TextView) productParaListHeaderView
					.findViewById(R.id.product_sm2);

			// The header image loads separately from the text, so it may appear before or after
			// the parameters.
			imageLoader.loadBitmap(product.getImageUrl(),
					Constant.IMAGE_PRODUCT_SHRINK,
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Bitmap imageBitmap,
								String imageUrl) {
							productImage.setImageBitmap(imageBitmap);
						}
					});

			// 参数列表显示
			productParaListView = (ListView) findViewById(R.id.productParaList);
			// The header goes in before the handler sets the adapter; older Android releases
			// reject headers added to a ListView after setAdapter.
			productParaListView.addHeaderView(productParaListHeaderView);
			// 加载中显示
			productInfoParaLoading = (LinearLayout) findViewById(R.id.productInfoParaLoading);
			productInfoParaLoading.setVisibility(View.VISIBLE);
			ProductInfoParaThread productInfoParaThread = new ProductInfoParaThread();
			productInfoParaThread.start();
		}
	}

	/**
	 * 获得产品参数信息
	 */
	private void getProductInfoPara() {

		// Each top-level "attrs" entry whose nested "attrs" is non-empty becomes one
		// ProductInfoPara named by displayname. Its attrName and attrValue lists are filled in
		// step, so index j pairs a name with its value. Example: a group with two sub-attributes
		// gives one entry with two names and two values.
		try {

			String url = "http://ipad.product.example/iphone/product/detail.json?productid=" + product.getId();
			Log.i("TAG", url);
			String jsonString = HttpUtil.getStringFromUrl(url, null);
			if (jsonString != null) {
				Log.i("ProductInfoParaActivity", "json=" + jsonString);
				JSONObject jsonObject = new JSONObject(jsonString);
				JSONArray paramArray = jsonObject.getJSONArray("attrs");
				for (int i = 0; i < paramArray.length(); i++) {
					JSONObject attr = paramArray.getJSONObject(i);
					// A missing key throws, which ends the loop at the catch; groups already added
					// stay in the list.
					JSONArray subAttrArray = attr.getJSONArray("attrs");
					// 跳过没有子参数的项
					if (null != subAttrArray && subAttrArray.length() != 0) {
						// 参数大标题名称
						String name = attr.getString("displayname");
						// A fresh object per group, so groups never share name and value lists.
						productInfoPara = new ProductInfoPara();
						productInfoPara.setName(name);
						// 循环获得每一个属性名称、属性描述
						for (int j = 0; j < subAttrArray.length(); j++) {
							JSONObject subAttr = subAttrArray.getJSONObject(j);
							// 属性名
							String attrName = subAttr.getString("attributedisplayname");
							productInfoPara.getAttrName().add(attrName);
							// 属性描述
							String attrValue = subAttr.getString("attributevalue");
							productInfoPara.getAttrValue().add(attrValue);
						}
						productInfoParaList.add(productInfoPara);
					}// end if
				}// end for
			}// end if
		} catch (Exception e) {
			Log.e("TAG", "ProductInfoParaActivity " + e.getMessage());
		}
	}

	/**
	 * 读取产品主要参数，价格
	 */
	private void getProductMainParam() {
		// Status 8 and 16 replace the price with fixed texts. Otherwise any decimal part is cut,
		// e.g. "1999.00" becomes "1999", and a price without a dot is kept as is.
		try {
			String jsonString = HttpUtil.getStringFromUrl(
					"http://ipad.product.example/common/product/productinfo.json?id="
					+ product.getId(), null);
			if (null != jsonString) {
				JSONObject jsonObject = new JSONObject(jsonString);
				JSONObject item = jsonObject.getJSONObject("product");
				String price = item.getString("refprice");
				String summary = item.getString("pmaininfo");
				// 8:暂无报价  16:即将上市
				int status = item.getInt("status");
				if(status == 8){
					price = "暂无报价";
				}else if(status == 16){
					price = "即将上市";
				}else if(price.indexOf(".") > -1){
					price = price.substring(0, price.indexOf("."));
				}
				// Fields set before an exception stay set, so the handler may show a partly
				// updated product.
				product.setPrice(price);
				String pName = item.getString("productname");
				product.setName(pName);
				if(null!=summary&&summary.length()>0){
					// The summary is split on line breaks. The first two lines become summary 1
					// and 2 with their li tags removed.
					// A single line leaves summary 2 empty.
					String[] tempSummary = summary.split("\n");
					product.setSummary1(tempSummary[0].replace("</li>", "").replace("<li>", ""));
					// Example: "<li>A</li>\n<li>B</li>" gives summary 1 "A" and summary 2 "B";
					// lines after the second are dropped.
					product.setSummary2((tempSummary.length > 1 ? tempSummary[1] : "").replace("</li>", "").replace("<li>", ""));
				}else{
					// Summary 2 is left as the passed-in product had it.
					product.setSummary1("暂无简介");
				}
			}
		} catch (Exception e) {
			Log.e("TAG", "ProductInfoParaActivity--getProductMainParam" + e.getMessage());
		}
	}

	/**
	 * 更新线程
	 * 
	 * 
	 */
	class ProductInfoParaThread extends Thread {
		@Override
		public void run() {
			// 获得主要参数
			getProductMainParam();
			// 获得详细参数
			getProductInfoPara();
			// Sent even when both fetches failed, so the loading view is always hidden.
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}

	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 1:
				productNameTextView.setText(product.getName());
				productPriceValue.setText(product.getPrice());
				productSummary1.setText(product.getSummary1());
				productSummary2.setText(product.getSummary2());
				// The adapter is created only here, after the list is complete, so the list is not
				// changed while shown.
				productInfoParaListAdapter = new ProductInfoParaListAdapter(
						ProductInfoParaActivity.this, productInfoParaList);
				productParaListView.setAdapter(productInfoParaListAdapter);
				productInfoParaLoading.setVisibility(View.GONE);
				break;
			}
			super.handleMessage(message);
		}
	};
}
