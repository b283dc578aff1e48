/*
 * Holds a parsed reply listing packages: resCode and resMsg give the outcome, and data.dataList
 * holds one SetMealItem per package. toString recurses through the levels to print every field.
 */
package com.belravel.meiliaoshi.domain;

import java.util.ArrayList;

public class SetMealItemData {

	public String resCode;
	public String resMsg;
	public SetMealItemMainData data;

	public class SetMealItemMainData {
		public ArrayList<SetMealItem> dataList;

		@Override
		public String toString() {
			return "SetMealItemMainData [dataList=" + dataList + "]";
		}

		public class SetMealItem {
			public String packTitle;
			/**
			 * Prices and times are kept as the strings received, so any arithmetic on priceSingle,
			 * packPrice or times needs parsing first, and a null or blank value makes that parse
			 * fail.
			 */
			public String priceSingle;
			public String productPackId;
			public String times;
			public String headPic;
			public String packPrice;
			public String packName;
			public String productName;

			@Override
			public String toString() {
				return "SetMealItem [packTitle=" + packTitle + ", priceSingle="
						+ priceSingle + ", productPackId=" + productPackId
						+ ", times=" + times + ", headPic=" + headPic
						+ ", packPrice=" + packPrice + ", packName=" + packName
						+ ", productName=" + productName + "]";
			}

		}
	}

	@Override
	public String toString() {
		return "SetMealItemData [resCode=" + resCode + ", resMsg=" + resMsg
				+ ", data=" + data + "]";
	}
}
