/*
 * Stand-in for Baidu's LocationClient (the location device, not rebuilt here). It reports the
 * city set with setDeviceCity, none by default, to its listener on the main looper.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	private static volatile String deviceCity;
	private BDLocationListener listener;
	private boolean started;

	public LocationClient(Context context) {
	}

	public static void setDeviceCity(String city) {
		deviceCity = city;
	}

	public void registerLocationListener(BDLocationListener listener) {
		this.listener = listener;
	}

	public void setLocOption(LocationClientOption option) {
	}

	/**
	 * Only sets a flag, so no fix comes until requestLocation. Baidu's start begins locating by
	 * itself and applies the options, which setLocOption ignores here.
	 */
	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	public void requestLocation() {
		final BDLocation location = new BDLocation(deviceCity);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (started && listener != null) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}
}
