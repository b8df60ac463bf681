/*
 * Shows an update-notes page in a WebView and, when the caller allows it, runs either an app
 * update through VersionUpdate or a firmware update through Cgi. The firmware path runs through
 * one Handler: the upgrade reply (what 1) opens a progress dialog and starts polling
 * upgrade_status (what 4) once a second. A finished download leads to a restart dialog whose bar
 * restoreRunnable advances (what 3) until the app closes and ScanWifiActivity opens. Any reported
 * failure puts the update button back to its clickable state.
 */
package com.tornerio.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tornerio.cgi.Cgi;
import com.tornerio.common.BaseActivityImpl;
import com.tornerio.common.BaseFragement;
import com.tornerio.common.MyBaseInterface;
import com.tornerio.utils.DialogUtils;
import com.tornerio.utils.Utils;
import com.tornerio.utils.VersionUpdate;
import com.tornerio.view.ProgressWebView;
import com.tornerio.vo.Status;
import com.lidroid.xutils.util.LogUtils;

public class UpdateLogActivity extends BaseActivityImpl implements MyBaseInterface {
	private ProgressWebView webView;
	private BaseFragement.TopBase topBase;
	public static final String WEB_URL = "web_url";
	public static final String UPDATE_TYPE = "update_type";
	public static final String IS_UPDATE = "is_update";
	public static final String APK_UPDATE_URL = "apk_update_url";
	public static final String MD5 = "md5";
	/**
	 * Values of the UPDATE_TYPE extra; any other value, including the default -1, makes a click
	 * only disable the button.
	 */
	public static final int Apk_Update=2;
	public static final int Firmware_Update=1;
	private int type;
	private boolean isUpdate=false;
	private String web_url;
	private LinearLayout update_btn;
	private TextView update_tv;
	private DialogUtils dialogUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_activity);
		
		// initView must run first, because initEvent and initData use the views it looks up.
		initView();
		initEvent();
		initData();
	}

	@Override
	public void initView() {
		dialogUtils = DialogUtils.instance(this);
		dialogUtils.setCancle(false);
		topBase = new BaseFragement.TopBase(findViewById(R.id.top));
		topBase.setLeftTitle(R.drawable.back, null,clickListener);
		topBase.setCenterTitle(Utils.getStr(R.string.firm_update), null);
		webView = (ProgressWebView) findViewById(R.id.web);
		update_btn=(LinearLayout)findViewById(R.id.update_btn);
		update_tv=(TextView)findViewById(R.id.update_tv);
	}

	@Override
	public void initEvent() {
		update_btn.setOnClickListener(clickListener);
	}

	@Override
	public void initData() {
		web_url=this.getIntent().getStringExtra(WEB_URL);
		if(web_url==null||TextUtils.isEmpty(web_url)){
			this.finish();
		}
		// While VersionUpdate.isShow() is true, the button starts disabled, grey and showing the
		// updating label, the same state a click puts it in.
		update_btn.setEnabled(!VersionUpdate.isShow());
		update_btn.setBackgroundColor(VersionUpdate.isShow()?getResources().getColor(R.color.normal_font_color):getResources().getColor(R.color.home_bg_color));
		update_tv.setText(VersionUpdate.isShow()?Utils.getStr(R.string.updateing):Utils.getStr(R.string.update));
		// Registers the callback whose downSuccess re-enables the button after an app download.
		VersionUpdate.setVersionStatus(status);
		// The handler below treats msg.what as the request code given to Cgi: 1 for upgrade, 4 for
		// the status poll.
		cgi=new Cgi(handler);
		type=this.getIntent().getIntExtra(UPDATE_TYPE, -1);
		isUpdate=this.getIntent().getBooleanExtra(IS_UPDATE, false);
		apk_update_url=this.getIntent().getStringExtra(APK_UPDATE_URL);	
		// Without IS_UPDATE the page can only be read, because the update button stays hidden.
		update_btn.setVisibility(isUpdate?View.VISIBLE:View.GONE);
		
		webView.getSettings().setJavaScriptEnabled(true);// 启用支持javascript
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings();
		// 设置WebView的客户端
		webView.setWebViewClient(new MyWebViewClient());
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.loadUrl(web_url);
	}

	@Override
	public boolean createApplicationDialog() {
		// Returns canCreate, which the update click sets to false and nothing here sets back.
		return canCreate;
	}

	public void createSaveConf(){
		// Asks whether to save the configuration; its buttons reach the ok and cancle cases of
		// clickListener.
		dialogUtils.setCancle(false).setTitle("提示").setMessage("是否保存配置信息？").setOk_str("保存").setOk_onClickListener(clickListener)
		.setCancle_str("不保存").setCancle_onClickListener(clickListener).show();
		

	}
	public void createFirUpdate(){
		// Points restart_pro and progress_tv at the new dialog's views, so handler updates always
		// go to the dialog created last.
		View mBaseView=View.inflate(this, R.layout.firupdate_pro_dialog,null);
		restart_pro=(ProgressBar)mBaseView.findViewById(R.id.restart_pro);
		progress_tv=(TextView)mBaseView.findViewById(R.id.progress_tv);
		dialogUtils.showMyDialog(mBaseView);
	}
	public void createRestart(){
		View mBaseView=View.inflate(this, R.layout.restart_pro_dialog,null);
		restart_pro=(ProgressBar)mBaseView.findViewById(R.id.restart_pro);
		progress_tv=(TextView)mBaseView.findViewById(R.id.progress_tv);
		
		dialogUtils.showMyDialog(mBaseView);
		// Starts the restart countdown; each tick of restoreRunnable adds one to progress and
		// sends what 3.
		handler.post(restoreRunnable);
	}
	class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Returning false keeps link navigation inside this WebView.
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

		}

	}
	private Status status2;
	 Handler handler=new Handler(){
		 @Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 4:
				// reply to the upgrade_status query
				   String str=(String)msg.obj;
					// Cleans the raw reply. For example, the characters quote, 3, 7, backslash, n,
					// quote become 37\n once quotes are removed, and then 37 after the cut at the
					// backslash. A backslash at index 0 is not cut.
					str=str.replaceAll("\"", "");
					if (str.indexOf("\\")>0) {
						str=str.substring(0, str.indexOf("\\"));
					}
					LogUtils.i("-----------update status="+str);
					// A reply of all digits, such as 45, sets the bar to 45 and the label to 45%,
					// then polls again one second later.
					if (str.matches("^[0-9]{1,}$")) {
						int progress=Integer.parseInt(str);
						restart_pro.setProgress(progress);
						progress_tv.setText(progress+"%");
						handler.postDelayed(updateRunnable,1000);
						return;
					}
					// A reply starting with flash jumps the bar to 100% and swaps the progress
					// dialog for the restart dialog.
					if (str.startsWith("flash")) {
						progress_tv.setText("100%");
						restart_pro.setProgress(100);
						dialogUtils.dismiss();
						createRestart();
						return;
					}
					if(str.startsWith("network_error")){
						dialogUtils.dismiss();
						Utils.Toast(Utils.getStr(R.string.net_error));
						update_btn.setEnabled(true);
						update_btn.setBackgroundColor(getResources().getColor(R.color.home_bg_color));
						update_tv.setText(Utils.getStr(R.string.update));
						return;
					}
					if(str.startsWith("file_format_error")){
						dialogUtils.dismiss();
						Utils.Toast(Utils.getStr(R.string.fir_error));
						update_btn.setEnabled(true);
						update_btn.setBackgroundColor(getResources().getColor(R.color.home_bg_color));
						update_tv.setText(Utils.getStr(R.string.update));
						return;
					}
					if(str.startsWith("download_failure")){
						dialogUtils.dismiss();
						Utils.Toast(Utils.getStr(R.string.downland_faild));
						update_btn.setEnabled(true);
						update_btn.setBackgroundColor(getResources().getColor(R.color.home_bg_color));
						update_tv.setText(Utils.getStr(R.string.update));
						return;
					}
					if (str.startsWith("md5_check_failure")) {
						dialogUtils.dismiss();
						Utils.Toast(Utils.getStr(R.string.md5_error));
						update_btn.setEnabled(true);
						update_btn.setBackgroundColor(getResources().getColor(R.color.home_bg_color));
						return;
					}
					// Goes through what 2, which at 100 opens the restart dialog and resets
					// progress.
					if (str.startsWith("download_completed")) {
						progress=100;
						handler.sendEmptyMessage(2);
						return;
					}
					
					// Any reply not matched above is ignored, and the poll repeats one second
					// later.
					handler.postDelayed(updateRunnable,1000);
				break; 
			case -2:
				// network error
				if (msg.arg1==4) {
					return;
				}
				dialogUtils.dismiss();
				Utils.Toast(Utils.getStr(R.string.net_error));
				update_btn.setEnabled(true);
				update_btn.setBackgroundColor(getResources().getColor(R.color.home_bg_color));
				update_tv.setText(Utils.getStr(R.string.update));
				break;
			case -1:
				// request failed
				if (msg.arg1==4) {
					return;
				}
				dialogUtils.dismiss();
				Utils.Toast(Utils.getStr(R.string.bugeili));
				update_btn.setEnabled(true);
				update_btn.setBackgroundColor(getResources().getColor(R.color.home_bg_color));
				update_tv.setText(Utils.getStr(R.string.update));
				
				break;

			case 1:
				// upgrade started, begin polling its status
				dialogUtils.dismiss();
				createFirUpdate();
				
				cgi.get_status(4, "upgrade_status");
				
				break;

			case 2:
				if (progress==100) {
					dialogUtils.dismiss();
					createRestart();
					// Resetting to 0 makes the restart countdown run from 1 up to 100.
					progress=0;
				}else {
					restart_pro.setProgress(progress);
					progress_tv.setText(progress+"%");
					handler.postDelayed(updateRunnable,500);
				}
				
				break;
				
			case 3:
				// Counting from 0, the first tick runs at once and each later tick comes 500 ms
				// after the one before, so the bar reaches 100 after about 50 seconds.
				if (progress==100) {
					dialogUtils.dismiss();
					MyApplication.application.closeApp();
					Intent intent=new Intent(UpdateLogActivity.this,ScanWifiActivity.class);
					// NEW_TASK lets the scan screen start in a fresh task after closeApp().
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}else {
					progress_tv.setText(progress+"%");
					restart_pro.setProgress(progress);
					handler.postDelayed(restoreRunnable,500);
				}
				
				break;
			}
		}
	};
	public boolean canCreate=true;
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_left:
				finish();
				break;
			case R.id.update_btn:
				// Locks the button in its updating state before either update starts; failure
				// paths and downSuccess unlock it.
				canCreate=false;
				update_btn.setEnabled(false);
				update_btn.setBackgroundColor(getResources().getColor(R.color.normal_font_color));
				update_tv.setText(Utils.getStr(R.string.updateing));
				if (type==Apk_Update) {
					Utils.Toast(Utils.getStr(R.string.updateing));
					VersionUpdate.update(UpdateLogActivity.this, UpdateLogActivity.class,apk_update_url,Environment.getExternalStorageDirectory().getAbsolutePath()+"/Syvatec.apk",status);
				}else if(type==Firmware_Update){
					// The reply comes back as what 1, which dismisses this loading dialog and
					// opens the progress dialog.
					cgi.upgrade(1, "network", null, 0);
					dialogUtils.showLoading();
				}
				break;
				
				
			case R.id.cancle:
				dialogUtils.dismiss();
				// Both buttons of the save dialog send the upgrade; cancel passes 0 and ok passes
				// 1 as the last argument.
				cgi.upgrade(1, "network", null, 0);
				createFirUpdate();
				
				break;
			case R.id.ok:
				dialogUtils.dismiss();
				cgi.upgrade(1, "network", null, 1);
				createFirUpdate();
				
				break;
			
			}
		}
	};
	/**
	 * Only downSuccess acts; it restores the button after VersionUpdate finishes the app download.
	 */
	VersionUpdate.VersionStatus status = new VersionUpdate.VersionStatus() {
		
		@Override
		public void onStart() {
			
		}
		
		@Override
		public void downSuccess() {
			update_btn.setEnabled(true);
			update_btn.setBackgroundColor(getResources().getColor(R.color.home_bg_color));
			update_tv.setText(Utils.getStr(R.string.update));
		}
		
		@Override
		public void downLoading(long max, long progress) {
			
		}
	};
	private Cgi cgi;
	private TextView progress_tv;
	private ProgressBar restart_pro;
	private String apk_update_url;
	private int progress;
	/**
	 * Each run asks for one status reply; handler case 4 decides whether to post it again.
	 */
	Runnable updateRunnable=new Runnable() {
		
		@Override
		public void run() {
			cgi.get_status(4, "upgrade_status");
		}
	};
	/**
	 * Each run adds one step to progress; handler case 3 posts it again until progress reaches
	 * 100.
	 */
	Runnable restoreRunnable=new Runnable() {
		
		@Override
		public void run() {
			progress++;
			handler.sendEmptyMessage(3);
		}
	};

}
