/*
 * Holds the description of one operation on a shared folder: a numeric type from ExcuteType,
 * source and destination paths, an ID, a file length, a skip length, a device MAC string and a row
 * _id. Each constructor fills a different subset of these fields. Anything a constructor leaves
 * out keeps the Java default of 0 or null until a setter is called. ExcuteType gathers the seven
 * operation codes, 1 through 7, that excuteType is meant to hold.
 */
package com.tornerio.samba.transfer;

public class SmbExcuteInfo {

	private int _id;

	private String mac;
	
	private long excuteID;

	/**
	 * Holds one of the ExcuteType codes; nothing here checks the range, so any int is accepted.
	 */
	private int excuteType;

	private String fromPath;

	private String toPath;

	private long fileLength;
	
	private long skipLength;

	public long getSkipLength() {
		return skipLength;
	}

	public void setSkipLength(long skipLength) {
		this.skipLength = skipLength;
	}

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

	public long getExcuteID() {
		return excuteID;
	}

	public void setExcuteID(long excuteID) {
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

	public SmbExcuteInfo(String mac,int excuteID, int excuteType, String fromPath,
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
	 * Fills only the ID, type and paths; mac stays null, and fileLength, skipLength and _id stay
	 * 0.
	 */
	public SmbExcuteInfo(long excuteID, int excuteType, String fromPath,
			String toPath) {
		super();
		this.excuteID = excuteID;
		this.excuteType = excuteType;
		this.fromPath = fromPath;
		this.toPath = toPath;
	}

	public SmbExcuteInfo(String mac,long excuteID, int excuteType, String fromPath,
			String toPath,long fileLength) {
		super();
		this.mac = mac;
		this.excuteID = excuteID;
		this.excuteType = excuteType;
		this.fromPath = fromPath;
		this.toPath = toPath;
		this.fileLength = fileLength;
	}

	public SmbExcuteInfo(long excuteID, int excuteType, String fromPath,
			String toPath, long fileLength) {
		super();
		this.excuteID = excuteID;
		this.excuteType = excuteType;
		this.fromPath = fromPath;
		this.toPath = toPath;
		this.fileLength = fileLength;
	}

	/**
	 * The only constructor that sets _id; mac stays null and both lengths stay 0.
	 */
	public SmbExcuteInfo(int _id, long excuteID, int excuteType,
			String fromPath, String toPath) {
		super();
		this._id = _id;
		this.excuteID = excuteID;
		this.excuteType = excuteType;
		this.fromPath = fromPath;
		this.toPath = toPath;
	}

	public SmbExcuteInfo() {
		super();
	}

	/**
	 * Plain int constants; callers pass these values as the excuteType constructor argument or to
	 * setExcuteType.
	 */
	public static class ExcuteType {

		public static final int CreateFloder = 1; // 创建文件夹

		public static final int CopyFile = 2; // 复制文件

		public static final int DeleteFile = 3; // 删除文件

		public static final int DeleteFloder = 4; // 删除文件夹

		public static final int MoveFile = 5; // 移动文件

		public static final int Transfer = 6; //传输
		
		public static final int Rename = 7; // 重命名 

	}

}
