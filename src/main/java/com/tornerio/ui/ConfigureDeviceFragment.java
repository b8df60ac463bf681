/*
 * Shows the device configuration menu and routes each tapped row to a screen or action.
 * onCreateView inflates the layout and then calls initView, initData and initEvent in that order;
 * one clickListener serves every menu row and both restart-dialog buttons. Most rows open an
 * activity for result with request code 200 and a slide-up animation, and onActivityResult passes
 * returned data to the host activity through BaseInferface. Restarting runs a chain: a confirm
 * dialog, a reboot command through Cgi, then a progress dialog. A Runnable and the Handler then
 * advance that dialog one percent at a time until it opens ScanWifiActivity and finishes the host
 * activity.
 */
package com.tornerio.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tornerio.cgi.Cgi;
import com.tornerio.common.BaseFragement;
import com.tornerio.common.BaseInferface;
import com.tornerio.utils.Constants;
import com.tornerio.utils.DialogUtils;
import com.tornerio.utils.Utils;
import com.lidroid.xutils.util.LogUtils;

//这个是配置设备的布局
@SuppressLint({ "NewApi", "ValidFragment" })
public class ConfigureDeviceFragment extends BaseFragement {
	private View mBaseView;
	private RelativeLayout wifi_set;
	private RelativeLayout internet_set;
	private RelativeLayout terminal_backup;
	private RelativeLayout backup_recovery;
	// 系统管理添加的控件
	private RelativeLayout app_plugin;
	private RelativeLayout firmware_upgrade;
	private RelativeLayout advanced_settings;
	private RelativeLayout about;
	private RelativeLayout restart;
	private RelativeLayout feedback;
	private RelativeLayout shake_set;
	// 标题栏的组件
	private BaseFragement.TopBase topBase;

	private BaseInferface baseInferface;

	private DialogUtils dialogUtils;
	private Cgi cgi;
	private Message message;
	// Returned by onCreateApplicationDialog; it turns false once the restart progress dialog is
	// built, and nothing here sets it back to true.
	private boolean canCreate = true;

	private ProgressBar bar;
	private TextView progress_tv;

