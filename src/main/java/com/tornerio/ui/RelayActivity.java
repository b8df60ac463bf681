/*
 * Lists the Wi-Fi networks returned by the Cgi scan and manages the device's relay connection
 * through Cgi requests whose replies all arrive at one Handler, keyed by msg.what. Loading starts
 * with a network-mode query (8). In relay mode the wireless parameters (4) supply the relayed
 * network, then a scan (1) follows, and refreshWifi turns the result into the list with the
 * relayed network pinned at the top. Tapping an entry does one of three things: asks to disconnect
 * from the relayed network, joins an open network directly, or fetches a saved password (5) and
 * shows a password dialog. A join (2) starts polling the relay status (3) every 4000 ms through
 * testInternet, and the shared timeOutTime counter limits both these polls and the error retries.
 */
package com.tornerio.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tornerio.adapter.ScanWifiCgiAdapter;
import com.tornerio.cgi.Cgi;
import com.tornerio.common.BaseActivityImpl;
import com.tornerio.common.BaseFragement;
import com.tornerio.common.MyBaseInterface;
import com.tornerio.common.RefreshInterface;
import com.tornerio.utils.DialogUtils;
import com.tornerio.utils.Utils;
import com.tornerio.utils.WifiAdmin;
import com.tornerio.view.CustomPwdEdittext;
import com.tornerio.vo.TestInternetConnected;
import com.tornerio.vo.WifiScanInfo;
import com.tornerio.vo.WifiShd;
import com.tornerio.vo.Wireless;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 扫描页面
 */
public class RelayActivity extends BaseActivityImpl implements MyBaseInterface,PullToRefreshBase.OnRefreshListener2<ListView>{
	private BaseFragement.TopBase topBase;
	private PullToRefreshListView pullToRefreshListView;
	/**
	 * Last scan result from message 1; refreshWifi edits this same list in place, removing the
	 * relayed entry and any entries without an SSID.
	 */
	private List<WifiScanInfo> wifiScanInfos = new ArrayList<WifiScanInfo>();// 扫描的wifi列表

	private ListView scan_wifi_list;
	private ScanWifiCgiAdapter wifiCgiAdapter;
	private LinearLayout scan_wifi_ll;
	private ProgressBar scan_wifi_pb;
	private TextView scan_wifi_messgae;// 无线局域网
	private Animation animation;

	/**
	 * BSSID of the network last passed to showDialog; the OK button joins connectToWiFi rather
	 * than this value.
	 */
	private String bssid = "";

	private Button connect_wifi_ok_btn;
	private Button connect_wifi_cancle_btn;
	private Cgi cgi;
	private CustomPwdEdittext connect_pwd_cpet;
	private TextView dialog_message_tv;
	private CheckBox see_pwd_checkBox;
	/**
	 * BSSID the phone was on when the screen opened, upper-cased; testInternet compares the
	 * current BSSID against it to notice the phone moving to another network.
	 */
	private String mLocalConnectMac;
	private WifiAdmin admin;
	private TestInternetConnected testInternetConnected;
	/**
	 * Counts delayed status polls and error retries together; a new one is scheduled while it is
	 * at most 5, so at most 6 run before it is reset to 0.
	 */
	private int timeOutTime = 0;

