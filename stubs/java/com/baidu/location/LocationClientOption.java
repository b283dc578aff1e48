/* Stand-in for Baidu's location SDK (a device, not rebuilt here): the options are not used. */
package com.baidu.location;

public class LocationClientOption {

	public void setOpenGps(boolean openGps) {
	}

	public void setIsNeedAddress(boolean needAddress) {
	}

	public void setCoorType(String coorType) {
	}

	/**
	 * Ignored here, unlike Baidu's option, where a span asks for repeated fixes.
	 */
	public void setScanSpan(int span) {
	}
}
