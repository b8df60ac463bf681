/*
 * Keeps the running file operations of a device and routes wifilib client callbacks to them. Each
 * deleteFiles, moveFiles or copyFiles call creates a new API client bound to the shared
 * clientListener, starts an executor for it and files it in the static excutesMap under that
 * client id. The callbacks wrap their arguments in result objects and post them to a static
 * handler, which looks up the executor by client id and calls its matching result method. The stop
 * and delete methods take executors out of the map, after which their results are dropped.
 */
package com.syvatec.client;

import android.os.Handler;
import android.os.Message;

import com.tornerio.vo.FileInfo;
import com.syvatec.client.common.FileExcute;
import com.syvatec.client.vo.CopyResult;
import com.syvatec.client.vo.CreateFloderResult;
import com.syvatec.client.vo.DeleteResult;
import com.syvatec.client.vo.MetaDataResult;
import com.syvatec.client.vo.MoveResult;
import com.syvatec.wifilib.API;
import com.syvatec.wifilib.ClientListener;
import com.syvatec.wifilib.DeviceListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/***
 * 文件操作管理类
 */
public class FileExcuteManager {
	/**
	 * Message codes used only between clientListener and handler to choose the result type and the
	 * executor callback.
	 */
	private static final int META_DATA_RESULT = 1;
	private static final int MOVE_RESULT = 2;
	private static final int DELETE_RESULT = 3;
	private static final int COPY_FILES_RESULT = 4;
	private static final int CREATE_FLODER_RESULT = 5;

	/**
	 * Replaced by each init call, so it holds the most recently created manager.
	 */
	public static FileExcuteManager excuteManager;
	public String serviceIP;
	public String name;
	public String pwd;
	/**
	 * Static, so every manager instance shares it; keys are client ids returned by API.NewClient.
	 */
	public static Map<Integer, FileExcute> excutesMap = new HashMap<Integer, FileExcute>();
	/**
	 * Set only by the device constructor; the credential constructor leaves it at 0, and that
	 * value is what the operation methods pass to API.NewClient.
	 */
	private int device;

	private FileExcuteManager(int device) {
		this.device = device;
	}
	
	private FileExcuteManager(String serviceIP, String name, String pwd) {
		this.serviceIP = serviceIP;
		this.name = name;
		this.pwd = pwd;
	}
	
	/**
	 * Builds a new manager on every call rather than reusing the stored one.
	 */
	public static FileExcuteManager init(int device){
		excuteManager = new FileExcuteManager(device);
		return excuteManager;
	}
	public static FileExcuteManager init(String serviceIP, String name, String pwd){
		excuteManager = new FileExcuteManager(serviceIP, name, pwd);
		return excuteManager;
	}

	/**
	 * Created when the class is initialized and bound to that thread's Looper; every executor
	 * result callback runs there, one message at a time.
	 */
	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case META_DATA_RESULT:

				MetaDataResult dataResult = (MetaDataResult) msg.obj;
				// A client id with no entry, such as one already stopped or removed, drops the
				// result silently.
				if (excutesMap.containsKey(dataResult.getClient())) {
					excutesMap.get(dataResult.getClient())
							.onMetaDataResult(dataResult);
				}

				break;
			case MOVE_RESULT:

				MoveResult moveResult = (MoveResult) msg.obj;
				if (excutesMap.containsKey(moveResult.getClient())) {
					excutesMap.get(moveResult.getClient()).onMoveResult(
							moveResult);
				}

				break;
			case DELETE_RESULT:

				DeleteResult deleteResult = (DeleteResult) msg.obj;
				if (excutesMap.containsKey(deleteResult.getClient())) {
					excutesMap.get(deleteResult.getClient()).onDeleteResult(
							deleteResult);
				}

				break;
			case COPY_FILES_RESULT:

				CopyResult copyResult = (CopyResult) msg.obj;
				if (excutesMap.containsKey(copyResult.getClient())) {
					excutesMap.get(copyResult.getClient()).onCopyResult(
							copyResult);
				}

				break;
			case CREATE_FLODER_RESULT:

				CreateFloderResult createFloderResult = (CreateFloderResult) msg.obj;
				if (excutesMap.containsKey(createFloderResult.getClient())) {
					excutesMap.get(createFloderResult.getClient())
							.onCreateFloderResult(createFloderResult);
				}

				break;

