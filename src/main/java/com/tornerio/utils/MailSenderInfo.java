/*
 * Plain holder for one outgoing mail and the SMTP settings that send it, read field by field by
 * SimpleMailSender.send. The host and port become session properties, validate decides whether an
 * Authenticator built from userName and password is attached, and the address, subject and content
 * fields fill the message. Every field starts as null except validate, which starts false, so a
 * caller must set the host, port and both addresses before sending.
 */
package com.tornerio.utils;

/**
 * 邮件发送信息: the SMTP server, the account and the mail itself, for SimpleMailSender.
 */
public class MailSenderInfo {

	private String mailServerHost;// 发送邮件的服务器
	/**
	 * Kept as a String because send puts it straight into the Properties under mail.smtp.port.
	 */
	private String mailServerPort;// 服务器端口
	/**
	 * While this is false, send never reads userName or password.
	 */
	private boolean validate = false;// 是否需要身份验证
	private String userName;// 登录邮件服务器的用户名
	private String password;// 登录邮件服务器的密码
	private String fromAddress;// 发送者地址
	/**
	 * A single address: send sets exactly one TO recipient from it.
	 */
	private String toAddress;// 接收者地址
	private String subject;// 邮件主题
	private String content;// 邮件内容

	public String getMailServerHost() {
		return mailServerHost;
	}

	public void setMailServerHost(String mailServerHost) {
		this.mailServerHost = mailServerHost;
	}

	public String getMailServerPort() {
		return mailServerPort;
	}

	public void setMailServerPort(String mailServerPort) {
		this.mailServerPort = mailServerPort;
	}

	public boolean isValidate() {
		return validate;
	}

	public void setValidate(boolean validate) {
		this.validate = validate;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getFromAddress() {
		return fromAddress;
	}

	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	public String getToAddress() {
		return toAddress;
	}

	public void setToAddress(String toAddress) {
		this.toAddress = toAddress;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
