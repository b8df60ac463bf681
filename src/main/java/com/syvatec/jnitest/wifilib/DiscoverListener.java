package com.syvatec.jnitest.wifilib;

/**
 * A disappearance is reported by ip alone, so an implementation matches it against GetIp of
 * devices reported earlier.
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
