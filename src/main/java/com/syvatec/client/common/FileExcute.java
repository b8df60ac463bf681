/*
 * Abstract base for Excute implementations that holds shared progress fields, a list of pending
 * ExcuteInfo steps and a BroadUtils instance taken from its static getter.
 */
package com.syvatec.client.common;

import com.tornerio.utils.BroadUtils;
import com.syvatec.client.vo.ExcuteInfo;
import com.syvatec.client.vo.FileExcuteInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class FileExcute implements Excute{
	
	public long fileCount; // 要执行文件的总数
	public long allLength; // 所有文件的总长度
	public long excutedLength; // 执行的
	public List<ExcuteInfo> excuteInfos; // 执行信息
	public boolean isExcute; // 是否在执行
	public FileExcuteInfo fileExcuteInfo; // 文件的操作信息
	public int device; // 设备id
	public int client; // 客户端
	public BroadUtils broadUtils;
	
	public FileExcute() {		
		this.broadUtils = BroadUtils.getBroadUtils();
		this.excuteInfos = new ArrayList<>();
		// Instances start flagged as executing, so isExcute is already true before startExcute is
		// called.
		this.isExcute =  true;
	}
}
