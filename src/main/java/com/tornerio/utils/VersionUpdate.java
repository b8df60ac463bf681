/*
 * Downloads a new app package with xUtils HttpUtils, shows its progress in a custom status-bar
 * notification, and then opens the system package installer. update stores the caller's context
 * and optional listener in static fields. showNotify then posts the notification and starts the
 * download. The download callbacks update that same notification and the listener, and on success
 * or failure they cancel it and clear showNotification. All state is static, so only one download
 * is tracked at a time, and a later update call overwrites the notification, context and listener
 * of an earlier one.
 */
package com.tornerio.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.tornerio.ui.R;
import com.tornerio.ui.UpdateLogActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

/**
 * 版本更新
 */
public class VersionUpdate {
	private static VersionUpdate versionUpdate;
    private static NotificationManager notificationManager;
    private static Notification notification;
    private static RemoteViews remoteViews;
	private static Activity activity;
	/**
	 * Set by each update call and read later by the download callbacks, both to build the
	 * notification's click intent and to start the installer. onLoading casts it to Activity, so
	 * callers must pass an Activity.
	 */
	private static Context context;
	/**
	 * Set to true when showNotify runs and back to false when the download succeeds or fails;
	 * isShow reports it.
	 */
	private static boolean showNotification = false;
	/**
	 * Optional listener, where null means progress appears only in the notification. The callbacks
	 * read this field each time they fire, so a setVersionStatus call during a download affects
	 * later events.
	 */
	private static VersionStatus status;
	
	/**
	 * onStart fires once the notification is posted, downLoading fires on every progress event
	 * with byte counts, and downSuccess fires just before the installer opens. Nothing is called
	 * on failure.
	 */
	public interface VersionStatus{
		public void downLoading(long total, long current);
		public void downSuccess();
		public void onStart();
	}
	
	/**
	 * Passes null to showNotify, so onStart is skipped. The download callbacks still use whatever
	 * listener setVersionStatus last stored.
	 */
	public static void update(Context activity, Class<? extends Activity> activityClass, String updatePath, String apkFilePath){
		VersionUpdate.context = activity;
	    showNotify(activity, activityClass, updatePath, apkFilePath, null);
	}
	public static boolean isShow(){
		return showNotification;
	}
	
	public static void setVersionStatus(VersionStatus versionStatus){
		status = versionStatus;
	}
	/**
	 * Replaces the static listener first, so onStart and all later callbacks go to versionStatus.
	 */
	public static void update(Context activity, Class<? extends Activity> activityClass, String updatePath, String apkFilePath, VersionStatus versionStatus){
		VersionUpdate.context = activity;
		status = versionStatus;
	    showNotify(activity, activityClass, updatePath, apkFilePath, status);
	}
	
	private VersionUpdate(Activity activity) {
		this.context = activity;
	}


    /**
     * The manager, notification and RemoteViews are kept in static fields because the download
     * callbacks update and cancel them after this method returns.
     */
    private static void showNotify(Context context, Class<? extends Activity> cla, String updatePath, String apkFilePath, VersionStatus status) {
    	showNotification = true;
        notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(
                        Context.NOTIFICATION_SERVICE);
        notification = new Notification(R.drawable.syvatec_app_logo, "Syvatec"
        				+ Utils.getStr(R.string.update), System.currentTimeMillis());

        remoteViews = new RemoteViews(context.getPackageName(), R.layout.notify_update);
        // Starts with a maximum of 100, and onLoading later resets the maximum to the total byte
        // count.
        remoteViews.setProgressBar(R.id.notify_progress, 100, 0, false);
        remoteViews.setImageViewResource(R.id.notification_icon,R.drawable.syvatec_app_logo);
        remoteViews.setTextViewText(R.id.notify_title, "Syvatec" + Utils.getStr(R.string.update));
        remoteViews.setTextViewText(R.id.notify_message, "0%");

        notification.contentView = remoteViews;
        // An empty intent serves as the first content intent; onLoading replaces it with one that
        // opens UpdateLogActivity.
        Intent notification_intent = new Intent();
        PendingIntent pendingIntent = PendingIntent.getActivity(
                        context.getApplicationContext(), 0, notification_intent, 0);
        notification.contentIntent = pendingIntent;
        // Every post and cancel uses the same id, R.id.notifycation, so only one update
        // notification ever exists.
        notificationManager.notify(R.id.notifycation, notification);
        if(status != null){
        	status.onStart();
        }
        
        downNewApp(updatePath, apkFilePath);
    }

    /**
     * showNotify must have run first, because the callbacks use the static notification, manager
     * and context.
     */
    public static void downNewApp(String downPath, final String filePath) {
        File file = new File(downPath);
        if (file.exists()) {
                file.delete();
        }
        HttpUtils http = new HttpUtils();
        http.download(downPath, filePath, false, false, new RequestCallBack<File>() {

                        @Override
                        public void onStart() {

                        }
                        @Override
                        public void onLoading(long total, long current,boolean isUploading) {
                                remoteViews = notification.contentView;
                                // The multiplication comes before the division on longs, so for
                                // example current 512 of total 2048 gives 100*512/2048 = 25%.
                                remoteViews.setTextViewText(R.id.notify_message, new StringBuilder().append(100*current/total).append("%").toString());
                                // The bar's maximum becomes the byte total, so the bar and the
                                // percentage stay in step; both longs are narrowed to int.
                                remoteViews.setProgressBar(R.id.notify_progress, (int)total, (int)current, false);
                                // While downloading, tapping the notification opens
                                // UpdateLogActivity with the extras of the calling Activity's
                                // intent.
                                Intent notification_intent = new Intent(context, UpdateLogActivity.class).putExtras(((Activity) context).getIntent());
                                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,notification_intent, 0);
                                notification.contentIntent = pendingIntent;
                                notificationManager.notify(R.id.notifycation, notification);
                                if(status != null){
                                	status.downLoading(total, current);
                                }
                        }

                        @Override
                        public void onSuccess(ResponseInfo<File> responseInfo) {
                        	// The listener is told first; then the notification is removed and the
                        	// flag cleared before the installer starts.
                        	if(status != null){
                        		status.downSuccess();
                            }
                        	notificationManager.cancel(R.id.notifycation);
                        	showNotification = false;
                            installApk(filePath);
                        }
                        @Override
                        public void onFailure(HttpException error,String msg) {
                                // On failure the notification is removed, the flag cleared and a
                                // network-error toast shown; the listener gets no call.
                                notificationManager.cancel(R.id.notifycation);
                                showNotification = false;
                                Utils.Toast(Utils.getStr(R.string.net_error));
                        }
        });

    }


    private static void installApk(String filePath) {
        File f =new File(filePath);
        if(f.exists()){
            Intent  intent =   new  Intent(Intent.ACTION_VIEW);
            // NEW_TASK is needed for startActivity to work when the stored context is not an
            // Activity.
            intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse( "file://"  + filePath),  "application/vnd.android.package-archive" );
            context.startActivity(intent);
        }
    }
}
