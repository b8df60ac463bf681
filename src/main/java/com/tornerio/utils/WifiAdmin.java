/*
 * Wraps the system WifiManager for the app: switching Wi-Fi on, scanning, reading the current
 * connection (SSID, BSSID, MAC, signal, DHCP data) and joining a network with a chosen security
 * type. It holds no state besides the manager, so every call queries the system afresh. connect
 * builds a WifiConfiguration through createWifiInfo and adds it, then registers the caller's
 * receiver before enabling the network.
 */
package com.tornerio.utils;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.tornerio.common.BaseBroadCastReceiver;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;

/**
 * Wi-Fi of the phone, over WifiManager. Every getter reads the current connection, so one
 * instance stays right after the phone joins another network.
 */
public class WifiAdmin {

	private WifiManager mWifiManager;

	public WifiAdmin(Context context) {
		// Uses the application context so that the manager does not hold on to an Activity.
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * @return WifiManager.WIFI_STATE_*
	 */
	public int checkState() {
		return mWifiManager.getWifiState();
	}

	// 打开wifi
	public void openWifi() {
		// Asks only when Wi-Fi is off. setWifiEnabled is asynchronous, so Wi-Fi may still be
		// turning on when this returns.
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
	}

	// 开始扫描
	public void startScan() {
		// Only starts a scan. getWifiList returns whatever the most recent finished scan produced.
		mWifiManager.startScan();
	}

	// 扫描结果
	public List<ScanResult> getWifiList() {
		return mWifiManager.getScanResults();
	}

	// 当前连接的热点的BSSID
	public String getBSSID() {
		return mWifiManager.getConnectionInfo().getBSSID();
	}

	// 当前连接的热点的SSID (不带引号)
	public String getSsid() {
		String ssid = mWifiManager.getConnectionInfo().getSSID();
		// Android reports a UTF-8 SSID wrapped in double quotes, so "\"Cam\"" becomes Cam.
		// Unquoted names pass through unchanged, and the length check leaves a lone quote
		// character as it is.
		if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	// 本机的MAC地址
	public String getMacAddress() {
		return mWifiManager.getConnectionInfo().getMacAddress();
	}

	public DhcpInfo getDhcpInfo() {
		return mWifiManager.getDhcpInfo();
	}

	public String intToIp(int paramInt) {
		return new Utils().intToIp(paramInt);
	}

	/**
	 * 设备的IP: the device is the DHCP server of its own Wi-Fi.
	 */
	public String getDeviceIP() {
		// serverAddress is the DHCP server's IPv4 address packed into an int, which Utils turns
		// into dotted text.
		return intToIp(mWifiManager.getDhcpInfo().serverAddress);
	}

	/**
	 * Signal of the current connection, 0 (none) to 100 (full).
	 */
	public int cacuWiFiLeve() {
		// calculateSignalLevel sorts the RSSI into numLevels buckets numbered from 0 to
		// numLevels-1, so asking for 101 levels gives a value from 0 to 100.
		return WifiManager.calculateSignalLevel(mWifiManager.getConnectionInfo().getRssi(), 101);
	}

	/**
	 * Adds the network and asks the phone to join it. The receiver is registered first, so it
	 * reports the progress (the caller unregisters it).
	 * @return false when the network cannot be added or enabled
	 */
	public boolean connect(String ssid, String pwd, WifiConnect.WifiCipherType type, BaseBroadCastReceiver receiver) {
		WifiConfiguration config = createWifiInfo(ssid, pwd, type);
		int netId = mWifiManager.addNetwork(config);
		LogUtils.i("----addNetwork ssid=" + ssid + "---netId=" + netId);
		// addNetwork returns -1 when it fails. The receiver is not registered in that case, so the
		// caller has nothing to unregister.
		if (netId == -1) {
			return false;
		}
		// The receiver is registered before enableNetwork so that no connection broadcast is
		// missed.
		receiver.regestBroad();
		// Passing true disables the other configured networks, which makes the phone attempt this
		// one.
		return mWifiManager.enableNetwork(netId, true);
	}

	private WifiConfiguration createWifiInfo(String ssid, String pwd, WifiConnect.WifiCipherType type) {
		WifiConfiguration config = new WifiConfiguration();
		// WifiConfiguration expects a plain SSID inside double quotes.
		config.SSID = "\"" + ssid + "\"";
		switch (type) {
		case WIFICIPHER_NOPASS:
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			break;
		case WIFICIPHER_WEP:
			// 10 or 26 characters are a hex key, 5 or 13 an ASCII key
			if ((pwd.length() == 10 || pwd.length() == 26) && pwd.matches("[0-9A-Fa-f]+")) {
				config.wepKeys[0] = pwd;
			} else {
				config.wepKeys[0] = "\"" + pwd + "\"";
			}
			config.wepTxKeyIndex = 0;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			break;
		case WIFICIPHER_WPA:
			config.preSharedKey = "\"" + pwd + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			break;
		}
		return config;
	}
}
