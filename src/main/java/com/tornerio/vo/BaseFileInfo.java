/*
 * Fields are assigned only in the constructor and have no setters, so an instance cannot change
 * after it is put in a message; isFile tells a file from a folder.
 */
package com.tornerio.vo;

/**
 * One file reached by a local copy, move or delete: sent in msg.obj so the progress dialog can
 * add its size and show its name.
 */
public class BaseFileInfo {

	private String fileName;// 文件名
	private long fileSize;// 文件大小
	private boolean isFile;// 是否是文件

	public BaseFileInfo(String fileName, long fileSize, boolean isFile) {
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.isFile = isFile;
	}

	public String getFileName() {
		return fileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public boolean isFile() {
		return isFile;
	}
}
