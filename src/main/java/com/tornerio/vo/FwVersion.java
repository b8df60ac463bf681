/*
 * Getter-only, so both strings stay null until a mapper writes the fields directly.
 */
package com.tornerio.vo;

/**
 * One element of {"version":[...]} in the firmware's version.txt.
 */
public class FwVersion {

	private String version;
	private String md5;

	public String getVersion() {
		return version;
	}

	public String getMd5() {
		return md5;
	}
}
