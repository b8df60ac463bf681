/*
 * Serializable holder for the outcome of one write: a client int, a result code and the byte count
 * written. It is filled either through the three-argument constructor or through the setters.
 */
package com.syvatec.client.vo;

import java.io.Serializable;

/** 写文件结果
 */
public class WriteFileResult implements Serializable{

	
	private int client;
	
	private int result;
	
	private int wrote_size;

	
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

	public int getWrote_size() {
		return wrote_size;
	}

	public void setWrote_size(int wrote_size) {
		this.wrote_size = wrote_size;
	}
	
	

	public WriteFileResult(int client, int result, int wrote_size) {
		super();
		this.client = client;
		this.result = result;
		this.wrote_size = wrote_size;
	}

	public WriteFileResult() {
		super();
	}
	
	
	
	
}
