/*
 * Shows and updates ongoing progress notifications for copy, delete and move tasks, plus short
 * reminder notifications that dismiss themselves. A task notification is created with its task id
 * as notification id, and the Notification and a NotifyInfo holding the task's progress are kept
 * in two static maps under that id. Progress arrives as broadcasts through the static receiver,
 * which hands any tracked id to excuteReceiver; that method updates the NotifyInfo from the intent
 * extras and redraws the same Notification via refreshExcuteNotify, or cancels it once the task
 * ends. The static receiver and handler reach the object through the singleton field, so
 * instance() must have been called before either fires.
 */
package com.tornerio.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.format.Formatter;
import android.widget.RemoteViews;

import com.tornerio.samba.file.SmbFileExcuteManager;
import com.tornerio.ui.R;
import com.tornerio.ui.FileExcuteDialogActivity;
import com.tornerio.vo.ExcutedInfo;
import com.lidroid.xutils.util.LogUtils;
import com.syvatec.client.vo.FileExcuteInfo;

import java.util.HashMap;
import java.util.Map;

public class NotifyManager {
	
	private NotificationManager notificationManager;
	private Context context;
	private static NotifyManager notifyManager;
	/**
	 * Keyed by task id, which is also the notification id; holds the Notification whose
	 * RemoteViews are changed and reposted on every refresh.
	 */
	private static Map<Integer, Notification> notifys = new HashMap<Integer, Notification>();
	/**
	 * Progress state per task id, filled in by broadcasts and read by refreshExcuteNotify.
	 */
	private static Map<Integer, NotifyInfo> notifyInfos = new HashMap<Integer, NotifyInfo>();
	public static void initReceiver(Context context){
	}
	private NotifyManager(Context context){
		this.context = context;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
	}
	/**
	 * Lazy singleton; the Context from the first call is kept for the life of the process and
	 * later Context arguments are ignored.
	 */
	public static NotifyManager instance(Context context){
		if(notifyManager == null) {
			notifyManager = new NotifyManager(context);
		}
		return notifyManager;
	}
	
	/**
	 * Returns -1 without posting when no NotificationManager was obtained, otherwise the given
	 * excuteID. The progress bar starts at 0 of 100 and the text at "0M/0M" until the first
	 * refresh.
	 */
	public int createExcuteNotify(boolean isLocal, int excuteID, int excuteType){
		if(notificationManager == null) {
			return -1;
		}
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.notifycation);
		// ----------- 设置通知栏里动态显示的views -----------
		remoteViews.setProgressBar(R.id.notify_progress, 100, 0, false);
		remoteViews.setImageViewResource(R.id.notification_icon,
		        R.drawable.syvatec_app_logo);
		remoteViews.setTextViewText(R.id.excute_type,
		        Utils.getStr(R.string.cacu_ing));
		remoteViews.setTextViewText(R.id.notify_message, "0M/0M");
		
		Intent button = new Intent("stop_task");
		button.setPackage(context.getPackageName());
		button.putExtra("excuted_id", String.valueOf(excuteID));
		button.putExtra("isLocal", isLocal);
		button.putExtra("excuteType", excuteType);
		// The request code excuteID+1000 gives each task its own PendingIntent, so the stop button
		// of one task does not replace another's; FLAG_UPDATE_CURRENT refreshes the extras if the
		// same id is reused.
		PendingIntent intent_btn = PendingIntent.getBroadcast(context, excuteID+1000, button, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.close_ll,intent_btn);
		
