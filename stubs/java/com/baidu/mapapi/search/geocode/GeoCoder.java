/*
 * Stand-in for Baidu's GeoCoder: geocoding finds the first place of the stand-in's list in the
 * city that matches the address; reverse geocoding lists the five places nearest the point.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/** Releases the search: results still on their way reach no listener. */
	public void destroy() {
		listener = null;
	}

	public boolean geocode(GeoCodeOption option) {
		final GeoCodeResult result = new GeoCodeResult();
		result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		for (PoiInfo place : Places.all()) {
			if (Places.inCity(place, option.city) && Places.matches(place, option.address)) {
				result.location = place.location;
				result.error = SearchResult.ERRORNO.NO_ERROR;
				break;
			}
		}
		Places.deliver(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	/**
	 * The result holds only nearby places. Baidu's reverse geocoding also gives the point's
	 * address through getAddress, which is absent here.
	 */
	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
		result.poiList = Places.nearest(option.location, 5);
		Places.deliver(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}
}
