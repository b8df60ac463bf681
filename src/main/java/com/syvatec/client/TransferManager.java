/*
 * Runs the device's file transfers by registering one transfer object per client id from
 * API.NewClient and routing that client's network callbacks back to it. The ClientListener keeps
 * only callbacks for ids found in downlandThreads or uploadThreads and posts each result to the
 * static Handler. The Handler looks the id up again and calls the matching onXxxResult on that
 * thread. The static maps and the static handler are shared by every TransferManager that init
 * creates. init must run before the other methods, because it rebuilds unfinished and finished
 * transfers from the database for the connected device.
 */
package com.syvatec.client;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tornerio.db.DBHelper;
import com.tornerio.utils.Utils;
import com.tornerio.vo.FileInfo;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.syvatec.client.common.Transfer;
import com.syvatec.client.common.TransferCommon;
import com.syvatec.client.vo.CloseFileResult;
import com.syvatec.client.vo.ExcuteInfo;
import com.syvatec.client.vo.MetaDataResult;
import com.syvatec.client.vo.MoveResult;
import com.syvatec.client.vo.OpenFileResult;
import com.syvatec.client.vo.ReadFileResult;
import com.syvatec.client.vo.TransferInfo;
import com.syvatec.client.vo.WriteFileResult;
import com.syvatec.wifilib.API;
import com.syvatec.wifilib.ClientListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransferManager {
	private static TransferManager transferManager;
	private int device;
	/**
	 * Message codes shared by the listener and the Handler, carried in Message.what.
	 */
	private static final int OPEN_FILE = 1, WRITE_FILE = 2, READ_FILE = 3, CLOSE_FILE = 4, META_DATE = 5, MOVE_FILE = 6;
	/**
	 * All downloads and uploads by client id, including recovery downloads and backup uploads; the
	 * Handler only routes callbacks to ids in these two maps.
	 */
	private static Map<Integer, Transfer> downlandThreads = new HashMap<Integer, Transfer>();
	private static Map<Integer, Transfer> uploadThreads = new HashMap<Integer, Transfer>();
	/**
	 * Transfers that are listed, stopped in bulk and counted by hasTransfer; recovery and backup
	 * transfers are left out until continutDownland or continueUpload adds them.
	 */
	private static Map<Integer, TransferCommon> excuteDownland = new HashMap<Integer, TransferCommon>();
	private static Map<Integer, TransferCommon> excuteUpload = new HashMap<Integer, TransferCommon>();
	/**
	 * Finished transfers loaded by start; getDownlands and getUploads add them under keys of zero
	 * and below.
	 */
	private List<TransferInfo> successDownInfos = new ArrayList<TransferInfo>();
	private List<TransferInfo> successUploadInfos = new ArrayList<TransferInfo>();
	/**
	 * A Handler built with no arguments binds to the Looper of the thread that first loads this
	 * class, so every result callback runs on that thread.
	 */
	private static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case OPEN_FILE:
				// For OPEN_FILE, downloads are checked first; CLOSE_FILE, META_DATE and MOVE_FILE
				// check uploads first, WRITE_FILE goes only to uploads and READ_FILE only to
				// downloads. Ids in neither map are dropped.
				if (downlandThreads.containsKey(msg.arg1))
					downlandThreads.get(msg.arg1)
							.onOpenResult((OpenFileResult) msg.obj);
				else if (uploadThreads.containsKey(msg.arg1))
					uploadThreads.get(msg.arg1).onOpenResult(
							(OpenFileResult) msg.obj);
				break;
			case WRITE_FILE:
				if (uploadThreads.containsKey(msg.arg1))
					uploadThreads.get(msg.arg1).onWriteFileResult(
							(WriteFileResult) msg.obj);
				break;
			case READ_FILE:
				if (downlandThreads.containsKey(msg.arg1))
					downlandThreads.get(msg.arg1).onReadFileResult(
							(ReadFileResult) msg.obj);
				break;
			case CLOSE_FILE:
				if (uploadThreads.containsKey(msg.arg1))
					uploadThreads.get(msg.arg1).onCloseResult(
							(CloseFileResult) msg.obj);
				else if (downlandThreads.containsKey(msg.arg1))
					downlandThreads.get(msg.arg1).onCloseResult(
							(CloseFileResult) msg.obj);
				break;
			case META_DATE:
				if (uploadThreads.containsKey(msg.arg1))
					uploadThreads.get(msg.arg1).onMetaDataResult((MetaDataResult) msg.obj);
				else if (downlandThreads.containsKey(msg.arg1))
					downlandThreads.get(msg.arg1).onMetaDataResult((MetaDataResult) msg.obj);
				break;
			case MOVE_FILE:
				if(uploadThreads.containsKey(msg.arg1))
					uploadThreads.get(msg.arg1).onMoveResult((MoveResult) msg.obj);
				else if (downlandThreads.containsKey(msg.arg1))
					downlandThreads.get(msg.arg1).onMoveResult((MoveResult) msg.obj);
				break;
			default:
				break;
			}
		};
	};

	private TransferManager(int device) {
		this.device = device;
	}

	/**
	 * Replaces the shared instance each time it is called, but the static maps and their entries
	 * stay in place.
	 */
	public static TransferManager init(int device) {
		transferManager = new TransferManager(device);
		transferManager.start();
		return transferManager;
	}

	/**
	 * Registers a new client for each stored transfer with status 1 or 3. It passes that transfer
	 * its ExcuteInfo rows but does not start it, so it waits for continutDownland or
	 * continueUpload. Transfers with status 4 are kept as finished. Database errors are only
	 * printed, which leaves whatever was registered before the failure.
	 */
	private void start() {
		try {
			DbUtils dbUtils = Utils.getDbUtils();
			// Only rows whose Mac column equals the stored connect_bssid value are loaded.
			String mac = Utils.shareGet("connect_bssid", "").toString();
			List<TransferInfo> transfers = dbUtils.findAll(Selector
					.from(TransferInfo.class)
					.where(DBHelper.TransferInfo.Mac, "=", mac)
					.orderBy(DBHelper.TransferInfo.StartTime,true));
			if (transfers == null)
				return;
			for (TransferInfo transfer : transfers) {
				// Transfer status 1 with transfer status 1 is rebuilt as a download, and transfer
				// status 2 as an upload; other combinations are skipped.
				if (transfer.getStatus() == 3 || transfer.getStatus() == 1) {
					if (transfer.getTransferStatus() == 1) {
						List<ExcuteInfo> excuteInfos = dbUtils
								.findAll(Selector
										.from(ExcuteInfo.class)
										.where(DBHelper.ExcuteInfo.ExcuteID,
												"=",
												transfer.getTransferID())
										.and(DBHelper.ExcuteInfo.Mac, "=", mac));
						// The rows are deleted right after they are read and handed to the new
						// transfer object, so the object holds the only copy.
						dbUtils.delete(
								ExcuteInfo.class,
								WhereBuilder.b(DBHelper.ExcuteInfo.ExcuteID,
										"=", transfer.getTransferID()));
						// Each resumed transfer gets a fresh client id, so ids from an earlier
						// session are not reused as map keys.
						int client = API.NewClient(device, clientListener);
						DownlandDeviceFiles downlandDeviceFiles = new DownlandDeviceFiles(
								device, client, transfer, excuteInfos,
								TransferManager.this);
						downlandThreads.put(client, downlandDeviceFiles);
						excuteDownland.put(client, downlandDeviceFiles);
					} else if (transfer.getTransferStatus() == 2) {
						LogUtils.i("-----开始上传任务");
						List<ExcuteInfo> excuteInfos = dbUtils
								.findAll(Selector
										.from(ExcuteInfo.class)
										.where(DBHelper.ExcuteInfo.ExcuteID,
												"=",
												transfer.getTransferID())
										.and(DBHelper.ExcuteInfo.Mac, "=", mac));
						dbUtils.delete(
								ExcuteInfo.class,
								WhereBuilder.b(DBHelper.ExcuteInfo.ExcuteID,
										"=", transfer.getTransferID()));
						int client = API.NewClient(device, clientListener);
						UploadLocalFiles uploadLocalFiles = new UploadLocalFiles(
								device, client, transfer, excuteInfos,
								TransferManager.this);
						uploadThreads.put(client, uploadLocalFiles);
						excuteUpload.put(client, uploadLocalFiles);
					}
				} else if (transfer.getStatus() == 4) {
					if (transfer.getTransferStatus() == 1) {
						successDownInfos.add(transfer);
					} else if (transfer.getTransferStatus() == 2) {
						successUploadInfos.add(transfer);
					}
				}
			}
			// Clears any ExcuteInfo rows still left over, including those of transfers that were
			// skipped.
			dbUtils.deleteAll(ExcuteInfo.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops only what is in excuteDownland and excuteUpload; entries stay registered so they can
	 * be continued later.
	 */
	public void stopAll() {
		for (Map.Entry<Integer, TransferCommon> downland : excuteDownland.entrySet()) {
			downland.getValue().stopTransfer();
		}
		for (Map.Entry<Integer, TransferCommon> upload : excuteUpload.entrySet()) {
			upload.getValue().stopTransfer();
		}
	}

	/**
	 * 恢复下载
	 * 
	 * @param fromFile
	 *            文件位置
	 * @param toPath
	 *            保存路径
	 * @return
	 */
	public int downlandRecoveryFile(String fromFile, String toPath) {
		// Registered only in downlandThreads, so the transfer gets callbacks but is not listed by
		// getDownlands until continutDownland is called with this id.
		int client = API.NewClient(device, clientListener);
		RecoveryFileDownload recoveryFileDownload = new RecoveryFileDownload(
				device, client, fromFile, toPath);
		downlandThreads.put(client, recoveryFileDownload);
		recoveryFileDownload.startTransfer();
		return client;
	}
	
	/**
	 * 备份上传
	 * @param fromPath 文件路径
	 * @param toPath 保存路径
	 * @return
	 */
	public int uploadBackupFile(String fromPath,String toPath){
		int client = API.NewClient(device, clientListener);
		BackupFileUpload backupFileUpload = new BackupFileUpload(device, client, fromPath, toPath);
		uploadThreads.put(client, backupFileUpload);
		backupFileUpload.startTransfer();
		return client;
	}

	/**
	 * 下载设备文件
	 * 
	 * @param deviceFile
	 *            下载源文件
	 * @param toPath
	 *            保存路径
	 * @param isSame
	 *            是否保留源文件路径
	 * @return
	 */
	public int downDeviceFile(FileInfo deviceFile, String toPath, boolean isSame) {
		// Registers the download in both maps before startTransfer, so callbacks that arrive early
		// are already routed; the returned client id is the key for stop, continue and delete.
		int client = API.NewClient(device, clientListener);
		DownlandDeviceFiles downlandDeviceFiles = new DownlandDeviceFiles(device, client, isSame, deviceFile, toPath,this);
		downlandThreads.put(client, downlandDeviceFiles);
		excuteDownland.put(client, downlandDeviceFiles);
		downlandDeviceFiles.startTransfer();
		LogUtils.i("------downfile="+deviceFile.getFilePath()+"------topath="+toPath);
		return client;
	}

	/**
	 * 继续下载
	 * 
	 * @param excutedID
	 *            执行任务的ID,正数为当前任务<br>
	 *            负数为下载好的任务
	 * @return
	 */
	public boolean continutDownland(int excutedID) {
		boolean isSuccess = false;
		// Also adds the transfer to excuteDownland, which brings a recovery download into listing
		// and hasTransfer.
		if (downlandThreads.containsKey(excutedID)) {
			excuteDownland.put(excutedID, (TransferCommon) downlandThreads.get(excutedID));
			downlandThreads.get(excutedID).continueTransfer();
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * 停止下载
	 * 
	 * @param excutedID
	 * @return
	 */
	public boolean stopDownland(int excutedID) {
		boolean isSuccess = false;
		// Looks in downlandThreads, so recovery downloads can be stopped as well.
		if (downlandThreads.containsKey(excutedID)) {
			downlandThreads.get(excutedID).stopTransfer();
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * 上传本地文件
	 * 
	 * @param uploadFile
	 *            上传源文件
	 * @param toPath
	 *            保存路径
	 * @param isSame
	 *            是否保留源文件路径
	 * @return
	 */
	public int uploadLocalFile(File uploadFile, String toPath, boolean isSame) {
		int client = API.NewClient(device, clientListener);
		UploadLocalFiles uploadLocalFiles = new UploadLocalFiles(device, client, isSame, uploadFile, toPath,this);
		excuteUpload.put(client, uploadLocalFiles);
		uploadThreads.put(client, uploadLocalFiles);
		uploadLocalFiles.startTransfer();
		return client;
	}

	/**
	 * 继续上传
	 * 
	 * @param excutedID
	 * @return
	 */
	public boolean continueUpload(int excutedID) {
		boolean isSuccess = false;
		if (uploadThreads.containsKey(excutedID)) {
			excuteUpload.put(excutedID, (TransferCommon) uploadThreads.get(excutedID));
			uploadThreads.get(excutedID).continueTransfer();
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * 删除上传
	 * 
	 * @param excutedID
	 * @return
	 */
	public boolean deleteUpload(int excutedID) {
		boolean isSuccess = false;
		// Looks only in excuteUpload, so a backup upload that was never continued is not deleted
		// and false is returned.
		if (excuteUpload.containsKey(excutedID)) {
			excuteUpload.get(excutedID).deleteTransfer();
			excuteUpload.remove(excutedID);
			uploadThreads.remove(excutedID);
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * 停止上传
	 * 
	 * @param excutedID
	 * @return
	 */
	public boolean stopUpload(int excutedID) {
		boolean isSuccess = false;
		// Only ids in excuteUpload are stopped; backup uploads that were never continued return
		// false.
		if (excuteUpload.containsKey(excutedID)) {
			excuteUpload.get(excutedID).stopTransfer();
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * 获取所有下载文件
	 * 
	 * @return
	 */
	public Map<Integer, TransferInfo> getDownlands() {
		// Active downloads are keyed by their positive client ids taken from excuteDownland.
		Map<Integer, TransferInfo> downlands = new HashMap<Integer, TransferInfo>();
		for (Map.Entry<Integer, TransferCommon> entry : excuteDownland.entrySet()) {
			TransferInfo transferInfo = entry.getValue().getTransferInfo();
			downlands.put(entry.getKey(), transferInfo);
		}
		// Finished downloads take keys 0, -1, -2 and so on in list order; with two finished
		// entries, the first gets 0 and the second -1.
		int count = 0;
		for (TransferInfo transferInfo : successDownInfos) {
			downlands.put(count--, transferInfo);
		}
		return downlands;
	}

	/**
	 * 获取上传文件
	 * 
	 * @return
	 */
	public Map<Integer, TransferInfo> getUploads() {
		Map<Integer, TransferInfo> uploads = new HashMap<Integer, TransferInfo>();
		for (Map.Entry<Integer, TransferCommon> entry : excuteUpload.entrySet()) {
			TransferInfo transferInfo = entry.getValue().getTransferInfo();
			uploads.put(entry.getKey(), transferInfo);
		}
		int count = 0;
		for (TransferInfo transferInfo : successUploadInfos) {
			uploads.put(count--, transferInfo);
		}
		return uploads;
	}

	/**
	 * 删除下载
	 * 
	 * @param client
	 * @return
	 */
	public boolean deleteDownland(int client) {
		boolean isSuccess = false;
		// Removes the id from both maps after deleteTransfer, so later callbacks for this client
		// are dropped by the listener.
		if (downlandThreads.containsKey(client)) {
			downlandThreads.get(client).deleteTransfer();
			downlandThreads.remove(client);
			excuteDownland.remove(client);
			isSuccess = true;
		}
		return isSuccess;
	}
	
	/**
	 * Returns true if any transfer in excuteDownland or excuteUpload has status 2 or 3; recovery
	 * and backup transfers that were never continued are not counted.
	 */
	public boolean hasTransfer(){
		boolean hasDownland = false;
		boolean hasUpload = false;
		for(Map.Entry<Integer, TransferCommon> entry : excuteDownland.entrySet()){
			Log.i("info", "----client="+entry.getKey()+"-----status="+entry.getValue().getTransferInfo().getStatus());
			switch (entry.getValue().getTransferInfo().getStatus()) {
			case 2:
			case 3:
				hasDownland = true;
				break;
			}
		}
		for(Map.Entry<Integer, TransferCommon> entry : excuteUpload.entrySet()){
			Log.i("info", "----client="+entry.getKey()+"-----status="+entry.getValue().getTransferInfo().getStatus());
			switch (entry.getValue().getTransferInfo().getStatus()) {
			case 2:
			case 3:
				hasUpload = true;
				break;
			}
		}
		LogUtils.i("-----hasDownland="+hasDownland+"----hasUpload="+hasUpload);
		return hasDownland||hasUpload;
	}

	/**
	 * 传输网络回调函数
	 */
	ClientListener clientListener = new ClientListener() {

		@Override
		public void OnClientWriteFile(int client, int result, int wrote_size) {
			// Each callback wraps its raw arguments in a result object with arg1 set to the client
			// id and arg2 set to the result code, and posts it to the Handler instead of calling
			// the transfer directly.
			if (uploadThreads.containsKey(client) || downlandThreads.containsKey(client)) {
				handler.sendMessage(handler.obtainMessage(WRITE_FILE, client,result,
						new WriteFileResult(client, result, wrote_size)));
			}
		}

		@Override
		public void OnClientReadFile(int client, int result, int len,
				byte[] buffer) {
			if (uploadThreads.containsKey(client) || downlandThreads.containsKey(client)) {
				handler.sendMessage(handler.obtainMessage(READ_FILE, client,result,
						new ReadFileResult(client, result, len, buffer)));
			}
		}

		@Override
		public void OnClientOpenFile(int client, int result, int fd,
				String checksum) {
			if (uploadThreads.containsKey(client) || downlandThreads.containsKey(client)) {
				handler.sendMessage(handler.obtainMessage(OPEN_FILE, client,result,
						new OpenFileResult(client, result, fd, checksum)));
			}
		}

		@Override
		public void OnClientMetadata(int client, int result, int content_len,String content) {
			if (uploadThreads.containsKey(client) || downlandThreads.containsKey(client)) {
				LogUtils.i("-------uploadThrads client="+uploadThreads.containsKey(client));
				LogUtils.i("-------downlandThreads client="+downlandThreads.containsKey(client));
				handler.sendMessage(handler.obtainMessage(META_DATE, client,result,
						new MetaDataResult(client, result, content_len, content)));
			}
		}

		// Puts, gets, deletes, copies and folder creation are received here but have no effect for
		// transfers.
		@Override
		public void OnClientFilesPut(int client, String name, String content) {
			if (uploadThreads.containsKey(client) || downlandThreads.containsKey(client)) {

			}
		}

		@Override
		public void OnClientFilesGetData(int client, int error, int fd,
				byte[] content, int content_len) {
			if (uploadThreads.containsKey(client) || downlandThreads.containsKey(client)) {

			}
		}

		@Override
		public void OnClientFilesGet(int client, int result, long file_len,
				int fd, String path, String checksum) {
			if (uploadThreads.containsKey(client) || downlandThreads.containsKey(client)) {

			}
		}

		@Override
		public void OnClientFileopsMove(int client, int result, int task_no,
				long current_size) {
			// Move results are forwarded so a transfer can act on the finished move through
			// onMoveResult.
			if (uploadThreads.containsKey(client) || downlandThreads.containsKey(client)) {
				handler.sendMessage(handler.obtainMessage(MOVE_FILE, client,result,
						new MoveResult(client, result, task_no, current_size)));
			}
		}

		@Override
		public void OnClientFileopsDelete(int client, int result, int files_sum, String path) {
			if (uploadThreads.containsKey(client) || downlandThreads.containsKey(client)) {

			}
		}

		@Override
		public void OnClientFileopsCopy(int client, int result, int task_no, long current_size) {
			if (uploadThreads.containsKey(client) || downlandThreads.containsKey(client)) {

			}
		}

		@Override
		public void OnClientCreateFolder(int client, int result) {
			if (uploadThreads.containsKey(client) || downlandThreads.containsKey(client)) {

			}
		}

		@Override
		public void OnClientCloseFile(int client, int result) {
			if (uploadThreads.containsKey(client) || downlandThreads.containsKey(client)) {
				handler.sendMessage(handler.obtainMessage(CLOSE_FILE, client,result,
						new CloseFileResult(client, result)));
			}
		}
	};
}
