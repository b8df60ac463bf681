package com.tornerio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.mail.internet.MimeMessage;

import android.content.Intent;
import android.os.Build;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.tornerio.Run;
import com.tornerio.host.DeviceWebServer;
import com.tornerio.utils.Utils;

/** Feedback goes out as one plain-text mail through the mail server (smtp.qq.com, here 127.0.0.1:25). */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
	private GreenMail mail;

	@Before
	public void setUp() throws Exception {
		Run.services();
		Run.joinDevice();
		mail = mailServer();
	}

	/** The mail server with the app's account. */
	private static GreenMail mailServer() {
		// A new server is built on each call, so a stopped one can be replaced. The registered
		// user lets the app log in before sending.
		GreenMail mail = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mail.setUser("feedback.sender@mail.example", "feedback.sender@mail.example", "YOUR_MAIL_PASSWORD");
		mail.start();
		return mail;
	}

	@After
	public void tearDown() {
		mail.stop();
	}

	private FeedbackActivity open(final boolean online) throws Exception {
		Intent intent = UpdatesTest.settingsRow(R.id.feedback);
		assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());
		final FeedbackActivity screen = Run.start(FeedbackActivity.class, intent);
		// isConnected is read by reflection. An online screen must set it, while an offline one
		// just gets one second before the test carries on.
		final Field connected = FeedbackActivity.class.getDeclaredField("isConnected");
		connected.setAccessible(true);
		final long end = System.currentTimeMillis() + 1000;
		Run.until("the internet check", () -> connected.getBoolean(screen) || (!online && System.currentTimeMillis() > end));
		return screen;
	}

	private static void send(FeedbackActivity screen, String message, String phone) {
		((EditText) screen.findViewById(R.id.feedback_message_et)).setText(message);
		((EditText) screen.findViewById(R.id.feedback_phone_et)).setText(phone);
		screen.findViewById(R.id.send_feedback_btn).performClick();
	}

	@Test
	public void feedbackArrivesAsOneMailWithTheDeviceAndPhoneDetails() throws Exception {
		final FeedbackActivity screen = open(true);
		send(screen, "The copy button hangs", "13800138000");
		// The screen finishing marks the end of a successful send, after which the success toast
		// is checked.
		Run.until("the result", () -> screen.isFinishing());
		assertEquals(Utils.getStr(R.string.send_success), ShadowToast.getTextOfLatestToast());

		MimeMessage[] received = mail.getReceivedMessages();
		assertEquals(1, received.length);
		assertEquals("feedback.team@mail.example", received[0].getAllRecipients()[0].toString());
		assertEquals("feedback.sender@mail.example", received[0].getFrom()[0].toString());
		assertEquals("Router-R1 Android Apk 1.0.0 意见反馈", received[0].getSubject());
		String body = (String) received[0].getContent();
		// Each expected key=value pair must start a line of the body. The empty client_count_size
		// value only checks that the key is present.
		for (String line : new String[] { "联系方式=13800138000", "反馈意见=The copy button hangs", "用户地址=Local test network",
				"hostname=WiFiDisk", "model=I370", "client_count_size=", "firmware_ver=WiFiDisk_V1.0.0.1A6_20141020",
				"webui_ver=1.0.2", "Apk Version Name=1.0.0", "MODEL=" + Build.MODEL }) {
			assertTrue(line + " in\n" + body, body.contains("\n" + line));
		}
	}

	@Test
	public void feedbackIsRefusedOrReportedAsFailedAndTheScreenKeepsWorking() throws Exception {
		FeedbackActivity screen = open(true);
		// A message of spaces only is refused at once with full_feed_info, before any mail is
		// tried.
		send(screen, "  ", "13800138000");
		assertEquals(Utils.getStr(R.string.full_feed_info), ShadowToast.getTextOfLatestToast());

		// The mail server does not answer: the screen says so and stays.
		mail.stop();
		send(screen, "Backups stop at 99%", "13800138000");
		Run.until("the failure", () -> Utils.getStr(R.string.send_error).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screen.isFinishing());

		// A new server replaces the stopped one. Pressing send again reuses the text still in the
		// fields, so exactly one mail arrives.
		mail = mailServer();
		screen.findViewById(R.id.send_feedback_btn).performClick();
		Run.until("the mail", () -> mail.getReceivedMessages().length == 1);
		Run.until("the result", () -> screen.isFinishing());
		assertTrue(((String) mail.getReceivedMessages()[0].getContent()).contains("\n反馈意见=Backups stop at 99%"));

		// Without the device's internet connection nothing is sent.
		DeviceWebServer.state().getAsJsonObject("params").getAsJsonObject("wifi_shd").getAsJsonObject("network")
				.addProperty("status", "failure");
		FeedbackActivity offline = open(false);
		send(offline, "Anything", "13800138000");
		assertEquals(Utils.getStr(R.string.check_internet), ShadowToast.getTextOfLatestToast());
	}
}
