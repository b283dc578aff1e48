/*
 * Holds a parsed version-check reply: data.version wraps one release record with its id, version
 * string, info text, url, publishName, createTime and effect. Because of the nesting, the version
 * string itself is read as data.version.version, and any level left unset stays null.
 */
package com.belravel.meiliaoshi.domain;

public class UpdateData {

	public String resCode;
	public String resMsg;
	public UpdateMainData data;

	public class UpdateMainData {
		public UpdataItemData version;

		public class UpdataItemData {
			public String id;
			public String version;
			public String info;
			public String publishName;
			public String url;
			public String createTime;
			public String effect;

			@Override
			public String toString() {
				return "UpdataItemData [id=" + id + ", version=" + version
						+ ", info=" + info + ", publishName=" + publishName
						+ ", url=" + url + ", createTime=" + createTime
						+ ", effect=" + effect + "]";
			}
		}

		@Override
		public String toString() {
			return "UpdateMainData [version=" + version + "]";
		}

	}

	@Override
	public String toString() {
		return "UpdateData [resCode=" + resCode + ", resMsg=" + resMsg
				+ ", data=" + data + "]";
	}

}