		Intent intent = new Intent();
		intent.setPackage(context.getPackageName());
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent, 4);
		mBuilder.setContent(remoteViews)
		.setContentIntent(pendingIntent)
		.setWhen(System.currentTimeMillis())
		.setTicker(Utils.getStr(R.string.excute_ing))
		.setPriority(Notification.PRIORITY_DEFAULT)
		.setOngoing(true)
		.setSmallIcon(R.drawable.syvatec_app_logo);
		Notification notification = mBuilder.build();
	
		// Posting and storing under the same id is what lets refreshExcuteNotify and clearNotify
		// find this notification later.
		notificationManager.notify(excuteID, notification);
		notifys.put(excuteID, notification);
		// Placeholder with zero lengths and no title or path; the broadcasts fill in the real
		// values.
		notifyInfos.put(excuteID,  new NotifyInfo(null, 0, 0, 0, excuteID, excuteType, null));
		
		return excuteID;
	}
	/**
	 * Posts a plain reminder with the message as ticker and body text, opening cls when tapped. It
	 * is not stored in the maps, so clearNotify ignores it; the handler cancels it directly about
	 * 3 seconds later.
	 */
	public int createRemindNotify(Class<? extends Activity> cls, String remidMessage, int excuteID){
		if(notificationManager == null) {
			return -1;
		}
		LogUtils.i("-------notify createRemindNotify");
		int icon = R.drawable.syvatec_app_logo;
		CharSequence tickerText = remidMessage;
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
		                R.layout.remind_notify);
		
		remoteViews.setTextViewText(R.id.notify_message, remidMessage);
		notification.contentView = remoteViews;
		Intent notification_intent = new Intent(context, cls);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
        notification_intent, 0);
		notification.contentIntent = pendingIntent;
		notificationManager.notify(excuteID, notification);
		// clear the reminder after 3 seconds
		handler.postDelayed(new WaitExcute(excuteID), 3000);
		
		return excuteID;
	}
	/**
	 * Returns -1 for an untracked id. Otherwise it rewrites the stored Notification's content view
	 * with the task type, file path, percentage and sizes, points the tap action at
	 * FileExcuteDialogActivity for this task, and reposts it under the same id so it replaces the
	 * current one.
	 */
	public int refreshExcuteNotify(NotifyInfo notifyInfo){
		LogUtils.i("-------notify refreshExcuteNotify");
		if(!notifys.containsKey(notifyInfo.getExcutedID())) {
			return -1;
		}
		Notification notification = notifys.get(notifyInfo.getExcutedID());
		RemoteViews remoteViews = notification.contentView;
		remoteViews.setTextViewText(R.id.excute_type, getExcuteType(notifyInfo));
		remoteViews.setTextViewText(R.id.notify_title, notifyInfo.getFilePath());
		// Skips the bar while the total is 0, which avoids dividing by zero. Example: 512 of 2048
		// bytes gives 512*100/2048 = 25 percent; the product is a long, so the multiply by 100
		// does not overflow int.
		if(notifyInfo.getAllLength() != 0) {
			remoteViews.setProgressBar(R.id.notify_progress, 100, (int)(notifyInfo.getExcutedLength() *100/notifyInfo.getAllLength()), false);
		}
		remoteViews.setTextViewText(R.id.notify_message, new StringBuilder(Formatter.formatFileSize(context, notifyInfo.getExcutedLength()))
		.append("/").append(Formatter.formatFileSize(context, notifyInfo.getAllLength())).toString());
		
		Intent notification_intent = new Intent(context, FileExcuteDialogActivity.class);
		notification_intent.putExtra("excute_type", notifyInfo.getExcuteType());
		notification_intent.putExtra("excute_id", notifyInfo.getExcutedID());
		// Using the task id as request code keeps one PendingIntent per task, so each notification
		// opens the dialog with its own extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyInfo.getExcutedID(),
		        notification_intent,  0);
		notification.contentIntent = pendingIntent;
		notificationManager.notify(notifyInfo.getExcutedID(), notification);
		
		return notifyInfo.getExcutedID();
	}
	
	/**
	 * Cancels only ids present in notifys; the map entries are left in place.
	 */
	public void clearNotify(int notifyID){
		if(notifys.containsKey(notifyID)) {
			notificationManager.cancel(notifyID);
			LogUtils.i("-------notify cancle");
		}
	}
	
	

	/**
	 * Maps the task type to a localized label; any other type gives an empty string.
	 */
	private String getExcuteType(NotifyInfo notifyInfo){
		String excuteType = "";
		switch (notifyInfo.getExcuteType()) {
			case ExcutedInfo.ExcuteType.CopyFile:
				excuteType = Utils.getStr(R.string.copy);
				break;
			case ExcutedInfo.ExcuteType.DeleteFile:
				excuteType = Utils.getStr(R.string.delete);
				break;
			case ExcutedInfo.ExcuteType.MoveFile:
				excuteType = Utils.getStr(R.string.move);
				break;
	
			default:
				break;
		}
		return excuteType;
	}
	
	/**
	 * Expects a numeric "excuted_id" that is already tracked, which the receiver checks before
	 * calling. Local actions carry lengths as string extras that are parsed with Long.parseLong;
	 * device actions carry a FileExcuteInfo parcelable instead. Progress actions update the
	 * NotifyInfo and fall through to the refresh at the end; success actions set the done length
	 * to the total so the bar shows 100 percent, refresh once, cancel and return; failure actions
	 * only cancel and return.
	 */
	private void excuteReceiver (Intent intent) {
		String action = intent.getAction();
		int notificId = Integer.parseInt(intent.getStringExtra("excuted_id"));
		NotifyInfo notifyInfo = notifyInfos.get(notificId);
		FileExcuteInfo fileExcuteInfo = intent.getParcelableExtra("file_excute_info");
		
		if("local_file_caculater".equals(action)) {
			LogUtils.i("---notify caculater");
			notifyInfo.setAllLength(Long.parseLong(intent.getStringExtra("all_length")));
		}else if ("local_file_caculater_success".equals(action)) {
			LogUtils.i("---notify caculater end");
			notifyInfo.setAllLength(Long.parseLong(intent.getStringExtra("all_length")));
		}else if ("local_file_copy".equals(action)) {
			LogUtils.i("---notify copying");
			notifyInfo.setTitle(intent.getStringExtra("file_name"));
			notifyInfo.setAllLength(Long.parseLong(intent.getStringExtra("all_length")));
			notifyInfo.setExcutedLength(Long.parseLong(intent.getStringExtra("excuted_length")));
			notifyInfo.setFilePath(intent.getStringExtra("file_path"));
		}else if ("local_file_copy_success".equals(action)) {
			LogUtils.i("---notify copy end");
			notifyInfo.setExcutedLength(notifyInfo.getAllLength());
			refreshExcuteNotify(notifyInfo);
			clearNotify(notificId);
			return;
		}else if ("local_file_delete".equals(action)) {
			LogUtils.i("---notify deleteing");
			notifyInfo.setTitle(intent.getStringExtra("file_name"));
			notifyInfo.setAllLength(Long.parseLong(intent.getStringExtra("all_length")));
			notifyInfo.setExcutedLength(Long.parseLong(intent.getStringExtra("excuted_length")));
			notifyInfo.setFilePath(intent.getStringExtra("file_path"));
			LogUtils.i("---notify allLen="+notifyInfo.getAllLength()+"----excutedlen="+notifyInfo.getExcutedLength());
		}else if ("local_file_delete_success".equals(action)) {
			LogUtils.i("---notify delete end");
			notifyInfo.setExcutedLength(notifyInfo.getAllLength());
			refreshExcuteNotify(notifyInfo);
			clearNotify(notificId);
			return;
		}else if ("local_file_move".equals(action)) {
			LogUtils.i("---notify moveing");
			notifyInfo.setTitle(intent.getStringExtra("file_name"));
			notifyInfo.setAllLength(Long.parseLong(intent.getStringExtra("all_length")));
			notifyInfo.setExcutedLength(Long.parseLong(intent.getStringExtra("excuted_length")));
			notifyInfo.setFilePath(intent.getStringExtra("file_path"));
			LogUtils.i("---notify allLen="+notifyInfo.getAllLength()+"----excutedlen="+notifyInfo.getExcutedLength());
		}else if ("local_file_move_success".equals(action)) {
			LogUtils.i("---notify move end");
			notifyInfo.setExcutedLength(notifyInfo.getAllLength());
			refreshExcuteNotify(notifyInfo);
			clearNotify(notificId);
			return;
		}else if ("device_file_caculater".equals(action)) {
			LogUtils.i("---notify caculater");
			notifyInfo.setAllLength(fileExcuteInfo.getAllLength());
		}else if ("device_file_caculater_success".equals(action)) {
			LogUtils.i("---notify caculater end");
			notifyInfo.setAllLength(fileExcuteInfo.getAllLength());
		}else if ("device_file_copy".equals(action)) {
			LogUtils.i("---notify copying");
			notifyInfo.setTitle(fileExcuteInfo.getName());
			notifyInfo.setAllLength(fileExcuteInfo.getAllLength());
			notifyInfo.setExcutedLength(fileExcuteInfo.getExcutedLength());
			notifyInfo.setFilePath(fileExcuteInfo.getFilePath());
		}else if ("device_file_copy_sucess".equals(action)) {
			LogUtils.i("---notify copy end");
			notifyInfo.setExcutedLength(notifyInfo.getAllLength());
			refreshExcuteNotify(notifyInfo);
			clearNotify(notificId);
			return;
		}else if ("device_file_delete".equals(action)) {
			LogUtils.i("---notify deleteing");
			notifyInfo.setTitle(fileExcuteInfo.getName());
			notifyInfo.setAllLength(fileExcuteInfo.getAllLength());
			notifyInfo.setExcutedLength(fileExcuteInfo.getExcutedLength());
			notifyInfo.setFilePath(fileExcuteInfo.getFilePath());
			LogUtils.i("---notify allLen="+notifyInfo.getAllLength()+"----excutedlen="+notifyInfo.getExcutedLength());
		}else if ("device_file_delete_sucess".equals(action)) {
			LogUtils.i("---notify delete end");
			notifyInfo.setExcutedLength(notifyInfo.getAllLength());
			refreshExcuteNotify(notifyInfo);
			clearNotify(notificId);
			return;
		}else if ("device_file_move".equals(action)) {
			LogUtils.i("---notify moveing");
			notifyInfo.setTitle(fileExcuteInfo.getName());
			notifyInfo.setAllLength(fileExcuteInfo.getAllLength());
			notifyInfo.setExcutedLength(fileExcuteInfo.getExcutedLength());
			notifyInfo.setFilePath(fileExcuteInfo.getFilePath());
			LogUtils.i("---notify allLen="+notifyInfo.getAllLength()+"----excutedlen="+notifyInfo.getExcutedLength());
		}else if ("device_file_move_sucess".equals(action)) {
			LogUtils.i("---notify move end");
			notifyInfo.setExcutedLength(notifyInfo.getAllLength());
			refreshExcuteNotify(notifyInfo);
			clearNotify(notificId);
			return;
		}else if("device_file_delete_faild".equals(action)) {
			LogUtils.i("---notify delete faild");
			clearNotify(notificId);
			return;
		}else if("device_file_move_faild".equals(action)) {
			clearNotify(notificId);
			return;
		}else if("device_file_copy_faild".equals(action)) {
			clearNotify(notificId);
			return;
		}else if("stop_task".equals(action)) {
			LogUtils.i("------------停止任务");
			boolean isLocal = intent.getBooleanExtra("isLocal", false);
			int excuteType = intent.getIntExtra("excuteType", 0);
			if(isLocal) {
				FileUtils.instance().excuteFilesStop(notificId);
			}else {
				SmbFileExcuteManager.getInstance().stopExcute(notificId);
			}
			clearNotify(notificId);
			notifys.remove(notificId);
		}
		refreshExcuteNotify(notifyInfo);
	}
	
	/**
	 * Shared receiver for all task broadcasts. A missing or non-numeric id throws
	 * NumberFormatException, which is caught and printed; ids not in notifys are ignored, so
	 * broadcasts for tasks this class never created do nothing.
	 */
	public static BroadcastReceiver notifyBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtils.i("=====notify id="+intent.getStringExtra("excuted_id"));
			int id;
			try {
				id = Integer.parseInt(intent.getStringExtra("excuted_id"));
				LogUtils.i("----notifi action="+intent.getAction());
				if(notifys.containsKey(id)) {
					notifyManager.excuteReceiver(intent);
				}
				
				
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		
		}
	};
	/**
	 * Inner (non-static) class, so each instance is tied to the enclosing NotifyManager; adds the
	 * file path shown as the notification title and an Activity class to the base task info.
	 */
	public class NotifyInfo extends ExcutedInfo{
		private String filePath;
		public String getFilePath() {
			return filePath;
		}
		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}
		public Class<? extends Activity> getCla() {
			return cla;
		}
		public void setCla(Class<? extends Activity> cla) {
			this.cla = cla;
		}
		private Class<? extends Activity> cla;
		public NotifyInfo(String title, long allLength, long excutedLength,
				long file_count, int excutedID, int excuteType, Class<? extends Activity> cla) {
			super(title, allLength, excutedLength, file_count, excutedID, excuteType);
			this.cla = cla;
		}
		
	}
	
	/**
	 * Message what=1 cancels the notification whose id is boxed in msg.obj; it goes through the
	 * singleton, so it needs instance() to have run.
	 */
	static Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				notifyManager.notificationManager.cancel(
						(Integer) msg.obj);
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Carries the reminder id to the handler; its run() only sends a message and is invoked
	 * directly by the handler rather than through start().
	 */
	class WaitExcute extends Thread{
		private int id;
		public WaitExcute(int id) {
			this.id = id;
		}
		@Override
		public void run() {
			super.run();
			handler.sendMessage(handler.obtainMessage(1, id));
		}
	}
	
}
