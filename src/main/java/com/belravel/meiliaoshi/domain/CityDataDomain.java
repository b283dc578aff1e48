package com.belravel.meiliaoshi.domain;

import java.util.ArrayList;

public class CityDataDomain {
	public String resCode;
	public String resMsg;
	public CityMainData data;

	public class CityMainData {
		public ArrayList<CityItem> dataList;

		public class CityItem {
			public String cityId;
			public String cityName;
		}
	}
}
