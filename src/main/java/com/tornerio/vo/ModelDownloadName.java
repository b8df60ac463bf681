/*
 * Bean whose _id has no accessor and whose url can be set but has no getter here; the other three
 * fields have both, so stored rows are read back through them.
 */
package com.tornerio.vo;

/**
 * One finished SMB download: the remote path (url), its server modification time, the local copy
 * and the device MAC it came from. Fields are stored as given, with no checks.
 */
public class ModelDownloadName {

	private int _id;
	private String url;// 远程文件路径
	private long changeTime;// 服务器上的最后修改时间
	private String filePath;// 本地文件路径
	private String macAddress;// 设备MAC

	public void setUrl(String url) {
		this.url = url;
	}

	public long getChangeTime() {
		return changeTime;
	}

	public void setChangeTime(long changeTime) {
		this.changeTime = changeTime;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

}
