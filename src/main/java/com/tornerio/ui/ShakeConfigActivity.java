/*
 * Shows one checkbox for the shake flag stored under the saved connect_bssid value and writes each
 * change to shared storage straight away. onCreate runs initView before initEvent, which needs
 * shake_ck to load the stored state.
 */
package com.tornerio.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.tornerio.common.BaseActivityImpl;
import com.tornerio.common.BaseFragement;
import com.tornerio.common.MyBaseInterface;
import com.tornerio.utils.Utils;
import com.tornerio.utils.WifiAdmin;
import com.lidroid.xutils.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置界面
 */
@SuppressLint("ValidFragment")
public class ShakeConfigActivity extends BaseActivityImpl implements MyBaseInterface {


	private BaseFragement.TopBase topBase;
	private CheckBox shake_ck;
	private WifiAdmin admin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_config_activity);
		initView();
		initEvent();
		initData();
	}

	@Override
	public void initView() {
		
		shake_ck = (CheckBox) findViewById(R.id.shake_ck);
		
		topBase = new BaseFragement.TopBase(findViewById(R.id.top));
		topBase.setLeftTitle(R.drawable.back,null,clickListener);
		topBase.setCenterTitle(Utils.getStr(R.string.shake), null);

	}
	@Override
	public void initEvent() {
		admin = new WifiAdmin(ShakeConfigActivity.this);
		// The stored flag is keyed per device as "shake_" + the saved "connect_bssid", with "1"
		// meaning on; a missing key means on, as the file managers read it.
		shake_ck.setChecked(Utils.shareGet(
				"shake_" + Utils.shareGet("connect_bssid", ""), "1").equals("1"));
		// Attached after the stored value is set, so loading does not write the flag back.
		shake_ck.setOnCheckedChangeListener(changeListener);
	}
	@SuppressLint("NewApi")
	@Override
	public void initData() {
		admin = new WifiAdmin(this);

	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.top_left:
				finish();
				break;

			}

		}
	};


	CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// The key is built from the saved "connect_bssid" value, as the checkbox is loaded.
			Map<String, String> datas = new HashMap<String, String>();
			// Both the log line and the key re-read connect_bssid on each change, so a flag is
			// always written under the value saved at that moment.
			LogUtils.i("-----key=shake_"
					+ Utils.shareGet(
							"connect_bssid", "") + "---value="
					+ (isChecked ? "1" : "0"));
			datas.put(
					"shake_"
							+ Utils.shareGet(
									"connect_bssid", ""), isChecked ? "1"
							: "0");
			// A check writes "1" and an uncheck "0", matching how the checkbox is loaded.
			Utils.shareEdit(datas);

		}
	};
}
