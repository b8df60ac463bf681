/*
 * Drives the device's settings screens under Robolectric against DeviceWebServer. The helpers at
 * the end reach into the server's JSON state, both to seed a scenario before a screen starts and
 * to check what the screen wrote. Every test starts from joined(). Screens are then started with
 * Run.start, touched through their views, and awaited with Run.until or the local until, because
 * replies arrive on other threads. Some tests stop DeviceWebServer and start it again mid-way to
 * check that a screen survives a failed request, so the server must be running again before a
 * request is expected to succeed.
 */
package com.tornerio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syvatec.client.ClientManager;
import com.tornerio.Run;
import com.tornerio.host.DeviceWebServer;
import com.tornerio.host.Host;
import com.tornerio.utils.Constants;
import com.tornerio.utils.Utils;
import com.tornerio.utils.WifiAdmin;

/** The device's settings screens, each opened as ConfigureDeviceFragment opens it, against the device's web API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {

	/**
	 * The application returned by Run.services(). Tests use it for string resources, system
	 * services and the shadow popup window.
	 */
	private Application app;

	@Before
	public void joined() throws Exception {
		// Services come up first and the device is joined before WifiAdmin is asked for the BSSID,
		// so the stored connect_bssid belongs to the joined device.
		app = Run.services();
		Run.joinDevice();
		// What BaseActivity does once the phone is on the device: the device is the DHCP server, its BSSID is kept.
		Run.webApiAtDhcpServer();
		Utils.shareEdit("connect_bssid", new WifiAdmin(app).getBSSID());
	}

	// ---------------------------------------------------------------- Wi-Fi of the device

	@Test
	public void wifiSetShowsTheAccessPointAndSavesANewOne() throws Exception {
		WifiSetActivity a = Run.start(WifiSetActivity.class);
		final EditText name = (EditText) a.findViewById(R.id.wifi_name_et);
		// The read is asynchronous, so the test polls until the name field shows the server's
		// seeded SSID. Only then does it check the seeded security label.
		Run.until("the device's Wi-Fi shown", () -> name.getText().toString().equals("WiFiDisk_7001"));
		assertEquals("WPA2PSK", text(a, R.id.wifi_ssid_tv));

		name.setText("Disk_Office");
		EditText pwd = (EditText) a.findViewById(R.id.wifi_pwd_et);
		// Focus goes to the password first, and the next assertion expects the confirm row to be
		// visible by then. Only after that are both password fields filled.
		pwd.requestFocus();
		assertEquals(View.VISIBLE, a.findViewById(R.id.wifi_pwd_rl2).getVisibility());
		pwd.setText("newpass99");
		((EditText) a.findViewById(R.id.wifi_pwd_et2)).setText("newpass99");
		a.findViewById(R.id.wifi_set_btn).performClick();
		// The save reaches the server off the main thread, so the test polls ap() until the new
		// ssid lands. A WPA2PSK choice must be stored as encryption psk2 with the typed key.
		Run.until("the device's access point set", () -> ap().get("ssid").getAsString().equals("Disk_Office"));
		assertEquals("newpass99", ap().get("key").getAsString());
		assertEquals("psk2", ap().get("encryption").getAsString());

		// A second instance of the screen reads back from the server. This shows the save is held
		// by the device and not only in the first screen's fields.
		final WifiSetActivity again = Run.start(WifiSetActivity.class);
		Run.until("the new Wi-Fi read back", () -> text(again, R.id.wifi_name_et).equals("Disk_Office"));
		assertEquals("newpass99", text(again, R.id.wifi_pwd_et));
	}

	@Test
	public void wifiSetRefusesWrongInputAndSetsAnOpenNetwork() throws Exception {
		WifiSetActivity a = Run.start(WifiSetActivity.class);
		final EditText name = (EditText) a.findViewById(R.id.wifi_name_et);
		Run.until("the device's Wi-Fi shown", () -> name.getText().length() > 0);
		EditText pwd = (EditText) a.findViewById(R.id.wifi_pwd_et);
		EditText pwd2 = (EditText) a.findViewById(R.id.wifi_pwd_et2);
		pwd.requestFocus();

		// Three refusals in turn: an empty name, a five-character password, then two passwords
		// that differ. The first two share the incroent message and the third has its own. Each
		// toast is checked at once, with no waiting.
		name.setText("");
		a.findViewById(R.id.wifi_set_btn).performClick();
		assertEquals(app.getString(R.string.incroent), ShadowToast.getTextOfLatestToast());
		name.setText("Disk2");
		pwd.setText("short");
		pwd2.setText("short");
		a.findViewById(R.id.wifi_set_btn).performClick();
		assertEquals(app.getString(R.string.incroent), ShadowToast.getTextOfLatestToast());
		pwd.setText("abcdefgh1");
		pwd2.setText("abcdefgh2");
		a.findViewById(R.id.wifi_set_btn).performClick();
		assertEquals(app.getString(R.string.pwd_not_consistent), ShadowToast.getTextOfLatestToast());
		// Idling lets any queued work run, so the unchanged ssid shows that none of the refused
		// saves reached the server.
		Run.idle();
		assertEquals("WiFiDisk_7001", ap().get("ssid").getAsString());

		// Position 0 of the mode list is OPEN. Choosing it hides the password block, and the save
		// then writes encryption none with an empty key.
		a.findViewById(R.id.choose_wifi_rl).performClick();
		ListView modes = (ListView) a.findViewById(R.id.wifi_list);
		modes.performItemClick(null, 0, 0);
		assertEquals("OPEN", text(a, R.id.wifi_ssid_tv));
		assertEquals(View.GONE, a.findViewById(R.id.pwd_ll).getVisibility());
		name.setText("Disk_Open");
		a.findViewById(R.id.wifi_set_btn).performClick();
		Run.until("an open access point set", () -> ap().get("ssid").getAsString().equals("Disk_Open"));
		assertEquals("none", ap().get("encryption").getAsString());
		assertEquals("", ap().get("key").getAsString());
	}

	@Test
	public void wifiSetKeepsWorkingAfterAFailedRead() throws Exception {
		// With the server down, the first read fails with net_error and the security type is never
		// filled in.
		DeviceWebServer.stop();
		WifiSetActivity a = Run.start(WifiSetActivity.class);
		Run.until("the error shown", () -> app.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
		DeviceWebServer.start();
		((EditText) a.findViewById(R.id.wifi_name_et)).setText("Disk_Again");
		((EditText) a.findViewById(R.id.wifi_pwd_et)).setText("again1234");
		// The security was never read: saving without a choice must not stop the screen.
		a.findViewById(R.id.wifi_set_btn).performClick();
		// Position 1 of the mode list stands for WPA2PSK, which the server stores as psk2, as the
		// last assertion checks.
		a.findViewById(R.id.choose_wifi_rl).performClick();
		((ListView) a.findViewById(R.id.wifi_list)).performItemClick(null, 1, 1);
		a.findViewById(R.id.wifi_set_btn).performClick();
		Run.until("the access point set", () -> ap().get("ssid").getAsString().equals("Disk_Again"));
		assertEquals("again1234", ap().get("key").getAsString());
		assertEquals("psk2", ap().get("encryption").getAsString());
	}

	// ---------------------------------------------------------------- internet connection

	@Test
	public void internetConnectionShowsTheUplinkAndOpensItsSetups() throws Exception {
		// The seeded uplink is the HomeNet relay, labelled wireless_con. Each row tap is checked
		// only by the class of the next started intent, so the target screens are never created
		// here.
		final InternetConnectionActivity a = Run.start(InternetConnectionActivity.class);
		Run.until("the relay shown", () -> text(a, R.id.net_con_tv).equals("HomeNet"));
		assertEquals(app.getString(R.string.wireless_con), text(a, R.id.net_text));
		a.findViewById(R.id.wifi_con_ll).performClick();
		assertEquals(RelayActivity.class.getName(), Run.next().getComponent().getClassName());
		a.findViewById(R.id.net_con_ll).performClick();
		assertEquals(MobileActivity.class.getName(), Run.next().getComponent().getClassName());
	}

	// ---------------------------------------------------------------- Wi-Fi relay

	@Test
	public void relayDisconnectsAndJoinsWithTheSavedPassword() throws Exception {
		final RelayActivity a = Run.start(RelayActivity.class);
		final ListView list = relayList(a);
		// A count of 3 is the pull-to-refresh header at position 0 plus two scanned networks. Row
		// 1 is the network the device is relayed through, and its encryption column reads
		// connected.
		Run.until("the networks around the device", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertEquals("HomeNet", rowText(list, 1, R.id.ssid));
		assertEquals(app.getString(R.string.connected), rowText(list, 1, R.id.encryption));

		// Tapping the connected row asks for a disconnect, and ok confirms it. The wait covers
		// both wds.enable turning 0 on the server and the row losing its connected label.
		list.performItemClick(null, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		Run.until("the relay cut", () -> wds().get("enable").getAsString().equals("0")
				&& rowText(list, 1, R.id.encryption).isEmpty());
		assertEquals("failure", network().get("set_relay_status").getAsString());

		// After the disconnect the rows may swap, so HomeNet's position is looked up as 1 or 2
		// rather than assumed.
		int home = rowText(list, 1, R.id.ssid).equals("HomeNet") ? 1 : 2;
		list.performItemClick(null, home, home);
		final Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog fills in the password the device keeps for this network, and that arrives
		// asynchronously. Confirming before it shows would send an empty key.
		Run.until("the saved password filled", () -> text(dialog, R.id.connect_pwd_cpet).equals("homepass1"));
		dialog.findViewById(R.id.connect_wifi_ok_btn).performClick();
		// The join is polled on the app's clock in 4-second steps, so delayed checks fire without
		// real waiting. Success leaves HomeNet's BSSID and key in wds and HomeNet as now_SSID.
		until("connected", 4, () -> app.getString(R.string.conn_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("5C:11:22:33:44:55", wds().get("bssid").getAsString());
		assertEquals("homepass1", wds().get("key").getAsString());
		assertEquals("HomeNet", network().get("now_SSID").getAsString());
	}

	@Test
	public void relayWrongPasswordFailsAndTheTopBarRefreshes() throws Exception {
		// A third network and its saved password are added before the screen starts, so the first
		// scan lists 4 rows: the header plus three networks.
		DeviceWebServer.state().getAsJsonArray("wifi_scan").add(JsonParser.parseString(
				"{\"ssid\":\"Office\",\"bssid\":\"5C:99:88:77:66:55\",\"channel\":\"11\",\"authmode\":\"WPA2PSK\",\"encryption\":\"AES\",\"rssi\":\"55\"}"));
		DeviceWebServer.state().getAsJsonObject("access_points").addProperty("5C:99:88:77:66:55", "officepass");
		final RelayActivity a = Run.start(RelayActivity.class);
		final ListView list = relayList(a);
		Run.until("the networks around the device", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		assertEquals("Office", rowText(list, 3, R.id.ssid));
		list.performItemClick(null, 3, 3);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.connect_pwd_cpet)).setText("wrongpass1");
		dialog.findViewById(R.id.connect_wifi_ok_btn).performClick();
		until("the failure shown", 4, () -> app.getString(R.string.conn_faild).equals(ShadowToast.getTextOfLatestToast()));
		// The server records the failed join as network.status failure.
		assertEquals("failure", network().get("status").getAsString());

		// Nothing around any more: the top bar's refresh control scans again and says so.
		Run.until("the list reloaded", () -> rowText(list, 1, R.id.ssid).equals("Office"));
		// The scan is emptied and wds.bssid cleared, so no network is around or connected.
		// top_right then rescans, and the empty-state block shows no_wifi with its progress bar
		// hidden.
		DeviceWebServer.state().add("wifi_scan", JsonParser.parseString("[]"));
		wds().addProperty("bssid", "");
		a.findViewById(R.id.top_right).performClick();
		Run.until("the empty scan shown", () -> a.findViewById(R.id.scan_wifi_ll).getVisibility() == View.VISIBLE);
		assertEquals(app.getString(R.string.no_wifi), text(a, R.id.scan_wifi_messgae));
		assertEquals(View.GONE, a.findViewById(R.id.scan_wifi_pb).getVisibility());
	}

	@Test
	public void relayRejoinsAnOpenNetworkWithoutAskingAPassword() throws Exception {
		// The relay is seeded as an open network (authmode OPEN, encryptype NONE, empty key), so
		// the rejoin below must not need a password dialog.
		JsonObject wds = wds();
		wds.addProperty("bssid", "7A:10:20:30:40:50");
		wds.addProperty("ssid", "CafeFree");
		wds.addProperty("authmode", "OPEN");
		wds.addProperty("encryptype", "NONE");
		wds.addProperty("key", "");
		final RelayActivity a = Run.start(RelayActivity.class);
		final ListView list = relayList(a);
		Run.until("the networks around the device", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertEquals("CafeFree", rowText(list, 1, R.id.ssid));

		list.performItemClick(null, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		// The disconnection answered; the list still shows the network the device was on.
		long end = System.currentTimeMillis() + 10000;
		// Spins on real time for up to 10 s, until the server has cleared wds.bssid and a task is
		// pending on the main looper. Idling once then runs that task, so the row is checked right
		// after the disconnect reply.
		while ((!wds().get("bssid").getAsString().isEmpty() || shadowOf(Looper.getMainLooper()).isIdle())
				&& System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("CafeFree", rowText(list, 1, R.id.ssid));
		// A second tap on the same open network joins straight away. No dialog is touched, and the
		// wait is only on wds.bssid returning to the seeded value.
		list.performItemClick(null, 1, 1);
		Run.until("joined at once", () -> wds().get("bssid").getAsString().equals("7A:10:20:30:40:50"));
		assertEquals("NONE", wds().get("encryptype").getAsString());
	}

	// ---------------------------------------------------------------- mobile dial-up

	@Test
	public void mobileDialsTheChosenServiceWithCustomSettings() throws Exception {
		final MobileActivity a = Run.start(MobileActivity.class);
		final CheckBox custom = (CheckBox) a.findViewById(R.id.set_ck);
		// read() checks the screen's private fields pppd3g and network, so both start-up replies
		// must be stored before any checkbox is touched.
		Run.until("the dial settings read", () -> read(a, "pppd3g") && read(a, "network"));
		assertTrue(((CheckBox) a.findViewById(R.id.normal_set_ck)).isChecked());
		// Switching to custom settings fills in the device's stored dial number *99# and the type
		// 4G.
		custom.performClick();
		Run.until("the custom settings shown", () -> text(a, R.id.dailnumber_et).equals("*99#"));
		assertEquals("4G", text(a, R.id.device_type_tv));

		// The type chooser is a popup window whose list has 3G at position 0. The dial then sends
		// service evdo for that choice.
		a.findViewById(R.id.device_type_ll).performClick();
		View menu = shadowOf(app).getLatestPopupWindow().getContentView();
		((ListView) menu.findViewById(R.id.spinner_list)).performItemClick(null, 0, 0);
		assertEquals("3G", text(a, R.id.device_type_tv));
		((EditText) a.findViewById(R.id.apn_et)).setText("cmnet");
		((EditText) a.findViewById(R.id.name_et)).setText("card");
		((EditText) a.findViewById(R.id.pwd_et)).setText("cardpw");
		a.findViewById(R.id.connect_ppp_btn).performClick();
		// Dialling is polled in 2-second steps of the app's clock. The checks then read
		// pppd_3g.wan from the server: flag custom, the typed APN and login, and the dial number
		// and device.
		until("dialled", 2, () -> text(a, R.id.connect_tv).equals(app.getString(R.string.connected_3g)));
		JsonObject wan = DeviceWebServer.state().getAsJsonObject("params").getAsJsonObject("pppd_3g").getAsJsonObject("wan");
		assertEquals("custom", wan.get("flag").getAsString());
		assertEquals("evdo", wan.get("service").getAsString());
		assertEquals("cmnet", wan.get("APN").getAsString());
		assertEquals("card", wan.get("username").getAsString());
		assertEquals("cardpw", wan.get("password").getAsString());
		assertEquals("*99#", wan.get("dailnumber").getAsString());
		assertEquals("/dev/ttyUSB0", wan.get("device").getAsString());

		// After a dial, the internet screen shows the uplink as 3G/4G.
		final InternetConnectionActivity net = Run.start(InternetConnectionActivity.class);
		Run.until("the dial-up shown", () -> text(net, R.id.net_con_tv).equals("3G/4G"));
		assertEquals(app.getString(R.string.wireless_con), text(net, R.id.net_text));
	}

	@Test
	public void mobileDefaultDialAndAFailedDial() throws Exception {
		final MobileActivity a = Run.start(MobileActivity.class);
		Run.until("the dial settings read", () -> read(a, "pppd3g") && read(a, "network"));
		// With the server down, the default dial fails with net_error. The test then requires
		// createApplicationDialog to return true.
		DeviceWebServer.stop();
		a.findViewById(R.id.normal_connect_ppp_btn).performClick();
		Run.until("the error shown", () -> app.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(a.createApplicationDialog());

		DeviceWebServer.start();
		// After the restart, the same button dials with flag default.
		a.findViewById(R.id.normal_connect_ppp_btn).performClick();
		until("dialled", 2, () -> text(a, R.id.connect_tv).equals(app.getString(R.string.connected_3g)));
		JsonObject wan = DeviceWebServer.state().getAsJsonObject("params").getAsJsonObject("pppd_3g").getAsJsonObject("wan");
		assertEquals("default", wan.get("flag").getAsString());
	}

	// ---------------------------------------------------------------- connected terminals

	@Test
	public void terminalsAreListedBlockedAndUnblocked() throws Exception {
		final TerminalManagementActivity a = Run.start(TerminalManagementActivity.class);
		final ListView list = ((PullToRefreshListView) a.findViewById(R.id.tab_bottom)).getRefreshableView();
		final CheckBox open = (CheckBox) a.findViewById(R.id.open_ter_ck);
		// loading_ll turning GONE marks the end of the first state read. The seeded list_white
		// flag is off, so the checkbox starts unchecked.
		Run.until("the state read", () -> a.findViewById(R.id.loading_ll).getVisibility() == View.GONE);
		assertFalse(open.isChecked());
		// Turning the box on writes list_white.flag.open = 1 and shows the list. The 3 rows are
		// the header, this phone's row (my_connect_device) and the laptop, which starts allowed.
		open.performClick();
		Run.until("the list shown", () -> whiteFlag().equals("1") && list.getVisibility() == View.VISIBLE);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(app.getString(R.string.my_connect_device), rowText(list, 1, R.id.connect_tv));
		assertEquals("laptop", rowText(list, 2, R.id.device_name_tv));
		assertTrue(((CheckBox) row(list, 2).findViewById(R.id.authority_usb_ck)).isChecked());

		// Unchecking the laptop's box blocks it: client 1's flag turns 1 and its key appears in
		// list_black. The box is then shown unchecked.
		row(list, 2).findViewById(R.id.authority_usb_ck).performClick();
		Run.until("blocked", () -> client(1).get("flag").getAsString().equals("1"));
		assertTrue(black().has("3C970EAABBCC"));
		Run.until("shown blocked", () -> !((CheckBox) row(list, 2).findViewById(R.id.authority_usb_ck)).isChecked());

		// Checking it again reverses both changes on the server: the flag returns to 0 and the key
		// leaves list_black.
		row(list, 2).findViewById(R.id.authority_usb_ck).performClick();
		Run.until("unblocked", () -> client(1).get("flag").getAsString().equals("0"));
		assertFalse(black().has("3C970EAABBCC"));

		// The box shows checked again only after a later poll, so the app's clock runs in 5-second
		// steps until the list refreshes.
		until("polled again", 5, () -> ((CheckBox) row(list, 2).findViewById(R.id.authority_usb_ck)).isChecked());
		open.performClick();
		Run.until("the list turned off", () -> whiteFlag().equals("0") && list.getVisibility() == View.GONE);
	}

	@Test
	public void terminalsShowTheBlackListAndPollingOutlivesAFailure() throws Exception {
		// The list is switched on and a blocked tablet is put in list_black before the screen
		// starts. The first read therefore shows 4 rows: header, phone, laptop and tablet.
		DeviceWebServer.state().getAsJsonObject("params").getAsJsonObject("list_white").getAsJsonObject("flag").addProperty("open", "1");
		black().add("AA11BB22CC33", JsonParser.parseString("{\"black_admin\":\"0\",\"black_inter\":\"0\",\"black_ip\":\"10.10.10.9\","
				+ "\"black_mac\":\"AA:11:BB:22:CC:33\",\"black_name\":\"tablet\",\"black_usb\":\"0\",\"net_down_speed\":\"\",\"net_up_speed\":\"0\"}"));
		final TerminalManagementActivity a = Run.start(TerminalManagementActivity.class);
		final ListView list = ((PullToRefreshListView) a.findViewById(R.id.tab_bottom)).getRefreshableView();
		Run.until("the list shown", () -> list.getAdapter().getCount() == 4);
		assertEquals("tablet", rowText(list, 3, R.id.device_name_tv));
		// an empty speed shows as 0
		assertEquals(Formatter.formatFileSize(app, 0) + "/s", rowText(list, 3, R.id.down_speed_tv));
		assertFalse(((CheckBox) row(list, 3).findViewById(R.id.authority_usb_ck)).isChecked());
		// Unblocking removes the tablet's key from list_black at once. Its row disappears only at
		// the next poll, hence the 5-second clock steps.
		row(list, 3).findViewById(R.id.authority_usb_ck).performClick();
		Run.until("unblocked", () -> !black().has("AA11BB22CC33"));
		until("gone from the list", 5, () -> list.getAdapter().getCount() == 3);

		// Stopping the server makes a poll fail with net_error. After the restart, list_white is
		// set open again and client 1 is renamed, so a later poll must show laptop-2, proving
		// polling goes on after a failure.
		DeviceWebServer.stop();
		until("the failed poll shown", 5, () -> app.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
		DeviceWebServer.start();
		DeviceWebServer.state().getAsJsonObject("params").getAsJsonObject("list_white").getAsJsonObject("flag").addProperty("open", "1");
		client(1).addProperty("name", "laptop-2");
		until("polled after the failure", 5, () -> rowText(list, 2, R.id.device_name_tv).equals("laptop-2"));
	}

	// ---------------------------------------------------------------- shake

	@Test
	public void shakeTurnsShakeOnAndOffInBothFileManagers() throws Exception {
		// An accelerometer is added so the file managers have a sensor to listen on. The shake
		// setting is stored per device under shake_ plus Host.DEVICE_BSSID and starts on.
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		ShakeConfigActivity a = Run.start(ShakeConfigActivity.class);
		CheckBox shake = (CheckBox) a.findViewById(R.id.shake_ck);
		assertTrue(shake.isChecked());
		shake.performClick();
		// The default passed to shareGet is the opposite of the expected value, so the assertion
		// fails if nothing was written.
		assertEquals("0", Utils.shareGet("shake_" + Host.DEVICE_BSSID, "1"));
		assertFalse(shakeListened(LocalFileManagerActivity.class, sensors));
		assertFalse(shakeListened(DiskFileManagerActivity.class, sensors));

		// A new screen reads the stored 0, so its checkbox starts unchecked this time.
		a = Run.start(ShakeConfigActivity.class);
		shake = (CheckBox) a.findViewById(R.id.shake_ck);
		assertFalse(shake.isChecked());
		shake.performClick();
		assertEquals("1", Utils.shareGet("shake_" + Host.DEVICE_BSSID, "0"));
		assertTrue(shakeListened(LocalFileManagerActivity.class, sensors));
		assertTrue(shakeListened(DiskFileManagerActivity.class, sensors));
	}

	/** Opens the file manager as the app does and tells whether it listens for a shake. */
	private boolean shakeListened(Class<? extends Activity> cls, SensorManager sensors) {
		// ClientManager is initialised with the CGI address only when it has not been yet, so
		// repeated calls leave it as it is.
		if (!ClientManager.isHasInit()) {
			ClientManager.init(Constants.CGI_URL.getIP());
		}
		android.content.Intent intent = new android.content.Intent(app, cls);
		intent.putExtra("root_path", "/mnt/sda1");
		intent.putExtra("root_name", "sda1");
		Activity manager = Run.start(cls, intent);
		// Listening is sampled right after start. The manager is then finished and every remaining
		// listener removed, so the next call starts from zero listeners.
		boolean listened = !shadowOf(sensors).getListeners().isEmpty();
		manager.finish();
		shadowOf(Looper.getMainLooper()).idle();
		for (android.hardware.SensorEventListener l : shadowOf(sensors).getListeners()) {
			sensors.unregisterListener(l);
		}
		return listened;
	}

	// ---------------------------------------------------------------- helpers

	/** Lets the app's clock run on in steps of some seconds until the condition holds. */
	private static void until(String what, final int stepSeconds, final Callable<Boolean> condition) throws Exception {
		Run.until(what, () -> {
			// Each poll first moves the main looper's clock on by stepSeconds, so delayed posts
			// and timers inside the app fire without the test sleeping that long.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(stepSeconds));
			return condition.call();
		});
	}

	/** Whether the screen has stored a reply in the field (to wait until both start-up replies are in). */
	private static boolean read(Object screen, String field) throws Exception {
		// getDeclaredField finds only fields declared on the screen's own class, not inherited
		// ones. A missing name throws NoSuchFieldException.
		Field f = screen.getClass().getDeclaredField(field);
		f.setAccessible(true);
		return f.get(screen) != null;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static ListView relayList(Activity a) {
		// The inner ListView of the pull-to-refresh list. Its positions count the header at 0,
		// which is why rows here start at 1.
		return ((PullToRefreshListView) a.findViewById(R.id.scan_wifi_list)).getRefreshableView();
	}

	/** The row the list shows at a position (0 is the pull-to-refresh header). */
	private static View row(ListView list, int position) {
		// getView builds a new row with no recycled view, so it reflects the adapter's current
		// data even for rows not laid out on screen.
		return list.getAdapter().getView(position, null, list);
	}

	private static String rowText(ListView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	private static JsonObject params() {
		return DeviceWebServer.state().getAsJsonObject("params");
	}

	/**
	 * The access point settings the Wi-Fi screen reads and writes: ssid, key and encryption.
	 */
	private static JsonObject ap() {
		return params().getAsJsonObject("wireless").getAsJsonObject("cfg033579");
	}

	/**
	 * The relay link: bssid, ssid, key, enable, authmode and encryptype.
	 */
	private static JsonObject wds() {
		return params().getAsJsonObject("wireless").getAsJsonObject("wds");
	}

	/**
	 * Connection status fields: status, set_relay_status and now_SSID.
	 */
	private static JsonObject network() {
		return params().getAsJsonObject("wifi_shd").getAsJsonObject("network");
	}

	/**
	 * Blocked terminals, keyed by the MAC with its colons dropped, as in the test data.
	 */
	private static JsonObject black() {
		return params().getAsJsonObject("list_black");
	}

	/**
	 * "1" while the terminal list is switched on and "0" while it is off.
	 */
	private static String whiteFlag() {
		return params().getAsJsonObject("list_white").getAsJsonObject("flag").get("open").getAsString();
	}

	/**
	 * The connected clients. Index 1 is the laptop that the terminal tests block and rename.
	 */
	private static JsonObject client(int i) {
		return DeviceWebServer.state().getAsJsonObject("status").getAsJsonArray("client_count").get(i).getAsJsonObject();
	}
}
