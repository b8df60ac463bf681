package com.syvatec.wifilib;

/**
 * The int device id comes first in every callback, so a shared listener can route events per
 * device.
 */
public interface DeviceListener {
	/**
	 * 设备连接状态回调
	 * id 设备id
	 * status 状态 
	 * reason 详情(整数值)
	 * 
	 */
	void OnDeviceStatusChanged(int id, int status, int reason);

	/**
	 * 告警响应
	 * id:设备id 
	 * info:告警信息
	 */
	void OnMonitoredStatusChanged(int id, String info);

	/**
	 * 统计信息回调
	 * id:设备id 
	 * time:间隔时间单位ms
	 * speed:速率单位为字节
	 */
	void OnStatistic(int id, int time, int speed);
}
