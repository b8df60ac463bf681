/*
 * Stand-in for xUtils 2.x com.lidroid.xutils.http.ResponseInfo, written for this project: what
 * RequestCallBack.onSuccess receives; for a download, result is the file written.
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	/**
	 * The library's ResponseInfo also holds the status code, headers and a from-cache flag.
	 */
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
