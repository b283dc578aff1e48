/*
 * Holds a parsed reply listing bookable days: resCode and resMsg give the outcome, and data nests
 * a list of days, each with its date, weekday and the time slots offered that day, with a status
 * string per slot. Each level's toString calls the level below, so printing the root prints the
 * whole tree.
 */
package com.belravel.meiliaoshi.domain;

import java.util.ArrayList;

public class SelectDateData {
	public String resCode;
	public String resMsg;
	public SelectDateMainData data;

	/**
	 * The inner classes are not static, so creating one by hand needs an enclosing instance, for
	 * example outer.new SelectDateMainData().
	 */
	public class SelectDateMainData {
		public ArrayList<MainDataListItem> dataList;

		@Override
		public String toString() {
			return "SelectDateMainData [dataList=" + dataList + "]";
		}

		public class MainDataListItem {
			public String commonName;
			public String weekDay;
			public String appointDate;
			public ArrayList<AppointItem> appointTimes;

			@Override
			public String toString() {
				return "MainDataListItem [commonName=" + commonName
						+ ", weekDay=" + weekDay + ", appointDate="
						+ appointDate + ", appointTimes=" + appointTimes + "]";
			}

			public class AppointItem {
				public String appointTime;
				public String timeStatus;

				@Override
				public String toString() {
					return "AppointItem [appointTime=" + appointTime
							+ ", timeStatus=" + timeStatus + "]";
				}

			}
		}
	}

	@Override
	public String toString() {
		return "SelectDateData [resCode=" + resCode + ", resMsg=" + resMsg
				+ ", data=" + data + "]";
	}
}
