package com.tornerio.common;

import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

/**
 * Fragment hooks; BaseFragement supplies empty refresh, show and hide, and a false onKeyDown.
 */
public interface FragementInterface {
	/**
	 * 函数功能描述:初始化View
	 * @param mbaseview
	 */
	public void initView(View mbaseview);

	/**
	 * 函数功能描述:初始化事件
	 */
	public void initEvent();

	/**
	 * 函数功能描述:初始化数据
	 */
	public void initData();

	/**
	 * 函数功能描述:刷新回调
	 */
	public void onRefresh(Message msg);

	/**
	 * 函数功能描述:当界面显示时的回调
	 */
	public void onShow();
	/**
	 * 函数功能描述:当界面隐藏时调用
	 */
	public void onHiden();
	
	/**
	 * 函数功能描述:按键回调机制
	 * @param keyCode
	 * @param event
	 */
	public boolean onKeyDown(int keyCode ,KeyEvent event );
}
