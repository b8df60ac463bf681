/*
 * Holds only the security types that WifiAdmin.createWifiInfo switches on.
 */
package com.tornerio.utils;

/**
 * Kinds of Wi-Fi security used when joining a network (see WifiAdmin.connect).
 */
public class WifiConnect {

	public enum WifiCipherType {
		WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS
	}
}
