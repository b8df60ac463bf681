package com.tornerio.samba.utils;

import com.tornerio.utils.FileUtils;

/**
 * Where FileServer listens (players on the phone reach it at http://ip:port/), and the MIME type
 * of a file name.
 */
public class FileUtil {

	public static String ip = "127.0.0.1";
	public static int port = 8866;

	/**
	 * Looks the extension (with the dot, lower case) up in FileUtils mmType; null when the name
	 * has no extension or the extension is unknown.
	 */
	public static String getMIMEType(String fileName) {
		String mimeType = null;
		if (fileName.lastIndexOf(".") >= 0) {
			String extend = fileName.substring(fileName.lastIndexOf(".")).toLowerCase();
			mimeType = FileUtils.instance().mmType.get(extend);
		}
		return mimeType;
	}
}
