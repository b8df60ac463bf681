/*
 * Stand-in for xUtils 2.x com.lidroid.xutils.http.HttpHandler, written for this project: the handle
 * HttpUtils.download returns. cancel() stops the transfer; no callback is delivered after it.
 */
package com.lidroid.xutils.http;

import java.net.HttpURLConnection;

public class HttpHandler<T> {

	private volatile boolean cancelled;
	private volatile HttpURLConnection connection;

	/** Stops the transfer: the connection is closed and the remaining callbacks are dropped. */
	public void cancel() {
		cancelled = true;
		HttpURLConnection c = connection;
		if (c != null)
			c.disconnect();
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/** Called by the transfer thread with the connection that cancel() has to close. */
	public void setConnection(HttpURLConnection connection) {
		// The library class has no such setter; it aborts an Apache HttpClient request instead.
		this.connection = connection;
		if (cancelled)
			connection.disconnect();
	}
}
