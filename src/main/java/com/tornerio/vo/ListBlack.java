/*
 * One connected client entry for the black and white lists. It holds the client's MAC, IP, name,
 * USB, WiFi interface, association text and up/down speed strings, plus a boolean blacklist mark.
 * It extends the empty ConnectClient, so it can be used wherever that type is expected, and it is
 * Serializable.
 */
package com.tornerio.vo;

import java.io.Serializable;

public class ListBlack extends ConnectClient implements Serializable {

	private String black_mac; // 客户端的MAC地址
	private String black_ip; // 客户端的IP地址
	private String black_name; // 客户端的名称
	/**
	 * Starts false, so a client is not blacklisted until setBlack(true) is called.
	 */
	private boolean isBlack = false;// 是否列入黑名单
	private String black_usb; // 对应的usb
	private String black_inter; // 该客户端所连接的WiFi
	private String black_admin; // wifi是否关联

	/**
	 * The speeds are raw strings with no unit handling.
	 */
	private String net_down_speed;
	private String net_up_speed;

	/**
	 * Under JavaBeans naming, isBlack and setBlack expose a property called "black", not
	 * "isBlack".
	 */
	public boolean isBlack() {
		return isBlack;
	}

	public void setBlack(boolean isBlack) {
		this.isBlack = isBlack;
	}

	public String getBlack_inter() {
		return black_inter;
	}

	public void setBlack_inter(String black_inter) {
		this.black_inter = black_inter;
	}

	public String getBlack_ip() {
		return black_ip;
	}

	public void setBlack_ip(String black_ip) {
		this.black_ip = black_ip;
	}

	public String getBlack_name() {
		return black_name;
	}

	public void setBlack_name(String black_name) {
		this.black_name = black_name;
	}

	public String getBlack_usb() {
		return black_usb;
	}

	public void setBlack_usb(String black_usb) {
		this.black_usb = black_usb;
	}

	public String getBlack_admin() {
		return black_admin;
	}

	public void setBlack_admin(String black_admin) {
		this.black_admin = black_admin;
	}

	public String getBlack_mac() {
		return black_mac;
	}

	public void setBlack_mac(String black_mac) {
		this.black_mac = black_mac;
	}

	public String getNet_down_speed() {
		return net_down_speed;
	}

	public void setNet_down_speed(String net_down_speed) {
		this.net_down_speed = net_down_speed;
	}

	public String getNet_up_speed() {
		return net_up_speed;
	}

	public void setNet_up_speed(String net_up_speed) {
		this.net_up_speed = net_up_speed;
	}

}
