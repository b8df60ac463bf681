/*
 * One getter-only string, null unless the reply is mapped onto it.
 */
package com.tornerio.vo;

/**
 * The object inside the reply of pv.sohu.com/cityjson: only the city name (cname) is kept.
 */
public class SohuLocalAddress {

	private String cname;

	public String getCname() {
		return cname;
	}
}
