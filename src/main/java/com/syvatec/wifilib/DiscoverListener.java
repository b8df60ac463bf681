package com.syvatec.wifilib;

/**
 * Disappearance carries only the ip, so a listener must match it against the GetIp values it saw
 * in earlier callbacks.
 */
public interface DiscoverListener {
	/**
	 * 发现设备回调
	 * 
	 * @param device
	 *            当前设备信息
	 */
	public void OnDeviceDiscovered(DISCOVERED_DEVICE_INFO device);

	/**
	 * 设备消失
	 * 
	 * @param ip
	 *            设备ip
	 */
	public void OnDeviceDisappeared(String ip);

	/**
	 * 更新设备
	 * 
	 * @param device
	 *            当前设备信息
	 */
	public void OnDeviceUpdated(DISCOVERED_DEVICE_INFO device);
}
