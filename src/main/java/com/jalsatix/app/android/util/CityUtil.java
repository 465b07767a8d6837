package com.jalsatix.app.android.util;

import com.jalsatix.app.android.model.City;

import java.util.ArrayList;
import java.util.List;

/**
 * The cities the merchant pages offer, with the merchant server's region ids:
 * hot: 1 北京, 4 上海, 88 广州, 7 深圳, 2 天津, 3 重庆 (1, 4, 88, 7 are also the price tab's four
 * region buttons; 10 there means all regions and is no city);
 * other: 21 杭州, 22 南京, 30 成都, 40 武汉, 50 西安, 60 沈阳, 45 长沙, 46 郑州, 38 济南, 33 福州.
 */
public class CityUtil {

	/**
	 * Group 0 of the city picker lists these in this order: row 1 is 北京 and row 2 is 上海, so
	 * reordering changes what a tap picks.
	 */
	public static List<City> getHotCityList() {
		List<City> list = new ArrayList<City>();
		list.add(new City(1, "北京"));
		// Choosing 上海 saves its region id 4 under paramMerchantCity.
		list.add(new City(4, "上海"));
		list.add(new City(88, "广州"));
		list.add(new City(7, "深圳"));
		list.add(new City(2, "天津"));
		list.add(new City(3, "重庆"));
		return list;
	}

	public static List<City> getOtherCityList() {
		List<City> list = new ArrayList<City>();
		list.add(new City(21, "杭州"));
		list.add(new City(22, "南京"));
		list.add(new City(30, "成都"));
		list.add(new City(40, "武汉"));
		list.add(new City(50, "西安"));
		list.add(new City(60, "沈阳"));
		list.add(new City(45, "长沙"));
		list.add(new City(46, "郑州"));
		list.add(new City(38, "济南"));
		list.add(new City(33, "福州"));
		return list;
	}
}
