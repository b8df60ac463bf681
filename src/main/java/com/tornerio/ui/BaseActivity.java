/*
 * Runs the main screen of the device app: three fragments in a ViewPager, kept in step with three
 * tab radio buttons. initData points the CGI endpoint and ClientManager at the DHCP server address
 * of the joined Wi-Fi. It then registers the progress and shutdown receivers and binds
 * BackUpService. Cgi replies come back through handler: an open whitelist triggers a blacklist
 * check that can lock the app behind an exit dialog, and device properties are compared with
 * Constants.APP_TO_FW_VERSION to offer a firmware or app upgrade. The static home field lets
 * onDestroy release the shared receiver and ClientManager session only for the newest instance.
 */
package com.tornerio.ui;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tornerio.adapter.MyPageAdapter;
import com.tornerio.broad.ShutDownBroadCast;
import com.tornerio.cgi.Cgi;
import com.tornerio.common.BaseActivityImpl;
import com.tornerio.common.BaseFragement;
import com.tornerio.common.BaseInferface;
import com.tornerio.common.MyBaseInterface;
import com.tornerio.samba.transfer.SmbTransferManager;
import com.tornerio.service.BackUpService;
import com.tornerio.utils.BroadUtils;
import com.tornerio.utils.Constants;
import com.tornerio.utils.DialogUtils;
import com.tornerio.utils.FileUtils;
import com.tornerio.utils.SmbFileUtils;
import com.tornerio.utils.Utils;
import com.tornerio.utils.WifiAdmin;
import com.tornerio.vo.ApkVersion;
import com.tornerio.vo.ListBlack;
import com.tornerio.vo.ListWhite;
import com.tornerio.vo.Propertie;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.syvatec.client.ClientManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 主页Activity
 */
public class BaseActivity extends BaseActivityImpl implements BaseInferface,MyBaseInterface {
	
	/**
	 * Set to true when handler case 5 shows the firmware or the app upgrade prompt.
	 */
	private boolean  isUpdateFir = false , isUpdateAPP = false;
	
	/**
	 * Armed by the first back press and cleared by closeRunnable 5000 ms later; a second back
	 * press while it is true finishes the activity.
	 */
	private boolean isClose=false;//退出
	
	@ViewInject(R.id.all_tab_linear)
	private LinearLayout linearLayout;
	/**
	 * Static, so each new instance's initView replaces the buttons that every listener and handler
	 * case 0..2 check or click.
	 */
	private static RadioButton button1, button2,button3;
	/**
	 * Order matters: index 0, 1 and 2 must match pager positions and tabs tab1, tab2 and tab3, as
	 * used by onPageSelected and menuClickListener.
	 */
	private List<BaseFragement> fragments = new ArrayList<BaseFragement>();
	private ViewPager viewPager;
	private HomeEquipmentInfoFragment equipmentInfoFragement;//设备信息
	private FileManagementFragment fileManagementFragement;//文件管理
	private ConfigureDeviceFragment configureDeviceFragement;//设备设置
	private MyPageAdapter pageAdapter;
	private DialogUtils dialogUtils;
	private WifiAdmin admin;
	private Cgi cgi;
	
