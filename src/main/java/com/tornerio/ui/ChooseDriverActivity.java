package com.tornerio.ui;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tornerio.adapter.ChooseDriverAdapter;
import com.tornerio.common.BaseActivityImpl;
import com.tornerio.common.MyBaseInterface;
import com.tornerio.utils.Utils;
import com.tornerio.utils.WifiAdmin;

import java.util.ArrayList;
import java.util.List;

/**
 * 切换设备：列出周围的设备热点，标出当前连接的一个，选中后进入连接界面
 */
public class ChooseDriverActivity extends BaseActivityImpl implements MyBaseInterface {

	private ListView device_list;
	private WifiAdmin wifiAdmin;
	private ChooseDriverAdapter chooseDriverAdapter;
	private List<ScanResult> driverResults;
	private Handler handler = new Handler();
	/**
	 * 每次重新扫描的间隔（毫秒）
	 */
	private int waitTime = 3 * 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_update_device);
		initView();
		initData();
		initEvent();
	}

	@Override
	public void initView() {
		device_list = (ListView) findViewById(R.id.device_list);
	}

	@Override
	public void initData() {
		wifiAdmin = new WifiAdmin(this);
		driverResults = new ArrayList<ScanResult>();
		chooseDriverAdapter = new ChooseDriverAdapter(this, driverResults,
				wifiAdmin.getBSSID(), wifiAdmin.getSsid());
		device_list.setAdapter(chooseDriverAdapter);
		refreshDriver();
	}

	@Override
	public void initEvent() {
		device_list.setOnItemClickListener(itemClickListener);
	}

	/**
	 * 扫描并只保留设备热点
	 */
	private void refreshDriver() {
		wifiAdmin.startScan();
		List<ScanResult> scanResults = wifiAdmin.getWifiList();
		driverResults.clear();
		if (scanResults != null) {
			for (ScanResult result : scanResults) {
				if (Utils.isSyvatecDriver(result)) {
					driverResults.add(result);
				}
			}
		}
		chooseDriverAdapter.notifyDataSetChanged();
		handler.postDelayed(scanRunnable, waitTime);
	}

	Runnable scanRunnable = new Runnable() {

		@Override
		public void run() {
			refreshDriver();
		}
	};

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(ChooseDriverActivity.this, TestWifiActivity.class);
			intent.putExtra(TestWifiActivity.MAC, driverResults.get(position).BSSID);
			startActivity(intent);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(scanRunnable);
	}
}
