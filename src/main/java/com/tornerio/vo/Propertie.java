/*
 * Device capability holder: an All block with identity, version and per-feature fields, plus a map
 * of plugin names to string values. The feature fields, such as usb, tf or ftp, are strings, so
 * whether a feature counts as on depends on how callers read the text. All is a non-static inner
 * class, so each instance is tied to an enclosing Propertie.
 */
package com.tornerio.vo;

import java.util.HashMap;
import java.util.Map;

/**
 * 设备是否开启功能
 */
public class Propertie {

	private All all;
	/**
	 * Starts as an empty HashMap, so getPlugin returns null only after setPlugin(null). setPlugin
	 * replaces the whole map rather than merging into it.
	 */
	private Map<String, String> plugin = new HashMap<String, String>();

	public All getAll() {
		return all;
	}

	public void setAll(All all) {
		this.all = all;
	}

	public Map<String, String> getPlugin() {
		return plugin;
	}

	public void setPlugin(Map<String, String> plugin) {
		this.plugin = plugin;
	}

	public class All {

		/**
		 * Integer rather than int, so it stays null when unset, and unboxing a null into an int
		 * would throw.
		 */
		private Integer d_index;
		private String id;
		private String model;
		private String serial;
		private String mac;
		private String p2p;
		/**
		 * threeg and fourg, like the other feature fields, hold text rather than booleans.
		 */
		private String threeg;
		private String fourg;

		private String usb;
		private String tf;
		private String usb_printer;
		private String usb_camera;
		private String wifi_ics;

		/**
		 * The version fields are plain strings; they are not parsed or compared here.
		 */
		private String firmware_ver;
		private String webui_ver;
		private String ftp;

		public String getWifi_ics() {
			return wifi_ics;
		}

		public void setWifi_ics(String wifi_ics) {
			this.wifi_ics = wifi_ics;
		}

		public String getFtp() {
			return ftp;
		}

		public void setFtp(String ftp) {
			this.ftp = ftp;
		}

		public String getUsb_camera() {
			return usb_camera;
		}

		public void setUsb_camera(String usb_camera) {
			this.usb_camera = usb_camera;
		}

		public String getWebui_ver() {
			return webui_ver;
		}

		public void setWebui_ver(String webui_ver) {
			this.webui_ver = webui_ver;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getUsb_printer() {
			return usb_printer;
		}

		public void setUsb_printer(String usb_printer) {
			this.usb_printer = usb_printer;
		}

		public String getMac() {
			return mac;
		}

		public void setMac(String mac) {
			this.mac = mac;
		}

		public String getUsb() {
			return usb;
		}

		public void setUsb(String usb) {
			this.usb = usb;
		}

		public Integer getD_index() {
			return d_index;
		}

		public void setD_index(Integer d_index) {
			this.d_index = d_index;
		}

		public String getModel() {
			return model;
		}

		public void setModel(String model) {
			this.model = model;
		}

		public String getTf() {
			return tf;
		}

		public void setTf(String tf) {
			this.tf = tf;
		}

		public String getFirmware_ver() {
			return firmware_ver;
		}

		public void setFirmware_ver(String firmware_ver) {
			this.firmware_ver = firmware_ver;
		}

		public String getSerial() {
			return serial;
		}

		public void setSerial(String serial) {
			this.serial = serial;
		}

		public String getP2p() {
			return p2p;
		}

		public void setP2p(String p2p) {
			this.p2p = p2p;
		}

		public String getThreeg() {
			return threeg;
		}

		public void setThreeg(String threeg) {
			this.threeg = threeg;
		}

		public String getFourg() {
			return fourg;
		}

		public void setFourg(String fourg) {
			this.fourg = fourg;
		}
	}

}
