/*
 * Shows one product's large images in a full-screen gallery, opened at the image the caller
 * picked. onCreate reads the image and product ids from the extras, binds the gallery to the
 * bitmap list and starts QueryUrlThread, which fetches the image list, downloads only the opened
 * image, leaves null slots for the rest and posts INITDATA. Selecting an empty slot starts a
 * RefreshThread that downloads that image and posts REFRESHDATA. The handler then releases older
 * bitmaps on the main thread, so at most a few stay in memory. list and productImageList always
 * share indices.
 */
package com.jalsatix.app.android.activitys;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsatix.app.android.adapter.ProductGalleryImageAdapter;
import com.jalsatix.app.android.gallery.CustomGallery;
import com.jalsatix.app.android.model.ProductImage;
import com.jalsatix.app.android.util.HttpUtil;
import com.jalsatix.app.android.util.ImageLoadUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 大图浏览画面
 * 
 */
public class ProductInfoBigPicActivity extends Activity {

	/**
	 * Gallery with one item per entry of list; a null entry means that image is not loaded.
	 */
	private CustomGallery picGallery;
	/**
	 * 产品图片ID
	 */
	private int imageId;
	/**
	 * 产品ID
	 */
	private int productId;

	/**
	 * 产品图片列表
	 */
	private List<Bitmap> list = new ArrayList<Bitmap>();
	/**
	 * 产品图片对象列表
	 */
	private List<ProductImage> productImageList = new ArrayList<ProductImage>();

	/**
	 * Wraps the same list instance that the threads and the handler fill, so changes appear after
	 * notifyDataSetChanged.
	 */
	private ProductGalleryImageAdapter imageAdapter;

	/**
	 * 显示产品图片位置/总数
	 */
	private TextView showNumTextView;

	private ProgressBar bar;

	/**
	 * 初始化数据
	 */
	private final int INITDATA = 1;
	/**
	 * 刷新数据
	 */
	private final int REFRESHDATA = 2;
	
	/**
	 * Static, so it is shared by every instance of this screen; after each handled REFRESHDATA it
	 * holds at most the one bitmap just stored, keyed by its big image URL.
	 */
	public static ConcurrentHashMap<String, Bitmap> imageMap = new ConcurrentHashMap<String, Bitmap>();

	/**
	 * 当前选择的图片
	 */
	private int postition;

