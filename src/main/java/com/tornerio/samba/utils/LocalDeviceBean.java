package com.tornerio.samba.utils;

/**
 * The device's SMB address and account.
 */
public class LocalDeviceBean {

	private String ip;
	private String userName;
	private String passWord;

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}
}