	private TextView loading_textview;// 连接对话框底部说明文字
	/**
	 * BSSID of the network the device is relaying, taken from the wireless parameters in message
	 * 4; empty when there is none, and compared upper-cased with list entries.
	 */
	private String connect_bsid;
	/** 当前连接的WiFi信息 */
	private WifiScanInfo connecInfo = new WifiScanInfo();
	private DialogUtils dialogUtils;
	private WifiScanInfo connectToWiFi = new WifiScanInfo();// 要连接的wifi
	private RefreshInterface refreshInterface;
	private boolean createConnectDialog = true;// 是否需要显示連接对话框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.replay_fragment);
		// initView must run first, because initData and initEvent use topBase and scan_wifi_list,
		// which it creates.
		initView();
		initData();
		initEvent();
	}

	public void initView() {
		topBase = new BaseFragement.TopBase(findViewById(R.id.top));
		topBase.setLeftTitle(R.drawable.back, null, clickListener);
		topBase.setRightTitle(R.drawable.refresh, null, clickListener);
		topBase.setCenterTitle(Utils.getStr(R.string.relay_internet), null);
		scan_wifi_messgae = (TextView) findViewById(R.id.scan_wifi_messgae);
		scan_wifi_ll = (LinearLayout) findViewById(R.id.scan_wifi_ll);
		scan_wifi_pb = (ProgressBar) findViewById(R.id.scan_wifi_pb);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.scan_wifi_list);
		// Only pull-down is enabled, which is why onPullUpToRefresh can stay empty.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		
		pullToRefreshListView.setOnRefreshListener(this);
		
		pullToRefreshListView.setIsColor(1);//1黑色正文，0白色正文
		pullToRefreshListView.setTextColor(getResources().getColor(android.R.color.black));
		scan_wifi_list = pullToRefreshListView.getRefreshableView();
	}

	public void initData() {
		admin = new WifiAdmin(this);
		mLocalConnectMac = admin.getBSSID().toUpperCase();
		dialogUtils = DialogUtils.instance(this);
		dialogUtils.setCancle(false);
		dialogUtils.setCancleAble(false);
		animation = AnimationUtils
				.loadAnimation(this, R.anim.center_rotate);
		animation.setInterpolator(new LinearInterpolator());
		// The first argument of each Cgi request in this class is the msg.what code handled by a
		// case in handler.
		cgi = new Cgi(handler);
		// Starts the load chain: the network-mode reply (8) decides whether wireless parameters
		// are read before the scan.
		cgi.get_params(8, "wifi_shd", "network");

		// The refresh button stays disabled until the scan list (1) or a final error message
		// re-enables it.
		topBase.getTop_right().setEnabled(false);
		topBase.getTop_right().setAnimation(animation);
	}

	public void initEvent() {
		// 点击wifi列表,获取用户需要连接的wifi
		scan_wifi_list.setOnItemClickListener(itemClickListener);
	}

	/** 刷新wifi列表 */
	private void refreshWifi(List<WifiScanInfo> object, String bsid) {
		
		// A null list does nothing, not even ending the pull-to-refresh animation.
		if (object != null) {
			WifiScanInfo connectInfo = null;
			List<WifiScanInfo> list = new ArrayList<WifiScanInfo>();

			if (connect_bsid != null) {
				connect_bsid = connect_bsid.toUpperCase();
			}
			
			pullToRefreshListView.onRefreshComplete();
			
			/* 讲正在连接的列表移除，放到最上面 */
			Iterator<WifiScanInfo> iterator = object.iterator();
			// Finds the scanned entry whose BSSID matches connect_bsid, and the last match wins if
			// several exist; connect_bsid was upper-cased above and null never matches, so the
			// comparison ignores case.
			while (iterator.hasNext()) {
				WifiScanInfo wifiScanInfo = iterator.next();
				if (wifiScanInfo.getBssid().toUpperCase().equals(connect_bsid)) {
					connectInfo = wifiScanInfo;
				}
			}
			if (connectInfo != null) {
				// The scanned copy is dropped because connecInfo, built from the wireless
				// parameters, takes its place at the top.
				object.remove(connectInfo);
			}
			
			// connecInfo is null when the device is not in relay mode or has no relayed BSSID, and
			// then the list starts with the scanned entries.
			if (connecInfo != null) {
				list.add(connecInfo);
			}
			
			/* 移除没有SSID的wifi */
			List<WifiScanInfo> wifiScanInfos = new ArrayList<WifiScanInfo>();
			Iterator<WifiScanInfo> iterator2 = object.iterator();
			// Entries are collected first and removed afterwards, so the list is not changed while
			// it is being iterated.
			while (iterator2.hasNext()) {
				WifiScanInfo wifiScanInfo = iterator2.next();
				if(wifiScanInfo.getSsid()==null || TextUtils.isEmpty(wifiScanInfo.getSsid())){
				wifiScanInfos.add(wifiScanInfo);
				}
			}
			
			object.removeAll(wifiScanInfos);	
			// Example: a scan of A, B and C, where B is relayed and C has an empty SSID, gives the
			// list connecInfo, A.
			list.addAll(object);
			Iterator<WifiScanInfo> iterator3 = list.iterator();
			while (iterator3.hasNext()) {
				WifiScanInfo wifiScanInfo = iterator3.next();
				LogUtils.i("==========ssid=" + wifiScanInfo.getSsid() + "====module=" + wifiScanInfo.getAuthmode());
			}
			// The first result creates the adapter and hides the loading area, even when the list
			// is empty.
			if (wifiCgiAdapter == null) {
				wifiCgiAdapter = new ScanWifiCgiAdapter(this, list, bsid);
				scan_wifi_list.setAdapter(wifiCgiAdapter);
				scan_wifi_ll.setVisibility(View.GONE);
			} else {
				// Only scanned entries count here, so when only the pinned relayed entry remains,
				// the no-wifi message is still shown.
				if(object.size()>0){
					scan_wifi_ll.setVisibility(View.GONE);
				}else{
					scan_wifi_messgae.setText(Utils.getStr(R.string.no_wifi));
					scan_wifi_pb.setVisibility(View.GONE);
					scan_wifi_ll.setVisibility(View.VISIBLE);
				}

				wifiCgiAdapter.refresh(list, bsid);
			}
		}
	}

	/**
	 * 创建断开连接对话框
	 */
	private void createDisConnectDialog() {
		// Both buttons go to dialogClickListener, where OK cancels the relay with reply code 6.
		dialogUtils.setTitle(Utils.getStr(R.string.tips))
				.setMessage(Utils.getStr(R.string.disconnect))
				.setOk_str(Utils.getStr(R.string.dis)).setCancle_str(Utils.getStr(R.string.cancle))
				.setOk_onClickListener(dialogClickListener)
				.setCancle_onClickListener(dialogClickListener).show();

	}

	/**
	 * 创建连接中的对话框
	 */
	private void createConnectDialog() {
		View mBaseView = View.inflate(this, R.layout.connect_internet_dialog,
				null);
		mBaseView.findViewById(R.id.con_cancle_btn).setOnClickListener(
				dialogClickListener);
		loading_textview = (TextView) mBaseView
				.findViewById(R.id.loading_textview);

		dialogUtils.showMyDialog(mBaseView);
	}
	/**
	 * Reports createConnectDialog to the base class; onItemClick clears it as soon as an entry is
	 * tapped.
	 */
	@Override
	public boolean createApplicationDialog() {
		return createConnectDialog;
	}


	/**
	 * 给用户显示输密码框
	 * 
	 * @param scanInfo
	 *            scanInfo
	 */
	@SuppressLint("DefaultLocale")
	private void showDialog(WifiScanInfo scanInfo) {
		if (scanInfo != null) {
			bssid = scanInfo.getBssid();
			if ("NONE".equals(scanInfo.getEncryption().toUpperCase())) {
				dialogUtils.showLoading(Utils.getStr(R.string.connecting), false);
				cgi.wifi_join(2, bssid, null, scanInfo.getChannel(),
								scanInfo.getAuthmode(), scanInfo.getEncryption(),
								scanInfo.getRssi(), scanInfo.getSsid());
			} else {
				View baseView = View.inflate(this,
						R.layout.relay_connect_internet_dialog, null);

				TextView title_tv = (TextView) baseView
						.findViewById(R.id.dialog_title_tv);
				title_tv.setText(Utils.getStr(R.string.connect_wifi)+scanInfo.getSsid());
				dialog_message_tv = (TextView) baseView
						.findViewById(R.id.dialog_message_tv);

				connect_pwd_cpet = (CustomPwdEdittext) baseView
						.findViewById(R.id.connect_pwd_cpet);
				// The show-password box is visible only while the password field has focus.
				connect_pwd_cpet.setOnFocusChangeListener(focusChangeListener);
				see_pwd_checkBox = (CheckBox) baseView
						.findViewById(R.id.see_pwd_checkBox);
				connect_wifi_ok_btn = (Button) baseView
						.findViewById(R.id.connect_wifi_ok_btn);
				connect_wifi_cancle_btn = (Button) baseView
						.findViewById(R.id.connect_wifi_cancle_btn);
				// The auth mode is handed to the field, and the field's isCheck later gates the OK
				// button.
				connect_pwd_cpet.setWifiType(scanInfo.getAuthmode());
				connect_wifi_ok_btn.setOnClickListener(clickListener);
				connect_wifi_cancle_btn.setOnClickListener(clickListener);

				see_pwd_checkBox.setOnCheckedChangeListener(changeListener);
				dialogUtils.showMyDialog(baseView);
			}
		}

	}

	/**
	 * 是否显示密码
	 * 
	 * @param seePwd
	 */
	private void setSeePwd(boolean seePwd) {
		if (seePwd) {
			connect_pwd_cpet.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			connect_pwd_cpet.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		String digits =  Utils.getStr(R.string.pwd); 
		// setInputType replaces the key listener, so the allowed characters from R.string.pwd are
		// applied again after each switch.
		connect_pwd_cpet.setKeyListener(DigitsKeyListener.getInstance(digits));
	}

	/**
	 * Shown by testInternet when the phone has moved to another network that is not a device; its
	 * OK button goes to clickListener, which sends message 9.
	 */
	public void createRefreshDialog() {
		View mBaseView = View.inflate(this, R.layout.resert_app_dialog, null);
		TextView messageTextView = (TextView) mBaseView
				.findViewById(R.id.title);
		messageTextView.setText(Utils.getStr(R.string.tips));
		TextView textView = (TextView) mBaseView.findViewById(R.id.message);
		textView.setText(Utils.getStr(R.string.connect_new_device));
		mBaseView.findViewById(R.id.ok).setOnClickListener(clickListener);
		dialogUtils.showMyDialog(mBaseView);
	}

	// *******************************Hander**************************
	Handler handler = new Handler() {
		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 6:// 取消连接
				// Reply to the disconnect confirmed in dialogClickListener, which has already
				// cleared connect_bsid before the list reloads.
				dialogUtils.dismiss();
				pullToRefreshListView.autoRefresh();
				break;
			case 7:// 取消正在进行的连接
				Utils.Toast(Utils.getStr(R.string.relay_discon));
				pullToRefreshListView.autoRefresh();
				break;
			case 1:// 获取到的wifi列表
				// The field now holds this list, and refreshWifi edits it in place.
				wifiScanInfos = (List<WifiScanInfo>) msg.obj;
				refreshWifi(wifiScanInfos, connect_bsid);
				topBase.getTop_right().clearAnimation();
				topBase.getTop_right().setEnabled(true);
				break;
			case -2:
				// Cases -2 and -1 differ only in their toast. When arg1 is 3, the same code the
				// status poll uses, the poll is retried after 4000 ms while timeOutTime allows.
				// Otherwise the counter resets and the error is shown.
				pullToRefreshListView.onRefreshComplete();
				if (msg.arg1 == 3
						&& timeOutTime <= 5) {
					handler.postDelayed(testInternet, 4000);
					timeOutTime++;
				} else {
					timeOutTime = 0;
					scan_wifi_messgae.setText(Utils.getStr(R.string.get_wifi_error));
					scan_wifi_pb.setVisibility(View.GONE);
					Utils.Toast(Utils.getStr(R.string.net_error));
					topBase.getTop_right().clearAnimation();
					topBase.getTop_right().setEnabled(true);
					dialogUtils.dismiss();
				}
				break;
			case -1:
				pullToRefreshListView.onRefreshComplete();
				if (msg.arg1 == 3
						&& timeOutTime <= 5) {
					handler.postDelayed(testInternet, 4000);
					timeOutTime++;
				} else {
					timeOutTime = 0;
					scan_wifi_messgae.setText(Utils.getStr(R.string.get_wifi_error));
					scan_wifi_pb.setVisibility(View.GONE);
					Utils.Toast(Utils.getStr(R.string.bugeili));
					topBase.getTop_right().clearAnimation();
					topBase.getTop_right().setEnabled(true);
					dialogUtils.dismiss();
				}
				break;
			case 2:// 已发起连接，查询中继状态
				// Every join replies with 2, so each connection attempt starts the status polling.
				cgi.test_internet_connected(3, "set_relay");

				break;
			case 3:// 中继测试连通
				testInternetConnected = (TestInternetConnected) msg.obj;
				// The status is compared lower-cased: "ok" and "failure" end the attempt,
				// "setting" and "getting_ip" change the loading text, and any other value only
				// keeps polling.
				String relayStatus = testInternetConnected
						.getSet_relay_status();
				LogUtils.i("==========连接状态 relay status=" + relayStatus + "===== status="+ testInternetConnected.getStatus());
				if (relayStatus.toLowerCase().equals("ok")) {
					dialogUtils.dismiss();
					Utils.Toast(Utils.getStr(R.string.conn_success));
					timeOutTime = 0;
					pullToRefreshListView.autoRefresh();
					createConnectDialog = true;

				} else if (relayStatus.toLowerCase().equals("failure")) {
					dialogUtils.dismiss();
					Utils.Toast(Utils.getStr(R.string.conn_faild));
					createConnectDialog = true;
					timeOutTime = 0;
					pullToRefreshListView.autoRefresh();
				} else {
					// While the relay is still setting up or getting an IP,
					// createApplicationDialog reports false. It returns to true on "ok",
					// "failure" or when the polls run out.
					createConnectDialog = false;
					if (relayStatus.toLowerCase().equals("setting")) {
						dialogUtils.setLoadingTitle(Utils.getStr(R.string.setting));
					} else if (relayStatus.toLowerCase().equals("getting_ip")) {
						dialogUtils.setLoadingTitle(Utils.getStr(R.string.get_ip));
					}
					// 未配置或配置中，需要继续循环测试
					// This shares timeOutTime with the error retry in cases -1 and -2, so pending
					// polls count toward that limit of 5. Only "ok", "failure", the final error
					// or running out of polls reset the counter.
					if (timeOutTime <= 5) {
						// Example: with no error retries in between, timeOutTime values 0 through
						// 5 each schedule one more poll, so the seventh pending reply finds it at
						// 6 and gives up after six waits of 4000 ms.
						handler.postDelayed(testInternet, 4000);
						timeOutTime++;
					} else {
						dialogUtils.dismiss();
						Utils.Toast(Utils.getStr(R.string.conn_faild));
						createConnectDialog = true;
						timeOutTime = 0;
						pullToRefreshListView.autoRefresh();
					}
				}

				break;
			case 4:// 获取无线参数
				Wireless wireless = (Wireless) msg.obj;
				// Reset first, so a device without a relayed BSSID ends up with no pinned entry
				// and an empty connect_bsid.
				connecInfo = null;
				connect_bsid = "";

				if (wireless.getWds().getBssid() != null
						&& !TextUtils.isEmpty(wireless.getWds().getBssid())) {
					connect_bsid = wireless.getWds().getBssid();
					if (connecInfo == null) {
						connecInfo = new WifiScanInfo();
					}
					connecInfo.setAuthmode(wireless.getWds().getAuthmode());
					connecInfo.setBssid(wireless.getWds().getBssid());
					connecInfo.setChannel(wireless.getWds().getChannel());
					connecInfo
							.setEncryption(wireless.getWds().getEncryptype());
					connecInfo.setRssi(wireless.getWds().getRssi());
					connecInfo.setSsid(wireless.getWds().getSsid());
				}
				LogUtils.i("-------------now bsid=" + connect_bsid);
				// The scan reply (1) then builds the list with this pinned entry.
				cgi.wifi_scan(1);
				break;
			default:
				break;
			case 5:// 无线密码
				if (msg.obj != null) {
					// Saved password from get_ssid_pw, written into the field that showDialog
					// builds right after the request is sent.
					String str = msg.obj.toString().trim();
					connect_pwd_cpet.setText(str);
				}
				break;
			case 8://快捷网络
				WifiShd.Network relsvr = (WifiShd.Network) msg.obj;
				// Only relay mode reads the wireless parameters; other modes scan straight away
				// with no pinned entry.
				if (relsvr.getMode().toLowerCase()
						.equals("relay")) {
					cgi.get_params(4, "wireless");
				} else {
					cgi.wifi_scan(1);
					connecInfo = null;
				}				
				break;
			case 9://进入快捷网络
				// Reached from the OK button of the dialog built by createRefreshDialog.
				dialogUtils.dismiss();
				MyApplication.application.closeApp();
				Intent intent = new Intent(RelayActivity.this,ScanWifiActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				break;
			}

		}

	};

	// *********************************Runnable******************************
	/**
	 * 测试连网
	 */
	Runnable testInternet = new Runnable() {
		@Override
		public void run() {
			// Runs 4000 ms after a pending status reply or an error reply with arg1 3.
			ConnectivityManager connectivityManager = (ConnectivityManager) RelayActivity.this
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			// 判断手机是否已切换到其他非设备WiFi
			LogUtils.i("======isconnected=" + networkInfo.isConnected()
					+ "=====isnetacdevice="
					+ Utils.isSyvatecDriver(admin.getBSSID()));
			// If the phone's Wi-Fi is connected to a BSSID that Utils.isSyvatecDriver rejects and
			// that differs from the one at start, polling stops and createRefreshDialog is shown.
			// Otherwise the status is requested again with code 3.
			if (networkInfo.isConnected() &&!Utils.isSyvatecDriver(admin.getBSSID()) &&
			!mLocalConnectMac.toUpperCase().equals(admin.getBSSID().toUpperCase())) {
				dialogUtils.dismiss();
				createRefreshDialog();
			} else {
				cgi.test_internet_connected(3, "set_relay");
			}
		}
	};

	// ********************************OnItemClickListener**************************
	/**
	 * wifi列表item监听器
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Cleared at every tap, so createApplicationDialog reports false from the start of any
			// attempt.
			createConnectDialog = false;
			// The pull-to-refresh list puts its header at position 0, so position 1 maps to
			// adapter item 0.
			int index = position - 1;
			WifiScanInfo scanInfo = (WifiScanInfo) wifiCgiAdapter
					.getItem(index);
			connectToWiFi = scanInfo;
			// Upper-cased so the comparison below ignores case; a null connect_bsid never matches.
			if (connect_bsid != null) {
				connect_bsid = connect_bsid.toUpperCase();
			}

			// 判断需不需要密码才能连接
			if (scanInfo.getBssid().toUpperCase().equals(connect_bsid)) {
				// 已连接,询问是否断开连接
				createDisConnectDialog();
			} else {
				// 未连接
				if (scanInfo.getEncryption().toUpperCase().equals("NONE")) {
					// 不需要密码
					cgi.wifi_join(2, scanInfo.getBssid(), null,
							scanInfo.getChannel(), scanInfo.getAuthmode(),
							scanInfo.getEncryption(), scanInfo.getRssi(),
							scanInfo.getSsid());
					dialogUtils.showLoading(Utils.getStr(R.string.connecting));
				} else {
					// 需要密码，获取密码
					cgi.get_ssid_pw(5, scanInfo.getBssid());
					showDialog(scanInfo);
				}
			}
		}

	};

	// *********************************OnCheckedChangeListener*********************
	/**
	 * CheckBox 监视器
	 */
	CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.see_pwd_checkBox:
				setSeePwd(isChecked);
				break;
			default:
				break;
			}
		}
	};

	// ****************************OnFocusChangeListener*******************************
	/**
	 * 密码输入框焦点监听
	 */
	View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			see_pwd_checkBox
					.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
		}
	};

	// ****************************OnClickListener**************************
	/**
	 * Activity View 监听器
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_left:// 左边
				finish();
				break;
			case R.id.top_right:// 右边（刷新）
				// Same as initData: spin and disable the button, then restart the chain at message
				// 8.
				topBase.getTop_right().startAnimation(animation);
				topBase.getTop_right().setEnabled(false);
				cgi.get_params(8, "wifi_shd", "network");
				break;
			case R.id.connect_wifi_ok_btn: {
				// When isCheck fails, the dialog stays open and dialog_message_tv becomes visible.
				if (connect_pwd_cpet.isCheck()) {

					dialogUtils.dismiss();
					// connectToWiFi was set by onItemClick; the typed password goes with it, and
					// reply code 2 starts status polling.
					cgi.wifi_join(2, connectToWiFi.getBssid(), connect_pwd_cpet
							.getText().toString(), connectToWiFi.getChannel(),
							connectToWiFi.getAuthmode(),
							connectToWiFi.getEncryption(),
							connectToWiFi.getRssi(), connectToWiFi.getSsid());
					dialogUtils.showLoading(Utils
							.getStr(R.string.connecting));
				} else {
					dialog_message_tv.setVisibility(View.VISIBLE);
				}
			}
				break;
			case R.id.connect_wifi_cancle_btn:// 取消输入密码框
				dialogUtils.dismiss();
				break;
			case R.id.ok://重置，进入快捷网络
				handler.sendEmptyMessage(9);
				break;
			default:
				break;
			}
		}
	};
	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			handler.sendEmptyMessage(9);
		}
	};
	
	
	/** 取消连接对话框监听器 */
	View.OnClickListener dialogClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.con_cancle_btn:// 取消
				// Cancels the running connection; its reply (7) shows a toast and refreshes the
				// list.
				dialogUtils.dismiss();
				cgi.cancle_connect(7, "relay");
				break;
			case R.id.ok:// 确定
				// Confirms disconnecting from the relayed network. Clearing connect_bsid stops any
				// entry from matching as connected until message 4 reads the wireless parameters
				// again.
				dialogUtils.dismiss();
				cgi.cancle_connect(6, "relay");
				connect_bsid = "";
				dialogUtils.showLoading(Utils.getStr(R.string.discon_ing), false);
				break;
			case R.id.cancle:// 取消
				dialogUtils.dismiss();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Restarts the same load chain as initData.
		cgi.get_params(8, "wifi_shd", "network");
	}

	/**
	 * Left empty because the list only allows pulling from the start.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		
	}

	
}
