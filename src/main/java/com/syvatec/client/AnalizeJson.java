/*
 * Parses a JSON directory listing into FileInfo objects and either returns the list or posts it to
 * an Android Handler. The Handler path wraps the work in a runnable, runs it at once on the
 * calling thread and sends the parsed list as the message object. A single shared instance is
 * created lazily on first request.
 */
package com.syvatec.client;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.tornerio.vo.FileInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalizeJson {

	private static AnalizeJson analizeJson;

	private AnalizeJson() {
	}

	/**
	 * Creates the instance on the first call with no locking; every later call returns that same
	 * object.
	 */
	public static AnalizeJson instance() {
		if (analizeJson == null) {
			analizeJson = new AnalizeJson();
		}
		return analizeJson;
	}

	public void analizeFileInfos(Handler handler, int what, int client,
			int result, String data) {
		AnalizeFileRunnable analizeFileRunnable = new AnalizeFileRunnable(
				handler, what, client, result, data);
		// run() is called directly rather than on a new thread, so both parsing and sendMessage
		// happen on the caller's thread.
		analizeFileRunnable.run();
	}

	@SuppressLint("NewApi")
	public List<FileInfo> analizeFileInfos(String content) {
		List<FileInfo> fileInfos = new ArrayList<FileInfo>();
		// Null or empty content skips parsing and yields an empty list.
		if (content != null && !content.isEmpty()) {
			try {
				JSONObject root = new JSONObject(content);

				// The keys carry a trailing colon ("path:" and "files:"); a document without them
				// makes getString or getJSONArray throw JSONException.
				String path = root.getString("path:");
				JSONArray fileJson = root.getJSONArray("files:");

				for (int i = 0; i < fileJson.length(); i++) {
					FileInfo fileInfo = new FileInfo();
					JSONObject jsonObject = (JSONObject) fileJson.get(i);

					// Type 1 marks a plain file; any other value marks a non-file entry.
					fileInfo.setFile(jsonObject.getInt("type") == 1 ? true
							: false);
					fileInfo.setFileDate(jsonObject.getLong("time"));
					fileInfo.setFileLength(jsonObject.getLong("size"));
					fileInfo.setFileName(jsonObject.getString("name"));
					// For example, path "/sd" and name "a.txt" give "/sd/a.txt".
					fileInfo.setFilePath(path + "/" + fileInfo.getFileName());
					fileInfo.setParentPath(path);
					fileInfos.add(fileInfo);
				}
			} catch (JSONException e) {
				// A parse error stops the loop, but entries added before it stay in the returned
				// list.
				e.printStackTrace();
			}

		}
		return fileInfos;
	}

	private class AnalizeFileRunnable implements Runnable {
		private Handler handler;
		private String json;
		private int what;
		private int client;
		private int result;

		public AnalizeFileRunnable(Handler handler, int what, int client,
				int result, String json) {
			this.handler = handler;
			this.what = what;
			this.json = json;
			this.client = client;

			this.result = result;
		}

		@Override
		public void run() {
			List<FileInfo> dataResult = analizeFileInfos(json);
			// what, client and result become Message.what, arg1 and arg2, and the list becomes
			// obj.
			Message msg = handler.obtainMessage(what, client, result,
					dataResult);
			handler.sendMessage(msg);
		}
	}
}
