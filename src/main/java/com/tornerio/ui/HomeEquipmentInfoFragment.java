/*
 * Shows the home screen for the connected Wi-Fi device: its SSID, a signal-strength gauge and live
 * upload and download speeds. Two self-renewing loops run on the fragment's handler.
 * refreshWiFiLeve sends what 0, whose branch updates the gauge and reposts it after 3000 ms.
 * refreshNet requests the "wifi_shd"/"network" parameters through Cgi, and the what 2 branch shows
 * a WifiShd.Network's speeds and reposts it after 5000 ms. onHiden and onStop clear isRun and
 * remove both runnables; onShow restarts them, and onStart does so only while isShow is true.
 */
package com.tornerio.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.tornerio.cgi.Cgi;
import com.tornerio.common.BaseFragement;
import com.tornerio.utils.Utils;
import com.tornerio.utils.WifiAdmin;
import com.tornerio.view.CustomProgressbarView;
import com.tornerio.vo.WifiShd;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;

/**
 * 首页界面
 * 
 */
public class HomeEquipmentInfoFragment extends BaseFragement {
	private TextView equ_connecting_wifi_name;
	private TextView up_speed_tv, down_speed_tv;

	private Button change_driver_btn;
	private View mBaseView;
	private Cgi cgi;

	private CustomProgressbarView mCustomProgressbarView;

	private WifiAdmin admin;

	/**
	 * Both runnables check this gate, so a run already queued does nothing once the fragment is
	 * hidden or stopped.
	 */
	private boolean isRun = true;

	private WifiShd.Network network;

	private TopBase topBase;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mBaseView = inflater.inflate(R.layout.home_equipment_info_fragment,
				null);
		ViewUtils.inject(this, mBaseView);
		initView(mBaseView);
		initData();
		initEvent();
		return mBaseView;
	}

	@Override
	public void initView(View view) {
		topBase = new TopBase(view.findViewById(R.id.top));
		topBase.setCenterTitle(Utils.getStr(R.string.homepager), null);
		equ_connecting_wifi_name = (TextView) view
				.findViewById(R.id.equ_connecting_wifi_name);
		change_driver_btn = (Button) view.findViewById(R.id.change_driver_btn);
		mCustomProgressbarView = (CustomProgressbarView) view
				.findViewById(R.id.equ_CustomProgressbarView);
		up_speed_tv = (TextView) view.findViewById(R.id.up_speed_tv);
		down_speed_tv = (TextView) view.findViewById(R.id.down_speed_tv);
	}

	@SuppressLint("NewApi")
	@Override
	public void initData() {
		admin = new WifiAdmin(getActivity());
		equ_connecting_wifi_name.setText(String.format(Utils.getStr(R.string.my_device)+"%s", admin.getSsid()));
		// Results come back through handler. Until this runs, cgi is null, and onShow, onStart and
		// both runnables skip polling.
		cgi = new Cgi(handler);
	}

	@Override
	public void initEvent() {
		change_driver_btn.setOnClickListener(clickListener);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.change_driver_btn:
				startActivity(new Intent(getActivity(),
						ChooseDriverActivity.class));
				getActivity().overridePendingTransition(R.anim.push_up_in,
						R.anim.push_up_out);
				break;
			}
		}
	};

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Error codes only show a toast and post nothing. The speed loop reposts only from
			// case 2, so it stays stopped until onShow or onStart posts it again.
			case -2:
				Utils.Toast(Utils.getStr(R.string.net_error));
				break;
			case -1:
				Utils.Toast(Utils.getStr(R.string.bugeili));
				break;
			case 0:// 刷新信号强度
				LogUtils.i("-------handler refresh level");
				mCustomProgressbarView
						.setWifiSignalNum(admin.cacuWiFiLeve());
				// Re-arms the 3-second signal loop; the next what 0 is sent only if isRun is still
				// true.
				handler.postDelayed(refreshWiFiLeve, 3000);
				break;
			case 2:// 流量

				// Speeds arrive as numeric strings, and formatFileSize adds units before "/s" is
				// appended. A non-numeric value skips the remaining label updates, yet the loop is
				// still reposted below.
				network = (WifiShd.Network) msg.obj;
				try {
				up_speed_tv.setText(Formatter.formatFileSize(getActivity(),
						Long.parseLong(network.getNet_up_speed()))
						+ "/s");
				down_speed_tv.setText(Formatter.formatFileSize(getActivity(),
						Long.parseLong(network.getNet_down_speed()))
						+ "/s");
				} catch (NumberFormatException e) {
					LogUtils.i("-------home------bad speed value");
				}
				handler.postDelayed(refreshNet, 5000);
				break;
			default:
				break;
			}
		}
	};

	Runnable refreshNet = new Runnable() {

		@Override
		public void run() {
			if (cgi != null && isRun) {
				cgi.get_params(2, "wifi_shd", "network");
			}
		}
	};
	Runnable refreshWiFiLeve = new Runnable() {

		@Override
		public void run() {
			if (cgi != null && isRun) {
				handler.sendEmptyMessage(0);
			}
		}
	};

	@Override
	public void onHiden() {
		super.onHiden();
		isShow = false;
		LogUtils.i("--------home-----on hiden");
		isRun = false;
		handler.removeCallbacks(refreshWiFiLeve);
		handler.removeCallbacks(refreshNet);
	}

	/**
	 * Starts true so the first onStart, before any onShow or onHiden call, begins polling.
	 */
	private boolean isShow = true;

	@Override
	public void onShow() {
		super.onShow();
		isShow = true;
		LogUtils.i("------home------show=true");
		if (cgi != null) {
			LogUtils.i("-------home------on show");
			isRun = true;
			handler.post(refreshWiFiLeve);
			handler.post(refreshNet);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		LogUtils.i("----------home equ onStart start");
		if (cgi != null && isShow) {
			isRun = true;
			handler.post(refreshWiFiLeve);
			handler.post(refreshNet);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		LogUtils.i("----------home equ onStop");
		// A reply arriving after this may still repost refreshNet, but with isRun false that run
		// sends nothing.
		handler.removeCallbacks(refreshNet);
		handler.removeCallbacks(refreshWiFiLeve);
		isRun = false;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
