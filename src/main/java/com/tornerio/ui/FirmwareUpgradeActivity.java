/*
 * Shows the installed app version and the device firmware version, and checks both against the
 * latest versions the device reports. initData starts a spinning refresh icon and fires three Cgi
 * requests; their replies come back on handler as what 1 (device properties), 2 (latest firmware
 * list) and 3 (latest apk list), with -1 and -2 for failures. The firmware result needs both the
 * properties reply and the firmware-list reply, so whichever arrives second runs checkVersion. The
 * spinner stops only once both apkVersion and fwVersion are set, and the update flags then pick
 * the summary text.
 */
package com.tornerio.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tornerio.cgi.Cgi;
import com.tornerio.common.BaseActivityImpl;
import com.tornerio.common.BaseFragement;
import com.tornerio.common.MyBaseInterface;
import com.tornerio.utils.Constants;
import com.tornerio.utils.DialogUtils;
import com.tornerio.utils.Utils;
import com.tornerio.vo.ApkVersion;
import com.tornerio.vo.FwVersion;
import com.tornerio.vo.Propertie;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FirmwareUpgradeActivity extends BaseActivityImpl implements
		MyBaseInterface {
	private BaseFragement.TopBase topBase;
	private TextView app_ver_tv1, app_ver_tv2, fir_ver_tv1, fir_ver_tv2,update_check_tv;
	private RelativeLayout fir_official_ll, fir_driver_ll, apk_ll;
	private ImageView update_refresh_img,off_look_more,app_look_more;
	private Animation animation;
	private List<FwVersion> fwVersions;
	private DialogUtils dialogUtils;
	private Cgi cgi;
	/**
	 * Local firmware version, trimmed by the what 1 handler to the part from the last "V" up to
	 * the first "A".
	 */
	private String firVersion;
	/**
	 * Latest firmware version, upper-cased and trimmed to start at its last "V" once firVersion is
	 * known.
	 */
	private String firUpdateVer;// 官网最新版本号
	private String apkUpdateVer;
	private TextView driver_ver_tv;
	private ApkVersion apkVersion;
	private FwVersion fwVersion;
	/**
	 * Set by each comparison; either being true switches the summary line to the update-available
	 * text.
	 */
	private boolean updateApk,updateFw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.firmware_upgrade_activity);
		initView();
		initData();
		initEvent();
	}

	@Override
	public void initView() {
		topBase = new BaseFragement.TopBase(findViewById(R.id.top));
		new BaseFragement.BottomBase(findViewById(R.id.bottom), this, 3);
		topBase.setCenterTitle(Utils.getStr(R.string.firm_update), null);
		topBase.setLeftTitle(R.drawable.back, null, clickListener);
		topBase.setTitleColorResource(R.color.home_bg_color);
		fir_official_ll = (RelativeLayout) findViewById(R.id.fir_official_ll);
		fir_driver_ll = (RelativeLayout) findViewById(R.id.fir_driver_ll);
		apk_ll = (RelativeLayout) findViewById(R.id.apk_ll);
		update_refresh_img = (ImageView) findViewById(R.id.update_refresh_img);
		app_ver_tv1 = (TextView) findViewById(R.id.app_ver_tv1);
		app_ver_tv2 = (TextView) findViewById(R.id.app_ver_tv2);
		fir_ver_tv1 = (TextView) findViewById(R.id.fir_ver_tv1);
		fir_ver_tv2 = (TextView) findViewById(R.id.fir_ver_tv2);
		driver_ver_tv = (TextView) findViewById(R.id.driver_ver_tv);
		update_check_tv = (TextView) findViewById(R.id.update_check_tv);
		off_look_more = (ImageView) findViewById(R.id.off_look_more);
		app_look_more = (ImageView) findViewById(R.id.app_look_more);
	}

	@Override
	public void initData() {
		// The refresh icon starts spinning before any request is sent and stops when both version
		// replies have been handled or a request fails.
		animation = AnimationUtils.loadAnimation(this, R.anim.center_rotate);
		animation.setInterpolator(new LinearInterpolator());
		update_refresh_img.startAnimation(animation);
		// This text is shown only until the properties reply overwrites it with the device
		// firmware string.
		fir_ver_tv1.setText(Constants.APK_VERSON);
		dialogUtils = DialogUtils.instance(this);
		try {
			// An unknown package name only prints the trace and leaves the label unchanged.
			app_ver_tv1.setText(this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The handler treats what 1 as properties, 2 as the latest firmware list and 3 as the
		// latest apk list, matching these request numbers.
		cgi = new Cgi(handler);
		cgi.get_properties(1);
		cgi.get_fw_version(2);
		cgi.get_apk_version(3);
	}

	@Override
	public void initEvent() {
		fir_official_ll.setOnClickListener(clickListener);
		fir_driver_ll.setOnClickListener(clickListener);
		apk_ll.setOnClickListener(clickListener);
		update_refresh_img.setOnClickListener(clickListener);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Disables the refresh icon and all three rows and shows the checking text until the
			// new replies re-enable them.
			case R.id.update_refresh_img:// 刷新
				update_refresh_img.setEnabled(false);
				update_refresh_img.startAnimation(animation);
				apk_ll.setEnabled(false);
				fir_driver_ll.setEnabled(false);
				fir_official_ll.setEnabled(false);
				app_ver_tv2.setText(Utils.getStr(R.string.checkingversion));
				fir_ver_tv1.setVisibility(View.GONE);
				fir_ver_tv2.setText(Utils.getStr(R.string.checkingversion));
				cgi.get_properties(1);
				cgi.get_apk_version(3);
				cgi.get_fw_version(2);
				break;
			case R.id.apk_ll:// 软件更新
				// Does nothing until a what 3 reply has set apkVersion; the description page URL
				// is chosen by the system language.
				if (apkVersion != null) {
					Intent data_intent = new Intent(FirmwareUpgradeActivity.this,
							UpdateLogActivity.class);
					data_intent.putExtra("update_type", UpdateLogActivity.Apk_Update);
					data_intent.putExtra("web_url", Utils.isChinese()?apkVersion.getDesc_chn_url():apkVersion.getDesc_eng_url());
					data_intent.putExtra("apk_update_url",apkVersion.getUrl() );
					data_intent.putExtra("is_update", updateApk);
					startActivity(data_intent);
				}
				break;
			case R.id.fir_driver_ll:// 驱动更新
				break;
			case R.id.fir_official_ll:// 设备更新
				// Opens a bundled help page in the matching language, and only after the latest
				// firmware reply has arrived.
				if (fwVersion != null) {
					Intent web_intent = new Intent(FirmwareUpgradeActivity.this,
							WebActivity.class);
					web_intent.putExtra("top_title", Utils.getStr(R.string.help));
					if (Utils.isChinese()) {
						web_intent.putExtra("web_url", "file:///android_asset/webup_zh.html");
					} else {
						web_intent.putExtra("web_url",
								"file:///android_asset/webup_en.html");
					}
					startActivity(web_intent);
				}
				break;
			case R.id.top_left:
				finish();
				break;
			case R.id.cancle:
				dialogUtils.dismiss();
				break;
			case R.id.ok:
				dialogUtils.dismiss();
				// The upgrade is sent before the loading dialog is shown.
				cgi.upgrade(4, "network", fwVersions.get(0).getMd5(), 0);
				dialogUtils.showLoading();
				break;
			case R.id.restart_btn:
				dialogUtils.dismiss();
				createRestartProDialog();
				break;
			}
		}

	};
	private int porgress;

	Runnable FwUpdate = new Runnable() {
		@Override
		public void run() {
			porgress++;
			handler.sendEmptyMessage(2);
		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LogUtils.i("-----------msg.what=" + msg.what);
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:// properties
				Propertie properties = (Propertie) msg.obj;
				// Example: "XYZ-V1.2.3A" is shown whole, then cut from the last "V" to "V1.2.3A"
				// and up to the first "A" to "V1.2.3"; a string with no "V" or no "A" makes
				// substring throw.
				firVersion = properties.getAll().getFirmware_ver().toUpperCase();
				fir_ver_tv1.setText(firVersion);
				fir_ver_tv1.setVisibility(View.VISIBLE);
				firVersion = firVersion.substring(firVersion.lastIndexOf("V"), firVersion.length());
				firVersion = firVersion.substring(0,firVersion.indexOf("A"));
				// Without the latest version yet, it returns early and skips the final spinner
				// check; the what 2 reply does the comparison later.
				if (firUpdateVer != null) {
					fir_official_ll.setEnabled(true);
					if (checkVersion(firVersion, firUpdateVer)) {
						updateFw  = true;
						fir_ver_tv2.setText(Utils.getStr(R.string.clicl_update));
						off_look_more.setVisibility(View.VISIBLE);
					} else {
						updateFw  = false;
						fir_ver_tv2.setText(Utils.getStr(R.string.latest_version));
						fir_official_ll.setEnabled(false);
						off_look_more.setVisibility(View.GONE);
					}
				} else {
					return;
				}
				break;
			case -1:
				dialogUtils.dismiss();
				update_refresh_img.clearAnimation();
				update_refresh_img.setEnabled(true);
				apk_ll.setEnabled(false);
				fir_official_ll.setEnabled(false);
				// arg1 1 or 2 means the properties or firmware request failed, so the error goes
				// on the firmware label; any other value marks the app label.
				if (msg.arg1 == 1 || msg.arg1 == 2) {
					fir_ver_tv2.setText(Utils.getStr(R.string.net_error));
				}else{
					app_ver_tv2.setText(Utils.getStr(R.string.net_error));
				}
				app_look_more.setVisibility(View.GONE);
				off_look_more.setVisibility(View.GONE);
				// Flags kept from an earlier successful check still decide the summary text here.
				update_check_tv.setText((updateApk || updateFw)?Utils.getStr(R.string.vsersion_update):Utils.getStr(R.string.currentversion));
				Utils.Toast(Utils.getStr(R.string.bugeili));
				break;
			case -2:
				dialogUtils.dismiss();
				update_refresh_img.clearAnimation();
				update_refresh_img.setEnabled(true);
				apk_ll.setEnabled(false);
				fir_official_ll.setEnabled(false);
				if (msg.arg1 == 1 || msg.arg1 == 2) {
					fir_ver_tv2.setText(Utils.getStr(R.string.net_error));
				}else{
					app_ver_tv2.setText(Utils.getStr(R.string.net_error));
				}
				app_look_more.setVisibility(View.GONE);
				off_look_more.setVisibility(View.GONE);
				update_check_tv.setText((updateApk || updateFw)?Utils.getStr(R.string.vsersion_update):Utils.getStr(R.string.currentversion));
				Utils.Toast(Utils.getStr(R.string.net_error));
				break;
			case 2:// 官网更新
				// Only the first element of the reply list is used.
				fwVersion = (FwVersion)((List)msg.obj).get(0);
				firUpdateVer = fwVersion.getVersion().toUpperCase();
				
				LogUtils.i("----官网版本号="+firUpdateVer);
				// Returns early while the device version is unknown, leaving the spinner running
				// until the properties reply compares both.
				if (firVersion != null) {
					fir_official_ll.setEnabled(true);
					firUpdateVer = firUpdateVer.substring(firUpdateVer.lastIndexOf("V"),firUpdateVer.length());
					if (checkVersion(firVersion, firUpdateVer)) {
						updateFw  = true;
						fir_ver_tv2.setText(Utils.getStr(R.string.clicl_update));
						off_look_more.setVisibility(View.VISIBLE);
					} else {
						updateFw  = false;
						fir_ver_tv2.setText(Utils.getStr(R.string.latest_version));
						fir_official_ll.setEnabled(false);
						off_look_more.setVisibility(View.GONE);
					}
				} else {
					return;
				}
				break;
			case 3:// 软件更新
				  apkVersion = (ApkVersion) ((List)msg.obj).get(0);
				apkUpdateVer = apkVersion.getVersion();
				apk_ll.setEnabled(true);
				// 检查是否需要更新
				if (checkVersion(Constants.APK_VERSON, apkUpdateVer)) {
					updateApk  = true;
					app_ver_tv2.setText(Utils.getStr(R.string.clicl_update));
					app_look_more.setVisibility(View.VISIBLE);
				} else {
					updateApk  = false;
					
					app_ver_tv2.setText(Utils.getStr(R.string.latest_version));
					apk_ll.setEnabled(false);
					app_look_more.setVisibility(View.GONE);
				}
				break;
			}
			// Runs after every message that does not return early, so the spinner stops once both
			// version replies have arrived.
			if (apkVersion != null && fwVersion != null) {
				update_check_tv.setText((updateApk || updateFw)?Utils.getStr(R.string.vsersion_update):Utils.getStr(R.string.currentversion));
				update_refresh_img.clearAnimation();
				update_refresh_img.setEnabled(true);
			}
		}
	};

	/**
	 * 重启进度条
	 */
	private void createRestartProDialog() {

	}

	Runnable restartPro = new Runnable() {
		@Override
		public void run() {
			handler.sendEmptyMessage(3);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	};

	/**
	 * 恢复出厂设置
	 */
	private void createRestartDialog() {
		// Only the restart button is wired; its click dismisses the dialog and calls
		// createRestartProDialog.
		View view = View.inflate(this, R.layout.fw_restore_dialog, null);
		Button restart_btn = (Button) view.findViewById(R.id.restart_btn);
		Button close = (Button) view.findViewById(R.id.close_btn);
		restart_btn.setOnClickListener(clickListener);
		dialogUtils.showMyDialog(view);
	}

	/**
	 * 对比版本号检查程序是否需要更新
	 * 
	 * @param localVersion 本地版本号
	 * @param version 最新版本号
	 * @return 最新版本号大于本地版本号时为 true
	 */
	private boolean checkVersion(String localVersion, String version) {
		// Strips every non-digit from both strings and compares the digits as one number, so
		// "V1.2.3" versus "V1.3.0" compares 123 with 130 and returns true; equal numbers return
		// false, and a string with no digits makes parseLong throw NumberFormatException.
		LogUtils.i("localVersion="+localVersion+";\t version="+version);
		// 利用正则表达式把字符串中的非数字字符去掉
		String regEx = "[^0-9]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(localVersion);
		Matcher m2 = p.matcher(version);

		String str = m.replaceAll(""); // 替换为空的
		String str2 = m2.replaceAll("");
		Long local = Long.parseLong(str.trim()); // 返回string的数字
		Long ver = Long.parseLong(str2.trim());
		LogUtils.i("----local="+local+"---ver="+ver+"----isupdate="+(ver>local));
		// 然后相互比较，根据大小来判断是否要升级
		if (ver > local) {
			return true;
		} else {
			return false;
		}
	}
}
