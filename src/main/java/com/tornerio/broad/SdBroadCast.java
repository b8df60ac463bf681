/*
 * Reports SD card removal and mounting to a Handler under the caller's what code. An eject posts
 * Boolean false as obj and a mount posts true. It implements the BaseBroadCastReceiver register
 * hooks, and intentFilter tracks whether registration has happened.
 */
package com.tornerio.broad;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.tornerio.common.BaseBroadCastReceiver;

/**
 * sd卡拔出/挂载广播
 */
public class SdBroadCast extends BaseBroadCastReceiver {

    private IntentFilter intentFilter;
    private Context context;
    private Handler handler;
    private int what;


    public SdBroadCast(Context context, Handler handler, int what) {
        super();
        this.context = context;
        this.handler = handler;
        this.what = what;
    }


    @Override
    public void regestBroad() {
        if (intentFilter == null) {
            intentFilter = new IntentFilter(Intent.ACTION_MEDIA_EJECT);
            // Media broadcasts carry a file: data URI, so the filter must declare that scheme or
            // no media intent would match.
            intentFilter.addDataScheme("file");
            context.registerReceiver(this, intentFilter);
            // The same receiver is registered a second time with a mount filter. From here the
            // field holds only this second filter, but it still serves as the registered flag.
            intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
            intentFilter.addDataScheme("file");
            context.registerReceiver(this, intentFilter);
        }
    }

    @Override
    public void unRegestBroad() {
        if (intentFilter != null) {
            intentFilter = null;
            // One unregisterReceiver call drops both registrations, because Android removes every
            // filter registered for this receiver.
            context.unregisterReceiver(this);
        }
    }

    @Override
    public void onReceive(Context cxt, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_MEDIA_EJECT)){
            handler.sendMessage(handler.obtainMessage(what, false));
        }else if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)){
            handler.sendMessage(handler.obtainMessage(what, true));
        }


    }
}
