/*
 * Drives the firmware-upgrade screen, the release-notes screen and the home screen's start-up
 * version check under Robolectric, with the device's web API and the vendor's web server answering
 * locally. Each test reaches its screen the way a user does. settingsRow clicks the home screen's
 * device tab and then a row, and releaseNotes goes one step further through the version check's
 * app row. setUp calls Run.services and Run.joinDevice before every test, and tearDown starts the
 * vendor server again because some tests stop it midway. Tests that change the device's firmware
 * version do it by editing the live properties that the device server answers from.
 */
package com.tornerio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.tornerio.Run;
import com.tornerio.host.DeviceWebServer;
import com.tornerio.host.VendorWebServer;
import com.tornerio.utils.Utils;

/** The version check, the app update and the start-up check of the app version, against the vendor's files. */
@RunWith(RobolectricTestRunner.class)
public class UpdatesTest {

	@Before
	public void setUp() throws Exception {
		Run.services();
		Run.joinDevice();
	}

	@After
	public void tearDown() throws Exception {
		// Two tests stop the vendor server to force a network error, so it is started again after
		// every test for the next one.
		VendorWebServer.start();
	}

	/** The home screen's device tab, and the screen its row opens. */
	static Intent settingsRow(int row) {
		BaseActivity home = Run.start(BaseActivity.class);
		home.findViewById(R.id.tab3).performClick();
		// Lets the tab switch finish before the row inside that tab is clicked.
		Run.idle();
		home.findViewById(row).performClick();
		// Hands back the intent the row click started instead of launching the screen, so the
		// caller can check its target and start it itself.
		return Run.next();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static JsonObject properties() {
		// This is the live object that get_properties.cgi with name=all answers from, so a
		// property added here is what the app reads on its next request.
		return DeviceWebServer.state().getAsJsonObject("properties").getAsJsonObject("all");
	}

	@Test
	public void versionCheckShowsTheUpdatesAndOpensTheFirmwarePage() throws Exception {
		Intent intent = settingsRow(R.id.firmware_upgrade);
		assertEquals(FirmwareUpgradeActivity.class.getName(), intent.getComponent().getClassName());
		final FirmwareUpgradeActivity screen = Run.start(FirmwareUpgradeActivity.class, intent);
		final String update = Utils.getStr(R.string.clicl_update);
		// Both rows are filled in after the screen starts, so the test waits until both show the
		// update verdict instead of reading them at once.
		Run.until("both verdicts", () -> text(screen, R.id.app_ver_tv2).equals(update) && text(screen, R.id.fir_ver_tv2).equals(update));
		assertEquals("WIFIDISK_V1.0.0.1A6_20141020", text(screen, R.id.fir_ver_tv1));
		assertEquals("1.0.0", text(screen, R.id.app_ver_tv1));
		assertEquals(Utils.getStr(R.string.vsersion_update), text(screen, R.id.update_check_tv));

		screen.findViewById(R.id.fir_official_ll).performClick();
		Intent web = Run.next();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		// The firmware link opens a page bundled in the app's assets, not a vendor URL.
		assertEquals("file:///android_asset/webup_en.html", web.getStringExtra("web_url"));

		// The device now runs the newest firmware: the refresh control checks again.
		properties().addProperty("firmware_ver", "WiFiDisk_V1.0.0.2A6_20150101");
		// The refresh queries the device again, and the device now answers with the edited
		// firmware_ver.
		screen.findViewById(R.id.update_refresh_img).performClick();
		final String latest = Utils.getStr(R.string.latest_version);
		Run.until("the firmware verdict", () -> text(screen, R.id.fir_ver_tv2).equals(latest));
		assertEquals("WIFIDISK_V1.0.0.2A6_20150101", text(screen, R.id.fir_ver_tv1));
		// The app row keeps its update verdict, because only the firmware changed.
		assertEquals(update, text(screen, R.id.app_ver_tv2));
		// Once the check ends, the refresh control is enabled again, so the user can refresh a
		// second time.
		assertTrue(screen.findViewById(R.id.update_refresh_img).isEnabled());
	}

	@Test
	public void versionCheckShowsTheNetworkErrorOnItsRowsAndRefreshesLater() throws Exception {
		Intent intent = settingsRow(R.id.firmware_upgrade);
		// The server is stopped before the screen starts, so the screen's very first check already
		// fails.
		VendorWebServer.stop();
		final FirmwareUpgradeActivity screen = Run.start(FirmwareUpgradeActivity.class, intent);
		final String error = Utils.getStr(R.string.net_error);
		Run.until("the errors", () -> text(screen, R.id.app_ver_tv2).equals(error) && text(screen, R.id.fir_ver_tv2).equals(error));
		// The failure is also shown as a toast with the same net_error text.
		assertEquals(error, ShadowToast.getTextOfLatestToast());
		// The app row stays disabled while the check has failed. After the successful refresh
		// below, it is enabled.
		assertTrue(!screen.findViewById(R.id.apk_ll).isEnabled());

		VendorWebServer.start();
		screen.findViewById(R.id.update_refresh_img).performClick();
		final String update = Utils.getStr(R.string.clicl_update);
		Run.until("both verdicts", () -> text(screen, R.id.app_ver_tv2).equals(update) && text(screen, R.id.fir_ver_tv2).equals(update));
		assertTrue(screen.findViewById(R.id.apk_ll).isEnabled());
	}

	/** The release notes the version check's app row opens. */
	static Intent releaseNotes() throws Exception {
		final FirmwareUpgradeActivity screen = Run.start(FirmwareUpgradeActivity.class, settingsRow(R.id.firmware_upgrade));
		final String update = Utils.getStr(R.string.clicl_update);
		// Only the app row's verdict is needed here, because that row is the one that opens the
		// release notes.
		Run.until("the app verdict", () -> text(screen, R.id.app_ver_tv2).equals(update));
		screen.findViewById(R.id.apk_ll).performClick();
		Intent intent = Run.next();
		assertEquals(UpdateLogActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://www.vendor.example/wifi/I370/APK/desc_eng.html", intent.getStringExtra("web_url"));
		return intent;
	}

	@Test
	public void appUpdateDownloadsThePackageWithAProgressNotificationAndOffersItForInstall() throws Exception {
		Intent intent = releaseNotes();
		UpdateLogActivity notes = Run.start(UpdateLogActivity.class, intent);
		// The screen accepted this intent instead of finishing at once.
		assertTrue(!notes.isFinishing());
		assertEquals("http://www.vendor.example/wifi/I370/APK/desc_eng.html", shadowOf((WebView) notes.findViewById(R.id.web)).getLastLoadedUrl());

		File apk = new File(Environment.getExternalStorageDirectory(), "Syvatec.apk");
		// A leftover package that is longer than the download is written first. The byte
		// comparison at the end then proves that the download replaces the old file and leaves
		// none of its tail behind.
		Files.write(apk.toPath(), "an older, longer package file".getBytes());
		notes.findViewById(R.id.update_btn).performClick();
		// The button's label changes to the updating text as soon as the click starts the
		// download.
		assertEquals(Utils.getStr(R.string.updateing), text(notes, R.id.update_tv));

		// The progress notification, while the download runs, reopens this page.
		NotificationManager manager = (NotificationManager) notes.getSystemService(Context.NOTIFICATION_SERVICE);
		// Polls for up to 10 seconds. On each pass it takes the notification's content intent if
		// one is there, otherwise it runs one queued main-thread task, or it sleeps 10 ms when the
		// main looper is idle. This keeps main-thread work moving while the test waits.
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		Intent reopen = null;
		long end = System.currentTimeMillis() + 10000;
		while (reopen == null && System.currentTimeMillis() < end) {
			Notification shown = shadowOf(manager).getNotification(R.id.notifycation);
			// A notification whose content intent names no component does not end the wait. Only
			// one that reopens a screen counts.
			if (shown != null && shown.contentIntent != null && shadowOf(shown.contentIntent).getSavedIntent().getComponent() != null) {
				reopen = shadowOf(shown.contentIntent).getSavedIntent();
			} else if (!main.isIdle()) {
				main.runOneTask();
			} else {
				Thread.sleep(10);
			}
		}
		assertNotNull("a progress notification", reopen);
		assertEquals(UpdateLogActivity.class.getName(), reopen.getComponent().getClassName());
		assertEquals(intent.getStringExtra("web_url"), reopen.getStringExtra("web_url"));

		// The installer is recognised by ACTION_VIEW. Each poll takes the next started intent, so
		// any intents started before it are skipped.
		Run.until("the installer", () -> {
			Intent next = Run.next();
			return next != null && Intent.ACTION_VIEW.equals(next.getAction());
		});
		// The progress notification is removed once the download has finished.
		assertEquals(0, shadowOf(manager).size());
		assertEquals(Utils.getStr(R.string.update), text(notes, R.id.update_tv));
		// Both files are read as ISO-8859-1 so that every byte maps to exactly one char, which
		// makes the comparison with the served package file byte-exact.
		assertEquals(new String(Files.readAllBytes(Paths.get("stubs/vendor/wifi/I370/APK/app-1.0.3.apk")), "ISO-8859-1"),
				new String(Files.readAllBytes(apk.toPath()), "ISO-8859-1"));
	}

	@Test
	public void failedAppDownloadShowsTheErrorAndCanBeTriedAgain() throws Exception {
		Intent intent = releaseNotes();
		UpdateLogActivity notes = Run.start(UpdateLogActivity.class, intent);
		// The server is stopped after the release notes opened, so only the download fails.
		VendorWebServer.stop();
		notes.findViewById(R.id.update_btn).performClick();
		Run.until("the error", () -> Utils.getStr(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
		NotificationManager manager = (NotificationManager) notes.getSystemService(Context.NOTIFICATION_SERVICE);
		// The failure leaves no progress notification behind.
		assertEquals(0, shadowOf(manager).size());

		// The screen is opened again from the same intent. It shows the idle update label and an
		// enabled button, so the failed download left no busy state.
		UpdateLogActivity again = Run.start(UpdateLogActivity.class, intent);
		assertEquals(Utils.getStr(R.string.update), text(again, R.id.update_tv));
		assertTrue(again.findViewById(R.id.update_btn).isEnabled());
	}

	@Test
	public void startUpCheckOffersTheAppUpdateWhenTheFirmwareIsNewerThanTheAppSupports() throws Exception {
		properties().addProperty("firmware_ver", "WiFiDisk_V1.0.1.0A8_20150601");
		Run.start(BaseActivity.class);
		// The message view is also required, so a different latest dialog without one does not end
		// the wait.
		Run.until("the app-too-old dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.message) != null);
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(Utils.getStr(R.string.app_low), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		dialog.findViewById(R.id.ok).performClick();
		// The one-element array lets the lambda keep the intent it matched, so it can be checked
		// after the wait.
		final Intent[] next = new Intent[1];
		Run.until("the release notes", () -> (next[0] = Run.next()) != null && next[0].getComponent() != null
				&& UpdateLogActivity.class.getName().equals(next[0].getComponent().getClassName()));
		assertEquals("http://www.vendor.example/wifi/I370/APK/app-1.0.3.apk", next[0].getStringExtra("apk_update_url"));
		// The ok button leads to the release notes with the package URL and the is_update flag
		// set.
		assertTrue(next[0].getBooleanExtra("is_update", false));
	}
}
