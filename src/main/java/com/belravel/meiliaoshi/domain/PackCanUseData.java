package com.belravel.meiliaoshi.domain;

public class PackCanUseData {
	public String resCode;
	public String resMsg;
	public PackCanUseMainData data;

	public class PackCanUseMainData {
		public String customerPackId;
		public String unUseNum;
	}
}
