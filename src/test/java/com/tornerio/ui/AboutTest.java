/*
 * Checks the about screen's version text, the agreement and guide it opens, and its links, which
 * lead to the vendor's site or, when the device reports it is offline, to the device's own error
 * page; also the help page opened from the Wi-Fi scan screen. Each test starts the web servers and
 * joins the device's network before any screen is built.
 */
package com.tornerio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.tornerio.Run;
import com.tornerio.host.DeviceWebServer;
import com.tornerio.utils.Utils;

/** The about screen, the agreement and the web pages. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	@Before
	public void setUp() throws Exception {
		Run.services();
		Run.joinDevice();
	}

	/** The next started activity that views a web address. */
	private static Intent browser() throws Exception {
		// A one-element array, because a local captured by the lambda must be effectively final
		// and the lambda still has to hand the intent back.
		final Intent[] next = new Intent[1];
		// Run.next removes each started intent it returns, so intents started before the browser
		// one are skipped and dropped.
		Run.until("the browser", () -> (next[0] = Run.next()) != null && Intent.ACTION_VIEW.equals(next[0].getAction()));
		return next[0];
	}

	@Test
	public void aboutShowsTheVersionAgreementGuideAndLinks() throws Exception {
		// Reaches the about screen the way a user does, from its row in the settings tab, and
		// checks which screen that row opens.
		Intent intent = UpdatesTest.settingsRow(R.id.about);
		assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
		AboutActivity about = Run.start(AboutActivity.class, intent);
		assertEquals("1.0.0", ((TextView) about.findViewById(R.id.version_tv)).getText().toString());

		// The agreement screen is started from the intent the click produced, so the assertion
		// covers the page that intent leads to.
		about.findViewById(R.id.protocol_rl).performClick();
		Intent protocol = Run.next();
		assertEquals(ProtocolActivity.class.getName(), protocol.getComponent().getClassName());
		ProtocolActivity agreement = Run.start(ProtocolActivity.class, protocol);
		assertEquals("file:///android_asset/agreement_en.html", shadowOf((WebView) agreement.findViewById(R.id.web)).getLastLoadedUrl());

		// The guide opens the main screen with the Exploration extra set to true rather than a
		// screen of its own.
		about.findViewById(R.id.update_btn).performClick();
		Intent guide = Run.next();
		assertEquals(MainActivity.class.getName(), guide.getComponent().getClassName());
		assertTrue(guide.getBooleanExtra("Exploration", false));

		about.findViewById(R.id.office_web_rl).performClick();
		assertEquals("http://www.vendor.example/", browser().getDataString());

		// Offline, the links open the device's error page instead.
		DeviceWebServer.state().getAsJsonObject("params").getAsJsonObject("wifi_shd").getAsJsonObject("network")
				.addProperty("status", "failure");
		about.findViewById(R.id.weibo_rl).performClick();
		// The same link now opens the error page served by the device instead of the outside
		// address.
		assertEquals("http://127.0.0.1:8080/net_error.html", browser().getDataString());
	}

	@Test
	public void webPageOpensItsAddressUnderItsTitle() throws Exception {
		// The scan screen is started directly, without the home screen first, to reach its help
		// link.
		ScanWifiActivity scan = Run.start(ScanWifiActivity.class);
		scan.findViewById(R.id.help_tv).performClick();
		Intent intent = Run.next();
		assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
		WebActivity page = Run.start(WebActivity.class, intent);
		assertEquals("file:///android_asset/help_en.html", shadowOf((WebView) page.findViewById(R.id.web)).getLastLoadedUrl());
		// The page's title comes from the string resource passed with the intent, shown in the
		// centre text.
		assertEquals(Utils.getStr(R.string.help), ((TextView) page.findViewById(R.id.center_text)).getText().toString());
	}
}
