/*
 * Turns each "update_file" broadcast into an empty Handler message that carries only the caller's
 * what code, so the Handler's thread can react to a file update. register and unRegister pair up
 * through intentFilter, which is non-null exactly while the receiver is registered.
 */
package com.tornerio.broad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

public class DownFileBroadCast extends BroadcastReceiver {
    private IntentFilter intentFilter;
    private Context context;
    private Handler handler;
    private int what;

    public DownFileBroadCast(Context context,  Handler handler, int what ) {
        this.handler = handler;
        this.context = context;
        this.what = what;
    }


    public void register(){
        if (intentFilter == null){
            intentFilter = new IntentFilter("update_file");
            context.registerReceiver(this,intentFilter);
        }
    }


    public void unRegister(){
        if (intentFilter != null){
            context.unregisterReceiver(this);
            intentFilter = null;
        }
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // The constant is compared first, so an intent with no action is ignored instead of
        // throwing.
        if ("update_file".equals(intent.getAction())){
            handler.sendMessage(handler.obtainMessage(what));	//传一个id,没有东西
        }
    }

}
