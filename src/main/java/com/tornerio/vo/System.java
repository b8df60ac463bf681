/*
 * Groups two blocks of system settings: an NTP block with an enable flag and a server array, and a
 * block of hostname, log levels, time zone and zone name. Both are Serializable non-static inner
 * classes, so writing either one out also writes the enclosing System object.
 */
package com.tornerio.vo;

import java.io.Serializable;

/**
 * Inside com.tornerio.vo this class hides java.lang.System, so code in the package must write
 * java.lang.System for the platform class.
 */
public class System implements Serializable {
	public Ntp getNtp() {
		return ntp;
	}

	public void setNtp(Ntp ntp) {
		this.ntp = ntp;
	}
	public Cfg02e48a getCfg02e48a() {
		return cfg02e48a;
	}

	public void setCfg02e48a(Cfg02e48a cfg02e48a) {
		this.cfg02e48a = cfg02e48a;
	}

	public class Ntp implements Serializable{
		private String enable_server;
		/**
		 * The array is kept and returned by reference and may be null or empty; nothing here
		 * copies or checks it.
		 */
		private String[] server;

		public String getEnable_server() {
			return enable_server;
		}
		public void setEnable_server(String enable_server) {
			this.enable_server = enable_server;
		}
		public String[] getServer() {
			return server;
		}
		public void setServer(String[] server) {
			this.server = server;
		}
	}
	public class Cfg02e48a implements Serializable {
		/**
		 * This hostname is separate from the one in Status; setting one does not update the other.
		 */
		private String  hostname ;
		private String  cronloglevel ;
		private String  conloglevel ;
		private String  timezone ;
		private String  zonename ;
		public String getHostname() {
			return hostname;
		}
		public void setHostname(String hostname) {
			this.hostname = hostname;
		}
		public String getCronloglevel() {
			return cronloglevel;
		}
		public void setCronloglevel(String cronloglevel) {
			this.cronloglevel = cronloglevel;
		}
		public String getZonename() {
			return zonename;
		}
		public void setZonename(String zonename) {
			this.zonename = zonename;
		}
		public String getConloglevel() {
			return conloglevel;
		}
		public void setConloglevel(String conloglevel) {
			this.conloglevel = conloglevel;
		}
		public String getTimezone() {
			return timezone;
		}
		public void setTimezone(String timezone) {
			this.timezone = timezone;
		}
		
	}
	private Cfg02e48a cfg02e48a;
	private Ntp ntp;
}
