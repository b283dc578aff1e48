package com.belravel.meiliaoshi.domain;

public class AlipayData {
	public String resCode;
	public String resMsg;
	public AlipayMainData data;

	public class AlipayMainData {
		public String configString;
	}
}
