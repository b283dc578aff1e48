package com.belravel.meiliaoshi.domain;

public class CustomData {
	public String resCode;
	public String resMsg;
	public CustomMainData data;

	public class CustomMainData {
		public String customerId;
		public String token;
	}
}
