/*
 * Stand-in for Baidu's map search service: the small list of places in Beijing and Chengdu that
 * the stand-in PoiSearch and GeoCoder search, and the hand-off of results to the main looper.
 */
package com.baidu.mapapi.search.core;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Places {
	/**
	 * Only these eleven fixed places exist here, unlike Baidu's search service, which looks places
	 * up in its own online data.
	 */
	private static final String[][] PLACES = {
			{ "北京", "国贸大厦", "北京市朝阳区建国门外大街1号", "39.9097", "116.4590" },
			{ "北京", "三里屯太古里", "北京市朝阳区三里屯路19号", "39.9355", "116.4546" },
			{ "北京", "望京SOHO", "北京市朝阳区阜通东大街1号", "39.9965", "116.4807" },
			{ "北京", "中关村大厦", "北京市海淀区中关村大街27号", "39.9837", "116.3163" },
			{ "北京", "西单大悦城", "北京市西城区西单北大街131号", "39.9105", "116.3734" },
			{ "北京", "天安门广场", "北京市东城区东长安街", "39.9087", "116.3975" },
			{ "北京", "八达岭长城", "北京市延庆区京藏高速58号出口", "40.3599", "116.0200" },
			{ "成都", "春熙路", "成都市锦江区春熙路", "30.6571", "104.0809" },
			{ "成都", "天府广场", "成都市青羊区人民南路一段", "30.6574", "104.0659" },
			{ "成都", "宽窄巷子", "成都市青羊区长顺上街127号", "30.6697", "104.0556" },
			{ "成都", "环球中心", "成都市武侯区天府大道北段1700号", "30.5708", "104.0636" } };

	public static List<PoiInfo> all() {
		List<PoiInfo> list = new ArrayList<PoiInfo>();
		for (String[] p : PLACES) {
			PoiInfo info = new PoiInfo();
			info.city = p[0];
			info.name = p[1];
			info.address = p[2];
			info.location = new LatLng(Double.parseDouble(p[3]), Double.parseDouble(p[4]));
			list.add(info);
		}
		return list;
	}

	public static boolean matches(PoiInfo place, String text) {
		return place.name.contains(text) || place.address.contains(text) || text.contains(place.name);
	}

	public static boolean inCity(PoiInfo place, String city) {
		return city != null && city.startsWith(place.city);
	}

	public static List<PoiInfo> nearest(final LatLng point, int count) {
		List<PoiInfo> list = all();
		Collections.sort(list, new Comparator<PoiInfo>() {
			@Override
			public int compare(PoiInfo a, PoiInfo b) {
				return Double.compare(distance(a.location, point), distance(b.location, point));
			}
		});
		return list.subList(0, count);
	}

	/**
	 * Ranks by squared degree differences rather than true distance on the earth, so a degree of
	 * longitude weighs as much as a degree of latitude.
	 */
	private static double distance(LatLng a, LatLng b) {
		double dLat = a.latitude - b.latitude;
		double dLng = a.longitude - b.longitude;
		return dLat * dLat + dLng * dLng;
	}

	public static void deliver(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
