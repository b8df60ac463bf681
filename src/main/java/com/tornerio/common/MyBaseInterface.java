/*
 * Three setup hooks that implementing screens provide: view, event and data.
 */
package com.tornerio.common;

public interface MyBaseInterface {

	/**
	 * 函数功能描述:初始化界面Vienw
	 */
	public void initView();
	/**
	 * 函数功能描述:初始化事件
	 */
	public void initEvent();
	
	
	/**
	 * 函数功能描述:初始化数据
	 */
	public void initData();
	
	
	
	
}
