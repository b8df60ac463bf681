/*
 * Stand-in for xUtils 2.x com.lidroid.xutils.HttpUtils, written for this project from its callers:
 * download() fetches a URL into a file with HttpURLConnection on its own thread and delivers
 * onStart, onLoading, onSuccess and onFailure on the main thread.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

	private static final int TIMEOUT = 15 * 1000;
	/** onLoading is delivered at most this often (ms), plus once when the body is complete. */
	private static final long LOADING_RATE = 300;

	/**
	 * Downloads url into target. With autoResume and an existing non-empty target, only the rest
	 * is asked for (Range header) and appended when the server answers 206; any other answer
	 * rewrites the file from the start. With autoRename the file is renamed to the name in the
	 * reply's Content-Disposition header, when there is one. Statuses other than 2xx fail.
	 */
	public HttpHandler<File> download(String url, String target, boolean autoResume,
			boolean autoRename, RequestCallBack<File> callBack) {
		HttpHandler<File> handler = new HttpHandler<File>();
		new Thread(new Download(url, target, autoResume, autoRename, callBack, handler)).start();
		return handler;
	}

	private static class Download implements Runnable {
		private final String url;
		private final String target;
		private final boolean autoResume;
		private final boolean autoRename;
		private final RequestCallBack<File> callBack;
		private final HttpHandler<File> httpHandler;
		private final Handler mainHandler = new Handler(Looper.getMainLooper());

		Download(String url, String target, boolean autoResume, boolean autoRename,
				RequestCallBack<File> callBack, HttpHandler<File> httpHandler) {
			this.url = url;
			this.target = target;
			this.autoResume = autoResume;
			this.autoRename = autoRename;
			this.callBack = callBack;
			this.httpHandler = httpHandler;
		}

		public void run() {
			post(new Runnable() {
				public void run() {
					callBack.onStart();
				}
			});
			HttpURLConnection connection = null;
			try {
				File file = new File(target);
				long start = 0;
				connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setConnectTimeout(TIMEOUT);
				connection.setReadTimeout(TIMEOUT);
				if (autoResume && file.exists() && file.length() > 0) {
					start = file.length();
					connection.setRequestProperty("Range", "bytes=" + start + "-");
				}
				httpHandler.setConnection(connection);
				int code = connection.getResponseCode();
				if (code == 416 && start > 0) {
					// Nothing left after the bytes already on disk.
					success(file);
					return;
				}
				if (code < 200 || code >= 300) {
					String msg = code + " " + connection.getResponseMessage();
					failure(new HttpException(msg), msg);
					return;
				}
				boolean append = code == HttpURLConnection.HTTP_PARTIAL;
				if (!append)
					start = 0;
				String length = connection.getHeaderField("Content-Length");
				long total = length == null ? -1 : start + Long.parseLong(length.trim());
				File parent = file.getParentFile();
				if (parent != null)
					parent.mkdirs();
				long current = start;
				long reported = -1;
				long lastReport = 0;
				InputStream in = connection.getInputStream();
				try {
					OutputStream out = new FileOutputStream(file, append);
					try {
						byte[] buffer = new byte[8192];
						int n;
						while (!httpHandler.isCancelled() && (n = in.read(buffer)) != -1) {
							out.write(buffer, 0, n);
							current += n;
							long now = SystemClock.uptimeMillis();
							if (now - lastReport >= LOADING_RATE) {
								lastReport = now;
								reported = current;
								loading(total, current);
							}
						}
					} finally {
						out.close();
					}
				} finally {
					in.close();
				}
				if (httpHandler.isCancelled())
					return;
				if (current != reported)
					loading(total, current);
				String disposition = connection.getHeaderField("Content-Disposition");
				if (autoRename && disposition != null && disposition.indexOf("filename=") >= 0) {
					String name = disposition.substring(disposition.indexOf("filename=") + 9);
					if (name.indexOf(';') >= 0)
						name = name.substring(0, name.indexOf(';'));
					name = name.replace("\"", "").trim();
					File renamed = new File(file.getParentFile(), name);
					if (name.length() > 0 && file.renameTo(renamed))
						file = renamed;
				}
				success(file);
			} catch (IOException e) {
				// Also the way a cancel() during the transfer ends; failure() drops it then.
				failure(new HttpException(e), e.getMessage());
			} finally {
				if (connection != null)
					connection.disconnect();
			}
		}

		/** Runs r on the main thread unless the download was cancelled by then. */
		private void post(final Runnable r) {
			mainHandler.post(new Runnable() {
				public void run() {
					if (!httpHandler.isCancelled())
						r.run();
				}
			});
		}

		private void loading(final long total, final long current) {
			post(new Runnable() {
				public void run() {
					callBack.onLoading(total, current, false);
				}
			});
		}

		private void success(final File file) {
			post(new Runnable() {
				public void run() {
					callBack.onSuccess(new ResponseInfo<File>(file));
				}
			});
		}

		private void failure(final HttpException error, final String msg) {
			post(new Runnable() {
				public void run() {
					callBack.onFailure(error, msg);
				}
			});
		}
	}
}
