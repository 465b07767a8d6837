package com.jalsatix.app.android.util;

import com.jalsatix.app.android.activitys.R;
import com.jalsatix.app.android.model.ProductCategory;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Product categories. The built-in lists carry the catalogue servers' ids:
 * top: 57 手机, 16 笔记本, 15 数码相机, 54 数码摄像机, 13 显示器, 28 CPU, 5 主板, 6 显卡, 3 内存,
 * 2 硬盘, 83 打印机, 23 一体电脑, 36 服务器, 41 投影机, 32 MP3, 74 GPS, 117 网购, 211 配件;
 * sub-categories of 117 网购: 118 数码产品, 119 传真机, 120 复印机, 121 扫描仪;
 * sub-categories of 211 配件: 8 机箱, 9 光驱, 19 键盘鼠标, 25 音箱, 47 耳机.
 * getProductCategoryList() loads the search's top catalogue list from the catalogue server.
 */
public class ProductCategoryUtil {
	/**
	 * Decoded as UTF-8, because getProductCategoryList passes a null charset to HttpUtil.
	 */
	private static final String CATALOG_LIST_URL = "http://catalog.portal.example/common/catalog/big.json";

	/**
	 * The category grids follow this order: position 1 is 16 笔记本, 4 is 13 显示器, 16 is 117 网购 and 17
	 * is 211 配件.
	 */
	public static List<ProductCategory> initProductCategoryList() {
		List<ProductCategory> list = new ArrayList<ProductCategory>();
		list.add(new ProductCategory(57, "手机", R.drawable.phone_icon));
		list.add(new ProductCategory(16, "笔记本", R.drawable.notebook_icon));
		list.add(new ProductCategory(15, "数码相机", R.drawable.dc_icon));
		list.add(new ProductCategory(54, "数码摄像机", R.drawable.dv_icon));
		list.add(new ProductCategory(13, "显示器", R.drawable.display_icon));
		list.add(new ProductCategory(28, "CPU", R.drawable.cpu_icon));
		list.add(new ProductCategory(5, "主板", R.drawable.zhuban_icon));
		list.add(new ProductCategory(6, "显卡", R.drawable.xianka_icon));
		list.add(new ProductCategory(3, "内存", R.drawable.neicun_icon));
		list.add(new ProductCategory(2, "硬盘", R.drawable.yingpan_icon));
		list.add(new ProductCategory(83, "打印机", R.drawable.dayinji_icon));
		list.add(new ProductCategory(23, "一体电脑", R.drawable.yitiji_icon));
		list.add(new ProductCategory(36, "服务器", R.drawable.server_icon));
		list.add(new ProductCategory(41, "投影机", R.drawable.touyingyi_icon));
		list.add(new ProductCategory(32, "MP3", R.drawable.mp3_icon));
		list.add(new ProductCategory(74, "GPS", R.drawable.gps_icon));
		// Picking 117 or 211 opens a sub-category grid built from one of the two lists below
		// rather than a merchant list.
		list.add(new ProductCategory(117, "网购", R.drawable.offer_icon));
		list.add(new ProductCategory(211, "配件", R.drawable.fitting_icon));
		return list;
	}

	/**
	 * Sub-categories of 117 网购.
	 */
	public static List<ProductCategory> initOfferProductSubCategoryList() {
		List<ProductCategory> list = new ArrayList<ProductCategory>();
		// Position 0 of the 网购 grid; the merchant directory opens its list for 118 数码产品 from here.
		list.add(new ProductCategory(118, "数码产品", R.drawable.digital_icon));
		list.add(new ProductCategory(119, "传真机", R.drawable.chuanzhen_icon));
		list.add(new ProductCategory(120, "复印机", R.drawable.fuyinji_icon));
		list.add(new ProductCategory(121, "扫描仪", R.drawable.saomiaoyi_icon));
		return list;
	}

	/**
	 * Sub-categories of 211 配件.
	 */
	public static List<ProductCategory> initFittingProductSubCategoryList() {
		List<ProductCategory> list = new ArrayList<ProductCategory>();
		// Position 0 of the 配件 grid; the ranking screen opens its list for 8 机箱 from here.
		list.add(new ProductCategory(8, "机箱", R.drawable.jixiang_icon));
		list.add(new ProductCategory(9, "光驱", R.drawable.guangqu_icon));
		list.add(new ProductCategory(19, "键盘鼠标", R.drawable.jianshu_icon));
		list.add(new ProductCategory(25, "音箱", R.drawable.yinxiang_icon));
		list.add(new ProductCategory(47, "耳机", R.drawable.headset_icon));
		return list;
	}

	/**
	 * Loads the top catalogue list, {"catalogs":[{"id":"..","name":".."}]}, from the catalogue
	 * server (no icons); null when it cannot be loaded.
	 */
	public static List<ProductCategory> getProductCategoryList() {
		try {
			String result = HttpUtil.getStringFromUrl(CATALOG_LIST_URL, null);
			// A non-200 answer ends here as null, the same result as a parse failure.
			if (result == null) {
				return null;
			}
			// getJSONArray throws when catalogs is missing or is not an array; the catch below
			// turns that into null.
			JSONArray catalogs = new JSONObject(result).getJSONArray("catalogs");
			List<ProductCategory> list = new ArrayList<ProductCategory>();
			// An empty catalogs array gives an empty list, not null, so a caller can tell "no
			// categories" from "not loaded".
			for (int i = 0; i < catalogs.length(); i++) {
				JSONObject catalog = catalogs.getJSONObject(i);
				// Ids arrive as strings; one non-numeric id throws and drops the whole list, not
				// just that entry. Icon 0 marks no icon.
				list.add(new ProductCategory(Integer.parseInt(catalog.getString("id")), catalog.getString("name"), 0));
			}
			return list;
		} catch (Exception e) {
			return null;
		}
	}
}