	// The order matters: getTitle must set topBase before initView uses it, and initEvent needs
	// the views that initView looks up.
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mBaseView = inflater.inflate(R.layout.configure_device_fragment,
				container, false);
		mBaseView.setOnKeyListener(keyListener);
		topBase = getTitle(mBaseView);
		initView(mBaseView);
		initData();
		initEvent();
		return mBaseView;
	}

	// Every screen opened this way uses request code 200, which onActivityResult later receives as
	// requestCode.
	private void startActivitys(Class<?> clazz) {
		startActivityForResult(new Intent(getActivity(), clazz), 200);
	}

	@Override
	public boolean onCreateApplicationDialog() {
		return canCreate;
	}

	// The restart dialog's buttons are wired to this same listener by createRestartDialog, so the
	// cancle and ok cases share the switch with the menu rows.
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.shake_set:
				startActivitys(ShakeConfigActivity.class);
				getActivity().overridePendingTransition(R.anim.push_up_in,
						R.anim.push_up_out);
				break;
			case R.id.backup_recovery:
				startActivitys(BackupRecoveryConfigActivity.class);
				getActivity().overridePendingTransition(R.anim.push_up_in,
						R.anim.push_up_out);
				break;
			case R.id.terminal_backup:
				startActivitys(TerminalManagementActivity.class);
				getActivity().overridePendingTransition(R.anim.push_up_in,
						R.anim.push_up_out);
				break;
			case R.id.internet_set:
				startActivitys(InternetConnectionActivity.class);
				getActivity().overridePendingTransition(R.anim.push_up_in,
						R.anim.push_up_out);
				break;
			case R.id.wifi_set:
				startActivitys(WifiSetActivity.class);
				getActivity().overridePendingTransition(R.anim.push_up_in,
						R.anim.push_up_out);
				break;
			// Opens the device's web page in whatever app handles ACTION_VIEW, built on the IP
			// from Constants.CGI_URL; startActivity is used, so no result comes back and no
			// transition is set.
			case R.id.advanced_settings:
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri
						.parse("http://"
								+ Constants.CGI_URL.getIP()
								+ "/cgi-bin/luci/;stok=bbdd0bc4ee04656a4fee50fb62109403/admin/systemstep/system_management/");
				intent.setData(content_url);
				startActivity(intent);
				break;
			case R.id.app_plugin:
				startActivitys(PluginActivity.class);
				getActivity().overridePendingTransition(R.anim.push_up_in,
						R.anim.push_up_out);
				break;
			case R.id.firmware_upgrade:
				startActivitys(FirmwareUpgradeActivity.class);
				getActivity().overridePendingTransition(R.anim.push_up_in,
						R.anim.push_up_out);
				break;
			case R.id.restart:
				createRestartDialog();
				break;
			case R.id.feedback:
				startActivitys(FeedbackActivity.class);

				getActivity().overridePendingTransition(R.anim.push_up_in,
						R.anim.push_up_out);
				break;
			case R.id.about:
				startActivitys(AboutActivity.class);
				getActivity().overridePendingTransition(R.anim.push_up_in,
						R.anim.push_up_out);
				break;
			case R.id.cancle:

				dialogUtils.dismiss();
				break;
			case R.id.ok:
				// The confirm dialog is dismissed first because the same dialogUtils then shows
				// the progress view; the first tick arrives 600 ms after the reboot command.
				dialogUtils.dismiss();
				cgi.control(1, "reboot", "1");
				createRestartProDialog();
				handler.postDelayed(restartPro, 600);
				break;
			}
		}

	};

	// Each run asks the handler for one progress step (what 2); the handler decides whether to
	// post this Runnable again.
	Runnable restartPro = new Runnable() {

		@Override
		public void run() {
			handler.sendEmptyMessage(2);
		}
	};
	// Returning true consumes every key event delivered to the root view; only the back key gets a
	// toast, the rest are just logged.
	View.OnKeyListener keyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			LogUtils.i("keyCode=" + keyCode);
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:

				Utils.Toast("返回键");
				break;

			default:
				break;
			}
			return true;
		}
	};
	// Only what 2 is handled here; messages with any other what are ignored.
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 2:
				// Once the fragment is detached the loop ends, because nothing reposts restartPro.
				if (getActivity() == null) {
					break;
				}
				// If the bar starts at 0 with a maximum of 100, tick k sets k% at 600 + (k-1)*500
				// ms, so tick 101 at about 50.6 s finds 100 and moves on to ScanWifiActivity.
				if (bar.getProgress() == 100) {
					dialogUtils.dismiss();

					getActivity().startActivity(
							new Intent(getActivity(), ScanWifiActivity.class));
					getActivity().finish();
				} else {
					progress_tv.setText(new StringBuilder().append(
							bar.getProgress() + 1).append("%").toString());
					bar.setProgress(bar.getProgress() + 1);
					handler.postDelayed(restartPro, 500);
				}
				break;
			}
		}
	};

	// Both buttons get clickListener, so their ids (cancle, ok) are handled in its switch.
	private void createRestartDialog() {
		dialogUtils.setTitle(Utils.getStr(R.string.tips))
				.setMessage(
						Utils.getStr(R.string.determinedtorestartthedevice))
				.setOk_str(Utils.getStr(R.string.restartyourdevice))
				.setCancle_str(Utils.getStr(R.string.cancle))
				.setOk_onClickListener(clickListener)
				.setCancle_onClickListener(clickListener).show();

	}

	// Replaces bar and progress_tv with the new dialog's views; the handler reads these fields on
	// every tick, so they must be set before restartPro first runs.
	private void createRestartProDialog() {
		canCreate = false;
		View view = View.inflate(getActivity(), R.layout.restart_pro_dialog,null);
		bar = (ProgressBar) view.findViewById(R.id.restart_pro);
		progress_tv = (TextView) view.findViewById(R.id.progress_tv);
		dialogUtils.showMyDialog(view);
	}

	// Looks views up on mBaseView rather than the view argument; both are the same root when
	// called from onCreateView.
	@Override
	public void initView(View view) {
		topBase.setCenterTitle(Utils.getStr(R.string.conf_device), null);
		about = (RelativeLayout) mBaseView.findViewById(R.id.about);

		app_plugin = (RelativeLayout) mBaseView.findViewById(R.id.app_plugin);
		backup_recovery = (RelativeLayout) mBaseView
				.findViewById(R.id.backup_recovery);
		feedback = (RelativeLayout) mBaseView.findViewById(R.id.feedback);
		firmware_upgrade = (RelativeLayout) mBaseView
				.findViewById(R.id.firmware_upgrade);
		internet_set = (RelativeLayout) mBaseView
				.findViewById(R.id.internet_set);
		restart = (RelativeLayout) mBaseView.findViewById(R.id.restart);
		terminal_backup = (RelativeLayout) mBaseView
				.findViewById(R.id.terminal_backup);
		wifi_set = (RelativeLayout) mBaseView.findViewById(R.id.wifi_set);
		advanced_settings = (RelativeLayout) mBaseView
				.findViewById(R.id.advanced_settings);
		shake_set = (RelativeLayout) mBaseView.findViewById(R.id.shake_set);
	}

	// The Cgi gets this fragment's handler, and the host activity must implement BaseInferface or
	// the cast throws.
	@Override
	public void initData() {
		cgi = new Cgi(handler);
		baseInferface = (BaseInferface) getActivity();
		dialogUtils = DialogUtils.instance(getActivity());
		dialogUtils.setCancle(false);
		dialogUtils.setCancleAble(false);
	}

	// All menu rows share clickListener, which tells them apart by view id.
	@Override
	public void initEvent() {
		about.setOnClickListener(clickListener);
		app_plugin.setOnClickListener(clickListener);
		backup_recovery.setOnClickListener(clickListener);
		feedback.setOnClickListener(clickListener);
		firmware_upgrade.setOnClickListener(clickListener);
		internet_set.setOnClickListener(clickListener);
		restart.setOnClickListener(clickListener);
		terminal_backup.setOnClickListener(clickListener);
		wifi_set.setOnClickListener(clickListener);
		advanced_settings.setOnClickListener(clickListener);
		shake_set.setOnClickListener(clickListener);
	}

	@Override
	public void onShow() {
		super.onShow();
		LogUtils.i("----------onShow");
	}

	@Override
	public void onHiden() {
		super.onHiden();
		LogUtils.i("----------onHiden");
	}

	// With no data nothing is forwarded; otherwise a what-200 message carries the request code in
	// arg1 and the click_bottom_position extra in arg2, which is -1 when that extra is absent.
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtils.i("---requestCode--------" + requestCode + "------resultCode-----" + resultCode + "-------data=" + data);
		if (data != null) {
			message = new Message();
			message.what = 200;
			message.arg1 = requestCode;
			message.arg2 = data.getIntExtra("click_bottom_position", -1);
			baseInferface.setBaseActivity(200, message);

		}
	}
}
