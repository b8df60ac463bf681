/*
 * Keeps a static list of the app's BaseActivityImpl screens and reacts to wifi and blacklist
 * broadcasts with dialogs shown over the last screen in that list. onCreate sets up the toast,
 * database, log and crash helpers, then initData registers three receivers that each post to the
 * shared handler under their own code. handleMessage dispatches on msg.what to wifiChange,
 * wifiStateChange or a dialog builder. Every dialog goes into the single dialogUtils field, so
 * building one dismisses the one before it. The confirm buttons save the current BSSID under
 * connect_bssid and finish all listed activities through closeApp.
 */
package com.tornerio.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.tornerio.broad.WifiConnectBroadCast;
import com.tornerio.broad.ListBlackBroadCast;
import com.tornerio.broad.WifiStateBroadCast;
import com.tornerio.common.BaseActivityImpl;
import com.tornerio.utils.BroadUtils;
import com.tornerio.utils.CrashHandler;
import com.tornerio.utils.DialogUtils;
import com.tornerio.utils.NotifyManager;
import com.tornerio.utils.Utils;
import com.tornerio.utils.WifiAdmin;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
	public static MyApplication application = new MyApplication();
	/**
	 * Activities are kept in the order they were added. The dialog builders and click listeners
	 * treat the last entry as the screen in front.
	 */
	private static List<BaseActivityImpl> activities = new ArrayList<BaseActivityImpl>();
	private DialogUtils dialogUtils;
	private ListBlackBroadCast blackBroadCast;
	private WifiStateBroadCast wifiStateBroadCast;
	/**
	 * stateFirst, wifiChange and conWifiFirst each make the first event of their kind after
	 * startup only clear the flag; only later events act.
	 */
	private boolean stateFirst = true;
	private boolean wifiChange = true;
	private WifiAdmin wifiAdmin;
	private WifiConnectBroadCast wifiConnectBroadCast;
	@Override
	public void onCreate() {
		super.onCreate();
		Utils.ToastInstance(getApplicationContext());
		Utils.DBInstance(getApplicationContext());
		Utils.configLog("info", false);
		CrashHandler crashHandler = new CrashHandler(getApplicationContext(), Environment.getExternalStorageDirectory().getAbsolutePath() + "/Syvatec/Bug_Info/");
		crashHandler.setmSaveBug(false);
		initData();
	}

	public void addActivity(BaseActivityImpl activity){
		activities.add(activity);
	}
	public void removeActivity(BaseActivityImpl activity){
		// remove(Object) drops only the first matching entry; an activity that is not in the list
		// leaves it unchanged.
		if(activities.contains(activity)) activities.remove(activity);
	}
	/**
	 * 获取当前activity，并将其他activity关闭
	 */
	private Activity closeOtherActivity(){
		// With one or no activity, nothing is finished and null is returned. The finished
		// activities are not taken out of the list here.
		if(activities.size()>1){
			for(int i=0;i<activities.size()-1;i++){
				activities.get(i).finish();
			}
			return activities.get(activities.size()-1);
		}
		return null;
	}

	public void closeApp(){
		for(Activity activity:activities){
			activity.finish();
		}
		// The list is emptied at once, so any code that reads activities.get(size-1) after
		// closeApp would fail on an empty list.
		activities.clear();
	}
	//初始化
	public void initData(){
		//初始化通知管理器
		NotifyManager.instance(getApplicationContext());
		BroadUtils.instance(getApplicationContext());
		// The handler field is set when the object is constructed, before onCreate, so it is
		// non-null here. The codes 1, 2 and 4 passed to the receivers must match the cases in
		// handleMessage.
		wifiConnectBroadCast = new WifiConnectBroadCast(this,handler,1);
		wifiStateBroadCast = new WifiStateBroadCast(this, handler, 2);
		blackBroadCast = new ListBlackBroadCast(this, handler, 4);
		wifiAdmin = new WifiAdmin(this);
		blackBroadCast.register();
		wifiStateBroadCast.register();
		wifiConnectBroadCast.regestBroad();
	}

	/**
	 * 创建定制dialog之前调用此方法，确保所有activity都允许创建dialog
	 */
	public boolean canCreateDialog(List<BaseActivityImpl> activities){
		// A null list refuses a dialog, while an empty list allows one. A single activity whose
		// createApplicationDialog returns false blocks it for all.
		if(activities == null)
			return false;
		for(BaseActivityImpl base:activities){
			if(!base.createApplicationDialog())
				return false;
		}
		return true;
	}
	private boolean conWifiFirst = true;
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			LogUtils.i("=====application reciver broadcast what="+msg.what);
			switch (msg.what) {
			case 1:
				// Only a new connection reaches wifiChange, not connecting or disconnected states.
				if(msg.arg1 == WifiConnectBroadCast.Wifi_Connect_Type_Success)
					wifiChange(msg);
				break;
			case 2:
                wifiStateChange((WifiStateBroadCast.WifiState) msg.obj);
				break;
			case 3:
				 LogUtils.i("++++++++++++++++++++++不会再次Netac连接");
				// The first code-3 message is swallowed. Only later ones can show the reconnect
				// dialog.
				if(conWifiFirst){
					conWifiFirst = false;
					return ;
				}
				if(canCreateDialog(activities))
					createConNetcWifiDialog();
				break;
			case 4:
				String mac =  msg.obj.toString();
				// The comparison ignores case, so "AA:BB" matches "aa:bb". A match means the
				// blacklisted MAC is this device's own, and the exit dialog is shown.
				if(mac.toLowerCase().equals(wifiAdmin.getMacAddress().toLowerCase())){
					createExitAppDialog();
				}
				break;
			}
		}
	};
	/**
	 * Serves both the exit dialog (exit_ok) and the refresh dialog (ok).
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.exit_ok:
				if(dialogUtils != null)
					dialogUtils.dismiss();
				//保存当前wifi的BSSID
				Utils.shareEdit("connect_bssid", wifiAdmin.getBSSID());
				closeApp();
				break;
			case R.id.ok:
				if(dialogUtils != null)
					dialogUtils.dismiss();
				//保存当前wifi的BSSID
				Utils.shareEdit("connect_bssid", wifiAdmin.getBSSID());
				// closeApp清空列表前先取得当前activity
				Context context = activities.get(activities.size()-1);
				closeApp();
				 // The intent is started from the Application context, which is not an activity,
				 // so FLAG_ACTIVITY_NEW_TASK is needed to launch BaseActivity.
				 Intent intent = new Intent(context,BaseActivity.class);
				 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				 startActivity(intent);
				break;
			}
		}
	};
	/**
	 * The first call only clears the flag. Later calls do nothing while the BSSID equals the one
	 * saved as connect_bssid, which is written when the user confirms a dialog. If the BSSID
	 * differs, a network whose BSSID passes isSyvatecDriver gets the refresh dialog, and any other
	 * network gets the reconnect dialog.
	 */
	private void wifiChange(Message msg) {
		if(wifiChange){
			wifiChange = false;
		}else{
			if(wifiAdmin.getBSSID().equals(Utils.shareGet("connect_bssid", ""))){
				 LogUtils.i("-------------no change");
				return ;
			}
			 LogUtils.i("-------------change");
			if(Utils.isSyvatecDriver(wifiAdmin.getBSSID())){//提示刷新数据
				if(canCreateDialog(activities))
					createRefreshDialog();
				
			}else{//提示重新连接wifi
				if(canCreateDialog(activities))
					createConNetcWifiDialog();
			}
		}
	}

	private void wifiStateChange(WifiStateBroadCast.WifiState wifiState) {
		// After the first event, only ENABLED shows a toast; every other state does nothing.
		if(stateFirst){
			stateFirst = false;
		}else{
			switch(wifiState){
				case ENABLED:
					Utils.Toast("WiFi开启成功");
					break;
				case DISABLING:
					break;
				case DISABLED:
					break;
				case ENABLING:
					break;
				case UNKNOWN:
					break;

			}
		}
	}
	/**
	 * Serves the open-wifi dialog. Cancel closes every activity, while OK turns wifi on and opens
	 * ScanWifiActivity before closing the rest.
	 */
	View.OnClickListener wifiStateClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.cancle:
				dialogUtils.dismiss();
				closeApp();
				break;
			case R.id.ok:
				wifiAdmin.openWifi();
				dialogUtils.dismiss();
				// The intent is built before closeApp because closeApp empties the list this call
				// reads.
				Intent intent = new Intent(activities.get(activities.size()-1),ScanWifiActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				closeApp();
				break;
			}
		}
	};
	/**
	 * Serves the reconnect dialog. OK opens ScanWifiActivity with isReconnect set to true and then
	 * closes every listed activity.
	 */
	View.OnClickListener wifiConnectClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.cancle:
				dialogUtils.dismiss();
				closeApp();
				break;
			case R.id.ok:
				dialogUtils.dismiss();
				Activity activity = activities.get(activities.size()-1);
				Intent intent = new Intent(activities.get(activities.size()-1),ScanWifiActivity.class);
				intent.putExtra("isReconnect", true);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				closeApp();
				break;
			}
		}
	};
	public void createRefreshDialog() {
		if(dialogUtils!=null){
			dialogUtils.dismiss();
		}
        // The size check guards the get(size-1) call below. Unlike the other builders, this one
        // also returns when WebActivity is in front.
        if(activities.size()<1)
            return;
		Activity activity = activities.get(activities.size()-1);
		if(activity instanceof ScanWifiActivity || activity instanceof TestWifiActivity || activity instanceof WebActivity)
			return;
		// The custom layout wires only its ok view, to clickListener, which saves the BSSID and
		// restarts at BaseActivity.
		dialogUtils = DialogUtils.instance(activities.get(activities.size()-1));
		View mBaseView = View.inflate(activities.get(activities.size()-1), R.layout.resert_app_dialog, null);
		TextView textView = (TextView) mBaseView.findViewById(R.id.title);
		textView.setText(Utils.getStr(R.string.tips));
		TextView textView1 = (TextView) mBaseView.findViewById(R.id.message);
		textView1.setText(Utils.getStr(R.string.connect_new_device));
		View ok_tView = mBaseView.findViewById(R.id.ok);
		ok_tView.setOnClickListener(clickListener);
		dialogUtils.showMyDialog(mBaseView);
	}
	public void createOpenWifiDialog() {
		if(dialogUtils!=null){
			dialogUtils.dismiss();
		}
        if(activities.size()<=0)
            return;
		Activity activity = activities.get(activities.size()-1);
		if(activity instanceof ScanWifiActivity || activity instanceof TestWifiActivity)
			return;
		dialogUtils = DialogUtils.instance(activities.get(activities.size()-1));
        // The dialog cannot be dismissed without a choice, so either wifi is turned on or the app
        // exits.
        dialogUtils.setCancle(false);
        dialogUtils.setCancleAble(false);
	        	dialogUtils.setTitle(Utils.getStr(R.string.tips)).setMessage(Utils.getStr(R.string.wifi_closed)).setOk_onClickListener(wifiStateClickListener).
				setOk_str(Utils.getStr(R.string.open)).setCancle_str(Utils.getStr(R.string.exit)).setCancle_onClickListener(wifiStateClickListener).show();
	}
	public void createConNetcWifiDialog() {
		if(dialogUtils!=null){
			dialogUtils.dismiss();
		}
        if(activities.size()<=0)
            return;
		// No dialog appears over ScanWifiActivity or TestWifiActivity, since those screens already
		// handle the wifi connection.
		Activity activity = activities.get(activities.size()-1);
		if(activity instanceof ScanWifiActivity || activity instanceof TestWifiActivity)
			return;
		dialogUtils = DialogUtils.instance(activities.get(activities.size()-1));
        dialogUtils.setCancle(false);
        dialogUtils.setCancleAble(false);
	        	dialogUtils.setTitle(Utils.getStr(R.string.tips)).setMessage(Utils.getStr(R.string.is_reconnect)).setOk_onClickListener(wifiConnectClickListener).
				setOk_str(Utils.getStr(R.string.reconnect)).setCancle_str(Utils.getStr(R.string.exit)).setCancle_onClickListener(wifiConnectClickListener).show();
	}

	//创建退出app对话框
	public void createExitAppDialog(){
		// Dismissing first keeps at most one dialog open, because dialogUtils holds only the
		// latest.
		if(dialogUtils!=null){
			dialogUtils.dismiss();
		}
		if(activities.size()<=0)
			return;
		Activity activity = activities.get(activities.size()-1);
		if(activity instanceof ScanWifiActivity || activity instanceof TestWifiActivity)
			return;
		dialogUtils = DialogUtils.instance(activity);
		dialogUtils.setCancle(false);
		dialogUtils.setCancleAble(false);
		// Only exit_ok gets a listener, so the only way out of this non-cancelable dialog is to
		// save the BSSID and close the app.
		View mBaseView = View.inflate(activity, R.layout.black_dialog, null);
		TextView title = (TextView) mBaseView.findViewById(R.id.title);
		title.setText(Utils.getStr(R.string.tips));
		TextView title1 = (TextView) mBaseView.findViewById(R.id.message);
		title1.setText(Utils.getStr(R.string.exit_message));
		mBaseView.findViewById(R.id.exit_ok).setOnClickListener(clickListener);
		dialogUtils.showMyDialog(mBaseView);
	}
}
