package com.belravel.meiliaoshi.domain;

import java.util.ArrayList;

public class OrderListData {
	public String resCode;
	public String resMsg;
	public MainData data;

	public class MainData {
		public ArrayList<OrderItem> dataList;

		public class OrderItem {
			public String orderId;
			public String orderNum;
			public String orderStatus;
			public String productName;
			public String productPrice;
			public String extPay;
			public String headPic;
			public String timeConsume;
			public String deviceName;
			public String appointTime;
			public String appointAddress;
			public String customerMobile;
		}
	}
}
