/*
 * Holds a parsed product-list reply: resCode and resMsg give the outcome, and data.dataList holds
 * items with name, title, price, time, device and picture fields. Its items carry the fields of
 * ShowListData's items plus actCornerPic, and toString here prints every field.
 */
package com.belravel.meiliaoshi.domain;

import java.util.ArrayList;

public class VipListData {
	public String resCode;
	public String resMsg;
	public VipListMainData data;

	public class VipListMainData {
		public ArrayList<VipListItem> dataList;

		@Override
		public String toString() {
			return "VipListMainData [dataList=" + dataList + "]";
		}

		public class VipListItem {
			public String deviceName;
			public String productTitle;
			public String actCornerPic;
			public String headPic;
			public String timeCousume;
			public String productPrice;
			public String productName;
			public String productId;

			@Override
			public String toString() {
				return "VipListItem [deviceName=" + deviceName
						+ ", productTitle=" + productTitle + ", actCornerPic="
						+ actCornerPic + ", headPic=" + headPic
						+ ", timeCousume=" + timeCousume + ", productPrice="
						+ productPrice + ", productName=" + productName
						+ ", productId=" + productId + "]";
			}
			
		}
	}

	@Override
	public String toString() {
		return "VipListData [resCode=" + resCode + ", resMsg=" + resMsg
				+ ", data=" + data + "]";
	}
	
	
}
