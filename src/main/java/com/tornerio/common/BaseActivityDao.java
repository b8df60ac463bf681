/*
 * Single-method contract that BaseActivityImpl implements by returning true.
 */
package com.tornerio.common;

public interface BaseActivityDao {
	/**
	 * 函数功能描述：当最后的activity退出时是否创建dialog推荐到别的应用
	 * @return
	 */
	public boolean createApplicationDialog();
}
