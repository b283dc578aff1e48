/* Stand-in for Baidu's location SDK (a device, not rebuilt here). */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
