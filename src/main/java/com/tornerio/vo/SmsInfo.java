/*
 * Five strings with getters and setters; type, date and read stay text even though they carry
 * numbers, so code writing to or reading from the message store has to convert them.
 */
package com.tornerio.vo;

/**
 * One text message as kept in the SMS backup file (Gson); all values are the text of the
 * sms provider's columns.
 */
public class SmsInfo {

	private String type;
	private String address;
	private String body;
	private String date;
	private String read;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getRead() {
		return read;
	}

	public void setRead(String read) {
		this.read = read;
	}

}
