package com.belravel.meiliaoshi.domain;

import java.util.ArrayList;

public class OldAddressData {
	public String resCode;
	public String resMsg;
	public OldAddressMainData data;

	public class OldAddressMainData {
		public ArrayList<OldAddressItem> dataList;

		public class OldAddressItem {
			public String addressId;
			public String addressPoi;
			public String addressDetail;
			public String latitude;
			public String longitude;
		}
	}
}
