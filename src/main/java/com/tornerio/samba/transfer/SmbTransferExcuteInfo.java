/*
 * Carries the live progress of one transfer (ID, total and done lengths, name, size,
 * file-or-folder flag, speed text and status code) and can move between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor form a pair that must list the fields in
 * the same order and with the same types. CREATOR hands the Parcel constructor to the platform
 * when it rebuilds an object.
 */
package com.tornerio.samba.transfer;

import android.os.Parcel;
import android.os.Parcelable;

public class SmbTransferExcuteInfo implements Parcelable {

	// 对应的传输ID
	private long excitedID;
	// 总长度
	private long allLength;
	// 传输进度
	private long transferLength;
	// 文件名称
	private String fileName;
	// 文件大小
	private long fileSize;
	// 是文件还是文件夹
	private boolean isFile;
	// 当前的传输速度
	private String speed;
	// 执行状态
	private int transferStatus;

	public long getExcitedID() {
		return excitedID;
	}

	public void setExcitedID(long excitedID) {
		this.excitedID = excitedID;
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

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	/**
	 * setIsFile and setFile below both write this same field.
	 */
	public boolean getIsFile() {
		return isFile;
	}

	public void setIsFile(boolean isFile) {
		this.isFile = isFile;
	}

	/**
	 * Sets only the ID; the lengths, size and status start at 0, and the name and speed start at
	 * null.
	 */
	public SmbTransferExcuteInfo(long excitedID) {
		super();
		this.excitedID = excitedID;
	}

	public void setFile(boolean isFile) {
		this.isFile = isFile;
	}

	public SmbTransferExcuteInfo(long excitedID, long allLength,
			long transferLength, String fileName, long fileSize,
			boolean isFile, String speed, int transferStatus) {
		super();
		this.excitedID = excitedID;
		this.allLength = allLength;
		this.transferLength = transferLength;
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.isFile = isFile;
		this.speed = speed;
		this.transferStatus = transferStatus;
	}

	public int getTransferStatus() {
		return transferStatus;
	}

	public void setTransferStatus(int transferStatus) {
		this.transferStatus = transferStatus;
	}

	public String getSpeed() {
		return speed;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	/**
	 * Returns 0 because no field is a file descriptor.
	 */
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(excitedID);
		dest.writeLong(allLength);
		dest.writeLong(transferLength);
		dest.writeString(fileName);
		dest.writeLong(fileSize);
		// The boolean goes over as int 1 or 0, and the reader treats only 1 as true.
		dest.writeInt(isFile ? 1 : 0);
		dest.writeString(speed);
		dest.writeInt(transferStatus);
	}

	public static final Parcelable.Creator<SmbTransferExcuteInfo> CREATOR = new Creator<SmbTransferExcuteInfo>() {

		public SmbTransferExcuteInfo[] newArray(int size) {
			return new SmbTransferExcuteInfo[size];
		}

		public SmbTransferExcuteInfo createFromParcel(Parcel source) {
			return new SmbTransferExcuteInfo(source);
		}
	};

	/**
	 * Reads in exactly the write order: long, long, long, String, long, int, String, int; adding a
	 * field means adding it at the same position in both methods.
	 */
	public SmbTransferExcuteInfo(Parcel parcel) {
		this.excitedID = parcel.readLong();
		this.allLength = parcel.readLong();
		this.transferLength = parcel.readLong();
		this.fileName = parcel.readString();
		this.fileSize = parcel.readLong();
		this.isFile = parcel.readInt() == 1;
		this.speed = parcel.readString();
		this.transferStatus = parcel.readInt();
	}

}
