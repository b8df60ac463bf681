/*
 * Exactly one of fileInfo and file is set, decided by the constructor used; the other stays null,
 * so a caller tells a device step from a local one by which getter returns non-null.
 */
package com.tornerio.vo;

import java.io.File;

/**
 * One step of the folder path bar: the name shown, and either the device folder (FileInfo) or
 * the local folder (File) it opens.
 */
public class FloderPath {

	private String fileName;// 显示的名称
	private FileInfo fileInfo;// 设备上的目录
	private File file;// 本地目录

	public FloderPath(String fileName, FileInfo fileInfo) {
		this.fileName = fileName;
		this.fileInfo = fileInfo;
	}

	public FloderPath(String fileName, File file) {
		this.fileName = fileName;
		this.file = file;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public FileInfo getFileInfo() {
		return fileInfo;
	}

	public File getFile() {
		return file;
	}
}
