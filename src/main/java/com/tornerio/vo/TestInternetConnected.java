/*
 * Two getter-only strings, compared as text; a key missing from the reply leaves its field null.
 */
package com.tornerio.vo;

/**
 * Reply of test_internet_connected.cgi: status "ok" means online; set_relay_status is the
 * progress of joining an upstream network (setting, getting_ip, ok, failure).
 */
public class TestInternetConnected {

	private String status;
	private String set_relay_status;

	public String getStatus() {
		return status;
	}

	public String getSet_relay_status() {
		return set_relay_status;
	}
}
