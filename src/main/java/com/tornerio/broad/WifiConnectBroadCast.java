/*
 * Translates Wi-Fi connection broadcasts into Handler messages that share one what code. In each
 * message arg1 holds a Wifi_Connect_Type_* stage, arg2 is always 0, and obj is a Boolean that is
 * true only for a completed connection. Network state changes map to success, an in-between stage
 * or a still-connecting stage, while supplicant changes produce a message only on an
 * authentication error. Every input to the decision is logged through appendMsg. Registration uses
 * the regestBroad/unRegestBroad hooks, with intentFilter as the registered flag.
 */
package com.tornerio.broad;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.tornerio.common.BaseBroadCastReceiver;
import com.lidroid.xutils.util.LogUtils;

import java.util.Timer;

public class WifiConnectBroadCast extends BaseBroadCastReceiver {


    //错误
    public static final int Wifi_Connect_Type_Faild = 0;
    //正在连接
    public static final int Wifi_Connect_Type_ConnectIng = 1;
    //获取ip完成
    public static final int Wifi_Connect_Type_GetIP = 2;
    //连接成功
    public static final int Wifi_Connect_Type_Success = 3;

    private boolean isCloseConnect = false;

    private Handler handler;
    private Timer timer;
    private int what;
    private Context context;
    private IntentFilter intentFilter;

    /**
     * @param handler 通知实例
     * @param what    通知int
     * @param context 对象
     */
    public WifiConnectBroadCast(Context context, Handler handler, int what) {
        this.handler = handler;
        this.what = what;
        this.context = context;
    }

    /**
     * 注册广播
     */
    @Override
    public void regestBroad() {
        if (intentFilter == null) {
            // One filter holds both actions so a single registration receives both streams, and
            // onReceive then branches on the action.
            intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
            context.registerReceiver(this, intentFilter);
        }
    }

    /**
     * 取消注册广播
     */
    @Override
    public void unRegestBroad() {
        if (intentFilter != null) {
            context.unregisterReceiver(this);
            intentFilter = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            appendMsg("action",
                    "WifiManager.NETWORK_STATE_CHANGED_ACTION");
            // The NetworkInfo taken from the intent drives both the log lines and the choice of
            // stage below.
            NetworkInfo networkInfo = intent
                    .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            appendMsg("networkInfo.isAvailable()=",
                    networkInfo.isAvailable() + "");
            appendMsg("networkInfo.isConnected()=",
                    networkInfo.isConnected() + "");
            appendMsg("networkInfo.isConnectedOrConnecting()=",
                    networkInfo.isConnectedOrConnecting() + "");
            appendMsg("networkInfo.isFailover()=", networkInfo.isFailover()
                    + "");
            appendMsg("networkInfo.isRoaming()=", networkInfo.isRoaming() + "");
            // Checks run from strongest to weakest. isConnected wins first.
            // isConnectedOrConnecting then means connecting but not yet connected, and yields
            // Wifi_Connect_Type_GetIP. Anything else, including a disconnect, yields
            // Wifi_Connect_Type_ConnectIng. For example, a disconnected NetworkInfo posts arg1 = 1
            // with obj false.
            if (networkInfo.isConnected()) {
                //连接成功
                handler.sendMessage(handler.obtainMessage(what,
                        Wifi_Connect_Type_Success, 0, true));
            } else if (networkInfo.isConnectedOrConnecting()) {

                //已经获取IP
                handler.sendMessage(handler.obtainMessage(what,
                        Wifi_Connect_Type_GetIP, 0, false));
            } else {
                //正在连接
                handler.sendMessage(handler.obtainMessage(what,
                        Wifi_Connect_Type_ConnectIng, 0, false));
            }

        }
        // suppicant
        else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
            appendMsg("action",
                    "WifiManager.SUPPLICANT_STATE_CHANGED_ACTION");
            // A missing error extra defaults to 0, which does not match ERROR_AUTHENTICATING, so
            // it produces no failure message.
            int error = intent.getIntExtra(
                    WifiManager.EXTRA_SUPPLICANT_ERROR, 0);
            boolean isConnect = intent.getBooleanExtra(
                    WifiManager.EXTRA_SUPPLICANT_CONNECTED, false);
            // isConnect is only logged and does not change which message is sent.
            appendMsg("EXTRA_SUPPLICANT_CONNECTED", isConnect + "");

            // Only an authentication failure reaches the Handler, as arg1 =
            // Wifi_Connect_Type_Faild (0) with obj false. Other supplicant changes are only
            // logged.
            if (error == WifiManager.ERROR_AUTHENTICATING) {
                handler.sendMessage(handler.obtainMessage(what,
                        Wifi_Connect_Type_Faild, 0, false));
                appendMsg("ERROR_AUTHENTICATING",
                        "ERROR_AUTHENTICATING is error=" + error);
            }
        }
    }

    //打印信息
    private void appendMsg(String tag, String msg) {
        // Each entry is written at info level as tag=msg, so a tag that already ends in '=' prints
        // two equals signs.
        LogUtils.i(tag + "=" + msg);
    }

}
