/*
 * Holds a device state view split into four inner blocks: network status and speeds, basic
 * identity with SSID and alias, USB and TF storage details, and a web block flag. Unlike the
 * Serializable value classes beside it, neither the outer class nor its inner classes implement
 * Serializable. Each getter returns what was set, or null if nothing was. All blocks are
 * non-static inner classes, so they are created through a WifiShd instance.
 */
package com.tornerio.vo;

public class WifiShd {

	private Network network;
	
	private Additional additional;

	private Normal normal;
	
	private Web web;

	
	public Web getWeb() {
		return web;
	}

	public void setWeb(Web web) {
		this.web = web;
	}

	public Normal getNormal() {
		return normal;
	}

	public void setNormal(Normal normal) {
		this.normal = normal;
	}
	
	public Network getNetwork() {
		return network;
	}

	public void setNetwork(Network network) {
		this.network = network;
	}
	

	public Additional getAdditional() {
		return additional;
	}

	public void setAdditional(Additional additional) {
		this.additional = additional;
	}

	
	/**
	 * A separate type from Status.Network. It carries the same status and mode, plus speeds, two
	 * relay statuses, a ppp status and its own now_SSID.
	 */
	public class Network{
		private String status;
		private String mode;
		private String net_down_speed;
		private String net_up_speed;
		private String auto_relay_status;
		private String now_SSID;
		private String set_relay_status;
		private String set_ppp_status;

		public String getSet_ppp_status() {
			return set_ppp_status;
		}
		public void setSet_ppp_status(String set_ppp_status) {
			this.set_ppp_status = set_ppp_status;
		}
		public String getNow_SSID() {
			return now_SSID;
		}
		public void setNow_SSID(String now_SSID) {
			this.now_SSID = now_SSID;
		}
		public String getAuto_relay_status() {
			return auto_relay_status;
		}
		public void setAuto_relay_status(String auto_relay_status) {
			this.auto_relay_status = auto_relay_status;
		}
		public String getNet_up_speed() {
			return net_up_speed;
		}
		public void setNet_up_speed(String net_up_speed) {
			this.net_up_speed = net_up_speed;
		}
		public String getNet_down_speed() {
			return net_down_speed;
		}
		public void setNet_down_speed(String net_down_speed) {
			this.net_down_speed = net_down_speed;
		}
		public String getSet_relay_status() {
			return set_relay_status;
		}
		public void setSet_relay_status(String set_relay_status) {
			this.set_relay_status = set_relay_status;
		}
		public String getStatus() {
			return status;
		}
		public void setStatus(String status) {
			this.status = status;
		}
		public String getMode() {
			return mode;
		}
		public void setMode(String mode) {
			this.mode = mode;
		}
	}
	public class Normal{
		private String SSID;
		/**
		 * This now_SSID is a separate field from the one in Network, so a caller must set both if
		 * the two should agree.
		 */
		private String now_SSID;
		public String getNow_SSID() {
			return now_SSID;
		}
		public void setNow_SSID(String now_SSID) {
			this.now_SSID = now_SSID;
		}
		/**
		 * getSSID maps to the bean property SSID because its first two letters are capitals, while
		 * getD_anonymous gives d_anonymous; both match their field names.
		 */
		public String getSSID() {
			return SSID;
		}
		public void setSSID(String sSID) {
			SSID = sSID;
		}
		private String alias;
		/**
		 * A Boolean wrapper, so it is null until set; unboxing it into a boolean before then
		 * throws NullPointerException.
		 */
		private Boolean d_anonymous;
		
		public Boolean getD_anonymous() {
			return d_anonymous;
		}
		public void setD_anonymous(Boolean d_anonymous) {
			this.d_anonymous = d_anonymous;
		}
		public String getAlias() {
			return alias;
		}
		public void setAlias(String alias) {
			this.alias = alias;
		}
	}
	
	public class Additional{
		/**
		 * Five usb_ fields mirror five tf_ fields: insert, size, usable, mount and name. All are
		 * strings stored as given, so callers parse sizes and compare them themselves.
		 */
		private String usb_insert;
		private String tf_insert;
		private String usb_size;
		private String usb_usable;
		private String tf_size;
		private String tf_usable;
		private String usb_mount;
		private String tf_mount;
		private String usb_name;
		private String tf_name;
		public String getUsb_mount() {
			return usb_mount;
		}
		public void setUsb_mount(String usb_mount) {
			this.usb_mount = usb_mount;
		}
		public String getUsb_size() {
			return usb_size;
		}
		public void setUsb_size(String usb_size) {
			this.usb_size = usb_size;
		}
		public String getTf_mount() {
			return tf_mount;
		}
		public void setTf_mount(String tf_mount) {
			this.tf_mount = tf_mount;
		}
		public String getTf_name() {
			return tf_name;
		}
		public void setTf_name(String tf_name) {
			this.tf_name = tf_name;
		}
		public String getUsb_usable() {
			return usb_usable;
		}
		public void setUsb_usable(String usb_usable) {
			this.usb_usable = usb_usable;
		}
		public String getUsb_name() {
			return usb_name;
		}
		public void setUsb_name(String usb_name) {
			this.usb_name = usb_name;
		}
		public String getTf_usable() {
			return tf_usable;
		}
		public void setTf_usable(String tf_usable) {
			this.tf_usable = tf_usable;
		}
		public String getTf_insert() {
			return tf_insert;
		}
		public void setTf_insert(String tf_insert) {
			this.tf_insert = tf_insert;
		}
		public String getTf_size() {
			return tf_size;
		}
		public void setTf_size(String tf_size) {
			this.tf_size = tf_size;
		}
		public String getUsb_insert() {
			return usb_insert;
		}
		public void setUsb_insert(String usb_insert) {
			this.usb_insert = usb_insert;
		}
	}
	
	/**
	 * Holds only the block_flag string, reached through getWeb, which returns null until setWeb is
	 * called.
	 */
	public class Web{
		private String block_flag;

		public String getBlock_flag() {
			return block_flag;
		}

		public void setBlock_flag(String block_flag) {
			this.block_flag = block_flag;
		}
	}
}
