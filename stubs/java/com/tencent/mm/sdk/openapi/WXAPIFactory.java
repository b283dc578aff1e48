/*
 * Stand-in for the WeChat SDK's WXAPIFactory (billing, not rebuilt here). No WeChat app is on
 * this machine: a request is kept as the last one sent and never paid.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
	public static volatile PayReq lastSent;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean sendReq(PayReq req) {
				lastSent = req;
				// Always false, the answer given when no request reaches WeChat.
				return false;
			}
		};
	}
}
