/*
 * Value for a copy result: the client id, an integer result code, a task number and a current size
 * held as a long, so it can go past the int range. Unlike the close, open and metadata results,
 * this class is not Serializable.
 */
package com.syvatec.client.vo;

public class CopyResult {
	private int client;
	private int result;
	private int task_no;
	private long current_size;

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

	public int getTask_no() {
		return task_no;
	}

	public void setTask_no(int task_no) {
		this.task_no = task_no;
	}

	public long getCurrent_size() {
		return current_size;
	}

	public void setCurrent_size(long current_size) {
		this.current_size = current_size;
	}

	public CopyResult(int client, int result, int task_no, long current_size) {
		super();
		this.client = client;
		this.result = result;
		this.task_no = task_no;
		this.current_size = current_size;
	}

	/**
	 * Leaves every field at 0 for the setters to fill.
	 */
	public CopyResult() {
		super();
	}
}
