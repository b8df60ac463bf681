/*
 * Value that pairs a client id with the integer result of a folder-creation request; unlike
 * CloseFileResult it is not Serializable.
 */
package com.syvatec.client.vo;

public class CreateFloderResult {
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

	public CreateFloderResult(int client, int result) {
		super();
		this.client = client;
		this.result = result;
	}

	public CreateFloderResult() {
		super();
	}
}
