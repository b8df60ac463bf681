/*
 * Watches the Wi-Fi switch and posts each state change to a Handler as the caller's what code with
 * a WifiState value as obj. onReceive maps the five WifiManager integer states one-to-one onto the
 * enum and logs each one. register only logs when intentFilter is already set, and unRegister
 * clears that field so the pair can be repeated.
 */
package com.tornerio.broad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.lidroid.xutils.util.LogUtils;

/**
 * wifi开关广播
 */
public class WifiStateBroadCast extends BroadcastReceiver {
    private Context context;
    private Handler handler;
    private int what;
    private IntentFilter intentFilter;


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


    public WifiStateBroadCast(Context context, Handler handler, int what) {
        super();
        this.context = context;
        this.handler = handler;
        this.what = what;
    }

    /**
     * 注册广播
     */
    public void register(){
        // A non-null filter means the receiver is already registered, and the call then only
        // writes a log line.
        if (intentFilter != null){
            LogUtils.i("-----------WifiStateBroadCast is register");
        }else{
            intentFilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
            context.registerReceiver(this,intentFilter);
        }
    }

    /**
     * 取消注册
     */
    public void unRegister(){
        if (intentFilter != null){
            // The receiver is unregistered before the field is cleared, so a failed unregister
            // leaves it still marked as registered.
            context.unregisterReceiver(this);
            intentFilter = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)){
            // A missing EXTRA_WIFI_STATE defaults to 0, which equals WIFI_STATE_DISABLING, so such
            // an intent is reported as DISABLING.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            // Each case sends the enum constant of the matching name; for example,
            // WIFI_STATE_ENABLED posts WifiState.ENABLED.
            switch (wifiState) {
                //wifi关闭
                case WifiManager.WIFI_STATE_DISABLED:
                    LogUtils.i("---------wifi state=WIFI_STATE_DISABLED");
                    handler.sendMessage(handler.obtainMessage(what,WifiState.DISABLED));
                    break;
                //wifi正在关闭
                case WifiManager.WIFI_STATE_DISABLING:
                    LogUtils.i("---------wifi state=WIFI_STATE_DISABLING");
                    handler.sendMessage(handler.obtainMessage(what,WifiState.DISABLING));
                    break;
                //wifi正在打开
                case WifiManager.WIFI_STATE_ENABLING:
                    LogUtils.i("---------wifi state=WIFI_STATE_ENABLING");
                    handler.sendMessage(handler.obtainMessage(what,WifiState.ENABLING));
                    break;
                //wifi已经打开
                case WifiManager.WIFI_STATE_ENABLED:
                    LogUtils.i("---------wifi state=WIFI_STATE_ENABLED");
                    handler.sendMessage(handler.obtainMessage(what,WifiState.ENABLED));
                    break;
                //wifi状态不明
                case WifiManager.WIFI_STATE_UNKNOWN:
                    LogUtils.i("---------wifi state=WIFI_STATE_UNKNOWN");
                    handler.sendMessage(handler.obtainMessage(what,WifiState.UNKNOWN));
                    break;
                // Any other integer posts nothing, so the Handler only ever receives one of the
                // five enum states.
                default:
                    break;
            }
        }
    }
}