			default:
				break;
			}
		};
	};
	/**
	 * Only metadata, move, delete, copy and create-folder events are forwarded; the other
	 * callbacks ignore their events.
	 */
	static ClientListener clientListener = new ClientListener() {

		@Override
		public void OnClientReadFile(int client, int error, int len,
				byte[] content) {
		}

		@Override
		public void OnClientOpenFile(int client, int error, int fd,
				String checksum) {
		}

		@Override
		public void OnClientMetadata(int client, int error,
				int content_len, String content) {
			// Posts the reply instead of calling the executor directly, so the executor receives
			// it on the handler's thread rather than the calling one.
			handler.sendMessage(handler.obtainMessage(META_DATA_RESULT,
					new MetaDataResult(client, error, content_len, content)));
		}

		@Override
		public void OnClientFilesPut(int client, String name, String content) {
		}

		@Override
		public void OnClientFilesGetData(int client, int error, int fd,
				byte[] content, int content_len) {
		}

		@Override
		public void OnClientFilesGet(int client, int error,
				long file_len, int fd, String path, String checksum) {
		}

		@Override
		public void OnClientFileopsMove(int client, int error,
				int file_count, long value) {
			handler.sendMessage(handler.obtainMessage(MOVE_RESULT,
					new MoveResult(client, error, file_count, value)));
		}

		@Override
		public void OnClientFileopsDelete(int client, int error,
				int file_count, String value) {
			handler.sendMessage(handler.obtainMessage(DELETE_RESULT,
					new DeleteResult(client, error, file_count, value)));
		}

		@Override
		public void OnClientFileopsCopy(int client, int error,
				int file_count, long value) {
			handler.sendMessage(handler.obtainMessage(COPY_FILES_RESULT,
					new CopyResult(client, error, file_count, value)));
		}

		@Override
		public void OnClientCreateFolder(int client, int error) {
			handler.sendMessage(handler.obtainMessage(CREATE_FLODER_RESULT,
					new CreateFloderResult(client, error)));
		}

		@Override
		public void OnClientCloseFile(int client, int error) {
		}

		@Override
		public void OnClientWriteFile(int client, int error,
				int written_size) {
		}
	};
	/**
	 * All three device callbacks ignore their events.
	 */
	DeviceListener deviceListener = new DeviceListener() {

		@Override
		public void OnStatistic(int device, int recved_bytes, int sent_bytes) {

		}

		@Override
		public void OnMonitoredStatusChanged(int device, String status) {

		}

		@Override
		public void OnDeviceStatusChanged(int device, int res, int err) {

		}
	};

	/** 移除操作 */
	public void deleteExcute(int excutedID) {
		// Removes without calling stopExcute, so the executor gets no further results but does not
		// run its own stop logic.
		if (excutesMap.containsKey(excutedID)) {
			excutesMap.remove(excutedID);
		}
		
	}

	/** 停止所有操作 */
	public void stopAllExcute() {
		// Stops each executor in turn, and clears the map only after the loop so the iteration is
		// not disturbed by removal.
		Iterator<Map.Entry<Integer, FileExcute>> iterator = excutesMap
				.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Integer, FileExcute> entry = (Map.Entry<Integer, FileExcute>) iterator
					.next();
			entry.getValue().stopExcute();
		}
		excutesMap.clear();
	}

	public void stopExcute(int excutedID) {
		// Unlike deleteExcute, lets the executor halt its work before removal; an unknown id does
		// nothing.
		if (excutesMap.containsKey(excutedID)) {
			excutesMap.get(excutedID).stopExcute();
			excutesMap.remove(excutedID);
		}
	}

	/**
	 * 刊除文件
	 * 
	 * @param deleteFiles
	 * @return client
	 */
	public int deleteFiles(List<FileInfo> deleteFiles) {
		// Every operation gets its own client id, which is returned so the caller can later stop
		// or remove it by that id.
		int client = API.NewClient(device, clientListener);
		DeleteFile excute = new DeleteFile(device, client, deleteFiles);
		// Started before registration; results are matched against excutesMap only when the
		// handler processes them, so the entry must be in place by then.
		excute.startExcute();
		excutesMap.put(client, excute);
		return client;
	}

	/**
	 * 移动文件
	 * 
	 * @param moveFiles
	 * @param toPathString
	 * @return client
	 */
	public int moveFiles(List<FileInfo> moveFiles, String toPathString) {
		// Same sequence as deleteFiles, with a MoveFiles executor that also receives the
		// destination path.
		int client = API.NewClient(device, clientListener);
		MoveFiles excute = new MoveFiles(device, client, moveFiles, toPathString);
		excute.startExcute();
		excutesMap.put(client, excute);

		return client;
	}

	/**
	 * 复制文件
	 * 
	 * @param copyFiles
	 * @param toPathString
	 * @return client
	 */
	public int copyFiles(List<FileInfo> copyFiles, String toPathString) {
		// Same sequence as deleteFiles, with a CopyFile executor and destination path; the
		// returned id identifies this copy job.
		int client = API.NewClient(device, clientListener);
		CopyFile excute = new CopyFile(device, client, copyFiles, toPathString);
		excute.startExcute();
		excutesMap.put(client, excute);
		return client;
	}
	
}
