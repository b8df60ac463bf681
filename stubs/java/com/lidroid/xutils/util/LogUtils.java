/*
 * Stand-in for xUtils 2.x com.lidroid.xutils.util.LogUtils, written for this project from its
 * callers: i/d/e log through android.util.Log with a tag made of customTagPrefix and the calling
 * class, method and line; each level is written only while its allow flag is true.
 */
package com.lidroid.xutils.util;

import android.text.TextUtils;
import android.util.Log;

public class LogUtils {

	public static String customTagPrefix = "";

	public static boolean allowD = true;
	public static boolean allowE = true;
	public static boolean allowI = true;
	/**
	 * The library gates its v, w and wtf methods with allowV, allowW and allowWtf; this stub lacks
	 * those methods.
	 */
	public static boolean allowV = true;
	public static boolean allowW = true;
	public static boolean allowWtf = true;

	private LogUtils() {
	}

	public static void d(String content) {
		if (!allowD)
			return;
		Log.d(tag(), content);
	}

	public static void e(String content) {
		if (!allowE)
			return;
		Log.e(tag(), content);
	}

	public static void i(String content) {
		if (!allowI)
			return;
		Log.i(tag(), content);
	}

	/**
	 * "prefix:Class.method(L:line)" of the code that called d, e or i (frame 2: tag, then the
	 * level method, then the caller).
	 */
	private static String tag() {
		StackTraceElement caller = new Throwable().getStackTrace()[2];
		String className = caller.getClassName();
		String tag = className.substring(className.lastIndexOf('.') + 1) + "."
				+ caller.getMethodName() + "(L:" + caller.getLineNumber() + ")";
		return TextUtils.isEmpty(customTagPrefix) ? tag : customTagPrefix + ":" + tag;
	}
}
