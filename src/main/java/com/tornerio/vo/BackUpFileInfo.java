/*
 * Plain record for one file or folder in a backup: its mac string, row id, an integer file/folder
 * flag, path, MD5 text, parent name and last-modified time. Setters store values unchanged.
 * lastTime is a long, so it can hold epoch-millisecond values, and it defaults to 0.
 */
package com.tornerio.vo;

public class BackUpFileInfo {

	private String mac;
	private int _id;
	private int isFile;// 是否是文件夹
	private String filePath;// 文件路径
	private String fileMd5;// md5检测
	private String parentFileName;//父目录
	private long lastTime; // 最后一次修改时间

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getIsFile() {
		return isFile;
	}

	public void setIsFile(int isFile) {
		this.isFile = isFile;
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getParentFileName() {
		return parentFileName;
	}

	public void setParentFileName(String parentFileName) {
		this.parentFileName = parentFileName;
	}

	public String getFileMd5() {
		return fileMd5;
	}

	public void setFileMd5(String fileMd5) {
		this.fileMd5 = fileMd5;
	}

	public long getLastTime() {
		return lastTime;
	}

	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}

}
