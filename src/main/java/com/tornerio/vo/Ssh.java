/*
 * Holds one inner block of SSH strings: password authentication, root password authentication and
 * port. Port is kept as a String, so callers parse it.
 */
package com.tornerio.vo;

import java.io.Serializable;

public class Ssh implements Serializable {
	private Cfg024dd4 cfg024dd4;
	
	public Cfg024dd4 getCfg024dd4() {
		return cfg024dd4;
	}

	public void setCfg024dd4(Cfg024dd4 cfg024dd4) {
		this.cfg024dd4 = cfg024dd4;
	}


	public class Cfg024dd4 implements Serializable{
		/**
		 * Fields start with capitals, but bean naming turns getPort into the property port, so
		 * field-based and getter-based mappings see different keys.
		 */
		private String PasswordAuth;
		private String RootPasswordAuth;
		private String Port;
		
		public String getRootPasswordAuth() {
			return RootPasswordAuth;
		}
		public void setRootPasswordAuth(String rootPasswordAuth) {
			RootPasswordAuth = rootPasswordAuth;
		}
		public String getPort() {
			return Port;
		}
		public void setPort(String port) {
			Port = port;
		}
		public String getPasswordAuth() {
			return PasswordAuth;
		}
		public void setPasswordAuth(String passwordAuth) {
			PasswordAuth = passwordAuth;
		}
		
	}
}