	private ShutDownBroadCast mShutDownBroadCast;
	/** The home screen created last; it holds the progress receiver's registration and the device-library session. */
	private static BaseActivity home;
	/** Keeps BackUpService bound while this screen lives; the service gives no binder. */
	private ServiceConnection backUpConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	/**
	 * ViewUtils.inject fills linearLayout before it is shown, and initView must run before
	 * initData, which hands viewPager to the adapter. setData runs last so the tab1 click goes
	 * through listeners that initEvent has already attached.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_activity);
		ViewUtils.inject(this);
		linearLayout.setVisibility(View.VISIBLE);
		initView();
		initData();
		initEvent();
		setData();
	}

	@Override
	public void initView() {
		button1 = (RadioButton) findViewById(R.id.tab1);
		button2 = (RadioButton) findViewById(R.id.tab2);
		button3 = (RadioButton) findViewById(R.id.tab3);
		viewPager = (ViewPager) findViewById(R.id.frameLayout);
	}

	@Override
	public void initData() {
		// The first argument of each cgi request matches the handler case that reads its reply: 4
		// whitelist, 3 blacklist, 5 properties, 6 apk version.
		cgi = new Cgi(handler);
		admin = new WifiAdmin(this);
		
		// The device is addressed at the DHCP server of the current Wi-Fi, turned into dotted form
		// by intToIp; ClientManager.init below uses the same address.
		Constants.CGI_URL.setIP(admin.intToIp(admin.getDhcpInfo().serverAddress));
		//读取白名单列表
		cgi.get_params(4, "list_white");
		
		
		// "0", the default, means the prompt is still wanted; the no-remind checkbox writes "1".
		// Properties are fetched only if at least one prompt is still wanted.
		String mFirNotRemind = Utils.shareGet("fir_upgrade_no_remind", "0").toString();
		String mAppNotRemind = Utils.shareGet("app_upgrade_no_remind", "0").toString();
		//需要提示时读取设备属性，检查固件与应用版本
		if(mFirNotRemind.equals("0") || mAppNotRemind.equals("0")){
			cgi.get_properties(5);
		}

		//保存连接wifi时的bssid
		Utils.shareEdit("connect_bssid", admin.getBSSID());
		
		// Any existing ClientManager session is torn down first, so init always starts a fresh one
		// for the current address.
		SmbTransferManager.initAllTransfer();
		
		if(ClientManager.isHasInit())
			ClientManager.deinie();
		
		ClientManager.init(admin.intToIp(admin.getDhcpInfo().serverAddress));
		
		// A home this one replaces is not destroyed yet; its registration gives way to this one's.
		if (home != null)
			BroadUtils.getBroadUtils().releaseBroadCast();
		home = this;
		BroadUtils.getBroadUtils().initBroadCast();
		
		// The same DialogUtils serves the upgrade prompts, the loading indicator and the back-key
		// confirmation; createExitAppDialog swaps it for a new instance.
		dialogUtils = DialogUtils.instance(this);
		dialogUtils.setCancle(false);
		
		equipmentInfoFragement = new HomeEquipmentInfoFragment();
		fileManagementFragement = new FileManagementFragment();
		configureDeviceFragement = new ConfigureDeviceFragment();
		
		fragments.add(equipmentInfoFragement);
		fragments.add(fileManagementFragement);
		fragments.add(configureDeviceFragement);
		
        // The adapter also receives viewPager, and the fragment list order fixes the page
        // positions.
        pageAdapter = new MyPageAdapter(getSupportFragmentManager() , viewPager, fragments);
        viewPager.setAdapter(pageAdapter);
        
		SmbFileUtils.instance().deleteTempFileIfMonday();
		
        
        // The automatic backup for the device joined (its BSSID), run by BackUpService when bound.
        bindService(new Intent(BackUpService.Action).setPackage(getPackageName()).putExtra("mac", admin.getBSSID()), backUpConnection, BIND_AUTO_CREATE);
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        mShutDownBroadCast =  new ShutDownBroadCast(this);
        mShutDownBroadCast.regestBroad();
        
	}

	@Override
	public void initEvent() {
		// The same menuClickListener also serves the dialog buttons, so tab and dialog ids share
		// one switch.
		button1.setOnClickListener(menuClickListener);
		button2.setOnClickListener(menuClickListener);
		button3.setOnClickListener(menuClickListener);
		viewPager.setOnPageChangeListener(onPageChangeListener);
	}

	private void setData() {
		// Going through performClick shows page 0 and checks tab1 the same way a user tap would.
		button1.performClick();
	}
	
	
	
	/**
	 * Lets callers block or allow tab switching; it does not affect swiping in the ViewPager.
	 */
	public void setMenuClickable(boolean bool){
		button1.setClickable(bool);
		button2.setClickable(bool);
		button3.setClickable(bool);
	}
	

	ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int Position) {
			// Position 2 only hides the other two fragments; the configure fragment gets no onShow
			// call here.
			if (Position == 0) {
				button1.setChecked(true);
				equipmentInfoFragement.onShow();
				fileManagementFragement.onHiden();
			} else if (Position == 1) {
				button2.setChecked(true);
				fileManagementFragement.onShow();
				equipmentInfoFragement.onHiden();
			} else {
				button3.setChecked(true);
				fileManagementFragement.onHiden();
				equipmentInfoFragement.onHiden();
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};
	
	View.OnClickListener menuClickListener =new View.OnClickListener(){
		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			// Tab ids move the pager, whose onPageSelected re-checks the button. cancle and ok
			// come from the back-key confirmation, and exit_ok from the blacklist dialog.
			switch (v.getId()) {
			case R.id.tab1:
				viewPager.setCurrentItem(0);
				button1.setChecked(true);
				break;
			case R.id.tab2:
				viewPager.setCurrentItem(1);
				button2.setChecked(true);
				break;
			case R.id.tab3:
				viewPager.setCurrentItem(2);
				button3.setChecked(true);
				break;
				
			case R.id.cancle:
				dialogUtils.dismiss();
				break;
			// Confirming exit while SMB transfers run just finishes; onDestroy then stops the
			// transfers.
			case R.id.ok:
				dialogUtils.dismiss();
				finish();
				break;
			// The blacklist exit stops file and ClientManager transfers before finishing;
			// onDestroy stops them again.
			case R.id.exit_ok:
				dialogUtils.dismiss();
				FileUtils.instance().allExcuteStop();
				//停止所有正在传输的东西
				ClientManager.getExcuteManager().stopAllExcute();
				ClientManager.getTransferManager().stopAll();
				finish();
				break;
				
			}	
		}
	};
	/*
	 * 复写
	 */
	@Override
	public void addFragement(int position, Fragment fragment) {
		
	}

	@Override
	public void removeFragement(Fragment fragment) {
		
	}
	
	@Override
	public void showFragement(Fragment fragment) {
		
	}

	/**
	 * Runs on the thread that created the activity. Cases 0..2 come from setBaseActivity, and the
	 * rest are Cgi replies keyed by the request code.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				button1.performClick();
				break;
			case 1:
				button2.performClick();
				break;
			case 2:
				button3.performClick();
				break;
			case 3://黑名单
				@SuppressWarnings("unchecked")
				List<ListBlack> list_black = (List<ListBlack>) msg.obj;
				// MACs are compared ignoring case. Each matching entry calls createExitAppDialog,
				// which first dismisses whatever dialog is showing.
				for(ListBlack black : list_black){
					if(black.getBlack_mac().toLowerCase().equals(admin.getMacAddress().toLowerCase())){
						createExitAppDialog();
					}
				}				
				break;
		    case 4://白名单
		    	ListWhite listWhite = (ListWhite) msg.obj;
		    	// The blacklist is requested only when the whitelist's open flag is the string
		    	// "1"; otherwise no MAC check happens.
		    	if("1".equals(listWhite.getFlag().getOpen())){
		    		cgi.get_params(3, "list_black");
		    	}
		    	break;
		    case 5://更新固件和app
		    	Propertie propertie = (Propertie) msg.obj;
		    	// Takes the text from the last 'A' up to the next '_'. For example, "v2a105_x"
		    	// becomes "V2A105_X", then "A105_X", then "A105". The value needs an 'A' with a
		    	// later '_', or substring throws.
		    	String firVersion =  propertie.getAll().getFirmware_ver().toUpperCase();
		    	firVersion = firVersion.substring(firVersion.lastIndexOf("A"), firVersion.length()) ;
		    	firVersion = firVersion.substring(0,firVersion.indexOf("_"));
		    	String[] app_to_version = Constants.APP_TO_FW_VERSION.split("&");
		    	// Firmware prompt if the local version is below every listed version; app prompt
		    	// if it is not below all of them and equals none. With a list of A100&A105: local
		    	// A099 gives the firmware prompt, A103 gives the app prompt, and A105 gives no
		    	// prompt.
		    	if(checkVersion(firVersion,app_to_version)){
		    		String mFirNotRemind = Utils.shareGet("fir_upgrade_no_remind", "0").toString();
		    		if(mFirNotRemind.equals("0")){
		    			isUpdateFir = true;
			    		createFirUpdateDialog();
		    		}
		    	}else if(!checkSameVersion(firVersion,app_to_version)){
		    		String mAppNotRemind = Utils.shareGet("app_upgrade_no_remind", "0").toString();
		    		if(mAppNotRemind.equals("0")){
		    			createAPPUpdateDialog();
		    			isUpdateAPP = true;
			    	}
		    	}
		    	break;
		    // Reply to the app dialog's OK request. Only the first ApkVersion is used, and the
		    // description URL is chosen by language.
		    case 6://版本信息
		    	dialogUtils.dismiss();
				@SuppressWarnings("unchecked")
				List<ApkVersion> list_version = (List<ApkVersion>) msg.obj;
				ApkVersion apkVersion = list_version.get(0);
				Intent data = new Intent(BaseActivity.this, UpdateLogActivity.class);
				data.putExtra("update_type", UpdateLogActivity.Apk_Update);
				data.putExtra("web_url", Utils.isChinese()?apkVersion.getDesc_chn_url() : apkVersion.getDesc_eng_url());
				data.putExtra("apk_update_url", apkVersion.getUrl());
				data.putExtra("is_update", true);
				startActivity(data);
				break;
		   // Failure replies carry the request code in arg1. The loading dialog is always
		   // dismissed, but the toast appears only for the apk version request (6).
		   case -1:
			   dialogUtils.dismiss();
			   if(msg.arg1 == 6 ){
				   Utils.Toast(Utils.getStr(R.string.upgrade_faild));
			   }
			   break;
		   case -2:
			   dialogUtils.dismiss();
			   if(msg.arg1 == 6 ){
				   Utils.Toast(Utils.getStr(R.string.upgrade_faild));
			   }
			   break;
			}
		};
	};
	
	@Override
	public boolean createApplicationDialog() {
		// && short-circuits, so once one fragment returns false the fragments after it are not
		// asked.
		return equipmentInfoFragement.onCreateApplicationDialog()
				&& configureDeviceFragement.onCreateApplicationDialog()
				&& fileManagementFragement.onCreateApplicationDialog();
	}
	@Override
	public void setBaseActivity(int code, Object object) {
		// A settings screen's bottom tab comes back as arg2 (0..2), which cases 0..2 turn into a tab.
		handler.sendEmptyMessage(((Message) object).arg2);
	}

	/**
	 * Both upgrade dialogs share the upgrade_dialog layout and differ only in message text and
	 * listener.
	 */
	private void createFirUpdateDialog(){
		View mBaseView = (View) View.inflate(this, R.layout.upgrade_dialog, null);
		TextView textView = (TextView) mBaseView.findViewById(R.id.title);
		textView.setText(Utils.getStr(R.string.warning));
		TextView textView1 = (TextView) mBaseView.findViewById(R.id.message);
		textView1.setText(Utils.getStr(R.string.fir_low));
		Button button = (Button) mBaseView.findViewById(R.id.ok);
		button.setText(Utils.getStr(R.string.to_upgrad));
		button.setOnClickListener(firUpdateClickListener);
		Button button1 = (Button) mBaseView.findViewById(R.id.cancle);
		button1.setText(Utils.getStr(R.string.iknow));
		button1.setOnClickListener(firUpdateClickListener);
		LinearLayout no_remind_ll = (LinearLayout) mBaseView.findViewById(R.id.no_remind_ll);
		no_remind_ll.setTag("fir_upgrade_no_remind");
		no_remind_ll.setOnClickListener(firUpdateClickListener);
		mBaseView.findViewById(R.id.no_remind_ck).setOnClickListener(firUpdateClickListener);
		dialogUtils.showMyDialog(mBaseView,false);
	}	
	
	private void createAPPUpdateDialog(){
		View mBaseView = (View) View.inflate(this, R.layout.upgrade_dialog, null);
		TextView textView = (TextView) mBaseView.findViewById(R.id.title);
		textView.setText(Utils.getStr(R.string.warning));
		TextView textView1 = (TextView) mBaseView.findViewById(R.id.message);
		textView1.setText(Utils.getStr(R.string.app_low));
		Button button = (Button) mBaseView.findViewById(R.id.ok);
		button.setText(Utils.getStr(R.string.to_upgrad));
		button.setOnClickListener(appUpdateClickListener);
		Button button1 = (Button) mBaseView.findViewById(R.id.cancle);
		button1.setText(Utils.getStr(R.string.iknow));
		button1.setOnClickListener(appUpdateClickListener);
		LinearLayout no_remind_ll = (LinearLayout) mBaseView.findViewById(R.id.no_remind_ll);
		no_remind_ll.setTag("app_upgrade_no_remind");
		no_remind_ll.setOnClickListener(appUpdateClickListener);
		mBaseView.findViewById(R.id.no_remind_ck).setOnClickListener(appUpdateClickListener);
		dialogUtils.showMyDialog(mBaseView,false);
	}
	
	/**
	 * Every button of the firmware dialog routes here; only ok and cancle close the dialog.
	 */
	View.OnClickListener firUpdateClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ok:
				dialogUtils.dismiss();
				Intent intent = new Intent(BaseActivity.this,
						WebActivity.class);
				intent.putExtra("top_title",Utils.getStr(R.string.help));
				// The help page is a bundled asset, chosen by the system language.
				if(Utils.isChinese())
					intent.putExtra("web_url", "file:///android_asset/webup_zh.html");
				else
					intent.putExtra("web_url", "file:///android_asset/webup_en.html");
				startActivity(intent);
				break;
			case R.id.cancle:
				dialogUtils.dismiss();
				break;
			// The checkbox's own click has already toggled it, so its current state is saved as
			// "1" or "0".
			case R.id.no_remind_ck://记录是否不再提示
				Utils.shareEdit("fir_upgrade_no_remind", ((CheckBox)v).isChecked()?"1":"0");
				break;
			// Clicking the row finds the checkbox inside it, toggles it by hand, then saves the
			// new state.
			case R.id.no_remind_ll:
				CheckBox ck = (CheckBox) v.findViewById(R.id.no_remind_ck);
				ck.setChecked(!ck.isChecked());
				Utils.shareEdit("fir_upgrade_no_remind", ck.isChecked()?"1":"0");
				break;
			}
		}};
		
		View.OnClickListener appUpdateClickListener = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				// Shows loading and asks for the apk version; handler case 6, or a failure case -1
				// or -2, dismisses the loading dialog.
				case R.id.ok:
					dialogUtils.dismiss();
					dialogUtils.showLoading(Utils.getStr(R.string.updateing));
					cgi.get_apk_version(6);
					break;
				case R.id.cancle:
					dialogUtils.dismiss();
					break;
				case R.id.no_remind_ck://记录是否不再提示
					Utils.shareEdit("app_upgrade_no_remind", ((CheckBox)v).isChecked()?"1":"0");
					break;
				case R.id.no_remind_ll:
					CheckBox ck = (CheckBox) v.findViewById(R.id.no_remind_ck);
					ck.setChecked(!ck.isChecked());
					Utils.shareEdit("app_upgrade_no_remind", ck.isChecked()?"1":"0");
					break;
				}
			}};
	
	/**
	 * 当前版本是否低于所有指定版本
	 * @param localVersion
	 * @param versions
	 * @return
	 */
	private boolean checkVersion(String localVersion , String[] versions){
		// Every non-digit is stripped before parsing, so "A105" compares as 105. A version with no
		// digits makes parseLong throw.
		String regEx="[^0-9]";   
		boolean check = true,isFirst = true;
		Long local;
		Long aa;
		Pattern p = Pattern.compile(regEx);   
	    Matcher m = p.matcher(localVersion);  
	    for(String ver : versions){
	    	Matcher m1 = p.matcher(ver);
	    	// local is parsed again on each pass; replaceAll resets the matcher, so it yields the
	    	// same number every time.
	    	local = Long.parseLong(m.replaceAll("").trim());
	    	aa = Long.parseLong(m1.replaceAll("").trim());
	    	if(isFirst){
	    		isFirst = false;
	    		// The first entry sets the result and later ones AND into it, so the result is
	    		// true only if every listed version is greater than local.
	    		check = (aa > local) ? true : false;
	    	}else{
	    		check &=(aa > local);
	    	}
	    	LogUtils.i("----local="+local+"---ver="+aa+"----isupdate="+(aa > local));
	    }
	    return check;
	}
	
	/**
	 * 当前版本是否与指定版本之一相同
	 * @param localVersion
	 * @param versions
	 * @return
	 */
	private boolean checkSameVersion(String localVersion , String[] versions){
		String regEx="[^0-9]";   
		boolean check = true,isFirst = true;
		Long local;
		Long aa;
		Pattern p = Pattern.compile(regEx);   
	    Matcher m = p.matcher(localVersion);  
	    for(String ver : versions){
	    	Matcher m1 = p.matcher(ver);
	    	// Same digit-only parse as checkVersion; for example, "A105" becomes 105.
	    	local = Long.parseLong(m.replaceAll("").trim());
	    	aa = Long.parseLong(m1.replaceAll("").trim());
	    	if(isFirst){
	    		isFirst = false;
	    		// The first entry sets the result and later ones OR into it, so the result is true
	    		// if any listed version equals local.
	    		check = (aa-local == 0  ) ?  true : false;
	    	}else{
	    		check |=(aa-local == 0 );
	    	}
	    	LogUtils.i("----local="+local+"---ver="+aa+"----issame="+(aa-local == 0));
	    }
	    return check;
	}
	
	/**
	 *  添加提示界面，拦截其他事件
	 */
	public void createExitAppDialog() {
		// The old dialog is dismissed and a fresh non-cancellable one is built; its only button,
		// exit_ok, goes through menuClickListener, which stops transfers and finishes.
		if(dialogUtils != null){
			dialogUtils.dismiss();
		}
		dialogUtils = DialogUtils.instance(this);
		dialogUtils.setCancle(false);
		dialogUtils.setCancleAble(false);
		View mBaseView = View.inflate(this, R.layout.black_dialog, null);
		TextView title = (TextView) mBaseView.findViewById(R.id.title);
		title.setText(Utils.getStr(R.string.tips));
		TextView title1 = (TextView) mBaseView.findViewById(R.id.message);
		title1.setText(Utils.getStr(R.string.exit_message));
		mBaseView.findViewById(R.id.exit_ok).setOnClickListener(menuClickListener);
		dialogUtils.showMyDialog(mBaseView, false);
	}	
	
	
	@SuppressLint("NewApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Each visible fragment in list order is offered the key until one returns true; after
		// that, later fragments are skipped and the back handling below does not run.
		boolean doKeyDown = true;
		for (BaseFragement ff : fragments) {
			if (!ff.isHidden() && doKeyDown){
				doKeyDown =  !ff.onKeyDown(keyCode,event);
			}
		}
		if (keyCode == KeyEvent.KEYCODE_BACK && doKeyDown) { // 监控/拦截/屏蔽返回键
			SmbTransferManager manager = SmbTransferManager.getInstance();

			// While SMB transfers are running, back asks for confirmation, and the dialog's ok and
			// cancle go to menuClickListener.
			if (manager.hasExcuted()) {
				dialogUtils.setTitle(Utils.getStr(R.string.tips))
						.setMessage(Utils.getStr(R.string.exists))
						.setOk_str(Utils.getStr(R.string.confirm))
						.setCancle_str(Utils.getStr(R.string.cancle))
						.setOk_onClickListener(menuClickListener)
						.setCancle_onClickListener(menuClickListener)
						.show();
			} else {
				if(isClose){
					finish();
				}else{
					isClose = true;
					Utils.Toast(Utils.getStr(R.string.press_again));
					// Delaying closeRunnable gives the 5-second window for the second press.
					handler.postDelayed(closeRunnable, 5000);
				}
			}
		}
		return false;
	}
	
	Runnable closeRunnable = new Runnable() {
		@Override
		public void run() {
			isClose = false;
		}
	};

   @Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	LogUtils.i("---requestCode--------"+requestCode+"------resultCode-----"+resultCode);
   if(requestCode == 100 && data != null){
	   data.getBooleanExtra("connect", false);
   }
}
   
   @Override
protected void onDestroy() {
	super.onDestroy();
	// Transfers are stopped while ClientManager is still set up, and deinie comes after them. A home
	// that a newer one has replaced leaves the newer one's receiver and session in place.
	if (home == this)
		BroadUtils.getBroadUtils().releaseBroadCast();
	//退出应用程序时，停止所有的传输
	FileUtils.instance().allExcuteStop();
	//清除所有传输中的数据
	ClientManager.getExcuteManager().stopAllExcute();
	SmbTransferManager.getInstance().stopAllTransfer();
	if (home == this) {
		ClientManager.deinie();
		home = null;
	}
	
	// Unbinds the service bound in initData, which ends its backup.
	unbindService(backUpConnection);
	
	// Undoes the regestBroad in initData.
	mShutDownBroadCast.unRegestBroad();
	
	LogUtils.i("===========Ondestory===========");
}
}
