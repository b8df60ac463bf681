/*
 * Holds two groups of string settings, each in its own inner class: one with name, description,
 * workgroup and homes, the other with name, guest_ok, path and read_only. The outer object only
 * stores one instance of each through its getters and setters, and checks nothing.
 */
package com.tornerio.vo;

public class Samba {
	
	public Cfg020f89 getCfg020f89() {
		return cfg020f89;
	}
	public void setCfg020f89(Cfg020f89 cfg020f89) {
		this.cfg020f89 = cfg020f89;
	}
	public Cfg04e23c getCfg04e23c() {
		return cfg04e23c;
	}
	public void setCfg04e23c(Cfg04e23c cfg04e23c) {
		this.cfg04e23c = cfg04e23c;
	}
	/**
	 * As a non-static inner class, an instance must be made through a Samba object, as in
	 * samba.new Cfg020f89(). It keeps a reference to that object even if it is later set on a
	 * different Samba.
	 */
	public class Cfg020f89{
		private String name;
		private String description;
		private String workgroup;
		private String homes;
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getDescription() {
			return description;
		}
		public void setDescription(String description) {
			this.description = description;
		}
		public String getWorkgroup() {
			return workgroup;
		}
		public void setWorkgroup(String workgroup) {
			this.workgroup = workgroup;
		}
		public String getHomes() {
			return homes;
		}
		public void setHomes(String homes) {
			this.homes = homes;
		}
	}
	public class Cfg04e23c{
		private String name;
		private String guest_ok;
		private String path;
		private String read_only;
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getGuest_ok() {
			return guest_ok;
		}
		public void setGuest_ok(String guest_ok) {
			this.guest_ok = guest_ok;
		}
		public String getPath() {
			return path;
		}
		public void setPath(String path) {
			this.path = path;
		}
		public String getRead_only() {
			return read_only;
		}
		public void setRead_only(String read_only) {
			this.read_only = read_only;
		}
	}
	private Cfg020f89 cfg020f89;
	private Cfg04e23c cfg04e23c;

}
