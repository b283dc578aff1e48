package com.belravel.meiliaoshi.domain;

public class AddAddressData {
	public String resCode;
	public String resMsg;
	public AddAddressMainData data;

	public class AddAddressMainData {
		public String addressId;
	}
}
