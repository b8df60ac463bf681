/*
 * Stand-in for xUtils 2.x com.lidroid.xutils.http.callback.RequestCallBack, written for this
 * project: the callbacks of one request, all delivered on the main thread. onStart and onLoading
 * do nothing unless overridden.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * The library class also has onCancelled, which its HttpHandler.cancel calls.
 */
public abstract class RequestCallBack<T> {

	/** Before the request is sent. */
	public void onStart() {
	}

	/**
	 * Progress in bytes; total is -1 when the server sends no length. isUploading is false for
	 * downloads.
	 */
	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	/** error carries the cause; msg is its message or the HTTP status line. */
	public abstract void onFailure(HttpException error, String msg);
}
