package com.belravel.meiliaoshi.domain;

import java.util.ArrayList;

public class MySetMealData {
	public String resCode;
	public String resMsg;
	public MySetMealMainData data;

	public class MySetMealMainData {
		public ArrayList<MySetMealItem> dataList;

		public class MySetMealItem {
			public String packName;
			public String packPrice;
			public String unUseNum;
			public String allNum;
			public String productId;
		}
	}
}
