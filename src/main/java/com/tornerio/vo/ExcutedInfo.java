/*
 * Progress record for one file operation: a title, total and finished lengths, a failed-file
 * count, an id and an operation type. Values come in through the full constructor or the setters,
 * with no checks.
 */
package com.tornerio.vo;

//信息

public class ExcutedInfo {

	/**
	 * Codes 1 to 4 for excuteType. Nothing checks that excuteType holds one of them, and the
	 * no-arg constructor leaves it 0, which matches none.
	 */
	public static class ExcuteType {
		public static final int CopyFile = 1; // 拷贝
		public static final int DeleteFile = 2; // 删除
		public static final int MoveFile = 3; // 移动
		public static final int CoveryFile = 4; // 恢复
	}

	private String title;

	private long allLength;// 所有文件长度

	/**
	 * Stored separately from allLength, with no check that it stays at or below it.
	 */
	private long excutedLength;// 已经完成文件长度

	private long file_count;//错误下载文件个数

	private int excutedID;

	private int excuteType;

	public int getExcuteType() {
		return excuteType;
	}

	public void setExcuteType(int excuteType) {
		this.excuteType = excuteType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getAllLength() {
		return allLength;
	}

	public void setAllLength(long allLength) {
		this.allLength = allLength;
	}

	public long getExcutedLength() {
		return excutedLength;
	}

	public void setExcutedLength(long excutedLength) {
		this.excutedLength = excutedLength;
	}

	public long getFile_count() {
		return file_count;
	}

	public void setFile_count(long file_count) {
		this.file_count = file_count;
	}

	public int getExcutedID() {
		return excutedID;
	}

	public void setExcutedID(int excutedID) {
		this.excutedID = excutedID;
	}

	public ExcutedInfo(String title, long allLength, long excutedLength,
			long file_count, int excutedID, int excuteType) {
		super();
		this.title = title;
		this.allLength = allLength;
		this.excutedLength = excutedLength;
		this.file_count = file_count;
		this.excutedID = excutedID;
		this.excuteType = excuteType;
	}

	public ExcutedInfo() {
	}

}
