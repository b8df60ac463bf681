/*
 * An EditText for a Wi-Fi password that checks the text on every change against the network's
 * security type and marks it: grey when valid, red when invalid, with isCheck reporting the
 * result. Set the type with setWifiType before typing. The watcher normalizes the type by removing
 * dashes and upper-casing it. WEP types need a length of 5, 10, 13 or 26, types containing OPEN
 * always pass, and every other type needs 8 to 64 characters.
 */
package com.tornerio.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class CustomPwdEdittext extends EditText {
	public static final String WIFI_TYPE_OPEN = "OPEN";
	public static final String WIFI_TYPE_WPA2PSK = "WPA2PSK";
	public static final String WIFI_TYPE_WPAPSK = "WPAPSK";
	public static final String WIFI_TYPE_WPA2 = "WPA2";
	public static final String WIFI_TYPE_WEP = "WEP";

	private String wifiType = WIFI_TYPE_OPEN;
	/**
	 * Stays false until the first text change, so an untouched field reports invalid even for an
	 * open network.
	 */
	private boolean check = false;
	private int redColor = Color.RED;
	private int normalColor = Color.rgb(100, 100, 100);

	public CustomPwdEdittext(Context context) {
		super(context);
		init();
	}

	public CustomPwdEdittext(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomPwdEdittext(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public boolean isCheck() {
		return check;
	}

	public String getWifiType() {
		return wifiType;
	}

	public void setWifiType(String wifiType) {
		this.wifiType = wifiType;
	}

	private void init() {
		this.setTextColor(normalColor);
		this.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String pwd = s.toString();
				// Matching is by substring after normalizing, so "wpa-psk" becomes "WPAPSK". WEP
				// is tested first, so a type containing both WEP and OPEN counts as WEP. wifiType
				// must not be null.
				wifiType = wifiType.replaceAll("-", "").toUpperCase();
				if (wifiType.indexOf(WIFI_TYPE_WEP) >= 0) {
					if (checkWep(pwd)) {
						check = true;
						setTextColor(normalColor);
					} else {
						check = false;
						setTextColor(redColor);
					}
				} else if(wifiType.indexOf(WIFI_TYPE_OPEN) >= 0){
					check = true;
				}else{
					if (checkWPA2PSK(pwd)) {
						check = true;
						setTextColor(normalColor);
					} else {
						check = false;
						setTextColor(redColor);
					}
				}
				
				//加上这句是为了让光标始终在最后
				setSelection(pwd.length());
			}
		});
	}

	private boolean checkWep(String pwd) {
		// These are the usual WEP key lengths: 5 or 13 ASCII characters, or 10 or 26 hex digits.
		// Only the length is checked.
		if (pwd.length() == 5 || pwd.length() == 10 || pwd.length() == 13 || pwd.length() == 26) {
			return true;
		}
		return false;
	}

	private boolean checkWPA2PSK(String pwd) {
		// Covers an 8 to 63 character WPA passphrase and a 64-digit hex key; only the length is
		// checked.
		if (pwd.length() >= 8 && pwd.length() <= 64) {
			return true;
		}
		return false;
	}
}
