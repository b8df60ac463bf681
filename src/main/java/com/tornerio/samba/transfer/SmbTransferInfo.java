/*
 * Holds the overall state of one upload or download: the ID, paths, direction, lengths, names,
 * file count, status, file type, speed text, start time and MAC. It is a plain mutable bean with
 * no checks, and its int fields take the codes of the nested TransferStatus, Status and FileType
 * classes. SmbRecovery fills it in its constructor, then updates status, allLength and
 * transferLength from its worker thread while the copy runs.
 */
package com.tornerio.samba.transfer;

public class SmbTransferInfo {

	private int _id;
	// 标志id
	private long transferID;
	// 存储路径
	private String fromPath;
	// 目标路径
	private String toPath;
	// 上传下载
	private int transferType;
	// 总长度
	private long allLength;
	// 传输进度
	private long transferLength;
	// 当前进度
	private long currentLength;
	// 当前名称
	private String currentName;
	// 传输名称
	private String trnsferName;

	/**
	 * Separate from status; SmbRecovery reports progress through status and leaves this field at
	 * 0.
	 */
	private int transferStatus;
	// 传输文件个数
	private long fileCount;
	// 是否相同传输
	private int isSame;
	// 传输状态 对应Status
	private int status;

	private long time;

	private int fileType;

	private String speed;

	/**
	 * Set by startTransfer just before the thread starts; run divides the bytes done by the
	 * seconds since this value.
	 */
	private long startTime;

	/**
	 * SmbRecovery fills this from the shared setting stored under connect_bssid, with an
	 * empty-string default.
	 */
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

	public long getTransferID() {
		return transferID;
	}

	public void setTransferID(long transferID) {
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
	 * Takes an int, which widens to the long field, so only IDs within int range can go through
	 * this constructor.
	 */
	public SmbTransferInfo(int transferID) {
		super();
		this.transferID = transferID;
	}

	public SmbTransferInfo() {
		super();
	}

	/**
	 * Values for transferType; SmbRecovery sets DOWNLAND.
	 */
	public static class TransferStatus {
		// 下载
		public static final int DOWNLAND = 1;
		// 上传
		public static final int UPLOAD = 2;
	}

	/**
	 * Values for status; SmbRecovery moves from BEGIN to TRANSFER to SUCCESS, or to STOP when the
	 * copy is stopped, when the remote file is missing, or on an exception.
	 */
	public static class Status {
		// 开始
		public static final int BEGIN = 0;
		// 暂停
		public static final int STOP = 1;
		// 传输中
		public static final int TRANSFER = 2;
		// 传输失败
		public static final int ERROR = 3;
		// 传输成功
		public static final int SUCCESS = 4;
		// 删除
		public static final int DELETE = 5;
	}

	/**
	 * Values for fileType, chosen by SmbRecovery.getFileType; 0 is left when no category matches.
	 */
	public static class FileType {
		// app
		public static final int APP = 1;
		// 视频
		public static final int VEDIO = 2;
		// 音乐
		public static final int MUSIC = 3;
		// 图片
		public static final int IMG = 4;
		// 文档
		public static final int FILE = 5;
	}
}
