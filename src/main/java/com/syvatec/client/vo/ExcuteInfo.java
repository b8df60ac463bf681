/*
 * Describes one queued file operation: a kind from ExcuteType, source and destination paths, an
 * optional device mac, an operation id, a separate _id and a file length. FileExcute keeps a list
 * of these as its pending work. The constructor overloads let callers leave out the mac, the
 * length or the _id, and each field left out keeps its default of null or 0.
 */
package com.syvatec.client.vo;

public class ExcuteInfo {	
	private int _id;
	private int excuteID;
	private int excuteType;
	private String fromPath;
	private String toPath;
	private String mac;
	private long fileLength;

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public int getExcuteID() {
		return excuteID;
	}

	public void setExcuteID(int excuteID) {
		this.excuteID = excuteID;
	}

	public int getExcuteType() {
		return excuteType;
	}

	public void setExcuteType(int excuteType) {
		this.excuteType = excuteType;
	}

	public String getFromPath() {
		return fromPath;
	}

	public void setFromPath(String fromPath) {
		this.fromPath = fromPath;
	}

	public String getToPath() {
		return toPath;
	}

	public void setToPath(String toPath) {
		this.toPath = toPath;
	}
	
	public long getFileLength() {
		return fileLength;
	}

	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}

	public ExcuteInfo(String mac, int excuteID, int excuteType, String fromPath,
			String toPath) {
		super();
		this.mac = mac;
		this.excuteID = excuteID;
		this.excuteType = excuteType;
		this.fromPath = fromPath;
		this.toPath = toPath;
		this.fileLength = fileLength;
	}
	
	/**
	 * Leaves _id and fileLength at 0 and mac null.
	 */
	public ExcuteInfo(int excuteID, int excuteType, String fromPath,
			String toPath) {
		super();
		this.excuteID = excuteID;
		this.excuteType = excuteType;
		this.fromPath = fromPath;
		this.toPath = toPath;
	}

	/**
	 * Sets mac and fileLength together; _id stays 0.
	 */
	public ExcuteInfo(String mac, int excuteID, int excuteType, String fromPath,
			String toPath, long fileLength) {
		super();
		this.mac = mac;
		this.excuteID = excuteID;
		this.excuteType = excuteType;
		this.fromPath = fromPath;
		this.toPath = toPath;
		this.fileLength = fileLength;
	}

	public ExcuteInfo(int excuteID, int excuteType, String fromPath,
			String toPath, long fileLength) {
		super();
		this.excuteID = excuteID;
		this.excuteType = excuteType;
		this.fromPath = fromPath;
		this.toPath = toPath;
		this.fileLength = fileLength;
	}

	/**
	 * Told apart from the four-argument form by its extra leading int, which becomes _id; mac
	 * stays null and fileLength stays 0.
	 */
	public ExcuteInfo(int _id, int excuteID, int excuteType, String fromPath,
			String toPath) {
		super();
		this._id = _id;
		this.excuteID = excuteID;
		this.excuteType = excuteType;
		this.fromPath = fromPath;
		this.toPath = toPath;
	}
	
	public ExcuteInfo() {
		super();
	}

	/**
	 * Static nested holder, so the codes can be read as ExcuteInfo.ExcuteType.CopyFile without an
	 * instance; the seven values run from 1 to 7 with no gaps.
	 */
	public static class ExcuteType {
		public final static int CreateFloder = 0x01; // 创建文件夹
		public final static int CopyFile = 0x02; // 复制文件
		public final static int DeleteFile = 0x03; // 删除文件
		public final static int DeleteFloder = 0x04; // 删除文夹
		public final static int MoveFile = 0x05; // 移动文件
		public final static int Transfer = 0x06; // 传输文件
		public final static int Rename = 0x07; // 重命名
	}
}
