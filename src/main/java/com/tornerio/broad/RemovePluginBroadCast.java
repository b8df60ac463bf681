/*
 * Handles "remove_plugin" broadcasts the same way the add-plugin receiver handles its own. Each
 * one becomes a Handler message with the caller's what code and the "plugin" serializable extra as
 * obj. register and unRegister are no-ops when repeated, because intentFilter records whether
 * registration has happened.
 */
package com.tornerio.broad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

/**
 * 拔掉插件广播
 */
public class RemovePluginBroadCast extends BroadcastReceiver {
    private Context context;
    private Handler handler;
    private int what;
    private IntentFilter intentFilter;


    public RemovePluginBroadCast(Context context, Handler handler, int what) {
        super();
        this.context = context;
        this.handler = handler;
        this.what = what;
    }


    public void register(){
        if (intentFilter == null){
            intentFilter = new IntentFilter("remove_plugin");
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
        if (intent.getAction().equals("remove_plugin")){
            // If the broadcast has no "plugin" extra, obj is null.
            handler.sendMessage(handler.obtainMessage(what,intent.getSerializableExtra("plugin")));
        }
    }
}
