package com.syvatec.client.vo;

import java.io.Serializable;

/** 读文件结果
 */
public class ReadFileResult implements Serializable{

	private int client;

	private int result;

	private int len;

	private byte[] buffer;

	public int getClient() {
		return client;
	}

	public int getResult() {
		return result;
	}

	public int getLen() {
		return len;
	}

	public byte[] getBuffer() {
		return buffer;
	}

	public ReadFileResult(int client, int result, int len, byte[] buffer) {
		super();
		this.client = client;
		this.result = result;
		this.len = len;
		this.buffer = buffer;
	}
}
