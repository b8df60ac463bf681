package com.syvatec.client.vo;

/**
 * This class has no accessors or constructor, so every field keeps its default of 0 or null.
 */
public class UploadInfo {
	
	/**表id自增*/
	private int _id;
	
	/**上传的托管本地路径*/
	private String savePath;
	
	/**上传到的设备路径*/
	private String devicePath;
	
	/**上传名字，文件夹或者文件名*/
	private String uploadName;
	
	/**上传总长度*/
	private long allLength;
	
	/**已经上传的长度*/
	private long uploadLength;
	
	/**花费的时间*/
	private long time;
}
