/*
 * Disk entry that adds a display name, the name of the USB device it sits on and that device's
 * slot type to the size and usage data passed up to CardInfo.
 */
package com.tornerio.vo;

public class DiskInfo extends CardInfo {
	private String disk_name; //磁盘名称

	/**
	 * These are the values for usb_type. A DiskInfo built with the no-arg constructor has usb_type
	 * 0, which equals Usb_Type_USB.
	 */
	public static int Usb_Type_USB = 0;
	public static int Usb_Type_TF = 1;

	private String usb_name;//该磁盘对应的U盘名称
	private int usb_type;//该磁盘对应的U盘的类型 (USB口还是TF卡口)

	public String getUsb_name() {
		return usb_name;
	}

	public void setUsb_name(String usb_name) {
		this.usb_name = usb_name;
	}

	public int getUsb_type() {
		return usb_type;
	}

	public void setUsb_type(int usb_type) {
		this.usb_type = usb_type;
	}

	public String getDisk_name() {
		return disk_name;
	}

	public void setDisk_name(String disk_name) {
		this.disk_name = disk_name;
	}

	/**
	 * @param usedRate 使用的比率（百分比）
	 * @param disk_name //磁盘名称： example系统盘等
	 */
	public DiskInfo(String diskName, String maxSize, long maxSizeM, long useSizeM, int usedRate, String disk_name, String usb_name, int usb_type) {
		// The first five arguments go unchanged to CardInfo; only the last three are stored in
		// this class.
		super(diskName, maxSize, maxSizeM, useSizeM, usedRate);
		this.disk_name = disk_name;
		this.usb_name = usb_name;
		this.usb_type = usb_type;
	}

	public DiskInfo() {
	}
}
