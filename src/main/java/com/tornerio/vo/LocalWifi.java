/*
 * Bean with getters and setters for all fields but _id; the two flags are ints compared with 1
 * rather than booleans.
 */
package com.tornerio.vo;

/**
 * One remembered Wi-Fi network (table local_wifi); mac is the BSSID and pwd its password, stored
 * as given, with no checks.
 */
public class LocalWifi {

	/**
	 * No getter or setter, so only code that writes fields directly, such as a database mapper,
	 * sets or reads it.
	 */
	private int _id;
	private String ssid;
	private String mac;
	private String pwd;
	/**
	 * int flag, not a boolean; 1 when the password is remembered.
	 */
	private int remember_pwd;
	/**
	 * int flag, not a boolean; 1 when the network is joined automatically.
	 */
	private int auto_login;

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public int getRemember_pwd() {
		return remember_pwd;
	}

	public void setRemember_pwd(int remember_pwd) {
		this.remember_pwd = remember_pwd;
	}

	public int getAuto_login() {
		return auto_login;
	}

	public void setAuto_login(int auto_login) {
		this.auto_login = auto_login;
	}

}
