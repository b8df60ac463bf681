/*
 * Records one file transfer entry: identifiers, a MAC, the file's name, type and size, progress
 * counters, timing values, a state code and a Date. Type and state are stored as ints, while the
 * FileType and UpdateType enums sit beside them with no conversion in this class.
 */
package com.tornerio.vo;

import java.io.Serializable;
import java.util.Date;

public class UpdateInfo implements Serializable {
	
	public String getMac() {
		return mac;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
	/**
	 * Returns the stored Date itself, so a caller that mutates it changes this record.
	 */
	public Date getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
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
	public long getUpdataSize() {
		return updataSize;
	}
	public void setUpdataSize(long updataSize) {
		this.updataSize = updataSize;
	}
	
	public int get_id() {
		return _id;
	}
	public void set_id(int _id) {
		this._id = _id;
	}
	public long getUpdate_id() {
		return update_id;
	}
	public void setUpdate_id(long update_id) {
		this.update_id = update_id;
	}
	public int getFileType() {
		return fileType;
	}
	public void setFileType(int fileType) {
		this.fileType = fileType;
	}
	public int getUpdateType() {
		return updateType;
	}
	public void setUpdateType(int updateType) {
		this.updateType = updateType;
	}
	public float getUpdateSpeed() {
		return updateSpeed;
	}
	public void setUpdateSpeed(float updateSpeed) {
		this.updateSpeed = updateSpeed;
	}
	public long getUpdatedTime() {
		return updatedTime;
	}
	public void setUpdatedTime(long updatedTime) {
		this.updatedTime = updatedTime;
	}
	public long getUpdateNeedTime() {
		return updateNeedTime;
	}
	public void setUpdateNeedTime(long updateNeedTime) {
		this.updateNeedTime = updateNeedTime;
	}
	
	/**
	 * Ordinals run App 0, Pic 1, Vedio 2, Music 3, File 4, which match the 0 and 1 codes noted on
	 * fileType. Reordering the constants would change that for any code that uses ordinal().
	 */
	public static enum FileType{
		App,Pic,Vedio,Music,File
	}


	/**
	 * Ordinals run Updating 0, Updated 1, UpdateStop 2, UpdateDelete 3.
	 */
	public static enum UpdateType{
		Updating,Updated,UpdateStop,UpdateDelete
	}
	
	private int _id;
	private long update_id;
	private String mac;
	
	private int fileType;//0 是应用，1是图片
	
	private String fileName;
	
	private long fileSize;//文件的大小
	
	private long updatedTime;
	
	private long updateNeedTime;
	
	private long updataSize;//已经更新了多少
	
	private float updateSpeed;//更新的速度
	
	private int updateType;

	private Date updateTime;
	
}
