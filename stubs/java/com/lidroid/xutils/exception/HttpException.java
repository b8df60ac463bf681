/*
 * Stand-in for xUtils 2.x com.lidroid.xutils.exception.HttpException, written for this project:
 * handed to RequestCallBack.onFailure when a download fails.
 */
package com.lidroid.xutils.exception;

/**
 * The library's version extends BaseException and also carries an exception code; this one has
 * neither.
 */
public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpException(String detailMessage) {
		super(detailMessage);
	}

	public HttpException(Throwable throwable) {
		super(throwable);
	}
}
