/*
 * Value for a delete result: client id, integer result code, a files_sum count and the affected
 * path.
 */
package com.syvatec.client.vo;

public class DeleteResult {
	private int client;
	private int result;
	private int files_sum;
	private String path;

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

	public int getFiles_sum() {
		return files_sum;
	}

	public void setFiles_sum(int files_sum) {
		this.files_sum = files_sum;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public DeleteResult(int client, int result, int files_sum, String path) {
		super();
		this.client = client;
		this.result = result;
		this.files_sum = files_sum;
		this.path = path;
	}

	/**
	 * Leaves the ints at 0 and path null, so callers must check path before they use it.
	 */
	public DeleteResult() {
		super();
	}
}
