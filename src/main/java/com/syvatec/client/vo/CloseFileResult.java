/*
 * Serializable value that pairs a client id with the integer result of a close-file request; the
 * no-argument constructor leaves both fields at 0.
 */
package com.syvatec.client.vo;

import java.io.Serializable;

public class CloseFileResult implements Serializable{
	private int client;
	private int result;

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

	public CloseFileResult(int client, int result) {
		super();
		this.client = client;
		this.result = result;
	}

	public CloseFileResult() {
		super();
	}
}
