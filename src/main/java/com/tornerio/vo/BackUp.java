/*
 * Plain record for one backup entry: a mac string, a row id, an image type, the backup's name and
 * path, and an integer backup flag. Setters store values as given with no checks, and the numeric
 * fields default to 0.
 */
package com.tornerio.vo;

public class BackUp {

	private String mac;
	private int _id;
	private int type_img;// 图片更换

	private String backUpName;// 备份名称
	private String backUpPath;// 备份路径
	private int isBackup;

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public int getType_img() {
		return type_img;
	}

	public void setType_img(int type_img) {
		this.type_img = type_img;
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public int getIsBackup() {
		return isBackup;
	}

	public void setIsBackup(int isBackup) {
		this.isBackup = isBackup;
	}

	public String getBackUpName() {
		return backUpName;
	}

	public void setBackUpName(String backUpName) {
		this.backUpName = backUpName;
	}

	public String getBackUpPath() {
		return backUpPath;
	}

	public void setBackUpPath(String backUpPath) {
		this.backUpPath = backUpPath;
	}

}
