/*
 * Stand-in for Baidu's PoiSearch: searches the stand-in's place list (keyword in name or address,
 * within the city). Found only in another city -> AMBIGUOUS_KEYWORD; none -> RESULT_NOT_FOUND.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
	private OnGetPoiSearchResultListener listener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	/** Releases the search: results still on their way reach no listener. */
	public void destroy() {
		listener = null;
	}

	public boolean searchInCity(PoiCitySearchOption option) {
		List<PoiInfo> found = new ArrayList<PoiInfo>();
		boolean elsewhere = false;
		for (PoiInfo place : Places.all()) {
			if (Places.matches(place, option.keyword)) {
				if (Places.inCity(place, option.city)) {
					found.add(place);
				} else {
					elsewhere = true;
				}
			}
		}
		final PoiResult result = new PoiResult();
		int from = Math.min(found.size(), option.pageNum * option.pageCapacity);
		result.pois = found.subList(from, Math.min(found.size(), from + option.pageCapacity));
		if (found.isEmpty()) {
			// Only the error code is set here. Baidu's ambiguous result also lists the cities that
			// hold matches, through getSuggestCityList.
			result.error = elsewhere ? SearchResult.ERRORNO.AMBIGUOUS_KEYWORD : SearchResult.ERRORNO.RESULT_NOT_FOUND;
		}
		Places.deliver(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetPoiResult(result);
				}
			}
		});
		return true;
	}
}
