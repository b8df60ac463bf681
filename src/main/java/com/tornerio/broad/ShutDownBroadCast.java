/*
 * Listens for the system shutdown broadcast and, when it arrives, tells the file, client and Samba
 * transfer managers to stop their running work, then logs the shutdown. It holds no Handler, so
 * all of this runs synchronously inside onReceive on the main thread.
 */
package com.tornerio.broad;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tornerio.common.BaseBroadCastReceiver;
import com.tornerio.samba.transfer.SmbTransferManager;
import com.tornerio.utils.FileUtils;
import com.lidroid.xutils.util.LogUtils;
import com.syvatec.client.ClientManager;

public class ShutDownBroadCast extends BaseBroadCastReceiver {


    private IntentFilter intentFilter;
    private Context mContext;

    public ShutDownBroadCast(Context context) {
        mContext = context;
    }

    /**
     * 注册广播
     */
    @Override
    public void regestBroad() {
        if (this.intentFilter == null) {
            // A non-null filter marks the receiver as registered, which keeps repeated regestBroad
            // calls from registering it twice.
            this.intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_SHUTDOWN);
            mContext.registerReceiver(this, intentFilter);
        }
    }

    /**
     * 取消注册广播
     */
    @Override
    public void unRegestBroad() {
        if (this.intentFilter != null) {
            // The flag is cleared before unregistering, so an exception from unregisterReceiver
            // still leaves the receiver marked as unregistered.
            this.intentFilter = null;
            mContext.unregisterReceiver(this);
        }
    }

    /**
     * 关机广播，关闭所有程序
     * @param context
     * @param intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        //停止所有传输任务
        FileUtils.instance().allExcuteStop();
        ClientManager.getExcuteManager().stopAllExcute();
        SmbTransferManager.getInstance().stopAllTransfer();
        LogUtils.i("===========关机广播  开始关闭程序===========");
    }
}
