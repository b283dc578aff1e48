/*
 * Holds a verification-code reply, with the code at data.verifyCode; it defines no toString.
 */
package com.belravel.meiliaoshi.domain;

public class VerifyCode {
	public String resCode;
	public Code data;

	public class Code {
		public String verifyCode;
	}
}
