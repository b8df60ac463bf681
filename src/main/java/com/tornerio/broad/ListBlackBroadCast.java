/*
 * Relays "list_black" broadcasts to a Handler, passing the String "mac" extra as the message obj
 * under the caller's what code. Registration state lives in intentFilter, so register and
 * unRegister each act only once per cycle. The class also declares its own WifiState enum of Wi-Fi
 * switch states.
 */
package com.tornerio.broad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

public class ListBlackBroadCast extends BroadcastReceiver {

    private IntentFilter intentFilter;
    private Context context;
    private Handler handler;
    private int what;

    public ListBlackBroadCast(Context context, Handler handler, int what) {
        this.context = context;
        this.handler = handler;
        this.what = what;
    }


    public void register(){
        if (intentFilter == null){
            intentFilter = new IntentFilter("list_black");
            context.registerReceiver(this,intentFilter);
        }
    }


    public void unRegister(){
        // unregisterReceiver throws for a receiver that is not registered, so the filter check
        // keeps a second unRegister call harmless.
        if (intentFilter != null){
            context.unregisterReceiver(this);
            intentFilter = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("list_black")){
            // mac is null when the sender left out the extra, and the Handler then receives null
            // as obj.
            String mac = intent.getStringExtra("mac");
            handler.sendMessage(handler.obtainMessage(what, mac));
        }


    }


    /**
     * WIFI状态
     */
    public enum WifiState{
        /**
         * WIFI已关闭
         */
        DISABLED,
        /**
         * WIFI正在关闭
         */
        DISABLING,
        /**
         * WIFI已启动
         */
        ENABLED,
        /**
         * WIFI正在启动
         */
        ENABLING,
        /**
         * 未知状态
         */
        UNKNOWN
    };


}
