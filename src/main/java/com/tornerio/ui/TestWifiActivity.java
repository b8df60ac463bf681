/*
 * Lets the user pick a Wi-Fi network, enter or reuse its password, and connect through WifiAdmin,
 * with progress and results arriving as handler messages. The target starts as the scan result
 * whose BSSID equals the intent's "mac" extra; list clicks can replace it. setWifiInfo derives
 * type and isNoPassword from that result, and the connect click passes them to WifiAdmin.connect.
 * contralWifi turns arg1 codes into dialog text, failure cleanup, or success. On success the
 * network may be saved through DbUtils and BaseActivity is started. selectScan, mac, type,
 * isNoPassword and localWifis are shared state that every step reads or rewrites.
 */
package com.tornerio.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tornerio.adapter.WiFiSelectedAdapter;
import com.tornerio.broad.WifiConnectBroadCast;
import com.tornerio.common.BaseActivityImpl;
import com.tornerio.common.BaseFragement;
import com.tornerio.common.MyBaseInterface;
import com.tornerio.utils.DialogUtils;
import com.tornerio.utils.Utils;
import com.tornerio.utils.WifiAdmin;
import com.tornerio.utils.WifiConnect;
import com.tornerio.view.CustomPwdEdittext;
import com.tornerio.vo.LocalWifi;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 功能：自定义的验证WiFi密码的Activity
 *
 */
public class TestWifiActivity extends BaseActivityImpl implements MyBaseInterface {

