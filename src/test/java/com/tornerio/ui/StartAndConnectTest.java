/*
 * Robolectric tests walk the app from the splash screen through the guide, the Wi-Fi scan and the
 * join screen to the home tabs, settings and Wi-Fi changes that happen while the app runs. Tests
 * start screens with Run helpers and never follow a screen change automatically: they read the
 * next started intent, or the latest dialog or toast, and start that screen themselves. Device
 * behaviour is driven by changing the JSON state of DeviceWebServer, or the shadow Wi-Fi manager's
 * scan results, before a screen is started. Most waits either advance the main looper's clock or
 * poll a condition through Run.until.
 */
package com.tornerio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.syvatec.client.ClientManager;
import com.tornerio.Run;
import com.tornerio.host.DeviceWebServer;
import com.tornerio.host.Host;
import com.tornerio.utils.Constants;
import com.tornerio.utils.Utils;
import com.tornerio.view.CustomProgressbarView;
import com.tornerio.view.ScanView;
import com.tornerio.vo.DiskInfo;
import com.tornerio.vo.LocalWifi;

/** Start and connect: launcher, first run, finding and joining the device, the home tabs, and Wi-Fi changes. */
@RunWith(RobolectricTestRunner.class)
public class StartAndConnectTest {

	/**
	 * A second device, used to add a scan result beside the main one or to simulate joining a
	 * different device while the home screen runs.
	 */
	private static final String DEVICE2_SSID = "WiFiDisk_7002";
	private static final String DEVICE2_BSSID = "00:0E:0B:70:00:02";

	private Application app;
	/**
	 * Tests change its enabled state and scan results through its Robolectric shadow.
	 */
	private WifiManager wifi;

	@Before
	public void setUp() throws Exception {
		// Both fields are fetched again before each test, so the helpers and assertions use this
		// test's application.
		app = Run.services();
		wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// screens an earlier test left in the app's static list
		MyApplication.application.closeApp();
	}

	@Test
	public void splashOpensTheGuideOnFirstRunAndTheScanAfterwards() throws Exception {
		// Robolectric drives uptimeMillis from the main looper's clock, which nextWithin advances,
		// so the five-second check below measures simulated time rather than wall time.
		long start = SystemClock.uptimeMillis();
		SplishActivity splash = Run.start(SplishActivity.class);
		assertTrue(app.getDatabasePath("neatc.db").exists());
		assertNotNull(splash.findViewById(R.id.log_img).getAnimation());
		// The first-run guide must start within 6000 ms of looper time, polled in 100 ms steps.
		// Together with the next check, this means it starts no earlier than 5000 ms.
		assertStarted(MainActivity.class, nextWithin(6000));
		assertTrue(SystemClock.uptimeMillis() - start >= 5000);
		assertTrue(splash.isFinishing());

		// With "First" stored as "false", the same splash must go to the scan screen instead of
		// the guide.
		Utils.shareEdit("First", "false");
		Run.start(SplishActivity.class);
		assertStarted(ScanWifiActivity.class, nextWithin(6000));
	}

