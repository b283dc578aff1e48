package com.belravel.meiliaoshi.domain;

public class CreatPackOrderData {
	public String resCode;
	public String resMsg;
	public CreatPackOrderMainData data;

	public class CreatPackOrderMainData {
		public String orderPackId;
	}
}
