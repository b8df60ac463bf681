/*
 * Abstract base for file transfers that declares Transfer but implements none of its methods, so
 * subclasses act on the open, read, write and close callbacks. Subclasses share per-task progress
 * through public fields: a file offset, a data buffer, an open RandomAccessFile, and executed and
 * total lengths and counts. Nested classes group integer codes for transfer states, step kinds and
 * file kinds, plus a record that describes one step.
 */
package com.syvatec.client.common;

import com.syvatec.wifilib.ClientListener;

import java.io.RandomAccessFile;
import java.util.List;

public abstract class ClientTransferThread implements Transfer{
	public int device; // 设备id
	public int client; // 客户端id
	/**
	 * Static, so a single listener is shared by all instances; setting it for one transfer
	 * replaces it for every other.
	 */
	public static ClientListener clientListener; // 客户端监听
	
	/**
	 * An int, so it cannot go past Integer.MAX_VALUE even though the length totals are longs.
	 */
	public int offset = 0; // 文件偏移
	public byte[] bits; // 数据流
	public RandomAccessFile accessFile; // 文件的访问流
	
	public long taskID; // 任务的id
	public long excutedLength; // 已经执行的长度
	public long excutedCount; // 已经执行的数量
	public long allLength; // 要执行文件的总长度
	public long allCount; // 要执行的文件的总数
	
	public List<TransferExcutedInfo> excuteInfos; // 执行信息
	
	public int getClient(){
		return client;
	}
	
	public long getTaskID(){
		return taskID;
	}
	
	/**
	 * Codes 1 to 6, all distinct; these classes are inner, but their constants can be read without
	 * an outer instance.
	 */
	public class TransferExcutedType{
		public final static int UPLOADING = 1; // 正在上传
		public final static int DOWNLOADING = 2; // 正在下载
		public final static int DOWNLOAD_STOP = 3; // 下载停止
		public final static int UPLOAD_STOP = 4; // 上传停止
		public final static int DOWNLOAD_SUCCESS = 5; // 下载成功
		public final static int UPLOAD_SUCCESS = 6; // 上传成功
	}
	
	public class TransferExcuteType{
		public final static int Create_Local_Floder = 0x01; // 创建本地文件夹
		public final static int Create_Device_Floder = 0x02; // 创建设备文件夹
		public final static int Upload_File = 0x03; // 上传
		public final static int DownLand_File = 0x04; // 下载
	}
	
	public class TransferFileType{
		public final static int VEDIO_FILE = 0x01; // 视频文件
		public final static int MUSIC_FILE = 0x02; // 音频文件
		public final static int IMG_FILE = 0x03; // 图片文件
		public final static int APP_FILE = 0x04; // 应用程序
		public final static int OTHER_FILE = 0x05; // 其他文件
	}
	
	/**
	 * One step: a kind from TransferExcuteType, a source path and a destination path.
	 */
	public class TransferExcutedInfo{
		private int _id;
		private int excute_type;
		private String fromPath;
		private String toPath;
		
		public int get_id() {
			return _id;
		}
		public void set_id(int _id) {
			this._id = _id;
		}
		public int getExcute_type() {
			return excute_type;
		}
		public void setExcute_type(int excute_type) {
			this.excute_type = excute_type;
		}
		public String getFromPath() {
			return fromPath;
		}
		public void setFromPath(String fromPath) {
			this.fromPath = fromPath;
		}
		public String getToPath() {
			return toPath;
		}
		public void setToPath(String toPath) {
			this.toPath = toPath;
		}
		public TransferExcutedInfo(int _id, int excute_type, String fromPath, String toPath) {
			super();
			this._id = _id;
			this.excute_type = excute_type;
			this.fromPath = fromPath;
			this.toPath = toPath;
		}
		
		/**
		 * Leaves _id at 0.
		 */
		public TransferExcutedInfo( int excute_type, String fromPath, String toPath) {
			super();
			this.excute_type = excute_type;
			this.fromPath = fromPath;
			this.toPath = toPath;
		}
		/**
		 * Every field keeps its default of 0 or null.
		 */
		public TransferExcutedInfo() {
			super();
		}

	}
	
	public class TransferInfo {

		private int _id;
		private String mac;
		private int task_id;
		private int excutedType;
		private long offset;
		private int excutedFileType;
		private String fromPath;
		private String toPath;
		private long allLength;
		private long allCount;
		private long excutedLength;
		private long excutedCount;
		private long excutedTime;
	}
}
