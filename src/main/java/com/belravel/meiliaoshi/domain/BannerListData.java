package com.belravel.meiliaoshi.domain;

import java.util.ArrayList;

public class BannerListData {
	public String resCode;
	public String resMsg;
	public BannerMainData data;

	public class BannerMainData {
		public ArrayList<BannerItem> dataList;

		public class BannerItem {
			public String bannerPic;
			public String bannerUrl;
		}
	}
}
