/*
 * Shows a product's small images in a ListView, three per row, loading more rows while scrolling.
 * The first ProductInfoByPageThread run fetches up to 60 images into picList, in rows of three. It
 * also fills picAdapterList with the same number of blank rows. Each run copies the next five real
 * rows into picAdapterList and moves page on by five. The scroll listener starts another run when
 * the last visible row reaches showItemNum and scrolling has stopped. loadFlag blocks a new
 * scroll-triggered run until the handler reports the last one done.
 */
package com.jalsatix.app.android.activitys;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.jalsatix.app.android.adapter.ProductPicListAdapter;
import com.jalsatix.app.android.model.Product;
import com.jalsatix.app.android.model.ProductImage;
import com.jalsatix.app.android.util.HttpUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 产品图片
 * 
 */
public class ProductInfoPicActivity extends Activity {
	/**
	 * 产品对象
	 */
	private Product product;

	/**
	 * 产品图片列表(3张一组)
	 */
	private List<List<ProductImage>> picList = new ArrayList<List<ProductImage>>();

	/**
	 * 产品图片显示列表
	 */
	private List<List<ProductImage>> picAdapterList = new ArrayList<List<ProductImage>>();

	/**
	 * 产品图片显示listView
	 */
	private ListView picListView;

	/**
	 * 加载中
	 */
	private View productPicLoading;

	/**
	 * 产品图片适配器
	 */
	private ProductPicListAdapter productPicAdapter;

	/**
	 * 页码
	 */
	private int page = 1;

	/**
	 * 加载标识
	 */
	private boolean loadFlag = true;

	/**
	 * 已显示的最后一行位置
	 */
	private int showItemNum;

	/**
	 * 最后显示的Item
	 */
	private int lastItem;

	/**
	 * Rows show blanks until a run copies real rows over them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_info_pic);
		picListView = (ListView) findViewById(R.id.productPic);
		// 进度
		productPicLoading = findViewById(R.id.productPicLoading);
		// 取得产品对象
		Bundle bundle = getIntent().getExtras();
		// No bundle leaves the adapter unset, which clearCache checks for.
		if (null == bundle) {
			Toast.makeText(this, "网络连接失败,请重试", Toast.LENGTH_SHORT).show();
		} else {
			product = (Product) bundle.getSerializable("p");
			productPicAdapter = new ProductPicListAdapter(this, picAdapterList);
			picListView.setAdapter(productPicAdapter);

			picListView.setOnScrollListener(new AbsListView.OnScrollListener() {

				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
						int totalItemCount) {
					// One past the last visible row; the list has no header, so rows map straight
					// to positions.
					lastItem = firstVisibleItem + visibleItemCount;

				}

				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Example: after the first run showItemNum is 4; with rows 0 to 4 visible
					// lastItem is 5, so an idle scroll loads rows 5 to 9.
					if ((lastItem >= showItemNum + 1)
							&& (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
							&& loadFlag) {
						loadFlag = false;
						// 获得图片集合
						ProductInfoByPageThread productInfoByPageThread = new ProductInfoByPageThread();
						productInfoByPageThread.start();
					}
				}

			});
			// Initial load, started without the loadFlag check.
			ProductInfoByPageThread productInfoByPageThread = new ProductInfoByPageThread();
			productInfoByPageThread.start();
		}
	}

	/**
	 * 获得产品图片列表(参数：产品ID)
	 */
	private void getSmallImageList() {
		try {
			String url = "http://ipad.product.example/common//img/listall.json?productid="
					+ product.getId();
			Log.i("TAG", url);
			String jsonString = HttpUtil.getStringFromUrl(url, null);
			if (jsonString != null) {
				JSONObject jsonObject = new JSONObject(jsonString);
				JSONArray paramArray = jsonObject.getJSONArray("allimages");

				// 最大加载图片数为60
				int picArrayNum = 60;

				// 不足60张的时候，以实际大小为准
				if (paramArray.length() < picArrayNum) {
					picArrayNum = paramArray.length();
				}

				// 转换成要显示的图片格式 初始化阶段3张为一组
				ArrayList<ProductImage> listTemp = new ArrayList<ProductImage>();

				// Example: 8 images give rows [0,1,2] and [3,4,5], and the last 2 are padded below
				// with one blank into a third row.
				for (int i = 0; i < picArrayNum; i++) {

					JSONObject pic = paramArray.getJSONObject(i);
					String idString = pic.getString("id");
					String smallImageUrl = pic.getString("smallImage");
					String productId = pic.getString("productId");

					ProductImage productImage = new ProductImage();
					productImage.setId(Integer.valueOf(idString));
					productImage.setSmallImageUrl(smallImageUrl);
					productImage.setProductId(Integer.valueOf(productId));
					listTemp.add(productImage);

					// 每3张加入picList中
					if ((i + 1) % 3 == 0) {
						// Copied so that clearing listTemp does not empty the row just stored.
						picList.add((ArrayList<ProductImage>) listTemp.clone());
						listTemp.clear();
					}
				}// end for

				// 最后图片的尾数为1的情况
				if (listTemp.size() == 1) {
					// 空对象
					ProductImage pi = new ProductImage();
					// The same blank object fills both empty cells.
					listTemp.add(pi);
					listTemp.add(pi);
					picList.add(listTemp);
				}
				// 最后图片的尾数为2的情况
				else if (listTemp.size() == 2) {
					// 空对象
					ProductImage pi = new ProductImage();
					listTemp.add(pi);
					picList.add(listTemp);
				}

				// picAdapterList gets as many blank rows as picList has rows, so set(i, ...) in
				// the thread stays in range.
				for (int i = 0; i < picList.size(); i++) {
					listTemp = new ArrayList<ProductImage>();
					for (int n = 0; n < 3; n++) {
						ProductImage pi = new ProductImage();
						listTemp.add(pi);
					}
					picAdapterList.add(listTemp);
				}
			}
		} catch (Exception e) {
			Log.e("TAG", "ProductInfoPicActivity--getSmallImageList"
					+ e.getMessage());
		}
	}

