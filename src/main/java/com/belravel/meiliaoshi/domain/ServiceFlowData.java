/*
 * Holds a parsed reply describing the steps of a service: each step in data.dataList carries a
 * name, a description and a picture reference, all as plain strings. Each toString delegates to
 * the level below, so printing the root shows the whole list.
 */
package com.belravel.meiliaoshi.domain;

import java.util.ArrayList;

public class ServiceFlowData {
	public String resCode;
	public String resMsg;
	public ServiceFlowMainData data;

	public class ServiceFlowMainData {
		public ArrayList<ServiceFlowItemData> dataList;

		@Override
		public String toString() {
			return "ServiceFlowMainData [dataList=" + dataList + "]";
		}

		public class ServiceFlowItemData {
			public String processName;
			public String processDes;
			public String processPic;

			@Override
			public String toString() {
				return "ServiceFlowItemData [processName=" + processName
						+ ", processDes=" + processDes + ", processPic="
						+ processPic + "]";
			}
		}
	}

	@Override
	public String toString() {
		return "ServiceFlowData [resCode=" + resCode + ", resMsg=" + resMsg
				+ ", data=" + data + "]";
	}
}
