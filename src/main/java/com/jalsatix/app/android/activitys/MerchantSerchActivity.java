/*
 * Collects search criteria and opens MerchantSerchListByBrandIdActivity with a search URL built
 * from them. The category, sub category and brand labels each start a chooser for a result, with
 * request codes 1, 21 and 31, and onActivityResult stores each pick. The picks depend on each
 * other in order: a category sets subCategoryUrl, a sub category sets brandUrl, and each new pick
 * clears the ones below it. On submit, a typed keyword searches with or without the brand id. With
 * no keyword, all three picks are required and the search is by brand id alone.
 */
package com.jalsatix.app.android.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsatix.app.android.model.ProductCategory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 商家搜索页面
 */
public class MerchantSerchActivity extends Activity {
	private TextView categoryTextView;// 产品大类
	private TextView subCategoryTextview;// 产品小类
	private TextView brandTextview;// 品牌
	private EditText serchKeywordEditText;// 关键字
	private ImageView submitImageView;// 提交
	private String productCategoryChoose;// 选择产品大类
	private String productSubCategoryChoose;// 选择产品小类
	private String productBrandChoose;// 选择品牌
	private String keyword;// 关键字
	/**
	 * This is rebuilt on every submit and is read only right after being set.
	 */
	private String merchantSerchUrl;// 搜索链接
	/**
	 * Set only when a category is picked. The sub category chooser loads its list from it.
	 */
	private String subCategoryUrl;// 获取产品小类的链接
	/**
	 * Set only when a sub category is picked. The brand chooser loads its list from it.
	 */
	private String brandUrl;// 获取品牌的链接
	/**
	 * 0 means no brand is chosen. It is reset to 0 whenever a new category or sub category is
	 * picked.
	 */
	private int brandId;// 品牌ID

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_serch);
		categoryTextView = (TextView) findViewById(R.id.category_textview);
		subCategoryTextview = (TextView) findViewById(R.id.sub_category_textview);
		brandTextview = (TextView) findViewById(R.id.brand_textview);

		// 设置产品大类
		categoryTextView.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(MerchantSerchActivity.this,
						MerchantSearchCategoryChooseActivity.class);
				intent.putExtra("title", "产品大类");
				startActivityForResult(intent, 1);
			}
		});
		// 产品小类(需要先选择产品大类,然后才能选择产品小类)
		subCategoryTextview.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// validateCategory shows its own toast when no category is chosen, so in that case
				// the click does nothing more.
				if (validateCategory()) {
					Intent intent = new Intent(MerchantSerchActivity.this,
							MerchantSearchSubCategoryChooseActivity.class);
					intent.putExtra("title", "产品小类");
					intent.putExtra("subCategoryUrl", subCategoryUrl);
					startActivityForResult(intent, 21);
				}
			}
		});
		// 品牌(需要先选择产品大类和小类)
		brandTextview.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				if (validateCategory()) {
					// The checks run in order. The first one that fails shows its toast and the
					// later checks are skipped, so at most one message appears.
					if (validateSubCategory()) {
						Intent intent = new Intent(MerchantSerchActivity.this,
								MerchantSearchBrandChooseActivity.class);
						intent.putExtra("title", "品牌选择");
						intent.putExtra("brandUrl", brandUrl);
						startActivityForResult(intent, 31);
					}
				}
			}
		});
		// 获取搜索条件
		serchKeywordEditText = (EditText) findViewById(R.id.serch_keyword);
		submitImageView = (ImageView) findViewById(R.id.merchantSerchSubmit);
		submitImageView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Trimmed and encoded as GBK before the emptiness check. A blank field encodes to "",
				// so the check below still sees it. Each Chinese character becomes two %XX escapes.
				keyword = serchKeywordEditText.getText().toString().trim();
				try {
					// If UnsupportedEncodingException is thrown, keyword keeps its trimmed,
					// unencoded value and the search goes on.
					keyword = URLEncoder.encode(keyword, "gbk");
				} catch (UnsupportedEncodingException e) {
					Log.i("TAG", e.getMessage());
				}
				// With an empty keyword, the search is by brand only, so all three picks must
				// exist. For example, brand id 12 gives a URL ending in ?brandId=12.
				if (keyword == null || "".equals(keyword.trim())) {
					if (!validateCategory()) {
						return;
					}
					if (!validateSubCategory()) {
						return;
					}
					if (productBrandChoose == null
							|| "".equals(productBrandChoose.trim())) {
						Toast.makeText(MerchantSerchActivity.this, "请选择品牌",
								Toast.LENGTH_LONG).show();
						return;
					}
					merchantSerchUrl = "http://merchant.portal.example/android/getCompanyByCatalogAndKeyWord.do"
							+ "?brandId=" + brandId;
				} else {
					// brandId is 0 until a brand of the current sub category is chosen. A non-zero id sends the
					// keyword to the brand endpoint; otherwise the keyword is used as both product
					// name and company name.
					if(brandId!=0){
						merchantSerchUrl = "http://merchant.portal.example/android/getCompanyByCatalogAndKeyWord.do"
								+ "?brandId=" + brandId+"&productName="+keyword;
					}else{	
						merchantSerchUrl = "http://merchant.portal.example/android/getCompanyListByName.do"
								+ "?productName=" + keyword+"&companyName="+keyword;
					}
				}
				// Every path that reaches this line has set merchantSerchUrl. This screen stays on
				// the back stack, so going back returns to the filled form.
				Intent intent = new Intent(MerchantSerchActivity.this,
						MerchantSerchListByBrandIdActivity.class);
				intent.putExtra("merchantSerchUrl", merchantSerchUrl);
				startActivity(intent);
			}
		});
	}

	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 选择产品大类
		if (requestCode == 1
				&& resultCode == 2) {
			// data is read only after resultCode matches, and each chooser sets its code together
			// with an intent.
			Object obj = data.getSerializableExtra("productCategory");
			if (obj != null) {
				ProductCategory productCategory = (ProductCategory) obj;
				productCategoryChoose = productCategory.getName();
				categoryTextView.setText(productCategoryChoose);
				// A new category clears the chosen sub category and brand with their labels. It also points
				// subCategoryUrl at the category's children, so id 5 gives "...small.json?fid=5".
				subCategoryTextview.setText("");
				brandTextview.setText("");
				productSubCategoryChoose = null;
				productBrandChoose = null;
				brandId = 0;
				int cid = productCategory.getId();
				// The new URL is used on the next open of the sub category chooser.
				subCategoryUrl = "http://catalog.portal.example/common/catalog/small.json?fid=" + cid;
			}
		}
		// 选择产品小类
		if (requestCode == 21
				&& resultCode == 22) {
			Object obj = data.getSerializableExtra("productSubCategory");
			if (obj != null) {
				ProductCategory productCategory = (ProductCategory) obj;
				productSubCategoryChoose = productCategory.getName();
				subCategoryTextview.setText(productSubCategoryChoose);
				// 换小类后原品牌不再适用
				brandTextview.setText("");
				productBrandChoose = null;
				brandId = 0;
				int scid = productCategory.getId();
				// The sub category id is appended as fid, so id 8 gives a brandUrl ending in
				// fid=8.
				brandUrl = "http://catalog.portal.example/common/catalog/brand.json?fid=" + scid;
			}
		}
		// 选择品牌
		if (requestCode == 31
				&& resultCode == 32) {
			Object obj = data.getSerializableExtra("brand");
			if (obj != null) {
				ProductCategory productCategory = (ProductCategory) obj;
				productBrandChoose = productCategory.getName();
				brandTextview.setText(productBrandChoose);
				// Stored so that submit can add it to either search URL when a keyword is typed,
				// or use it alone when none is.
				brandId = productCategory.getId();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 验证是否选择了大类
	 */
	private Boolean validateCategory() {
		if (productCategoryChoose == null
				|| "".equals(productCategoryChoose.trim())) {
			Toast.makeText(this, "请选择产品大类", Toast.LENGTH_LONG).show();
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 验证是否选择了小类
	 */
	private Boolean validateSubCategory() {
		if (productSubCategoryChoose == null
				|| "".equals(productSubCategoryChoose.trim())) {
			Toast.makeText(this, "请选择产品小类", Toast.LENGTH_LONG).show();
			return false;
		} else {
			return true;
		}
	}
}
