package com.belravel.meiliaoshi.domain;

public class WeiXinPayData {
	public String resCode;
	public String resMsg;
	public WeiXinPayMainData data;

	public class WeiXinPayMainData {
		public String appid;
		public String partnerid;
		public String prepayid;
		public String noncestr;
		public String timestamp;
		public String sign;
	}
}
