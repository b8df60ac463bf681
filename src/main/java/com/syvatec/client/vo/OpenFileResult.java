/*
 * Serializable value for an open-file result: client id, integer result code, an fd integer and a
 * checksum string.
 */
package com.syvatec.client.vo;

import java.io.Serializable;

public class OpenFileResult implements Serializable{

	private int client;
	private int result;
	private int fd;
	private String checksum;

	public OpenFileResult(int client, int result, int fd,
			String checksum) {
		super();
		this.client = client;
		this.result = result;
		this.fd = fd;
		this.checksum = checksum;
	}

	/**
	 * Leaves result and fd at 0 and checksum null, so an fd made by this constructor looks the
	 * same as a reported fd of 0.
	 */
	public OpenFileResult() {
		super();
	}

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

	public int getFd() {
		return fd;
	}

	public void setFd(int fd) {
		this.fd = fd;
	}

	public String getChecksum() {
		return checksum;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}
}