	/**
	 * Runs on the main thread. INITDATA arrives once the list is built and restores the selection
	 * to the opened image; REFRESHDATA carries one downloaded image, which fills its slot here
	 * only if that position is still selected, after the older images are released. Both hide
	 * the spinner.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			case INITDATA:
				imageAdapter.notifyDataSetChanged();
				picGallery.setSelection(postition);
				showNumTextView.setText((postition + 1) + "/"
						+ productImageList.size());
				bar.setVisibility(View.GONE);
				break;
			case REFRESHDATA:
				int position = message.arg1;
				// Drops results for a slot the user has already left, e.g. flicking from 3 to 5
				// before image 3 arrives gives arg1 3 against selection 5, so that bitmap is never
				// stored.
				if (position == picGallery.getSelectedItemPosition()) {
					ProductImage productImage = productImageList.get(position);
					Bitmap bm = (Bitmap) message.obj;
					// 释放前一个和后一个图片，避免内存溢出
					if (position != 0) {
						// Slot 0 has no previous neighbour to clear.
						list.set(position - 1, null);
					}
					if (position != list.size() - 1) {
						list.set(position + 1, null);
					}
					// 回收图片内容
					Iterator<String> images = imageMap.keySet().iterator();
					while (images.hasNext()) {
						String url = images.next();
						// 仍在列表中的位置一并清空
						Collections.replaceAll(list, imageMap.get(url), null);
						imageMap.get(url).recycle();
						imageMap.remove(url);
					}
					// 通知系统回收内存
					System.gc();
					// A failed download leaves bm null and the slot null, so selecting it again
					// retries.
					if (null != bm) {
						imageMap.put(productImage.getBigImageUrl(), bm);
					}
					// 将图片内容保存 并刷新
					list.set(position, bm);
				}
				// Also runs for dropped results, so the spinner is hidden either way.
				imageAdapter.notifyDataSetChanged();
				bar.setVisibility(View.GONE);
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_big_pic);
		// 取得大图参数
		Bundle extras = getIntent().getExtras();
		// Without extras no views are bound and no thread starts; the toast is the only output.
		if (null != extras) {
			// 取得图片ID
			imageId = extras.getInt("imageID");
			productId = extras.getInt("pid");
			// 显示图片位置/总数
			showNumTextView = (TextView) findViewById(R.id.positionTextView);
			// 图片显示
			picGallery = (CustomGallery) findViewById(R.id.focusGallery);
			bar = (ProgressBar) findViewById(R.id.imageLoading);

			imageAdapter = new ProductGalleryImageAdapter(this, list);
			picGallery.setAdapter(imageAdapter);

			picGallery
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							// Counter is 1-based, e.g. position 4 of 60 shows "5/60".
							showNumTextView.setText((position + 1) + "/"
									+ productImageList.size());

							// Slots that already hold a bitmap only update the counter.
							if (null == list.get(position) && position >= 0
									&& position < list.size()) {
								
								bar.setVisibility(View.VISIBLE);
								// 开启线程，更新当前要显示的图片
								Thread refreshThread = new RefreshThread(position);
								refreshThread.start();
							}
						}

						public void onNothingSelected(AdapterView<?> parent) {
						}

					});
			// 开启新的线程，获得图片列表

			Thread queryUrlThread = new QueryUrlThread();
			// list stays empty until this thread posts INITDATA.
			queryUrlThread.start();

		} else {
			Toast.makeText(this, "网络连接失败,请重试.", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 获得大图列表
	 */
	private void getBigImageList() {
		// Keeps at most the first 60 entries of "allimages". Each one adds a ProductImage and a
		// slot in list, and only the entry whose id equals imageId gets its bitmap now. Example:
		// 75 entries with the match at index 4 give 60 slots, a bitmap at 4, postition 4.
		try {
			String jsonString = HttpUtil.getStringFromUrl(
					"http://ipad.product.example/common//img/listall.json?productid=" + productId,
					null);
			if (jsonString != null) {
				JSONObject jsonObject = new JSONObject(jsonString);
				JSONArray paramArray = jsonObject.getJSONArray("allimages");
				int picArrayNum = 60;
				if (paramArray.length() < picArrayNum) {
					picArrayNum = paramArray.length();
				}

				for (int i = 0; i < picArrayNum; i++) {

					JSONObject pic = paramArray.getJSONObject(i);
					String idString = pic.getString("id");
					String bigImageUrl = pic.getString("cmsImage");

					ProductImage productImage = new ProductImage();
					// A non-numeric id throws here before the add, so the entries parsed before it
					// remain.
					productImage.setId(Integer.valueOf(idString));
					productImage.setBigImageUrl(bigImageUrl);
					productImageList.add(productImage);
					// 当前图片ID为传入的图片ID
					if (String.valueOf(imageId).equals(idString)) {
						// 记录当前选中的图片位置
						postition = i;
						// 转换成bitmap 保存在集合中
						list.add(ImageLoadUtil.getImageBitMap(bigImageUrl, "250"));
					} else {
						list.add(null);
					}

				}
			}
		} catch (NumberFormatException e) {
			// Every failure is only logged; QueryUrlThread still posts INITDATA with whatever was
			// parsed.
			Log.e("TAG", "ProductInfoPicActivity0 " + e.getMessage());
		} catch (MalformedURLException e) {
			Log.e("TAG", "ProductInfoPicActivity1 " + e.getMessage());
		} catch (ProtocolException e) {
			Log.e("TAG", "ProductInfoPicActivity2 " + e.getMessage());
		} catch (IOException e) {
			Log.e("TAG", "ProductInfoPicActivity3 " + e.getMessage());
		} catch (JSONException e) {
			Log.e("TAG", "ProductInfoPicActivity4 " + e.getMessage());
		} catch (Exception e) {
			Log.e("TAG", "ProductInfoPicActivity5 " + e.getMessage());
		}
	}

	/**
	 * 获得图片列表线程
	 * 
	 */
	class QueryUrlThread extends Thread {

		@Override
		public void run() {
			// 获得大图列表
			getBigImageList();
			Message message = new Message();
			message.what = INITDATA;
			handler.sendMessage(message);
		}
	}

	/**
	 * 刷新当前图片线程
	 * 
	 */
	class RefreshThread extends Thread {
		// 当前选择的图片位置
		private int position;

		public RefreshThread(int position) {
			this.position = position;
		}

		@Override
		public void run() {
			// position comes from the gallery selection, so it indexes the list built by
			// getBigImageList.
			ProductImage productImage = productImageList.get(position);
			// 下载图片，由handler在主线程释放旧图片并放入列表
			Bitmap bm = ImageLoadUtil.getImageBitMap(productImage.getBigImageUrl(), "250");
			Message message = new Message();
			message.what = REFRESHDATA;
			message.arg1 = position;
			message.obj = bm;
			handler.sendMessage(message);
		}

	}
}
