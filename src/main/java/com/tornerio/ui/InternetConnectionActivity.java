/*
 * Shows the router's internet connection state and refreshes it on a loop while the screen is
 * visible. onStart posts GetWifiInfo, which asks Cgi for the wifi_shd network section. The Handler
 * reads that reply under case 3, sets the icon, status text and connection label, and schedules
 * the next poll 5000 ms later. In relay mode with a successful setup it first asks for the
 * wireless section, and case 2 shows the SSID and schedules the poll instead. onStop cancels
 * queued polls and clears isRun.
 */
package com.tornerio.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornerio.cgi.Cgi;
import com.tornerio.common.BaseActivityImpl;
import com.tornerio.common.BaseFragement;
import com.tornerio.common.MyBaseInterface;
import com.tornerio.utils.Utils;
import com.tornerio.vo.TestInternetConnected;
import com.tornerio.vo.WifiShd;
import com.tornerio.vo.Wireless;
import com.lidroid.xutils.util.LogUtils;

/*
 * 上网设置界面
 */
public class InternetConnectionActivity extends BaseActivityImpl implements
		MyBaseInterface {

	private LinearLayout wifi_con_ll;
	private LinearLayout net_con_ll;
	private BaseFragement.TopBase topBase;

	private ImageView net_img;
	private TextView net_con_tv;
	private TextView net_text;

	private TestInternetConnected testInternetConnected;

	/**
	 * Latest network reply; its mode, set_relay_status, set_ppp_status and status fields choose
	 * the icon and text.
	 */
	private WifiShd.Network network;
	// 是否执行线程
	private boolean isRun = true;

	// 是否执行过线程
	private boolean hasRun = false;

	/**
	 * Built around hander, whose message codes 3, 2, -1 and -2 are the replies handled below.
	 */
	private Cgi cgi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.internet_set_activity);
		initView();
		initData();
		initEvent();

	}

	@Override
	public void initView() {
		topBase = new BaseFragement.TopBase(findViewById(R.id.top));
		topBase.setCenterTitle(Utils.getStr(R.string.net_set), null);
		topBase.setLeftTitle(R.drawable.back, null, clickListener);

		net_img = (ImageView) findViewById(R.id.net_img);
		net_text = (TextView) findViewById(R.id.net_text);

		new BaseFragement.BottomBase(findViewById(R.id.bottom), this,
				3);

		wifi_con_ll = (LinearLayout) findViewById(R.id.wifi_con_ll);
		net_con_ll = (LinearLayout) findViewById(R.id.net_con_ll);
		net_con_tv = (TextView) findViewById(R.id.net_con_tv);
	}

	@Override
	public void initData() {
		cgi = new Cgi(hander);
		// First network request; onStart also posts GetWifiInfo right after, so two network
		// replies can arrive at launch.
		cgi.get_params(3, "wifi_shd", "network");

		wifi_con_ll = (LinearLayout) findViewById(R.id.wifi_con_ll);
		net_con_ll = (LinearLayout) findViewById(R.id.net_con_ll);

	}

	@Override
	public void initEvent() {
		wifi_con_ll.setOnClickListener(clickListener);
		net_con_ll.setOnClickListener(clickListener);

	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Handles the WiFi relay row, the mobile network row and the top_left back button.
			switch (v.getId()) {
			case R.id.wifi_con_ll:
				startActivity(new Intent(InternetConnectionActivity.this,
						RelayActivity.class));
				break;
			case R.id.net_con_ll:
				startActivity(new Intent(InternetConnectionActivity.this,
						MobileActivity.class));
				break;
			case R.id.top_left:
				finish();
				break;
			}

		}
	};

	Handler hander = new Handler() {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 3:
				network = (WifiShd.Network) msg.obj;
				// Relay mode shows connected only when relay setup is ok and status is ok; a
				// failed setup also clears the SSID label.
				if (network.getMode().equals("relay")) {
					if (network.getSet_relay_status().equals("ok")) {
						if (network.getStatus().equals("ok")) {
							net_img.setImageResource(R.drawable.connect_network);
							net_text
									.setText(Utils
											.getStr(R.string.wireless_con));
						} else {
							net_img
									.setImageResource(R.drawable.not_connect_network);
							net_text.setText(Utils
									.getStr(R.string.wireless_uncon));
						}
						// Polling resumes from case 2 once the SSID arrives, so this branch posts
						// no GetWifiInfo itself.
						cgi.get_params(2, "wireless");
					} else {
						net_img
								.setImageResource(R.drawable.not_connect_network);
						net_text.setText(Utils.getStr(R.string.wireless_uncon));
						net_con_tv.setText("");
						hander.postDelayed(GetWifiInfo, 5000);
					}

				} else if (network.getMode().equals("3g")) {
					net_con_tv.setText("3G/4G");

					hander.postDelayed(GetWifiInfo, 5000);

					// In 3g mode both the PPP setup status and the link status must be "ok" for
					// the connected icon; set_ppp_status "ok" with any other status shows not
					// connected.
					if (network.getSet_ppp_status().equals("ok")
							&& network.getStatus().equals("ok")) {
						net_img.setImageResource(R.drawable.connect_network);
						net_text.setText(Utils.getStr(R.string.wireless_con));

					} else {
						net_img
								.setImageResource(R.drawable.not_connect_network);
						net_text.setText(Utils.getStr(R.string.wireless_uncon));
					}

				} else if (network.getMode().equals("set_relay")) {
					hander.postDelayed(GetWifiInfo, 5000);
					net_con_tv.setText("");
					net_img.setImageResource(R.drawable.not_connect_network);
					net_text.setText(Utils.getStr(R.string.setting_relay));

				} else {
					hander.postDelayed(GetWifiInfo, 5000);
					net_con_tv.setText("");
					net_img.setImageResource(R.drawable.not_connect_network);
					net_text.setText(Utils.getStr(R.string.wireless_uncon));
				}
				break;
			case 2:
				Wireless wireless = (Wireless) msg.obj;
				// The SSID is shown only when the wds entry has a non-empty BSSID; otherwise the
				// label is cleared.
				if (wireless.getWds().getBssid() != null
						&& !TextUtils.isEmpty(wireless.getWds().getBssid())) {
					net_con_tv.setText(wireless.getWds().getSsid() + "");
				} else {
					net_con_tv.setText("");
				}
				hander.postDelayed(GetWifiInfo, 5000);
				break;
			// Error replies show a toast and keep polling every 5 s instead of stopping.
			case -1:
				Utils.Toast(Utils.getStr(R.string.bugeili));
				hander.postDelayed(GetWifiInfo, 5000);
				break;
			case -2:
				Utils.Toast(Utils.getStr(R.string.net_error));
				hander.postDelayed(GetWifiInfo, 5000);
				break;
			}
		}
	};

	Runnable GetWifiInfo = new Runnable() {

		@Override
		public void run() {
			if (!hasRun) {
				hasRun = true;
			}

			// isRun is false after onStop or onDestroy, so a GetWifiInfo queued by a late reply
			// sends no request and the poll chain ends there.
			if (isRun) {
				cgi.get_params(3, "wifi_shd", "network");
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		hasRun = true;
		if (hasRun) {
			isRun = true;
			LogUtils.i("==============开始刷新wifi信息");
			hander.post(GetWifiInfo);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// A reply still in flight can post GetWifiInfo again after this, which the isRun check
		// then ignores.
		hander.removeCallbacks(GetWifiInfo);
		isRun = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isRun = false;
	}

}
