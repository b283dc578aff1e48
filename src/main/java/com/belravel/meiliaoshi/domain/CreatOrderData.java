package com.belravel.meiliaoshi.domain;

public class CreatOrderData {
	public String resCode;
	public String resMsg;
	public CreatOrderMainData data;

	public class CreatOrderMainData {
		public String orderId;
	}
}
