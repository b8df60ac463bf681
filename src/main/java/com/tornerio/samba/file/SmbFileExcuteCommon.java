package com.tornerio.samba.file;

/**
 * Start/stop contract that SmbFileExcuteManager drives for each SMB file task.
 */
public interface SmbFileExcuteCommon {
	/**
	 * 
	 * @Description:开始任务
	 * @Title: SmbFileExcuteCommon
	 * @return: void
	 */
	public void startExcute();
	
	/**
	 * 
	 * @Description:停止任务
	 * @Title: SmbFileExcuteCommon
	 * @return: void
	 */
	public void stopExcute();
}
