/*
 * Shows and changes a router's wireless network name, encryption mode and password. On creation it
 * asks Cgi for the "wireless" parameters, and the reply comes back through the Handler as message
 * 2, which fills the fields. The user picks OPEN or WPA2PSK from a small list, and focus, text and
 * checkbox listeners manage the password fields. The set button sends the new values with
 * set_params, deletes the stored LocalWifi row for the current BSSID and starts a timer. When the
 * timer fires, message 4 replaces the loading dialog with a restart dialog whose button reopens
 * ScanWifiActivity.
 */
package com.tornerio.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tornerio.adapter.SpinnerAdapter;
import com.tornerio.cgi.Cgi;
import com.tornerio.common.BaseActivityImpl;
import com.tornerio.common.BaseFragement;
import com.tornerio.common.MyBaseInterface;
import com.tornerio.db.DBHelper;
import com.tornerio.utils.DialogUtils;
import com.tornerio.utils.Utils;
import com.tornerio.utils.WifiAdmin;
import com.tornerio.vo.LocalWifi;
import com.tornerio.vo.Wireless;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wifi 设置
 */

public class WifiSetActivity extends BaseActivityImpl implements
		MyBaseInterface {

	private DbUtils dbUtils;
	private Cgi cgi;
	private DialogUtils dialogUtils;
	/**
	 * Shared by both password watchers, so it reflects whichever field changed last. For example,
	 * an 8-character first password followed by a 3-character confirmation leaves it false.
	 */
	private boolean pwdCheck = false;
	private EditText wifi_name_et, wifi_pwd_et, wifi_pwd_et2;

	private RelativeLayout wifi_pwd_rl2;
	private WifiAdmin wifiAdmin;
	private int setSuccess = -1;
	private ProgressBar bar;
	private TextView progress_tv;
	private CheckBox see_pwd_cb, see_pwd_cb2;
	private Button wifi_set_btn;
	/**
	 * Returned by createApplicationDialog; it becomes false once any set request has been sent and
	 * is never reset here.
	 */
	private boolean showDialog = true;
	private Wireless wireless;
	private ListView wifi_list;
	private SpinnerAdapter spinnerAdapter;
	/**
	 * Display labels only: index 0 "OPEN" and index 1 "WPA2PSK". The value actually sent is kept
	 * in automodel.
	 */
	private List<String> models = new ArrayList<String>();
	private RelativeLayout choose_wifi_rl;
	private TextView wifi_ssid_tv;
	private BaseFragement.TopBase topBase;
	private LinearLayout pwd_ll;

	/**
	 * 焦点改变监听
	 */
	View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener()

	{

		// Each password field's eye checkbox is visible only while that field has focus. The first
		// time the first field gains focus, the confirmation row is revealed.
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			switch (v.getId()) {
			case R.id.wifi_pwd_et:
				if (hasFocus) {
					see_pwd_cb.setVisibility(View.VISIBLE);
				} else
					see_pwd_cb.setVisibility(View.GONE);
				// Nothing in this class hides the confirmation row again. Once it is shown, the
				// set button requires the two passwords to match.
				if (wifi_pwd_rl2.getVisibility() == View.GONE) {
					if (hasFocus) {
						wifi_pwd_rl2.setVisibility(View.VISIBLE);
					}
				}

				break;
			case R.id.wifi_pwd_et2:
				if (hasFocus) {
					see_pwd_cb2.setVisibility(View.VISIBLE);
				} else
					see_pwd_cb2.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_set_activity);
		initView();
		initData();
		initEvent();
	}

	@Override
	public void initView() {
		topBase = new BaseFragement.TopBase(findViewById(R.id.top));
		new BaseFragement.BottomBase(findViewById(R.id.bottom), this, 3);
		topBase.setCenterTitle(Utils.getStr(R.string.wifi_setup), null);
		topBase.setLeftTitle(R.drawable.back, null, clickListener);
		wifi_name_et = (EditText) findViewById(R.id.wifi_name_et);
		wifi_pwd_et = (EditText) findViewById(R.id.wifi_pwd_et);
		see_pwd_cb = (CheckBox) findViewById(R.id.see_pwd_cb);
		see_pwd_cb2 = (CheckBox) findViewById(R.id.see_pwd_cb2);
		wifi_pwd_et2 = (EditText) findViewById(R.id.wifi_pwd_et2);
		wifi_pwd_rl2 = (RelativeLayout) findViewById(R.id.wifi_pwd_rl2);
		wifi_set_btn = (Button) findViewById(R.id.wifi_set_btn);
		wifi_list = (ListView) findViewById(R.id.wifi_list);
		choose_wifi_rl = (RelativeLayout) findViewById(R.id.choose_wifi_rl);
		wifi_ssid_tv = (TextView) findViewById(R.id.wifi_ssid_tv);
		pwd_ll = (LinearLayout) findViewById(R.id.pwd_ll);

	}

	@Override
	public void initData() {

		cgi = new Cgi(handler);
		// The reply arrives as message 2 and fills the name, password and mode from its cfg033579
		// block.
		cgi.get_params(2, "wireless");
		dialogUtils = DialogUtils.instance(this);
		dialogUtils.setCancle(false);
		dialogUtils.setCancleAble(false);
		wifiAdmin = new WifiAdmin(this);
		dbUtils = Utils.getDbUtils();
		models.add("OPEN");
		models.add("WPA2PSK");
		spinnerAdapter = new SpinnerAdapter(this, models);
		wifi_list.setAdapter(spinnerAdapter);
		// Shows OPEN as the default label while automodel is still null. The first set with a
		// valid password switches the label to WPA2PSK.
		wifi_ssid_tv.setText(models.get(0));
	}

	@Override
	public void initEvent() {
		see_pwd_cb.setOnCheckedChangeListener(checkedChangeListener);
		see_pwd_cb2.setOnCheckedChangeListener(checkedChangeListener);
		wifi_pwd_et.addTextChangedListener(textWatcher);
		wifi_pwd_et2.addTextChangedListener(textWatcher1);
		wifi_pwd_et.setOnFocusChangeListener(focusChangeListener);
		wifi_pwd_et2.setOnFocusChangeListener(focusChangeListener);
		wifi_set_btn.setOnClickListener(clickListener);
		choose_wifi_rl.setOnClickListener(clickListener);
		wifi_list.setOnItemClickListener(itemClickListener);
	}

	/**
	 * Protocol value sent as "encryption". It is "none" or "psk2" after a list pick, or the
	 * router's own string after message 2.
	 */
	private String automodel;

	TextWatcher textWatcher = new TextWatcher() {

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
			// Accepts 8 to 64 characters inclusive, so 7 or 65 characters turn the text red and
			// clear pwdCheck.
			if (s.length() >= 8 && s.length() <= 64) {

				pwdCheck = true;
				wifi_pwd_et.setTextColor(getResources().getColor(R.color.black));

			} else {
				pwdCheck = false;
				wifi_pwd_et.setTextColor(getResources().getColor(
						android.R.color.holo_red_dark));
			}

		}
	};

	TextWatcher textWatcher1 = new TextWatcher() {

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
			if (s.length() >= 8 && s.length() <= 64) {
				pwdCheck = true;
				wifi_pwd_et2.setTextColor(getResources().getColor(R.color.black));

			} else {
				pwdCheck = false;
				wifi_pwd_et2.setTextColor(getResources().getColor(
						android.R.color.holo_red_dark));
			}
		}
	};

	CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.see_pwd_cb:
				setSeePwd(wifi_pwd_et, isChecked);
				break;

			case R.id.see_pwd_cb2:
				setSeePwd(wifi_pwd_et2, isChecked);
				break;
			default:
				break;
			}
		}
	};
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Maps the picked label to the protocol value: OPEN becomes "none" and hides the
			// password block, and any other label becomes "psk2".
			automodel = spinnerAdapter.getItem(position).toString();
			wifi_ssid_tv.setText(automodel);
			wifi_list.setVisibility(View.GONE);
			if (automodel.equals("OPEN")) {
				pwd_ll.setVisibility(View.GONE);
				automodel = "none";
			} else {

				pwd_ll.setVisibility(View.VISIBLE);
				automodel = "psk2";
			}

		}
	};

	/**
	 * 按钮点击监听
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_left:
				finish();
				break;

			case R.id.restart_btn:

				// The restart dialog's button is wired to this same listener in
				// createRestartAppDialog. FLAG_ACTIVITY_NEW_TASK launches the scan screen in a new
				// task after closeApp.
				dialogUtils.dismiss();
				MyApplication.application.closeApp();
				Intent intent = new Intent(WifiSetActivity.this,
						ScanWifiActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				break;
			case R.id.choose_wifi_rl:
				// Toggles the mode list open or closed. Picking an item also closes it.
				if (wifi_list.getVisibility() == View.VISIBLE) {
					wifi_list.setVisibility(View.GONE);
				} else {
					wifi_list.setVisibility(View.VISIBLE);

				}
				break;

			case R.id.wifi_set_btn:
				// automodel is set by a list pick ("none" or "psk2") or by the encryption
				// value read in handler case 2. Until one of those happens, it holds no value,
				// and a set with a valid password then uses "psk2".
				if ("none".equals(automodel)) {
					Map<String, String> set = new HashMap<String, String>();
					// Single and double quotes are removed from the name before sending. For
					// example, a"b'c is sent as abc.
					set.put("ssid",
							wifi_name_et.getText().toString()
									.replaceAll("'", "").replaceAll("\"", ""));
					set.put("key", "");
					set.put("encryption", automodel);
					cgi.set_params(0, "wireless", "cfg033579", set);
					// The restart dialog appears when this delay ends, not when a reply to
					// set_params arrives. The open branch waits 12 s and the password branches
					// wait 10 s.
					handler.postDelayed(runnable, 12000);
					showDialog = false;
					dialogUtils.showLoading(Utils.getStr(R.string.setting));
					try {
						// A failed delete is only printed, and the set continues.
						dbUtils.delete(LocalWifi.class, WhereBuilder.b(
								DBHelper.Local_Wifi.Mac, "=", wifiAdmin.getBSSID()));
					} catch (DbException e) {
						e.printStackTrace();
					}
					break;
				}
				// The name must be non-empty, and the field edited last must hold 8 to 64
				// characters. Otherwise the "incroent" toast is shown.
				if (pwdCheck && !TextUtils.isEmpty(wifi_name_et.getText())) {
					if (automodel == null) {
						automodel = "psk2";
						wifi_ssid_tv.setText(models.get(1));
					}
					// Taken when both fields hold the same text. After message 2 loads a key, the
					// confirmation is still empty and hidden, so the branch below is used instead.
					if (wifi_pwd_et.getText().toString()
							.equals(wifi_pwd_et2.getText().toString())) {
						Map<String, String> set = new HashMap<String, String>();
						if (!"none".equals(automodel))
							set.put("key", wifi_pwd_et.getText().toString());
						set.put("ssid",
								wifi_name_et.getText().toString()
										.replaceAll("'", "")
										.replaceAll("\"", ""));
						set.put("encryption", automodel);
						cgi.set_params(0, "wireless", "cfg033579", set);
						handler.postDelayed(runnable, 10000);
						dialogUtils.showLoading(Utils.getStr(R.string.setting));
						showDialog = false;
						try {
							dbUtils.delete(LocalWifi.class, WhereBuilder.b(
									DBHelper.Local_Wifi.Mac, "=", wifiAdmin.getBSSID()));
						} catch (DbException e) {
							e.printStackTrace();
						}
						break;
					} else if (wifi_pwd_rl2.getVisibility() == View.GONE) {
						// Confirmation field hidden: no need for both passwords to match
						if (TextUtils.isEmpty(wifi_name_et.getText().toString())) {
							Utils.Toast(Utils.getStr(R.string.enter_wifi_name));
							return;
						} else {
							Map<String, String> set = new HashMap<String, String>();
							// This path sends the name exactly as typed, with no quote removal.
							set.put("ssid", wifi_name_et.getText().toString());
							set.put("encryption", automodel);
							if (!"none".equals(automodel))
								set.put("key", wifi_pwd_et.getText().toString());
							cgi.set_params(0, "wireless", "cfg033579", set);
							handler.postDelayed(runnable, 10000);
							dialogUtils.showLoading(Utils.getStr(R.string.setting));
							showDialog = false;
							try {
								dbUtils.delete(LocalWifi.class, WhereBuilder.b(
										DBHelper.Local_Wifi.Mac, "=", wifiAdmin.getBSSID()));
							} catch (DbException e) {
								e.printStackTrace();
							}
							break;
						}
					} else {
						// Reached only when the confirmation row is visible and differs from the
						// first password. Nothing is sent.
						Utils.Toast(Utils.getStr(R.string.pwd_not_consistent));
						return;
					}
				} else
					Utils.Toast(Utils.getStr(R.string.incroent));
			}
		}
	};

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Errors whose arg1 is 0, 4 or 5 are dropped silently. Any other arg1 shows a toast.
			case -2:
				if (msg.arg1 != 4 && msg.arg1 != 5 && msg.arg1 != 0)
					Utils.Toast(Utils.getStr(R.string.net_error));
				break;
			case -1:
				if (msg.arg1 != 4 && msg.arg1 != 5 && msg.arg1 != 0)
					Utils.Toast(Utils.getStr(R.string.bugeili));
				break;
			case 1:
				Utils.Toast("WiFi密码设置成功");
				break;
			case 2:
				// Ignored when the reply or its cfg033579 block is null.
				wireless = (Wireless) msg.obj;
				if (wireless != null && wireless.getCfg033579() != null) {
					wifi_name_et.setText(wireless.getCfg033579().getSsid());
					// Setting the text runs textWatcher, so pwdCheck becomes true only if the
					// stored key is 8 to 64 characters long.
					wifi_pwd_et.setText(wireless.getCfg033579().getKey());
					LogUtils.i("------auth="
							+ wireless.getCfg033579().getEncryption());
					// The router's string is kept as it is. The OPEN check below ignores case, but
					// the set button compares against "none" exactly.
					automodel = wireless.getCfg033579().getEncryption();
					if (wireless.getCfg033579().getEncryption().toLowerCase()
							.equals("none")) {

						pwd_ll.setVisibility(View.GONE);
						wifi_ssid_tv.setText(models.get(0));

					} else {
						wifi_ssid_tv.setText(models.get(1));

					}
				}

				break;
			case 3:
				// Advances the bar by 1% per step. At 100 it opens ScanWifiActivity and closes
				// this screen.
				if (bar
						.getProgress() == 100) {
					dialogUtils.dismiss();
					startActivity(new Intent(
							WifiSetActivity.this,
							ScanWifiActivity.class));
					finish();
				} else {
					bar.setProgress(bar
							.getProgress() + 1);
					progress_tv.setText(bar
							.getProgress() + "%");
					handler.postDelayed(restartPro, 500);

				}
				break;
			case 4:
				dialogUtils.dismiss();
				createRestartAppDialog();
				break;
			case 5:

				// Restarts dhcp and then network, and after 5 s posts runnable, which leads to
				// message 4 and the restart dialog.
				cgi.control(0, "restart", "dhcp");
				cgi.control(0, "restart", "network");

				handler.postDelayed(runnable, 5 * 1000);
				break;
			case 6:
				// Same as case 3. restartPro posts message 6 every 500 ms, so going from 0 to 100
				// takes about 50 s.
				if (bar
						.getProgress() == 100) {
					dialogUtils.dismiss();
					startActivity(new Intent(
							WifiSetActivity.this,
							ScanWifiActivity.class));
					finish();
				} else {
					bar.setProgress(bar
							.getProgress() + 1);
					progress_tv.setText(bar
							.getProgress() + "%");
					handler.postDelayed(restartPro, 500);

				}
			}
		};
	};

	Runnable waitSetRunnable = new Runnable() {

		@Override
		public void run() {
			// Posts message 5, which restarts the router services.
			handler.sendEmptyMessage(5);
		}
	};

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Posts message 4, which dismisses loading and shows the restart dialog.
			handler.sendEmptyMessage(4);
		}
	};
	Runnable restartPro = new Runnable() {

		@Override
		public void run() {
			// Posts message 6, one step of the progress loop.
			handler.sendEmptyMessage(6);
		}
	};

	// 设置密码可见
	private void setSeePwd(EditText editText, boolean isSeepwd) {
		if (isSeepwd) {
			editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			editText.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		// Puts the cursor back at the end of the text after the input type changes.
		editText.setSelection(editText.getText().length());
		String digits = Utils.getStr(R.string.pwd);
		// Limits typing to the characters in the pwd string resource. This limit is applied only
		// after the first eye-checkbox toggle.
		editText.setKeyListener(DigitsKeyListener.getInstance(digits));
	}

	/**
	 * 输入是否正确
	 * 
	 */
	@SuppressLint("NewApi")
	private boolean check(String ssid, String pwd) {
		// True only when both the name and the password are non-null and non-empty.
		return !(ssid == null || ssid.isEmpty()) && !(pwd == null || pwd.isEmpty());
	}

	private void createRestartAppDialog() {
		View view = View.inflate(this, R.layout.restart_app_dialog, null);
		// Routes the restart button to clickListener, where it is handled as restart_btn.
		view.findViewById(R.id.restart_btn).setOnClickListener(clickListener);
		dialogUtils.showMyDialog(view);
	}

	@Override
	public boolean createApplicationDialog() {
		// True until a set request is sent, then false for the rest of this screen's life.
		return showDialog;
	}

}
