/*
 * Mutable record of one upload or download job: paths, names, byte counts, timing, a conflict flag
 * and int codes from the nested constant classes. Callers fill it through setters and read it back
 * through getters. No method derives one field from another, so the code that sets them must keep
 * transferLength within allLength and fileCount in step with transferType. Apart from transferID
 * in the one-argument constructor, every field starts at its Java default, 0 or null.
 */
package com.syvatec.client.vo;

public class TransferInfo {

	/**
	 * Direction codes 1 and 2 for transferStatus; that field is a plain int, so setTransferStatus
	 * accepts any other value as well.
	 */
	public static class TransferStatus {
		/**下载*/
		public static final int DOWNLAND = 1;
		/**上传*/
		public static final int UPLOAD = 2;
	}
	
	/**
	 * Content category codes 1 to 5 for fileType; because numbering starts at 1, a fresh
	 * instance's fileType of 0 matches none of them.
	 */
	public static class FileType {
		/**软件*/
		public static final int APP = 1;
		/**视频*/
		public static final int VEDIO = 2;
		/**音乐*/
		public static final int MUSIC = 3;
		/**图片*/
		public static final int IMG = 4;
		/**文件*/
		public static final int FILE = 5;
	}

	/**
	 * Lifecycle codes 1 to 5 for status; as with FileType, the default 0 means no code has been
	 * assigned yet.
	 */
	public static class Status {
		/**暂停*/
		public static final int STOP = 1;
		/**传输中*/
		public static final int TRANSFER = 2;
		/**开始*/
		public static final int BEGIN = 3;
		/**成功*/
		public static final int SUCCESS = 4;
		/**删除*/
		public static final int DELETE = 5;
	}
	
	/**表id自增*/
	private int _id;
	
	/**
	 * Nothing in the class computes with it, so its unit and clock are whatever the caller passes
	 * to setStartTime.
	 */
	private long startTime;
	
	/**文件数量，如果是文件夹，大小>1,单文件时大小=1*/
	private long fileCount;
	
	/**传输方式：上传和下载*/
	private int transferStatus;
	
	/**文件名称：文件夹或者文件名*/
	private String trnsferName;
	
	/**此时传输的是文件时，文件名*/
	private String currentName;
	
	/**传输id*/
	private int transferID;
	
	/**起始路径*/
	private String fromPath;
	
	/**目标路径*/
	private String toPath;
	
	/**传输类型：文夹件或者文件*/
	private int transferType;
	
	/**传输文件总长度*/
	private long allLength;
	
	/**已经传输的长度*/
	private long transferLength;
	
	/**正在传输的文件的长度*/
	private long currentLength;
	
	/**花费的时间*/
	private long time;
	
	/**当前文件是否相同，用于文件冲突*/
	private int isSame;
	
	/**状态*/
	private int status;
	
	/**文件类型*/
	private int fileType;
	
	

	/**传输速度*/
	private String speed;
	
	/**客户端mac*/
	private String mac;
	
	
	
	public String getMac() {
		return mac;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
	public String getSpeed() {
		return speed;
	}
	public void setSpeed(String speed) {
		this.speed = speed;
	}
	public int get_id() {
		return _id;
	}
	public void set_id(int _id) {
		this._id = _id;
	}
	public int getIsSame() {
		return isSame;
	}
	public void setIsSame(int isSame) {
		this.isSame = isSame;
	}
	public long getFileCount() {
		return fileCount;
	}
	public void setFileCount(long fileCount) {
		this.fileCount = fileCount;
	}
	public int getTransferStatus() {
		return transferStatus;
	}
	public void setTransferStatus(int transferStatus) {
		this.transferStatus = transferStatus;
	}
	public String getTrnsferName() {
		return trnsferName;
	}
	public void setTrnsferName(String trnsferName) {
		this.trnsferName = trnsferName;
	}
	
	public String getCurrentName() {
		return currentName;
	}
	public void setCurrentName(String currentName) {
		this.currentName = currentName;
	}
	public int getTransferID() {
		return transferID;
	}
	public void setTransferID(int transferID) {
		this.transferID = transferID;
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
	public int getTransferType() {
		return transferType;
	}
	public void setTransferType(int transferType) {
		this.transferType = transferType;
	}
	public long getAllLength() {
		return allLength;
	}
	public void setAllLength(long allLength) {
		this.allLength = allLength;
	}
	public long getTransferLength() {
		return transferLength;
	}
	public void setTransferLength(long transferLength) {
		this.transferLength = transferLength;
	}
	public long getCurrentLength() {
		return currentLength;
	}
	public void setCurrentLength(long currentLength) {
		this.currentLength = currentLength;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getFileType() {
		return fileType;
	}
	public void setFileType(int fileType) {
		this.fileType = fileType;
	}
	public long getStartTime() {
		return startTime;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	/**
	 * Sets only the transfer id; _id, the table key, stays 0 until set_id is called.
	 */
	public TransferInfo(int transferID) {
		super();
		this.transferID = transferID;
	}
	
	/**
	 * Leaves every field at its default, including transferID at 0.
	 */
	public TransferInfo() {
		super();
	}
	
	
	
	
}
