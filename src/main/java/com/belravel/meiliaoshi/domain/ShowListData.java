/*
 * Holds a parsed product-list reply with a total count and one list of items. Unlike the sibling
 * reply types, resCode is an int and there is no resMsg, so codes are compared as numbers here.
 */
package com.belravel.meiliaoshi.domain;

import java.util.ArrayList;

public class ShowListData {
	public int resCode;
	public ShowData data;

	public class ShowData {
		public int totalNum;
		public ArrayList<ShowDataItem> dataList;

		@Override
		public String toString() {
			return "ShowData [totalNum=" + totalNum + ", dataList=" + dataList
					+ "]";
		}
	}

	/**
	 * ShowDataItem sits directly in ShowListData rather than in ShowData, so outside code names it
	 * ShowListData.ShowDataItem; its toString leaves out deviceName.
	 */
	public class ShowDataItem {
		public String productId;
		public String headPic;
		public String productName;
		public String productPrice;
		public String productTitle;
		public String timeCousume;
		public String deviceName;

		@Override
		public String toString() {
			return "ShowDataItem [productId=" + productId + ", headPic="
					+ headPic + ", productName=" + productName
					+ ", productPrice=" + productPrice + ", productTitle="
					+ productTitle + ", timeCousume=" + timeCousume + "]";
		}

	}

	@Override
	public String toString() {
		return "ShowListData [resCode=" + resCode + ", data=" + data + "]";
	}

}