	@Test
	public void guidePagesThenAgreementStoresFirstRunAndOpensTheScan() throws Exception {
		MainActivity main = Run.start(MainActivity.class);
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
		RadioGroup dots = (RadioGroup) main.findViewById(R.id.splish_rg);
		assertEquals(3, pager.getAdapter().getCount());
		// Pages are visited out of order, including a jump back to 0 and a repeat of 2. Run.idle
		// flushes the page-change callbacks before the matching dot is checked.
		for (int page : new int[] { 1, 2, 0, 2 }) {
			pager.setCurrentItem(page, false);
			Run.idle();
			assertTrue("dot " + page, ((RadioButton) dots.getChildAt(page)).isChecked());
		}
		FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
		// Only the last page (index 2) shows the begin button, and the first page hides it.
		assertEquals(View.GONE, pages.getItem(0).getView().findViewById(R.id.begin_btn).getVisibility());
		View begin = pages.getItem(2).getView().findViewById(R.id.begin_btn);
		assertEquals(View.VISIBLE, begin.getVisibility());
		// a recreated screen (a rotation) keeps the last page's button
		ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup().recreate();
		ViewPager rebuilt = (ViewPager) again.get().findViewById(R.id.viewPager);
		int buttons = 0;
		for (int i = 0; i < rebuilt.getChildCount(); i++) {
			buttons += rebuilt.getChildAt(i).findViewById(R.id.begin_btn).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		assertEquals(1, buttons);

		// The click goes to the first activity's last-page button, not the recreated one.
		begin.performClick();
		Dialog agreement = ShadowDialog.getLatestDialog();
		WebView web = (WebView) agreement.findViewById(R.id.web);
		// The agreement loads from the English asset, and the next check confirms that asset is
		// packaged and not empty.
		assertEquals("file:///android_asset/agreement_en.html", shadowOf(web).getLastLoadedUrl());
		assertTrue(app.getAssets().open("agreement_en.html").read() > 0);
		agreement.findViewById(R.id.agree_btn).performClick();
		// The default "true" is returned only when the key is absent, so reading "false" shows the
		// agree click stored it.
		assertEquals("false", Utils.shareGet("First", "true"));
		assertStarted(ScanWifiActivity.class, Run.next());
		assertTrue(main.isFinishing());
	}

	@Test
	public void scanTurnsWifiOnListsOnlyDevicesAndOpensHelpAndJoin() throws Exception {
		// With Wi-Fi off, the scan screen must ask to turn it on, and its OK button must enable
		// Wi-Fi.
		wifi.setWifiEnabled(false);
		ScanWifiActivity scan = Run.start(ScanWifiActivity.class);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(str(R.string.useofthisproductyouneedtoopenthewifithewifihasnotyetopenedwhethertostartwifi),
				text(ask, R.id.message));
		ask.findViewById(R.id.ok).performClick();
		assertTrue(wifi.isWifiEnabled());

		scan.findViewById(R.id.scan_btn).performClick();
		// Only radar views tagged with a BSSID count, so other networks in the scan results must
		// produce no point.
		List<View> found = points(scan);
		assertEquals(1, found.size());
		assertEquals(Host.DEVICE_BSSID, found.get(0).getTag());
		// the first draw of a scan view already has its inner ring, at 2/10 of the width
		ScanView rings = new ScanView(scan);
		rings.layout(0, 0, 725, 725);
		Canvas canvas = new Canvas();
		rings.draw(canvas);
		assertEquals(144, shadowOf(canvas).getDrawnCircle(0).radius, 0);

		scan.findViewById(R.id.help_tv).performClick();
		Intent help = Run.next();
		assertStarted(WebActivity.class, help);
		// The help intent is started by hand, because Robolectric records started activities
		// instead of launching them.
		WebActivity page = Run.start(WebActivity.class, help);
		assertEquals("file:///android_asset/help_en.html", shadowOf((WebView) page.findViewById(R.id.web)).getLastLoadedUrl());

		found.get(0).performClick();
		Intent join = Run.next();
		assertStarted(TestWifiActivity.class, join);
		// The tapped point's BSSID tag is passed on as the "mac" extra.
		assertEquals(Host.DEVICE_BSSID, join.getStringExtra("mac"));
	}

	@Test
	public void scanFindingNoDeviceShowsTheHelpHintAndOnADeviceGoesHome() throws Exception {
		// Only networks that Utils.isSyvatecDriver rejects are kept, so the scan can find no
		// device.
		List<ScanResult> others = new ArrayList<ScanResult>();
		for (ScanResult r : wifi.getScanResults()) {
			if (!Utils.isSyvatecDriver(r)) {
				others.add(r);
			}
		}
		shadowOf(wifi).setScanResults(others);
		ScanWifiActivity scan = Run.start(ScanWifiActivity.class);
		scan.findViewById(R.id.scan_btn).performClick();
		// The looper clock is moved past 15 seconds so the empty scan can run out before the hint
		// views are checked.
		pass(15100);
		assertTrue(points(scan).isEmpty());
		assertEquals(View.VISIBLE, scan.findViewById(R.id.help_tv).getVisibility());
		assertEquals(View.VISIBLE, scan.findViewById(R.id.third_prompt).getVisibility());

		// Once the phone has joined the device, a fresh scan screen must open home and finish
		// itself.
		Run.joinDevice();
		ScanWifiActivity again = Run.start(ScanWifiActivity.class);
		assertStarted(BaseActivity.class, Run.next());
		assertTrue(again.isFinishing());
	}

	@Test
	public void joinRefusesBadPasswordsJoinsRemembersAndOpensHome() throws Exception {
		TestWifiActivity test = Run.start(TestWifiActivity.class, joinIntent(Host.DEVICE_BSSID));
		assertEquals(Host.DEVICE_SSID, text(test, R.id.wifi_ssid_tv));
		EditText pwd = (EditText) test.findViewById(R.id.wifi_pwd_cpet);
		View connect = test.findViewById(R.id.wifi_con_btn);
		// Both an empty password and a seven-character one must be refused with the format toast,
		// and no network may be configured.
		for (String bad : new String[] { "", "1234567" }) {
			pwd.setText(bad);
			connect.performClick();
			assertEquals(str(R.string.pwd_fromat_error), ShadowToast.getTextOfLatestToast());
		}
		assertTrue(wifi.getConfiguredNetworks().isEmpty());

		// Tapping the row, not the checkbox itself, must tick "remember".
		test.findViewById(R.id.remember_ll).performClick();
		assertTrue(((CheckBox) test.findViewById(R.id.remember_ck)).isChecked());
		pwd.setText("12345678");
		connect.performClick();
		// The button stays disabled while the join is under way.
		assertFalse(connect.isEnabled());
		// Android stores an ASCII SSID in WifiConfiguration wrapped in double quotes.
		assertEquals("\"" + Host.DEVICE_SSID + "\"", wifi.getConfiguredNetworks().get(0).SSID);
		// The join must report success before the home screen is expected.
		assertTrue(Host.joinEnabledNetwork(app));
		Run.idle();
		assertStarted(BaseActivity.class, Run.next());
		assertTrue(test.isFinishing());
		// With "remember" ticked, exactly one LocalWifi row must hold the device's BSSID and the
		// password.
		List<LocalWifi> saved = Utils.getDbUtils().findAll(LocalWifi.class);
		assertEquals(1, saved.size());
		assertEquals(Host.DEVICE_BSSID, saved.get(0).getMac());
		assertEquals("12345678", saved.get(0).getPwd());
	}

	@Test
	public void joinEndingOnAnotherNetworkFailsAndNothingIsRemembered() throws Exception {
		TestWifiActivity test = Run.start(TestWifiActivity.class, joinIntent(Host.DEVICE_BSSID));
		EditText pwd = (EditText) test.findViewById(R.id.wifi_pwd_cpet);
		View connect = test.findViewById(R.id.wifi_con_btn);
		pwd.setText("12345678");
		connect.performClick();
		// The connection ends on another network. The test expects no new screen, a re-enabled
		// button and a cleared password field.
		Host.joined(app, Host.OTHER_SSID, Host.OTHER_BSSID);
		Run.idle();
		assertNull(Run.next());
		assertFalse(test.isFinishing());
		assertTrue(connect.isEnabled());
		assertEquals("", pwd.getText().toString());

		// joined without "remember": the device opens, no password is kept
		pwd.setText("12345678");
		connect.performClick();
		assertTrue(Host.joinEnabledNetwork(app));
		Run.idle();
		assertStarted(BaseActivity.class, Run.next());
		assertTrue(Utils.getDbUtils().findAll(LocalWifi.class).isEmpty());
	}

	@Test
	public void homeShowsTheDeviceSpeedsAndTheDisks() throws Exception {
		Run.joinDevice();
		// The device state is changed before home starts, so its reply reports an inserted TF
		// card, its mount line and its name.
		JsonObject additional = params().getAsJsonObject("wifi_shd").getAsJsonObject("additional");
		additional.addProperty("tf_insert", "1");
		additional.addProperty("tf_mount", "mmcblk0p1,1048576,4194304,SD");
		additional.addProperty("tf_name", "SanDisk");
		final BaseActivity home = Run.start(BaseActivity.class);
		// The request address must point at the loopback host.
		assertEquals("127.0.0.1", Constants.CGI_URL.getIP());
		assertTrue(ClientManager.isHasInit());
		assertTrue(text(home, R.id.equ_connecting_wifi_name).endsWith(Host.DEVICE_SSID));
		// Expected strings use the same Formatter as the app, so units and decimals match the
		// locale.
		final String up = Formatter.formatFileSize(home, 51200) + "/s";
		// Speeds arrive in a device reply after the screen starts, so the check polls instead of
		// asserting at once.
		Run.until("speeds shown", () -> text(home, R.id.up_speed_tv).equals(up));
		assertEquals(Formatter.formatFileSize(home, 204800) + "/s", text(home, R.id.down_speed_tv));
		// a reply with an empty speed leaves the speeds shown, and the polling goes on
		JsonObject network = params().getAsJsonObject("wifi_shd").getAsJsonObject("network");
		network.addProperty("net_up_speed", "");
		// Six seconds of wall-clock time are waited out, using System.currentTimeMillis rather
		// than the looper clock, so a poll can carry the empty speed before the shown value is
		// compared.
		final long polled = System.currentTimeMillis() + 6000;
		PhoneFilesTest.waitFor("a poll with the empty speed", () -> System.currentTimeMillis() > polled);
		assertEquals(up, text(home, R.id.up_speed_tv));
		network.addProperty("net_up_speed", "102400");
		PhoneFilesTest.waitFor("the next speeds", () -> text(home, R.id.up_speed_tv).equals(Formatter.formatFileSize(home, 102400) + "/s"));
		// calculateSignalLevel maps an RSSI of -45 dBm onto 101 levels, giving a value from 0 to
		// 100.
		assertEquals(WifiManager.calculateSignalLevel(-45, 101),
				((CustomProgressbarView) home.findViewById(R.id.equ_CustomProgressbarView)).getWifiSignalNum());

		home.findViewById(R.id.tab2).performClick();
		assertTrue(((RadioButton) home.findViewById(R.id.tab2)).isChecked());
		final ListView disks = (ListView) home.findViewById(R.id.disk_list);
		// Both the count and a non-null second item are required, because list items can be null
		// before disk data arrives; the no-reply test expects a null first item.
		Run.until("disks listed", () -> disks.getAdapter().getCount() == 2 && disks.getAdapter().getItem(1) != null);
		DiskInfo usb = (DiskInfo) disks.getAdapter().getItem(0);
		assertEquals("/mnt/sda1", usb.getPath());
		assertTrue(usb.getMemorySize() > 0);
		DiskInfo tf = (DiskInfo) disks.getAdapter().getItem(1);
		assertEquals("/mnt/mmcblk0p1", tf.getPath());
		// Passing a null convertView makes the adapter inflate a fresh row for the second disk.
		View row = disks.getAdapter().getView(1, null, disks);
		assertEquals("3GB/4GB", text(row, R.id.disk_sizeInfo_tv));
		assertTrue(text(row, R.id.disk_madeName_tv).endsWith("SanDisk"));
	}

	@Test
	public void settingsRowsOpenTheirScreensAndRestartRebootsTheDevice() throws Exception {
		Run.joinDevice();
		BaseActivity home = Run.start(BaseActivity.class);
		home.findViewById(R.id.tab3).performClick();
		Run.idle();
		// The two arrays are parallel: the row at index i must start screens[i]. The about
		// variable keeps the last intent, the About screen's, which is used to deliver a result
		// afterwards.
		int[] rows = { R.id.shake_set, R.id.backup_recovery, R.id.terminal_backup, R.id.internet_set, R.id.wifi_set,
				R.id.app_plugin, R.id.firmware_upgrade, R.id.feedback, R.id.about };
		Class<?>[] screens = { ShakeConfigActivity.class, BackupRecoveryConfigActivity.class,
				TerminalManagementActivity.class, InternetConnectionActivity.class, WifiSetActivity.class,
				PluginActivity.class, FirmwareUpgradeActivity.class, FeedbackActivity.class, AboutActivity.class };
		Intent about = null;
		for (int i = 0; i < rows.length; i++) {
			home.findViewById(rows[i]).performClick();
			about = Run.next();
			assertStarted(screens[i], about);
		}
		home.findViewById(R.id.advanced_settings).performClick();
		// Advanced settings opens an intent whose data URI host is the device address.
		assertEquals("127.0.0.1", Run.next().getData().getHost());
		// a settings screen's bottom tab brings the home screen to that tab
		shadowOf(home).receiveResult(about, 200, new Intent().putExtra("click_bottom_position", 1));
		Run.idle();
		assertEquals(1, ((ViewPager) home.findViewById(R.id.frameLayout)).getCurrentItem());
		// Tab 3 is shown again so the restart row can be clicked.
		home.findViewById(R.id.tab3).performClick();

		home.findViewById(R.id.restart).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		// The reboot is detected when the device state's status uptime reads "0".
		Run.until("reboot sent", () -> "0".equals(DeviceWebServer.state().getAsJsonObject("status").get("uptime").getAsString()));
		ProgressBar bar = (ProgressBar) ShadowDialog.getLatestDialog().findViewById(R.id.restart_pro);
		// After 25 s of looper time the progress bar must be partway and no screen may have
		// started yet. Within 30 s more, the scan screen must start with the bar at 100.
		pass(25000);
		assertTrue("progress " + bar.getProgress(), bar.getProgress() > 0 && bar.getProgress() < 100);
		assertNull(Run.next());
		Intent scan = nextWithin(30000);
		assertEquals(100, bar.getProgress());
		assertStarted(ScanWifiActivity.class, scan);
		assertTrue(home.isFinishing());
	}

	@Test
	public void changeDeviceListsTheDevicesAndJoinsThePickedOne() throws Exception {
		// The current results are copied and the second device is added, with WPA2 capabilities
		// and an RSSI of -60.
		List<ScanResult> around = new ArrayList<ScanResult>(wifi.getScanResults());
		ScanResult second = new ScanResult();
		second.SSID = DEVICE2_SSID;
		second.BSSID = DEVICE2_BSSID;
		second.capabilities = "[WPA2-PSK-CCMP][ESS]";
		second.level = -60;
		around.add(second);
		shadowOf(wifi).setScanResults(around);
		Run.joinDevice();
		BaseActivity home = Run.start(BaseActivity.class);
		home.findViewById(R.id.change_driver_btn).performClick();
		Intent open = Run.next();
		assertStarted(ChooseDriverActivity.class, open);

		ChooseDriverActivity choose = Run.start(ChooseDriverActivity.class, open);
		ListView list = (ListView) choose.findViewById(R.id.device_list);
		// Both devices must be listed, with the connected one first and labelled "connected", and
		// the other one with an empty label.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(Host.DEVICE_SSID, ((ScanResult) list.getAdapter().getItem(0)).SSID);
		assertEquals(str(R.string.connected), text(list.getAdapter().getView(0, null, list), R.id.encryption));
		assertEquals("", text(list.getAdapter().getView(1, null, list), R.id.encryption));
		// Clicking position 1 picks the second device and must open the join screen for it.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent join = Run.next();
		assertStarted(TestWifiActivity.class, join);

		TestWifiActivity test = Run.start(TestWifiActivity.class, join);
		assertEquals(DEVICE2_SSID, text(test, R.id.wifi_ssid_tv));
		((EditText) test.findViewById(R.id.wifi_pwd_cpet)).setText("abcdefgh");
		test.findViewById(R.id.wifi_con_btn).performClick();
		assertTrue(Host.joinEnabledNetwork(app));
		Run.idle();
		assertStarted(BaseActivity.class, Run.next());
		// After the join, the connection info must report the second device's BSSID.
		assertEquals(DEVICE2_BSSID, wifi.getConnectionInfo().getBSSID());
	}

	@Test
	public void blackListedPhoneAndForeignFirmwareGetTheirDialogs() throws Exception {
		Run.joinDevice();
		JsonObject black = new JsonObject();
		// Every numeric field of the blacklist entry is set to "0".
		for (String k : new String[] { "black_admin", "black_inter", "black_usb", "net_down_speed", "net_up_speed" }) {
			black.addProperty(k, "0");
		}
		black.addProperty("black_ip", "10.10.10.2");
		// The entry stores the phone's MAC in lower case.
		black.addProperty("black_mac", Host.PHONE_MAC.toLowerCase());
		black.addProperty("black_name", "phone");
		params().getAsJsonObject("list_black").add("0C1DAF123456", black);
		// The flag "open" is set to "1" under "list_white".
		params().getAsJsonObject("list_white").getAsJsonObject("flag").addProperty("open", "1");
		BaseActivity home = Run.start(BaseActivity.class);
		Dialog exit = dialogSaying(str(R.string.exit_message));
		exit.findViewById(R.id.exit_ok).performClick();
		assertTrue(home.isFinishing());

		// the device's own report (the "list_black" broadcast) also ends the session
		DeviceWebServer.reset();
		home = Run.start(BaseActivity.class);
		// A "list_black" broadcast carrying the phone's MAC must bring up the exit dialog.
		app.sendBroadcast(new Intent("list_black").putExtra("mac", Host.PHONE_MAC));
		Run.idle();
		dialogSaying(str(R.string.exit_message)).findViewById(R.id.exit_ok).performClick();
		assertTrue(home.isFinishing());

		// firmware older than the families this app knows: the firmware help page
		properties().addProperty("firmware_ver", "WiFiDisk_V1.0.0.1A5_20141020");
		Run.start(BaseActivity.class);
		dialogSaying(str(R.string.fir_low)).findViewById(R.id.ok).performClick();
		Intent help = Run.next();
		assertStarted(WebActivity.class, help);
		// The help intent names the asset to load through its "web_url" extra.
		assertEquals("file:///android_asset/webup_en.html", help.getStringExtra("web_url"));

		// newer than they are: the app is too old; "don't remind" is kept
		properties().addProperty("firmware_ver", "WiFiDisk_V1.0.0.1A8_20150101");
		Run.start(BaseActivity.class);
		Dialog app_low = dialogSaying(str(R.string.app_low));
		app_low.findViewById(R.id.no_remind_ll).performClick();
		// Tapping "don't remind" must store "1" under "app_upgrade_no_remind", whose default reads
		// "0".
		assertEquals("1", Utils.shareGet("app_upgrade_no_remind", "0"));
	}

	@Test
	public void wifiChangesWhileRunningAskToRefreshOrToReconnect() throws Exception {
		Run.joinDevice();
		BaseActivity home = Run.start(BaseActivity.class);
		// Joining another device while home runs must ask about a new device. OK must store its
		// BSSID under "connect_bssid" and restart home.
		Host.joined(app, DEVICE2_SSID, DEVICE2_BSSID);
		dialogSaying(str(R.string.connect_new_device)).findViewById(R.id.ok).performClick();
		assertEquals(DEVICE2_BSSID, Utils.shareGet("connect_bssid", ""));
		Intent again = Run.next();
		assertStarted(BaseActivity.class, again);
		assertTrue(home.isFinishing());

		// Home is restarted from that intent. Moving to a non-device network must then offer a
		// reconnect, which opens the scan screen with "isReconnect" set.
		home = Run.start(BaseActivity.class, again);
		Host.joined(app, Host.OTHER_SSID, Host.OTHER_BSSID);
		dialogSaying(str(R.string.is_reconnect)).findViewById(R.id.ok).performClick();
		Intent scan = Run.next();
		assertStarted(ScanWifiActivity.class, scan);
		assertTrue(scan.getBooleanExtra("isReconnect", false));
		assertTrue(home.isFinishing());
	}

	@Test
	public void leavingTheWifiThenJoiningAnotherNetworkAsksToReconnect() throws Exception {
		Run.joinDevice();
		BaseActivity home = Run.start(BaseActivity.class);
		// Leaving Wi-Fi alone must not close home; the reconnect dialog must appear only after
		// another network is joined.
		Host.left(app);
		assertFalse(home.isFinishing());
		Host.joined(app, Host.OTHER_SSID, Host.OTHER_BSSID);
		dialogSaying(str(R.string.is_reconnect));
	}

	@Test
	public void afterADeviceChangeTheReplacedHomeLeavesTheNewOnesSessionAndReceiver() throws Exception {
		Run.joinDevice();
		// The old home is kept through its controller so it can be destroyed after the new one is
		// set up.
		ActivityController<BaseActivity> old = Robolectric.buildActivity(BaseActivity.class).setup();
		Host.joined(app, DEVICE2_SSID, DEVICE2_BSSID);
		dialogSaying(str(R.string.connect_new_device)).findViewById(R.id.ok).performClick();
		ActivityController<BaseActivity> home = Robolectric.buildActivity(BaseActivity.class, Run.next()).setup();
		// Android destroys the replaced home once the new one has started.
		old.pause().stop().destroy();
		assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Constants.BroadCast.DEVICE_FILE_COPY)));
		Intent disk = new Intent(app, DiskFileManagerActivity.class).putExtra(DiskFileManagerActivity.ROOT_PATH, "/mnt/sda1");
		// The disk file screen must still list files once the old home is gone.
		ListView files = (ListView) Run.start(DiskFileManagerActivity.class, disk).findViewById(R.id.file_list);
		Run.until("the disk listed", () -> files.getAdapter().getCount() > 0);
		// The new home is torn down as well, so its receivers do not outlive this test.
		home.pause().stop().destroy();
	}

	@Test
	public void aDeviceThatDoesNotAnswerShowsTheErrorAndTheTabsStillWork() throws Exception {
		Run.joinDevice();
		// The device server is stopped, and the finally block starts it again even when an
		// assertion fails.
		DeviceWebServer.stop();
		try {
			BaseActivity home = Run.start(BaseActivity.class);
			Run.until("error shown", () -> str(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
			home.findViewById(R.id.tab2).performClick();
			Run.idle();
			assertEquals(1, ((ViewPager) home.findViewById(R.id.frameLayout)).getCurrentItem());
			// With no reply, the disk list's first item stays null while the tab switch still
			// works.
			assertNull(((ListView) home.findViewById(R.id.disk_list)).getAdapter().getItem(0));
			assertFalse(home.isFinishing());
		} finally {
			DeviceWebServer.start();
		}
	}

	private static Intent joinIntent(String bssid) {
		// The intent is built on Utils.context, with the BSSID as "mac" and "isScan" set to true.
		return new Intent(Utils.context, TestWifiActivity.class).putExtra("mac", bssid).putExtra("isScan", true);
	}

	/** The radar's device points (views tagged with a BSSID). */
	private static List<View> points(Activity scan) {
		// Untagged children of the radar layout are not counted as points.
		ViewGroup radar = (AbsoluteLayout) scan.findViewById(R.id.scan_abs);
		List<View> found = new ArrayList<View>();
		for (int i = 0; i < radar.getChildCount(); i++) {
			if (radar.getChildAt(i).getTag() != null) {
				found.add(radar.getChildAt(i));
			}
		}
		return found;
	}

	/** Waits until the latest dialog shows this message. */
	private static Dialog dialogSaying(final String message) throws Exception {
		// The text helper for dialogs returns null when the dialog has no message view, so the
		// condition stays false until a showing dialog carries this exact message.
		Run.until("dialog: " + message, () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing()
				&& message.equals(text(ShadowDialog.getLatestDialog(), R.id.message)));
		return ShadowDialog.getLatestDialog();
	}

	private static JsonObject params() {
		// Gson's getAsJsonObject returns the stored object, so changes made through it alter the
		// server's state.
		return DeviceWebServer.state().getAsJsonObject("params");
	}

	private static JsonObject properties() {
		return DeviceWebServer.state().getAsJsonObject("properties").getAsJsonObject("all");
	}

	/** The next screen started within this much of the app's time. */
	private static Intent nextWithin(int ms) {
		// The check runs once before any time passes. With 6000 it runs at most 60 more times, 100
		// ms apart, and returns null if nothing starts.
		Intent next = Run.next();
		for (int t = 0; next == null && t < ms; t += 100) {
			pass(100);
			next = Run.next();
		}
		return next;
	}

	private static void pass(int ms) {
		// idleFor moves the main looper's clock forward and runs every task that falls due within
		// that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void assertStarted(Class<?> cls, Intent intent) {
		assertNotNull("nothing started, expected " + cls.getSimpleName(), intent);
		// Screens are compared by the class name of the intent's component.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
	}

	private static String str(int id) {
		return Utils.getStr(id);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(Dialog d, int id) {
		View v = d.findViewById(id);
		return v == null ? null : ((TextView) v).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