	private BaseFragement.TopBase topBase;
	private BaseFragement.BottomBase bottomBase;
	private CheckBox auto_login_ck, remember_ck;
	private Button wifi_con_btn;
	private CustomPwdEdittext wifi_pwd_cpet;
	private LinearLayout remember_ll, auto_login_ll;
	private ListView wifi_list;
	private RelativeLayout choose_wifi_rl;
	private WiFiSelectedAdapter wiFiSelectedAdapter;
	private TextView wifi_ssid_tv, dialog_tv;
	/**
	 * Only entries accepted by Utils.isSyvatecDriver, filled by refreshWifi; wifi_list positions
	 * index into this list.
	 */
	private List<ScanResult> syvatecResult;
	private List<ScanResult> scanResults;
	private List<LocalWifi> localWifis;
	/**
	 * Index into syvatecResult, not into scanResults.
	 */
	private int selected = 0;
	public static final String MAC = "mac";
	public static final String CAPABILITIES = "capabilities";
	/**
	 * Cipher type set by setWifiInfo and passed to WifiAdmin.connect; it stays null if no target
	 * network was ever found.
	 */
	private WifiConnect.WifiCipherType type;
	/**
	 * BSSID of the target network, first from the intent and then from list clicks; it can be null
	 * if the extra is absent.
	 */
	private String mac;
	private WifiAdmin wifiAdmin;
	private WifiConnectBroadCast wifiConnectBroadCast;
	private ScanResult selectScan;
	/**
	 * True only for networks whose capabilities show neither WPA nor WEP; it skips password
	 * validation and sends an empty password.
	 */
	private boolean isNoPassword = false;
	private DbUtils dbUtils;
	private DialogUtils dialogUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_wifi_activity);
		// Order matters: setData clicks the connect button, so the views, the target network and
		// the listeners must already be set up.
		initView();
		initData();
		initEvent();
		setData();
	}

	@Override
	public void initView() {
		topBase = new BaseFragement.TopBase(findViewById(R.id.top));
		topBase.setCenterTitle(
				Utils.getStr(R.string.verification), null);
		topBase.setLeftTitle(R.drawable.back, null, clickListener);

		bottomBase = new BaseFragement.BottomBase(findViewById(R.id.bottom), this,
				3);
		bottomBase.setEnable(false);

		auto_login_ck = (CheckBox) findViewById(R.id.auto_login_ck);
		remember_ck = (CheckBox) findViewById(R.id.remember_ck);
		wifi_con_btn = (Button) findViewById(R.id.wifi_con_btn);
		wifi_pwd_cpet = (CustomPwdEdittext) findViewById(R.id.wifi_pwd_cpet);
		remember_ll = (LinearLayout) findViewById(R.id.remember_ll);
		auto_login_ll = (LinearLayout) findViewById(R.id.auto_login_ll);
		wifi_list = (ListView) findViewById(R.id.wifi_list);
		choose_wifi_rl = (RelativeLayout) findViewById(R.id.choose_wifi_rl);
		wifi_ssid_tv = (TextView) findViewById(R.id.wifi_ssid_tv);
	}

	@Override
	public void initData() {
		syvatecResult = new ArrayList<>();
		wifiAdmin = new WifiAdmin(this);
		// The handler is handed to the broadcast receiver; handleMessage acts only on what 1,
		// which goes to contralWifi.
		wifiConnectBroadCast = new WifiConnectBroadCast(this, handler,
				1);
		dialogUtils = DialogUtils.instance(this);
		// The progress dialog cannot be cancelled, so it closes only through dismiss calls in
		// contralWifi.
		dialogUtils.setCancle(false);
		dialogUtils.setCancleAble(false);
		dbUtils = Utils.getDbUtils();
		mac = getIntent().getStringExtra(MAC);
		try {
			// 取出数据库连接成功过的wifi
			localWifis = dbUtils.findAll(LocalWifi.class);
			// findAll may return null when nothing is stored; an empty list keeps later loops from
			// failing.
			if (localWifis == null)
				localWifis = new ArrayList<LocalWifi>();
			wifiAdmin.startScan();
			scanResults = wifiAdmin.getWifiList();
			// With a null mac no BSSID matches, so selectScan stays null and the SSID label and
			// later auto-connect are skipped.
			for (ScanResult result : scanResults) {
				if (result.BSSID.equals(mac)) {
					selectScan = result;
				}
			}
			// A null selectScan leaves type and isNoPassword unchanged.
			setWifiInfo(selectScan);
			if (isNoPassword) {
				wifi_pwd_cpet.setVisibility(View.GONE);
			}
			if (selectScan != null)
				wifi_ssid_tv.setText(selectScan.SSID);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initEvent() {
		wifi_con_btn.setOnClickListener(clickListener);
		auto_login_ck.setOnCheckedChangeListener(changeListener);
		remember_ck.setOnCheckedChangeListener(changeListener);
		auto_login_ll.setOnClickListener(clickListener);
		remember_ll.setOnClickListener(clickListener);
		choose_wifi_rl.setOnClickListener(clickListener);
		wifi_list.setOnItemClickListener(itemClickListener);
	}

	@Override
	public boolean createApplicationDialog() {
		return false;
	}

	/**
	 * Clears the password before the stored lookup, so a network with no saved entry never keeps
	 * the previous network's password.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			wifi_list.setVisibility(View.GONE);
			wifi_pwd_cpet.setText("");
			wifi_ssid_tv.setText(syvatecResult.get(position).SSID);
			selected = position;
			selectScan = syvatecResult.get(position);
			mac = syvatecResult.get(position).BSSID;
			setWifiInfo(syvatecResult.get(position));
			if (isNoPassword) {
				wifi_pwd_cpet.setVisibility(View.GONE);
			} else {
				wifi_pwd_cpet.setVisibility(View.VISIBLE);
			}
			// The BSSID match ignores case; the first saved entry found fills the password and
			// triggers a connect attempt at once.
			for (LocalWifi localWifi : localWifis) {
				if (localWifi.getMac().toLowerCase()
						.equals(syvatecResult.get(position).BSSID.toLowerCase())) {
					wifi_pwd_cpet.setText(localWifi.getPwd());
					wifi_con_btn.performClick();
					break;
				}
			}
		}
	};

	/**
	 * Keeps only scan entries accepted by Utils.isSyvatecDriver. selected becomes the index inside
	 * that filtered list, e.g. the third accepted entry gives 2.
	 */
	private void refreshWifi() {
		syvatecResult.clear();
		wifiAdmin.startScan();
		scanResults = wifiAdmin.getWifiList();
		for (int i = 0; i < scanResults.size(); i++) {
			if (Utils.isSyvatecDriver(scanResults.get(i))) {
				syvatecResult.add(scanResults.get(i));
				// If mac is null or not in the filtered list, selected keeps its old value.
				if (mac != null && mac.equals(scanResults.get(i).BSSID)) {
					selected = syvatecResult.size() - 1;
				}
			}
		}
		// The adapter is created once over the same syvatecResult instance, so later refreshes only
		// need notifyDataSetChanged.
		if (wiFiSelectedAdapter == null) {
			wiFiSelectedAdapter = new WiFiSelectedAdapter(this, syvatecResult);
			wifi_list.setAdapter(wiFiSelectedAdapter);
		}
		wiFiSelectedAdapter.notifyDataSetChanged();
	}

	/**
	 * Keeps auto-login tied to remember: checking auto-login checks remember, and unchecking
	 * remember unchecks auto-login. The nested setChecked calls cannot loop back, because each one
	 * only reaches the branch that does nothing.
	 */
	CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.auto_login_ck:
				if (isChecked) {
					remember_ck.setChecked(true);
				}
				break;
			case R.id.remember_ck:
				if (!isChecked) {
					auto_login_ck.setChecked(false);
				}
				break;
			default:
				break;
			}
		}
	};

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// performClick on the checkbox toggles it and so runs changeListener, making the whole
			// row act as the checkbox.
			case R.id.remember_ll:
				remember_ck.performClick();
				break;

			case R.id.auto_login_ll:
				auto_login_ck.performClick();
				break;
			case R.id.choose_wifi_rl:
				// The scan list is refreshed only when it opens; a second click just hides it.
				if (wifi_list.getVisibility() == View.GONE) {
					refreshWifi();
					wifi_list.setVisibility(View.VISIBLE);
				} else
					wifi_list.setVisibility(View.GONE);
				break;
			case R.id.wifi_con_btn:
				if (check(wifi_pwd_cpet.getText().toString())) {
					// If a connect attempt starts, the button stays disabled until connectSuccess or
					// connectFaild re-enables it after a broadcast result.
					wifi_con_btn.setEnabled(false);
					LogUtils.i("selectScan=" + selectScan
							+ ";  wifi_pwd_cpet=******" + ";  type=" + type
							+ ";  wifiConnectBroadCast=" + wifiConnectBroadCast);
					// Both a missing target and a false return from connect re-enable the button
					// and show the password error toast.
					if (!(selectScan != null && wifiAdmin.connect(
							selectScan.SSID, isNoPassword ? "" : wifi_pwd_cpet
									.getText().toString(), type,
							wifiConnectBroadCast))) {
						wifi_con_btn.setEnabled(true);
						Utils.Toast(Utils.getStr(R.string.pwd_error));
					} else {
						// The progress dialog is created only after connect returns true; this
						// also sets dialog_tv for the progress codes.
						creatConnectDialog();
					}
				} else {
					Utils.Toast(Utils.getStr(R.string.pwd_fromat_error));
				}
				break;
			case R.id.top_left:
				finish();
				break;

			default:
				break;
			}
		}
	};

	/***
	 * 功能: 根据扫描结果的加密方式设置密码类型
	 *
	 */
	private void setWifiInfo(ScanResult selectScan) {
		if (selectScan != null) {
			if (selectScan.capabilities.toUpperCase().contains("WPA")) {
				wifi_pwd_cpet.setWifiType("WPA2PSK");
				type = WifiConnect.WifiCipherType.WIFICIPHER_WPA;
				isNoPassword = false;
			} else if (selectScan.capabilities.toUpperCase().contains("WEP")) {
				wifi_pwd_cpet.setWifiType("WEP");
				type = WifiConnect.WifiCipherType.WIFICIPHER_WEP;
				isNoPassword = false;
			} else {
				wifi_pwd_cpet.setWifiType("OPEN");
				type = WifiConnect.WifiCipherType.WIFICIPHER_NOPASS;
				isNoPassword = true;
			}
		}
	}

	/**
	 * mac is non-null here, because selectScan was only set when its BSSID equalled mac. There is
	 * no break, so each matching stored entry fills the password and clicks connect.
	 */
	private void setData() {
		if (localWifis == null || selectScan == null)
			return;
		for (LocalWifi localWifi : localWifis)
			if (localWifi.getMac().toLowerCase().equals(mac.toLowerCase())) {
				wifi_pwd_cpet.setText(localWifi.getPwd());
				wifi_con_btn.performClick();
			}
	}

	@SuppressLint("NewApi")
	private boolean check(String pwd) {
		boolean isbo = true;
		if (!isNoPassword) {
			if (pwd != null && !pwd.isEmpty()) {
				isbo = wifi_pwd_cpet.isCheck();
			} else {
				isbo = false;
			}
		}
		return isbo;
	}

	/**
	 * arg1 codes: 0 failure, 1 connecting, 2 obtaining an IP address, 3 connected. Any other value
	 * is ignored.
	 */
	private void contralWifi(Message msg) {
		switch (msg.arg1) {
		case 0:
			try {
				dialogUtils.dismiss();
				connectFaild();
			} catch (Exception e) {
				e.getMessage();
			}
			break;
		case 1:
			// dialog_tv stays null until creatConnectDialog runs, so progress text is skipped
			// before the dialog exists.
			if (dialog_tv != null) {
				dialog_tv.setText(Utils.getStr(R.string.Wifiisconnecting));
			}
			break;
		case 2:
			if (dialog_tv != null) {
				dialog_tv.setText(Utils
						.getStr(R.string.IstoobtainanIPaddress));
			}
			break;
		case 3:
			// A connection whose BSSID Utils.isSyvatecDriver rejects is re-posted as what 1, arg1 0,
			// so it goes through the failure path.
			if (!Utils.isSyvatecDriver(wifiAdmin.getBSSID())) {
				dialogUtils.dismiss();
				handler.sendMessage(handler.obtainMessage(
						1, 0, 0));
			} else {
				try {
					dialogUtils.dismiss();
					connectSuccess();
					Utils.Toast(Utils.getStr(R.string.wificonnectsuccess));
				} catch (Exception e) {
					e.getMessage();
				}
				// After a success, closeApp is called and BaseActivity is started as a new task.
				MyApplication.application.closeApp();
				Intent intent = new Intent(this, BaseActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Saves the network only when remember is checked and no saved entry has this BSSID
	 * (case-insensitive). An existing entry keeps its old password. Both flags are stored as 1.
	 */
	private void connectSuccess() throws Exception {
		// The button is re-enabled before the save checks, so it comes back even when nothing is
		// saved.
		wifi_con_btn.setEnabled(true);
		for (LocalWifi localWifi : localWifis)
			if (localWifi.getMac().toLowerCase()
					.equals(selectScan.BSSID.toLowerCase()))
				return;
		if (!remember_ck.isChecked())
			return;
		LocalWifi localWifi = new LocalWifi();
		localWifi.setAuto_login(1);
		localWifi.setRemember_pwd(1);
		localWifi.setMac(selectScan.BSSID);
		localWifi.setPwd(wifi_pwd_cpet.getText().toString());
		localWifi.setSsid(selectScan.SSID);
		dbUtils.save(localWifi);
	}

	/**
	 * Deletes every stored entry with the failed BSSID and reloads localWifis, so later list
	 * clicks and setData no longer auto-connect with the rejected password.
	 */
	private void connectFaild() throws Exception {
		wifi_con_btn.setEnabled(true);
		for (LocalWifi localWifi : localWifis)
			if (localWifi.getMac().toLowerCase()
					.equals(selectScan.BSSID.toLowerCase()))
				dbUtils.delete(localWifi);
		wifi_pwd_cpet.setText("");
		localWifis = dbUtils.findAll(LocalWifi.class);
		if (localWifis == null)
			localWifis = new ArrayList<LocalWifi>();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				contralWifi(msg);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs unRegestBroad on the broadcast helper when the activity is destroyed.
		wifiConnectBroadCast.unRegestBroad();
	}

	/**
	 * Logs each stored network's SSID and flags, printing the password only as asterisks.
	 */
	private void showAll() {
		try {
			List<LocalWifi> localWifis = dbUtils.findAll(LocalWifi.class);
			if (localWifis == null)
				localWifis = new ArrayList<LocalWifi>();
			LogUtils.i("\n*******************************************************\n");
			for (LocalWifi localWifi : localWifis) {
				LogUtils.i("ssid=" + localWifi.getSsid() + "------pwd=******"
						+ "----remember_pwd="
						+ localWifi.getRemember_pwd() + "----auto_login="
						+ localWifi.getAuto_login());
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	private void creatConnectDialog() {
		dialogUtils.setCancle(false);
		View mBaseView = View.inflate(this, R.layout.connection_wif_dialog,
				null);
		// The TextView is kept in a field so contralWifi can update its text while the dialog is
		// shown.
		dialog_tv = (TextView) mBaseView.findViewById(R.id.dialog_tv);
		dialogUtils.showMyDialog(mBaseView);
	}
}
