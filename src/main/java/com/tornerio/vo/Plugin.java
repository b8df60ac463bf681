/*
 * Seven strings with setters for all and getters for all but url, so the download address can be
 * stored on an instance but not read back through this class.
 */
package com.tornerio.vo;

import java.io.Serializable;

/**
 * A plugin of the device, mapped by Gson from one element of {"plugin":[...]}.
 * Serializable, because it is passed as an Intent extra.
 */
public class Plugin implements Serializable {

	private String name;
	private String content_chn;
	private String content_eng;
	private String icon;
	private String url;
	private String version;
	private String author;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent_chn() {
		return content_chn;
	}

	public void setContent_chn(String content_chn) {
		this.content_chn = content_chn;
	}

	public String getContent_eng() {
		return content_eng;
	}

	public void setContent_eng(String content_eng) {
		this.content_eng = content_eng;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

}
