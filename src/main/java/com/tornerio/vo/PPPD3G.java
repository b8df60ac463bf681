/*
 * Getter-only holder: all eight values are strings, numbers included, and each is null when the
 * reply lacks its key.
 */
package com.tornerio.vo;

/**
 * The "wan" object of get_params service=pppd_3g: the mobile dial-up settings.
 */
public class PPPD3G {

	private String flag;
	private String device;
	private String username;
	private String password;
	private String service;
	private String dailnumber;
	private String APN;
	private String PIN;

	public String getFlag() {
		return flag;
	}

	public String getDevice() {
		return device;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getService() {
		return service;
	}

	public String getDailnumber() {
		return dailnumber;
	}

	public String getAPN() {
		return APN;
	}

	public String getPIN() {
		return PIN;
	}
}
