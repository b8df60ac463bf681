/*
 * Six strings with getters and setters; channel and rssi are text, not numbers, so code that sorts
 * by or draws signal strength has to parse them first.
 */
package com.tornerio.vo;

/**
 * One access point seen by the device, mapped by Gson from one element of the
 * wifi_scan.cgi array. rssi is a percentage; encryption "NONE" means no password.
 */
public class WifiScanInfo {

	private String ssid;
	private String bssid;
	private String channel;
	private String authmode;
	private String encryption;
	private String rssi;

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getBssid() {
		return bssid;
	}

	public void setBssid(String bssid) {
		this.bssid = bssid;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getAuthmode() {
		return authmode;
	}

	public void setAuthmode(String authmode) {
		this.authmode = authmode;
	}

	public String getEncryption() {
		return encryption;
	}

	public void setEncryption(String encryption) {
		this.encryption = encryption;
	}

	public String getRssi() {
		return rssi;
	}

	public void setRssi(String rssi) {
		this.rssi = rssi;
	}

}
