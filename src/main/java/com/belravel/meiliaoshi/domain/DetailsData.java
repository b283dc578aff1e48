package com.belravel.meiliaoshi.domain;

public class DetailsData {
	public String resCode;
	public String resMsg;
	public DetailsMainData data;

	public class DetailsMainData {
		public String productName;
		public String productPrice;
		public String productTitle;
		public String headPic;
		public String timeConsume;
		public String deviceName;
		public String deviceDes;
		public String devicePic;
		public String sloveProblem;
		public String fitPeople;
		public String attention;
	}
}
