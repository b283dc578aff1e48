/* Stand-in for xUtils' HttpException (com.lidroid.xutils): a failed request. */
package com.lidroid.xutils.exception;

import java.io.IOException;

public class HttpException extends IOException {

	/**
	 * The code is kept only in the message. xUtils' HttpException also offers getExceptionCode.
	 */
	public HttpException(int code, String message) {
		super(code + " " + message);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
