package com.belravel.meiliaoshi.domain;

public class OrderDetailData {
	public String resCode;
	public String resMsg;
	public OrderDetailMainData data;

	public class OrderDetailMainData {
		public String orderNum;
		public String productId;
		public String productName;
		public String productPrice;
		public String shouldPay;
		public String headPic;
		public String timeConsume;
		public String deviceName;
		public String appointTime;
		public String appointAddress;
		public String customerMobile;
	}
}
