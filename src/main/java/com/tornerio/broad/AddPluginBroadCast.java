/*
 * Forwards "add_new_plugin" broadcasts to a Handler. Each one becomes a message whose what is the
 * caller's code and whose obj is the "plugin" serializable extra. The caller's Context registers
 * and unregisters this receiver, and intentFilter doubles as the registered flag.
 */
package com.tornerio.broad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

/**
 * 插件情况广播
 */
public class AddPluginBroadCast extends BroadcastReceiver{
    private Context context;
    private Handler handler;
    private int what;
    private IntentFilter intentFilter = null;


    public AddPluginBroadCast(Context context, Handler handler, int what) {
        super();
        this.context = context;
        this.handler = handler;
        this.what = what;
    }


    public void register(){
        // A non-null filter means the receiver is already registered, so repeated calls never
        // register it twice.
        if (intentFilter == null){
            intentFilter = new IntentFilter("add_new_plugin");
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
        if (intent.getAction().equals("add_new_plugin")){
            // obj is null when the broadcast carries no "plugin" extra.
            handler.sendMessage(handler.obtainMessage(what,intent.getSerializableExtra("plugin")));
        }
    }
}
