/* Stand-in for Baidu's location SDK (a device, not rebuilt here): one location fix. */
package com.baidu.location;

public class BDLocation {
	private final String city;

	public BDLocation(String city) {
		this.city = city;
	}

	public String getCity() {
		return city;
	}
}
