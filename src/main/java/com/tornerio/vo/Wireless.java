/*
 * Holds wireless settings in three inner blocks. Wds has link settings, a parallel set of _bak
 * fields and rssi. Cfg033579 has ifname, ssid, encryption, mode, device, key and network. Mt7620
 * has band, type, vendor, channel and auotch. The outer class only stores one instance of each
 * through getters and setters. All three are Serializable inner classes, so serializing any of
 * them also writes the enclosing Wireless object, and each is created through a Wireless instance.
 */
package com.tornerio.vo;

import java.io.Serializable;

public class Wireless implements Serializable{
	
	public Wds getWds() {
		return wds;
	}
	public void setWds(Wds wds) {
		this.wds = wds;
	}
	public Cfg033579 getCfg033579() {
		return cfg033579;
	}
	public void setCfg033579(Cfg033579 cfg033579) {
		this.cfg033579 = cfg033579;
	}
	
	public Mt7620 getMt7620() {
		return mt7620;
	}
	public void setMt7620(Mt7620 mt7620) {
		this.mt7620 = mt7620;
	}
	/**
	 * All three block fields stay null until their setters run.
	 */
	private Wds wds;
	private Mt7620 mt7620;
	/**
	 * Six settings (enable, bssid, channel, authmode, ssid and encryptype) each have a _bak twin.
	 * This class never copies values between a field and its twin, so code that fills one must set
	 * the other itself.
	 */
	public class Wds implements Serializable{
		private String          enable ;
	    private String          bssid ;
	    private String          encryptype ;
	    /**
	     * The key, ssid and device fields here are separate from the fields of the same names in
	     * Cfg033579; setting Wds.key leaves Cfg033579.key unchanged.
	     */
	    private String          key ;
	    private String          authmode ;
	    private String          stat ;
	    private String          defaultkeyid ;
	    private String          ssid ;
	    private String          device ;
	    
	    private String          enable_bak ;
	    private String          bssid_bak ;
	    private String          channel_bak ;
	    private String          channel ;
	    private String          authmode_bak ;
	    private String          ssid_bak ;
	    private String          encryptype_bak ;
	    /**
	     * rssi has no _bak twin, and like every field here it is a string, so callers parse it
	     * before comparing.
	     */
	    private String          rssi ; 
		public String getRssi() {
			return rssi;
		}
		public void setRssi(String rssi) {
			this.rssi = rssi;
		}
		public String getEnable() {
			return enable;
		}
		public void setEnable(String enable) {
			this.enable = enable;
		}
		public String getBssid() {
			return bssid;
		}
		public void setBssid(String bssid) {
			this.bssid = bssid;
		}
		public String getEncryptype() {
			return encryptype;
		}
		public void setEncryptype(String encryptype) {
			this.encryptype = encryptype;
		}
		public String getKey() {
			return key;
		}
		public void setKey(String key) {
			this.key = key;
		}
		public String getAuthmode() {
			return authmode;
		}
		public void setAuthmode(String authmode) {
			this.authmode = authmode;
		}
		public String getStat() {
			return stat;
		}
		public void setStat(String stat) {
			this.stat = stat;
		}
		public String getDefaultkeyid() {
			return defaultkeyid;
		}
		public void setDefaultkeyid(String defaultkeyid) {
			this.defaultkeyid = defaultkeyid;
		}
		public String getSsid() {
			return ssid;
		}
		public void setSsid(String ssid) {
			this.ssid = ssid;
		}
		public String getDevice() {
			return device;
		}
		public void setDevice(String device) {
			this.device = device;
		}
		public String getEnable_bak() {
			return enable_bak;
		}
		public void setEnable_bak(String enable_bak) {
			this.enable_bak = enable_bak;
		}
		public String getBssid_bak() {
			return bssid_bak;
		}
		public void setBssid_bak(String bssid_bak) {
			this.bssid_bak = bssid_bak;
		}
		public String getChannel_bak() {
			return channel_bak;
		}
		public void setChannel_bak(String channel_bak) {
			this.channel_bak = channel_bak;
		}
		public String getChannel() {
			return channel;
		}
		public void setChannel(String channel) {
			this.channel = channel;
		}
		public String getAuthmode_bak() {
			return authmode_bak;
		}
		public void setAuthmode_bak(String authmode_bak) {
			this.authmode_bak = authmode_bak;
		}
		public String getSsid_bak() {
			return ssid_bak;
		}
		public void setSsid_bak(String ssid_bak) {
			this.ssid_bak = ssid_bak;
		}
		public String getEncryptype_bak() {
			return encryptype_bak;
		}
		public void setEncryptype_bak(String encryptype_bak) {
			this.encryptype_bak = encryptype_bak;
		}
	}
	        
	/**
	 * Its encryption field is spelled differently from encryptype in Wds, so mapping code must use
	 * each class's own accessor names.
	 */
	public class Cfg033579 implements Serializable{
		private String ifname;
		private String ssid;
		private String encryption;
		private String mode;
		private String device;
		private String key;
		private String network;

		
		public String getNetwork() {
			return network;
		}
		public void setNetwork(String network) {
			this.network = network;
		}
		public String getEncryption() {
			return encryption;
		}
		public void setEncryption(String encryption) {
			this.encryption = encryption;
		}
		public String getDevice() {
			return device;
		}
		public void setDevice(String device) {
			this.device = device;
		}
		public String getKey() {
			return key;
		}
		public void setKey(String key) {
			this.key = key;
		}
		public String getSsid() {
			return ssid;
		}
		public void setSsid(String ssid) {
			this.ssid = ssid;
		}
		public String getMode() {
			return mode;
		}
		public void setMode(String mode) {
			this.mode = mode;
		}
		public String getIfname() {
			return ifname;
		}
		public void setIfname(String ifname) {
			this.ifname = ifname;
		}
	}
	
	/**
	 * Its channel field is separate from channel and channel_bak in Wds. auotch is kept under that
	 * exact spelling, so its accessors are getAuotch and setAuotch.
	 */
	public class Mt7620 implements Serializable{
		private String band;
		private String type;
		private String vendor;
		private String channel;
		private String auotch;
		public String getBand() {
			return band;
		}
		public void setBand(String band) {
			this.band = band;
		}
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		public String getVendor() {
			return vendor;
		}
		public void setVendor(String vendor) {
			this.vendor = vendor;
		}
		public String getChannel() {
			return channel;
		}
		public void setChannel(String channel) {
			this.channel = channel;
		}
		public String getAuotch() {
			return auotch;
		}
		public void setAuotch(String auotch) {
			this.auotch = auotch;
		}
		
	}
	private Cfg033579 cfg033579;

}
