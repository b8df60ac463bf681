/*
 * Registers this receiver for "reconnect" broadcasts through the regestBroad/unRegestBroad hooks
 * of BaseBroadCastReceiver. It holds the Context, Handler and what code given at construction.
 */
package com.tornerio.broad;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.tornerio.common.BaseBroadCastReceiver;

public class ReConnectBroadCaset extends BaseBroadCastReceiver {

	private IntentFilter intentFilter;
	private Context context;
	private Handler handler;
	private int what;
	
	
	public ReConnectBroadCaset(Context context, Handler handler, int what) {
		super();
		this.context = context;
		this.handler = handler;
		this.what = what;
	}
	
	
	@Override
	public void regestBroad() {
		// intentFilter doubles as the registered flag. Calling regestBroad twice registers only
		// once, and unRegestBroad does nothing after it has already run.
		if (intentFilter == null) {
			intentFilter = new IntentFilter("reconnect");
			context.registerReceiver(this, intentFilter);
		}

	}

	@Override
	public void unRegestBroad() {
		if (intentFilter != null){
			context.unregisterReceiver(this);
		 intentFilter = null;
		}

	}

	@Override
	public void onReceive(Context cxt, Intent intent) {
		intent.getAction().equals("reconnect");
	}

}
