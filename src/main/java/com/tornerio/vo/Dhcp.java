/*
 * Serializable holder for a DHCP configuration, split into a Wan part, a Lan part and a Cfg02411c
 * part that holds a block of option fields. Every setting is kept as a String, including numbers
 * and on/off switches, and nothing here validates or converts them. The three parts are non-static
 * inner classes, so each one can only be created through a Dhcp instance and keeps a reference to
 * it. As a result, serializing a part also writes its enclosing Dhcp.
 */
package com.tornerio.vo;

import java.io.Serializable;

/**
 * DHCP信息vo
 */
public class Dhcp implements Serializable {

	/**
	 * Each part starts null until its setter is called, so readers must handle a Dhcp with only
	 * some parts filled.
	 */
	private Cfg02411c cfg02411c;
	private Wan wan;
	private Lan lan;

	public Cfg02411c getCfg02411c() {
		return cfg02411c;
	}

	public void setCfg02411c(Cfg02411c cfg02411c) {
		this.cfg02411c = cfg02411c;
	}

	public Wan getWan() {
		return wan;
	}

	public void setWan(Wan wan) {
		this.wan = wan;
	}

	public Lan getLan() {
		return lan;
	}

	public void setLan(Lan lan) {
		this.lan = lan;
	}

	public class Lan implements Serializable {
		/**
		 * Lease time, start and limit stay strings, so parsing them to numbers and handling empty
		 * or malformed text is left to the code that reads them.
		 */
		private String leasetime; // 租约时间
		private String interfaces; // 端口
		private String start; // 起始ip地址
		private String limit; // 结束ip地址

		public String getLimit() {
			return limit;
		}

		public void setLimit(String limit) {
			this.limit = limit;
		}

		public String getLeasetime() {
			return leasetime;
		}

		public void setLeasetime(String leasetime) {
			this.leasetime = leasetime;
		}

		public String getStart() {
			return start;
		}

		public void setStart(String start) {
			this.start = start;
		}

		public String getInterfaces() {
			return interfaces;
		}

		public void setInterfaces(String interfaces) {
			this.interfaces = interfaces;
		}

	}

	/**
	 * Holds only two raw strings, ignore and interfaces; no default is set, so both read as null
	 * until assigned.
	 */
	public class Wan implements Serializable {
		private String ignore;
		private String interfaces;

		public String getIgnore() {
			return ignore;
		}

		public void setIgnore(String ignore) {
			this.ignore = ignore;
		}

		public String getInterfaces() {
			return interfaces;
		}

		public void setInterfaces(String interfaces) {
			this.interfaces = interfaces;
		}

	}

	/**
	 * Each option is a free-form String with no default, so an option that was never set reads as
	 * null rather than as off.
	 */
	public class Cfg02411c implements Serializable {
		private String leasefile; // 租约文件
		private String domainneeded; // 直接发送DNS请求
		private String authoritative; // 该节点具有权威性,不需要监听DHCP协议
		private String local; // 入口通信
		private String filterwin2k; // 去除127.0.0.1和interface不同的DNS记录
		private String rebind_protection; // 去除DNS rebinding的攻击
		private String rebind_localhost; // 避免DNS rebinding的攻击
		private String domain; // 域名
		private String resolvfile; // dhcp节点路径配置信息
		private String nonegcache; // 不需要任何缓存
		private String localise_queries; // 取决于哪个接口击中时或附近的地址会返回
		private String boguspriv; // 拒绝直接向上的网络地址
		private String expandhosts; // 将domain添加到简单的名字主机名上
		private String readethers; // 读写dhcp管理文件

		/**
		 * Every accessor in this block reads or replaces exactly one field, so nothing keeps
		 * related options consistent with each other.
		 */
		public String getReadethers() {
			return readethers;
		}

		public void setReadethers(String readethers) {
			this.readethers = readethers;
		}

		public String getExpandhosts() {
			return expandhosts;
		}

		public void setExpandhosts(String expandhosts) {
			this.expandhosts = expandhosts;
		}

		public String getBoguspriv() {
			return boguspriv;
		}

		public void setBoguspriv(String boguspriv) {
			this.boguspriv = boguspriv;
		}

		public String getLocalise_queries() {
			return localise_queries;
		}

		public void setLocalise_queries(String localise_queries) {
			this.localise_queries = localise_queries;
		}

		public String getNonegcache() {
			return nonegcache;
		}

		public void setNonegcache(String nonegcache) {
			this.nonegcache = nonegcache;
		}

		public String getResolvfile() {
			return resolvfile;
		}

		public void setResolvfile(String resolvfile) {
			this.resolvfile = resolvfile;
		}

		public String getRebind_localhost() {
			return rebind_localhost;
		}

		public void setRebind_localhost(String rebind_localhost) {
			this.rebind_localhost = rebind_localhost;
		}

		public String getDomain() {
			return domain;
		}

		public void setDomain(String domain) {
			this.domain = domain;
		}

		public String getRebind_protection() {
			return rebind_protection;
		}

		public void setRebind_protection(String rebind_protection) {
			this.rebind_protection = rebind_protection;
		}

		public String getFilterwin2k() {
			return filterwin2k;
		}

		public void setFilterwin2k(String filterwin2k) {
			this.filterwin2k = filterwin2k;
		}

		public String getLocal() {
			return local;
		}

		public void setLocal(String local) {
			this.local = local;
		}

		public String getAuthoritative() {
			return authoritative;
		}

		public void setAuthoritative(String authoritative) {
			this.authoritative = authoritative;
		}

		public String getDomainneeded() {
			return domainneeded;
		}

		public void setDomainneeded(String domainneeded) {
			this.domainneeded = domainneeded;
		}

		public String getLeasefile() {
			return leasefile;
		}

		public void setLeasefile(String leasefile) {
			this.leasefile = leasefile;
		}

	}
}