	/**
	 * 加载图片数据线程
	 * 
	 */
	class ProductInfoByPageThread extends Thread {

		public void run() {
			Message message = new Message();

			// Fetches only while picList is empty, so a failed fetch is retried on the next run.
			if (null == picList || picList.size() <= 0) {
				// 初始化获得图片list
				getSmallImageList();
			}

			// 显示图片范围page-1~page+3
			for (int i = (page - 1); i < page + 4 && i < picList.size(); i++) {
				List<ProductImage> list = picList.get(i);
				// 重新设置显示范围
				picAdapterList.set(i, list);
				showItemNum = i;
			}
			page += 5;
			message.what = 1;
			handler.sendMessage(message);

		}
	}

	// 异步加载更多图片后，更新显示
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {

			case 1:
				productPicLoading.setVisibility(View.GONE);
				productPicAdapter.notifyDataSetChanged();
				// Re-enables scroll loading once this run's rows are in the adapter.
				loadFlag = true;
				if (null == picList || picList.size() <= 0) {
					Toast.makeText(ProductInfoPicActivity.this, "暂无图片,敬请关注",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
			super.handleMessage(message);
		}
	};

	@Override
	protected void onDestroy() {
		clearCache();
		super.onDestroy();
	}

	/**
	 * 清除缓存
	 */
	private void clearCache() {
		// 未传入产品时适配器未创建
		if (productPicAdapter == null) {
			return;
		}
		// Recycles each bitmap the adapter cached, then empties the map.
		Iterator it = productPicAdapter.imageCacheMap.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			if (key != null) {
				Bitmap bm = productPicAdapter.imageCacheMap.get(key);

				bm.recycle();
			}
		}
		productPicAdapter.imageCacheMap.clear();
	}
}
