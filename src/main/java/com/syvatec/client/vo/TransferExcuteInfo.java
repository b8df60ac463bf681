/*
 * Parcelable progress entry for one transfer: an id, total and transferred lengths, the file name
 * and size, a speed string, a file flag and an integer status. writeToParcel and the Parcel
 * constructor must stay in step for CREATOR to rebuild the entry in another Android component. The
 * one-argument constructor sets only the id, so numbers stay 0, strings null and the flag false.
 */
package com.syvatec.client.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class TransferExcuteInfo implements Parcelable {
	
	private int excitedID; // 执行的ID
	private long allLength;
	private long transferLength;
	private String fileName;
	private long fileSize; // 文件的大小
	private String speed; // 速度
	private boolean isFile; // 是否是文件
	private int transferStatus; // 传输的状态


	public int getExcitedID() {
		return excitedID;
	}

	public void setExcitedID(int excitedID) {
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

	public boolean getIsFile() {
		return isFile;
	}

	public void setIsFile(boolean isFile) {
		this.isFile = isFile;
	}

	public TransferExcuteInfo(int excitedID){
		super();
		this.excitedID = excitedID;
	}
	
	/**
	 * Writes the same isFile field as setIsFile, so the two setters do the same thing.
	 */
	public void setFile(boolean isFile) {
		this.isFile = isFile;
	}

	public TransferExcuteInfo(int excitedID, long allLength,
			long transferLength, String fileName, long fileSize, boolean isFile, String speed, int transferStatus) {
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

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order is int, long, long, string, long, int, string, int, and the Parcel constructor
	 * reads the same sequence.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(excitedID);
		dest.writeLong(allLength);
		dest.writeLong(transferLength);
		dest.writeString(fileName);
		dest.writeLong(fileSize);
		// The flag is written as the int 1 for true and 0 for false.
		dest.writeInt(isFile?1:0);
		dest.writeString(speed);
		dest.writeInt(transferStatus);
	}
	
	/**
	 * Android reads this public static CREATOR to unparcel the type.
	 */
	public static final Creator<TransferExcuteInfo> CREATOR=new Creator<TransferExcuteInfo>(){

		@Override
		public TransferExcuteInfo[] newArray(int size) {
			return new TransferExcuteInfo[size];
		}

		@Override
		public TransferExcuteInfo createFromParcel(Parcel source) {
			return new TransferExcuteInfo(source);
		}  
	};  
	
	/**
	 * Rebuilds the fields in the order they were written; any mismatch would misread every value
	 * after it.
	 */
	public TransferExcuteInfo(Parcel parcel){
		this.excitedID = parcel.readInt();
		this.allLength = parcel.readLong();
		this.transferLength = parcel.readLong();
		this.fileName = parcel.readString();
		this.fileSize = parcel.readLong();
		// Only 1 maps back to true; any other int, such as 0, gives false.
		this.isFile = parcel.readInt() == 1 ?true : false;
		this.speed = parcel.readString();
		this.transferStatus = parcel.readInt();
	}
}
