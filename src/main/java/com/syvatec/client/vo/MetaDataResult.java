/*
 * Serializable value for the result of a metadata request: client id, integer result code, the
 * content string and a separate content_len.
 */
package com.syvatec.client.vo;

import java.io.Serializable;

public class MetaDataResult implements Serializable{
	private int client;
	private int result;
	/**
	 * Kept apart from content and never checked against it here, so it need not equal
	 * content.length().
	 */
	private int content_len;
	private String content;

	public int getClient() {
		return client;
	}

	public void setClient(int client) {
		this.client = client;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public int getContent_len() {
		return content_len;
	}

	public void setContent_len(int content_len) {
		this.content_len = content_len;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public MetaDataResult(int client, int result, int content_len,
			String content) {
		super();
		this.client = client;
		this.result = result;
		this.content_len = content_len;
		this.content = content;
	}

	/**
	 * Leaves content null and the ints at 0.
	 */
	public MetaDataResult() {
		super();
	}

}
