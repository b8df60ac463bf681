/*
 * Progress record for a file task that can be passed in a Parcel: total bytes, bytes done, file
 * count and the current file's name and path.
 */
package com.tornerio.samba.file;

import android.os.Parcel;
import android.os.Parcelable;

public class SmbFileExcuteInfo implements Parcelable {
	private long allLength;
	private long excutedLength;
	private long fileCount;
	private String name;
	private String filePath;
	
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
	public SmbFileExcuteInfo(long allLength, long excutedLength,
			long fileCount, String name, String filePath) {
		super();
		this.allLength = allLength;
		this.excutedLength = excutedLength;
		this.fileCount = fileCount;
		this.name = name;
		this.filePath = filePath;
	}
	
	public SmbFileExcuteInfo() {
		
	}

	/**
	 * Returns 0 because the record holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written in the exact order the Parcel constructor reads them; swapping two
		// long writes would silently exchange their values on the other side.
		dest.writeLong(this.allLength);
		dest.writeLong(this.excutedLength);
		dest.writeLong(this.fileCount);
		// writeString accepts null, and readString then returns null, so an unset name or path
		// survives the round trip.
		dest.writeString(this.name);
		dest.writeString(this.filePath);
	}
	
	public SmbFileExcuteInfo (Parcel parcel) {
		this.allLength = parcel.readLong();
		this.excutedLength = parcel.readLong();
		this.fileCount = parcel.readLong();
		this.name = parcel.readString();
		this.filePath = parcel.readString();
	}
	
	/**
	 * Parcelable needs this public static field named CREATOR to rebuild instances from a Parcel.
	 */
	public static final Parcelable.Creator<SmbFileExcuteInfo> CREATOR = new Creator<SmbFileExcuteInfo>() {
		
		@Override  
        public SmbFileExcuteInfo createFromParcel(Parcel source) {  
            return new SmbFileExcuteInfo(source);  
        }  
		
		@Override  
        public SmbFileExcuteInfo[] newArray(int size) {  
            return new SmbFileExcuteInfo[size];  
        }
	};
}
