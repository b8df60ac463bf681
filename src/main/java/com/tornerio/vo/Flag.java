/*
 * Holds two status switches as strings rather than booleans, so callers compare text values such
 * as "1".
 */
package com.tornerio.vo;

/**
 * 黑名单flag
 */
public class Flag {
	private String internet; // 是否联网，（0不联网，1联网）
	private String open; // 当前WiFi是否打开，（0未打开，1已打开）

	public String getInternet() {
		return internet;
	}

	public void setInternet(String internet) {
		this.internet = internet;
	}

	public String getOpen() {
		return open;
	}

	public void setOpen(String open) {
		this.open = open;
	}
}
