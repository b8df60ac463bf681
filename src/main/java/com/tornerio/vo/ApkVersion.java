/*
 * Getter-only holder with no constructor or setters, so its four strings are filled only by a
 * mapper that writes fields directly and are null until then.
 */
package com.tornerio.vo;

/**
 * One element of {"version":[...]} in the app's version.txt: the newest app version, where
 * to download it and the change-log pages.
 */
public class ApkVersion {

	private String version;
	private String url;
	private String desc_chn_url;
	private String desc_eng_url;

	public String getVersion() {
		return version;
	}

	public String getUrl() {
		return url;
	}

	public String getDesc_chn_url() {
		return desc_chn_url;
	}

	public String getDesc_eng_url() {
		return desc_eng_url;
	}
}
