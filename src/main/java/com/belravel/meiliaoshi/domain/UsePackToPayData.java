/*
 * Holds the outcome of a pay-with-package request, which carries only a result code and message
 * and no payload.
 */
package com.belravel.meiliaoshi.domain;

public class UsePackToPayData {
	public String resCode;
	public String resMsg;

	@Override
	public String toString() {
		return "UsePackToPayData [resCode=" + resCode + ", resMsg=" + resMsg
				+ "]";
	}
}
