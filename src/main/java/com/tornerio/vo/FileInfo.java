/*
 * Carries one entry's name, path, modification time, size, kind, child count and parent path, with
 * setters for all but the child count. writeToParcel and CREATOR must stay in step: fields are
 * written and read back in one fixed order, and adding a field means adding it at the same
 * position in both.
 */
package com.tornerio.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One file or folder on the device or the phone. Parcelable, so a list of them can go into an
 * Intent as an ArrayList extra.
 */
public class FileInfo implements Parcelable {

	private String fileName;// 文件名
	private String filePath;// 文件路径
	private long fileDate;// 最后修改时间
	private long fileLength;// 文件大小
	private boolean isFile;// 是否是文件
	private int childFileCount;// 子文件个数
	private String parentPath;// 父目录

	public FileInfo() {
	}

	public FileInfo(String fileName, String filePath, long fileDate, long fileLength, boolean isFile, int childFileCount, String parentPath) {
		this.fileName = fileName;
		this.filePath = filePath;
		this.fileDate = fileDate;
		this.fileLength = fileLength;
		this.isFile = isFile;
		this.childFileCount = childFileCount;
		this.parentPath = parentPath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public long getFileDate() {
		return fileDate;
	}

	public void setFileDate(long fileDate) {
		this.fileDate = fileDate;
	}

	public long getFileLength() {
		return fileLength;
	}

	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}

	public boolean isFile() {
		return isFile;
	}

	public void setFile(boolean isFile) {
		this.isFile = isFile;
	}

	public int getChildFileCount() {
		return childFileCount;
	}

	public String getParentPath() {
		return parentPath;
	}

	public void setParentPath(String parentPath) {
		this.parentPath = parentPath;
	}

	@Override
	public int describeContents() {
		// 0 because no file descriptors are written into the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(fileName);
		dest.writeString(filePath);
		dest.writeLong(fileDate);
		dest.writeLong(fileLength);
		// The flag goes as the int 1 or 0 and is read back by comparing with 1.
		dest.writeInt(isFile ? 1 : 0);
		dest.writeInt(childFileCount);
		dest.writeString(parentPath);
	}

	public static final Parcelable.Creator<FileInfo> CREATOR = new Parcelable.Creator<FileInfo>() {

		@Override
		public FileInfo createFromParcel(Parcel source) {
			// Java evaluates arguments left to right, so the reads follow the constructor's
			// parameter order, which is exactly the write order above; swapping two reads of the
			// same type would silently swap the values.
			return new FileInfo(source.readString(), source.readString(), source.readLong(), source.readLong(), source.readInt() == 1, source.readInt(), source.readString());
		}

		@Override
		public FileInfo[] newArray(int size) {
			// Lets Parcel build arrays of this type when unpacking a list.
			return new FileInfo[size];
		}
	};
}
