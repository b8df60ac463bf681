/*
 * Sends one plain-text mail over SMTP with JavaMail on a background thread, then reports the
 * outcome through an Android Handler. sendTextMail starts the thread. send builds a fresh Session
 * from a MailSenderInfo, fills a UTF-8 MimeMessage and sends it, turning any exception into false.
 * Because every failure is caught, the handler always receives exactly one message per call.
 */
package com.tornerio.utils;

import android.os.Handler;

import com.lidroid.xutils.util.LogUtils;

import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * 简单邮件发送器: sends a plain-text mail over SMTP (JavaMail) on its own thread.
 */
public class SimpleMailSender {

	/**
	 * 以文本格式发送邮件. When done, handler gets a message with this what and a Boolean obj:
	 * true when the mail was sent.
	 */
	public void sendTextMail(final MailSenderInfo mailInfo, final Handler handler, final int what) {
		// A new thread is started for every call because Transport.send blocks on the network.
		// Threads are never reused or limited.
		new Thread() {
			@Override
			public void run() {
				boolean result = send(mailInfo);
				// obtainMessage boxes the boolean into a Boolean obj. Code that handles the
				// message runs on the Handler's own thread, not on this one.
				handler.sendMessage(handler.obtainMessage(what, result));
			}
		}.start();
	}

	private boolean send(final MailSenderInfo mailInfo) {
		Properties p = new Properties();
		p.put("mail.smtp.host", mailInfo.getMailServerHost());
		p.put("mail.smtp.port", mailInfo.getMailServerPort());
		// Must agree with whether an Authenticator is passed below: with "true", JavaMail asks
		// that authenticator for the credentials.
		p.put("mail.smtp.auth", mailInfo.isValidate() ? "true" : "false");
		Authenticator authenticator = null;
		if (mailInfo.isValidate()) {
			authenticator = new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(mailInfo.getUserName(), mailInfo.getPassword());
				}
			};
		}
		// getInstance creates a new Session on each call, so the settings of an earlier mail never
		// carry over to this one.
		Session sendMailSession = Session.getInstance(p, authenticator);
		try {
			MimeMessage mailMessage = new MimeMessage(sendMailSession);
			mailMessage.setFrom(new InternetAddress(mailInfo.getFromAddress()));
			mailMessage.setRecipient(Message.RecipientType.TO, new InternetAddress(mailInfo.getToAddress()));
			// The UTF-8 charset lets a non-ASCII subject, such as Chinese text, be encoded
			// correctly in the header.
			mailMessage.setSubject(mailInfo.getSubject(), "UTF-8");
			mailMessage.setSentDate(new Date());
			mailMessage.setText(mailInfo.getContent(), "UTF-8");
			Transport.send(mailMessage);
			return true;
		} catch (Exception ex) {
			// Every failure ends here, whether it is a bad address, a failed connection or
			// rejected credentials. The caller sees only false, and the details go to the log.
			LogUtils.e("send mail failed: " + ex);
			ex.printStackTrace();
			return false;
		}
	}
}
