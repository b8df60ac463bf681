/*
 * Parcelable progress record for a file operation: total and executed byte lengths, a file count,
 * a name and a path. writeToParcel and the Parcel constructor work as a pair, so the object can be
 * passed between Android components and rebuilt through CREATOR.
 */
package com.syvatec.client.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class FileExcuteInfo implements Parcelable {
	private long allLength; // 总长度
	private long excutedLength; // 已经执行的长度
	private long fileCount; // 文件的总数
	private String name; // 文件的名称
	private String filePath; // 文件路径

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

	public long getFileCount() {
		return fileCount;
	}

	public void setFileCount(long fileCount) {
		this.fileCount = fileCount;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public FileExcuteInfo(long allLength, long excutedLength, long fileCount,
			String name, String filePath) {
		super();
		this.allLength = allLength;
		this.excutedLength = excutedLength;
		this.fileCount = fileCount;
		this.name = name;
		this.filePath = filePath;
	}

	public FileExcuteInfo() {
		super();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes three longs and then two strings; the Parcel constructor must read them in exactly
	 * this order, or the values shift into the wrong fields.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(allLength);
		dest.writeLong(excutedLength);
		dest.writeLong(fileCount);
		dest.writeString(name);
		dest.writeString(filePath);
	}
	
	/**
	 * Android looks up this public static CREATOR field by name when it unparcels the object;
	 * createFromParcel hands off to the Parcel constructor.
	 */
	public static final Creator<FileExcuteInfo> CREATOR=new Creator<FileExcuteInfo>(){

		@Override
		public FileExcuteInfo[] newArray(int size) {
			return new FileExcuteInfo[size];
		}

		@Override
		public FileExcuteInfo createFromParcel(Parcel source) {
			return new FileExcuteInfo(source);
		}  
	};  
	
	/**
	 * Reads back in the order they were written: allLength, excutedLength, fileCount, name,
	 * filePath. Adding a field means changing both methods at the same position.
	 */
	public FileExcuteInfo(Parcel parcel){
		this.allLength = parcel.readLong();
		this.excutedLength = parcel.readLong();
		this.fileCount = parcel.readLong();
		this.name = parcel.readString();
		this.filePath = parcel.readString();
	}
	
	
}
