/*
 * Abstract receiver base that makes subclasses supply their own register and unregister methods.
 */
package com.tornerio.common;

import android.content.BroadcastReceiver;

/**
 * @item BroadCastReceiver基类
 */
public abstract class BaseBroadCastReceiver extends BroadcastReceiver {

	public  abstract void regestBroad();
	public  abstract void unRegestBroad();
	
}
