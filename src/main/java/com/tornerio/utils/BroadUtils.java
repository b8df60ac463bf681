/*
 * Sends app broadcasts with optional String or Parcelable extras, and registers one receiver from
 * NotifyManager for every file-operation and stop-task action in Constants.BroadCast. All of this
 * goes through a single static Context that instance() stores. The calls must come in order:
 * instance() first, then getBroadUtils() for the shared object, then initBroadCast(), and
 * releaseBroadCast() once when finished.
 */
package com.tornerio.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lidroid.xutils.util.LogUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class BroadUtils {
	/**
	 * This Context is used by every send, register and unregister call, and only instance() sets
	 * it.
	 */
	private static Context context;
	private static BroadUtils broadUtils;
	
	/**
	 * Each call replaces both the stored context and the shared object. Until the first call,
	 * getBroadUtils returns null.
	 */
	public static void instance(Context con) {
		context = con;
		broadUtils = new BroadUtils();
	}
	
	public static  BroadUtils getBroadUtils() {
		return broadUtils;
	}
	
	
	public void sendBroadCast(String action) {
		sendBroadCast(action, null);
	} 
	
	/**
	 * A null or empty action sends nothing. Each map entry becomes a String extra under its key,
	 * and a null map sends the bare action. Example: action "x" with map {"a"→"1"} sends an intent
	 * whose extra "a" is "1".
	 */
	public void sendBroadCast(String action, Map<String, String> data) {
		if (!TextUtils.isEmpty(action)) {
			Intent intent = new Intent(action);
			if (data != null) {
				Iterator<Entry<String, String>> iter = data.entrySet().iterator();
				while (iter.hasNext()) {
					Entry<String, String> entry = iter.next();
					intent.putExtra(entry.getKey(), entry.getValue());
				}
			}
			context.sendBroadcast(intent);
		}
	}
	
	public void sendBroadCast(String action, String data_str, String data, String parcelble_str, Parcelable parcelble) {
		if (!TextUtils.isEmpty(action)) {
			Intent intent = new Intent(action);
			// The Parcelable is attached only when data is non-null. With null data, the intent
			// carries no extras at all.
			if (data != null) {
				intent.putExtra(data_str, data);
				intent.putExtra(parcelble_str, parcelble);
			}
			context.sendBroadcast(intent);
		}
	}
	
	
	public void sendBroadCast(String action, String data_str, String data) {
		if (!TextUtils.isEmpty(action)) {
			Intent intent = new Intent(action);
			// With null data no extra is added, whatever data_str holds.
			if (data != null) {
				intent.putExtra(data_str, data);
			}
			context.sendBroadcast(intent);
		}
	}
	
	/**
	 * Each call adds a filter for one action. The same receiver can be registered many times this
	 * way and then hears every action it was given.
	 */
	public void registReceiver(BroadcastReceiver receiver, String action) {
		IntentFilter intentFilter = new IntentFilter(action);
		context.registerReceiver(receiver, intentFilter);
	}
	
	/**
	 * unregisterReceiver removes every filter registered for the receiver on this context. It
	 * throws IllegalArgumentException if the receiver is not registered there.
	 */
	public void unRegist(BroadcastReceiver receiver) {
		context.unregisterReceiver(receiver);
	}
	
	/**
	 * Registers one receiver object under many single-action filters. It needs instance() to have
	 * run first, and one releaseBroadCast later undoes all of it.
	 */
	public void initBroadCast() {
		registReceiver(NotifyManager.notifyBroadcastReceiver, Constants.BroadCast.LOCAL_FILE_CACULATER);
		registReceiver(NotifyManager.notifyBroadcastReceiver, Constants.BroadCast.LOCAL_FILE_CACULATER_SUCCESS);
		registReceiver(NotifyManager.notifyBroadcastReceiver, Constants.BroadCast.LOCAL_FILE_COPY);
		registReceiver(NotifyManager.notifyBroadcastReceiver, Constants.BroadCast.LOCAL_FILE_COPY_SUCCESS);
		registReceiver(NotifyManager.notifyBroadcastReceiver, Constants.BroadCast.LOCAL_FILE_DELETE);
		registReceiver(NotifyManager.notifyBroadcastReceiver, Constants.BroadCast.LOCAL_FILE_DELETE_SUCCESS);
		registReceiver(NotifyManager.notifyBroadcastReceiver, Constants.BroadCast.LOCAL_FILE_COPY_SUCCESS);
		registReceiver(NotifyManager.notifyBroadcastReceiver, Constants.BroadCast.LOCAL_FILE_MOVE);
		registReceiver(NotifyManager.notifyBroadcastReceiver, Constants.BroadCast.LOCAL_FILE_MOVE_SUCCESS);

		
		registReceiver(NotifyManager.notifyBroadcastReceiver, Constants.BroadCast.DEVICE_FILE_CACULATER);
		registReceiver(NotifyManager.notifyBroadcastReceiver, Constants.BroadCast.DEVICE_FILE_CACULATER_SUCCESS);
		registReceiver(NotifyManager.notifyBroadcastReceiver, Constants.BroadCast.DEVICE_FILE_COPY);
		registReceiver(NotifyManager.notifyBroadcastReceiver, Constants.BroadCast.DEVICE_FILE_COPY_SUCESS);
		registReceiver(NotifyManager.notifyBroadcastReceiver, Constants.BroadCast.DEVICE_FILE_COPY_FAILD);
		registReceiver(NotifyManager.notifyBroadcastReceiver, Constants.BroadCast.DEVICE_FILE_DELETE);
		registReceiver(NotifyManager.notifyBroadcastReceiver, Constants.BroadCast.DEVICE_FILE_DELETE_SUCESS);
		registReceiver(NotifyManager.notifyBroadcastReceiver, Constants.BroadCast.DEVICE_FILE_DELETE_FAILD);
		registReceiver(NotifyManager.notifyBroadcastReceiver, Constants.BroadCast.DEVICE_FILE_MOVE);
		registReceiver(NotifyManager.notifyBroadcastReceiver, Constants.BroadCast.DEVICE_FILE_MOVE_SUCESS);
		registReceiver(NotifyManager.notifyBroadcastReceiver, Constants.BroadCast.DEVICE_FILE_MOVE_FAILD);
		
		registReceiver(NotifyManager.notifyBroadcastReceiver, Constants.BroadCast.STOP_TASK);
		LogUtils.i("---------------notifycation  广播注册------------");
		LogUtils.i("---------------notifycation  广播注册------------");
		LogUtils.i("---------------notifycation  广播注册------------");

	}

	/**
	 * A single unregister removes all the filters added by initBroadCast. Calling this twice, or
	 * before initBroadCast, throws as described at unRegist.
	 */
	public void releaseBroadCast() {
		unRegist(NotifyManager.notifyBroadcastReceiver);
		LogUtils.i("---------------notifycation  广播注销------------");
		LogUtils.i("---------------notifycation  广播注销------------");
		LogUtils.i("---------------notifycation  广播注销------------");

	}
}
