package com.belravel.meiliaoshi.domain;

import java.util.ArrayList;

public class MainListData {
	public String resCode;
	public String resMsg;
	public MainListMainData data;

	public class MainListMainData {
		public ArrayList<ShowListData.ShowDataItem> dataList;
	}
}
