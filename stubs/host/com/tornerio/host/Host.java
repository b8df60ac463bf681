package com.tornerio.host;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.util.Pair;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The host's part of the phone under Robolectric: its Wi-Fi as a phone near the device has it, and the
 * join that a real phone performs when the app enables a network. The device's access point carries a
 * BSSID with the prefix the app recognises; once joined, the DHCP server (the device's address for the
 * app) is this machine, 127.0.0.1.
 */
public class Host {
	public static final String DEVICE_SSID = "WiFiDisk_7001";
	public static final String DEVICE_BSSID = "00:0E:0B:70:00:01";
	public static final String OTHER_SSID = "HomeNet";
	public static final String OTHER_BSSID = "5C:11:22:33:44:55";
	public static final String PHONE_MAC = "0C:1D:AF:12:34:56";
	/** 127.0.0.1 as Android stores it in DhcpInfo (little-endian). */
	public static final int LOOPBACK = 0x0100007F;

	/** Wi-Fi on, the device's access point and another network in range, not joined yet. */
	public static void phoneNearDevice(Context context) {
		WifiManager wm = wifi(context);
		wm.setWifiEnabled(true);
		List<ScanResult> results = new ArrayList<ScanResult>();
		results.add(scanResult(DEVICE_SSID, DEVICE_BSSID, "[WPA2-PSK-CCMP][ESS]", -45));
		results.add(scanResult(OTHER_SSID, OTHER_BSSID, "[WPA2-PSK-CCMP][ESS]", -70));
		shadowOf(wm).setScanResults(results);
	}

	/** The phone is joined to the given network; its DHCP server is this machine. */
	public static void joined(Context context, String ssid, String bssid) {
		WifiManager wm = wifi(context);
		WifiInfo info = ShadowWifiInfo.newInstance();
		ShadowWifiInfo si = shadowOf(info);
		si.setSSID(ssid); // WifiInfo.getSSID() adds the quotes a phone reports
		si.setBSSID(bssid);
		si.setMacAddress(PHONE_MAC);
		si.setRssi(-45);
		si.setSupplicantState(SupplicantState.COMPLETED);
		shadowOf(wm).setConnectionInfo(info);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.serverAddress = LOOPBACK;
		dhcp.gateway = LOOPBACK;
		// The phone's own address is the loopback too. A real phone joined to the device gets an
		// address of its own, distinct from the server's.
		dhcp.ipAddress = LOOPBACK;
		shadowOf(wm).setDhcpInfo(dhcp);
		network(context, NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED);
	}

	/** The phone has left its network: no BSSID, and no DHCP server. */
	public static void left(Context context) {
		shadowOf(wifi(context)).setConnectionInfo(ShadowWifiInfo.newInstance());
		shadowOf(wifi(context)).setDhcpInfo(new DhcpInfo());
		network(context, NetworkInfo.DetailedState.DISCONNECTED, NetworkInfo.State.DISCONNECTED);
	}

	private static void network(Context context, NetworkInfo.DetailedState detail, NetworkInfo.State state) {
		NetworkInfo ni = ShadowNetworkInfo.newInstance(detail, android.net.ConnectivityManager.TYPE_WIFI, 0, true, state);
		shadowOf((android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, ni);
		Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, ni);
		context.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the phone does after the app enabled a network: it joins the scanned network of that SSID. */
	public static boolean joinEnabledNetwork(Context context) {
		WifiManager wm = wifi(context);
		Pair<Integer, Boolean> last = shadowOf(wm).getLastEnabledNetwork();
		if (last == null) {
			return false;
		}
		WifiConfiguration config = shadowOf(wm).getWifiConfiguration(last.first);
		String ssid = config.SSID.replace("\"", "");
		// Any scanned network with the enabled SSID is joined, with no check of the configured key
		// or security. A real phone joins only when the access point accepts the configuration's
		// credentials.
		for (ScanResult r : wm.getScanResults()) {
			if (r.SSID.equals(ssid)) {
				joined(context, ssid, r.BSSID);
				return true;
			}
		}
		return false;
	}

	static ScanResult scanResult(String ssid, String bssid, String caps, int level) {
		ScanResult r = new ScanResult();
		r.SSID = ssid;
		r.BSSID = bssid;
		r.capabilities = caps;
		r.level = level;
		r.frequency = 2437;
		return r;
	}

	static WifiManager wifi(Context context) {
		return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}
}
