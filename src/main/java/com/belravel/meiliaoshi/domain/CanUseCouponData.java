package com.belravel.meiliaoshi.domain;

import java.util.ArrayList;

public class CanUseCouponData {
	public String resCode;
	public String resMsg;
	public CouponMainData data;

	public class CouponMainData {
		public ArrayList<CouponItem> dataList;

		public class CouponItem {
			public String couponId;
			public String couponName;
			public String couponDes;
			public String price;
			public String endTime;
			public String defaultColor;
		}
	}
}
