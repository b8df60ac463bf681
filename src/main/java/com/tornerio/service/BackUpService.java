/*
 * Starts a BackUpThread for the device MAC passed in the bind intent, and stops that thread when
 * the service is destroyed.
 */
package com.tornerio.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class BackUpService extends Service {
	private String mac;
	private BackUpThread backUpThread;
	private Context context;
	public static String Action = "com.tornerio.service.BackUpService";

	@Override
	public IBinder onBind(Intent intent) {
		// The "mac" extra picks which device's backup rows and per-device settings the thread
		// reads; returning null gives clients no binder.
		mac = intent.getStringExtra("mac");
		backUpThread = new BackUpThread(this, mac);
		backUpThread.start();
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		backUpThread.cancleRecovery();
	}
}
