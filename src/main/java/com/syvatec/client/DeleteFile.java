/*
 * Deletes a list of remote files and folders for one client in two phases. First it walks
 * deleteFiles head by head: a file adds its length to allLength and fileCount, and a folder
 * triggers metadata requests down through its subfolders, with metaCount tracking replies still
 * owed. Each finished head queues a DeleteFloder entry for its path, after the DeleteFile entries
 * found inside it. When the list is empty it broadcasts the totals and sends the queued deletions
 * one at a time, each successful onDeleteResult advancing to the next through the handler, while
 * isExcute gates every step.
 */
package com.syvatec.client;

import android.os.Handler;
import android.os.Message;

import com.tornerio.vo.FileInfo;
import com.lidroid.xutils.util.LogUtils;
import com.syvatec.client.common.FileExcute;
import com.syvatec.client.vo.CopyResult;
import com.syvatec.client.vo.CreateFloderResult;
import com.syvatec.client.vo.DeleteResult;
import com.syvatec.client.vo.ExcuteInfo;
import com.syvatec.client.vo.FileExcuteInfo;
import com.syvatec.client.vo.MetaDataResult;
import com.syvatec.client.vo.MoveResult;
import com.syvatec.wifilib.API;

import java.util.List;

public class DeleteFile extends FileExcute {
	private static final int CACUTATE_SUCCESS = 1;
	private static final int META_SUCCESS = 2;
	private static final int DELETE_FILES = 3;

	/**
	 * Number of metadata requests sent but not yet answered; raised per API.MetaData call and
	 * lowered once per onMetaDataResult, so it reaches zero only after a folder and all its
	 * subfolders have been listed.
	 */
	private int metaCount;	
	/**
	 * Bound to the Looper of the thread that constructs this object, so sizing, polling and
	 * deletion steps run one at a time there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CACUTATE_SUCCESS:
				// 文件或息大小计算完成,刊除具体文件
				if (isExcute) {
					// Queued after any DeleteFile entries that onMetaDataResult added for this
					// folder's contents, so the contents are deleted before the folder path
					// itself.
					excuteInfos.add(new ExcuteInfo(client, ExcuteInfo.ExcuteType.DeleteFloder,null,deleteFiles.get(0).getFilePath()));

					LogUtils.i("-----删除文件夹="+deleteFiles.get(0).getFilePath());
					LogUtils.i("----------一个文件计算完成");
					// Drops the finished head; the next head, if any, starts its own size pass,
					// otherwise phase two begins.
					if (deleteFiles.size() > 0) {
						deleteFiles.remove(0);
					}
					if (deleteFiles.size() > 0) {
						cacuFile(deleteFiles.get(0));
					} else {
						LogUtils.i("------------------所有计算完成");
						fileExcuteInfo = new FileExcuteInfo(allLength,
								0, fileCount, null, null);
						broadUtils.sendBroadCast(
								"device_file_caculater_success",
								"excuted_id",
								String.valueOf(client),
								"file_excute_info",
								fileExcuteInfo);
						
						// Only the first request is sent here; each later one follows a
						// DELETE_FILES message.
						excuteList(excuteInfos.get(0));
						
					}
					
				}
				break;
			case META_SUCCESS:
				// 文件夹列表尚未全部返回,一秒后再检查
				if (isExcute) {
					// Polls once a second until every outstanding metadata reply has arrived, at
					// which point metaListener sends CACUTATE_SUCCESS instead.
					handler.postDelayed(metaListener, 1000);
				}
				break;
			case DELETE_FILES:	
				if(isExcute){
					// Removes the entry whose deletion just succeeded and sends the next; for
					// example three queued entries need three successful delete results before the
					// finish broadcast.
					if (excuteInfos.size() > 0) {
						excuteInfos.remove(0);
					}
					if (excuteInfos.size() > 0) {					
						excuteList(excuteInfos.get(0));
					}else {
						broadUtils.sendBroadCast("device_file_delete_sucess","excuted_id", String.valueOf(client));
					}
				}

				break;
			}
		}
	};
	/**
	 * Checks metaCount once: zero or below ends the size pass for the current head, anything
	 * higher schedules another check via META_SUCCESS.
	 */
	Runnable metaListener = new Runnable() {
		public void run() {
			if (metaCount <= 0) {
				handler.sendEmptyMessage(CACUTATE_SUCCESS);
			}else {
				handler.sendEmptyMessage(META_SUCCESS);
			}
		}
	};

	public DeleteFile(int device, int client, List<FileInfo> deleteFiles) {
		super();
		this.device = device;
		this.client = client;
		this.deleteFiles = deleteFiles;
	}

	private List<FileInfo> deleteFiles;
	/** 停止文件操作 */
	@Override
	public void stopExcute() {
		// With isExcute false every handler case and later metadata reply does nothing, and
		// clearing excuteInfos drops pending deletions; the finish broadcast still tells listeners
		// the job ended.
		isExcute =false;
		excuteInfos.clear();
		broadUtils.sendBroadCast("device_file_delete_sucess","excuted_id", String.valueOf(client));
	}

	/** 开始计算文件大少 */
	@Override
	public void startExcute() {
		// An empty list leaves the job idle with no broadcast.
		if (deleteFiles.size() > 0) {
			FileInfo fileInfo = deleteFiles.get(0);
			if (fileInfo.isFile()) {
				allLength += fileInfo.getFileLength();
				fileCount = fileCount + 1;
				fileExcuteInfo = new FileExcuteInfo(allLength, 0,
						fileCount, null, null);
				broadUtils
						.sendBroadCast(
								"device_file_caculater_success",
								"excuted_id",
								String.valueOf(client),
								"file_excute_info",
								fileExcuteInfo);
				LogUtils.i("-----删除文件="+fileInfo.getFilePath());
				handler.sendEmptyMessage(CACUTATE_SUCCESS);
			} else {
				// Raised before metaListener is posted so its first check sees the pending request
				// instead of finishing at once.
				metaCount++;
				API.MetaData(client, fileInfo.getFilePath());
				handler.post(metaListener);
			}
		}
	}
	private void excuteList(ExcuteInfo excuteInfo){

		LogUtils.i("---exc--删除文件="+excuteInfo.getToPath());
		API.FileopsDelete(client, excuteInfo.getToPath());
	}
	

	/**
	 * Sizes later heads the same way as startExcute; since it runs inside handleMessage, the
	 * CACUTATE_SUCCESS it sends is handled only after fileExcuteInfo has been updated below.
	 */
	private void cacuFile(FileInfo fileInfo) {
		if (fileInfo.isFile()) {
			allLength += fileInfo.getFileLength();
			fileCount = fileCount + 1;
			handler.sendEmptyMessage(CACUTATE_SUCCESS);
			fileExcuteInfo = new FileExcuteInfo(allLength, 0, fileCount,
					null, null);
			broadUtils.sendBroadCast("device_file_caculater",
					"excuted_id",
					String.valueOf(client), "file_excute_info",
					fileExcuteInfo);
			LogUtils.i("-----删除文件="+fileInfo.getFilePath());
		} else {
			metaCount++;
			API.MetaData(client, fileInfo.getFilePath());
			handler.post(metaListener);
		}
	}

	/** 获得文件夹列表回调 */
	@Override
	public void onMetaDataResult(MetaDataResult metaDataResult) {
		if(isExcute){
			List<FileInfo> fileInfos = AnalizeJson.instance().analizeFileInfos(
					metaDataResult.getContent());
			// Files add to the totals and queue a DeleteFile entry; subfolders get their own
			// metadata request and raise metaCount, so nested folders are walked as their replies
			// arrive.
			for (FileInfo fileInfo : fileInfos) {
				if (fileInfo.isFile()) {
					allLength += fileInfo.getFileLength();
					fileCount = fileCount + 1;
					excuteInfos.add(new ExcuteInfo(client, ExcuteInfo.ExcuteType.DeleteFile,null,fileInfo.getFilePath(),fileInfo.getFileLength()));			

					fileExcuteInfo = new FileExcuteInfo(allLength, 0,
							fileCount, null, null);
					broadUtils.sendBroadCast(
							"device_file_caculater",
							"excuted_id",
							String.valueOf(client),
							"file_excute_info", fileExcuteInfo);
					LogUtils.i("-----删除文件="+fileInfo.getFilePath()+"----length="+fileInfo.getFileLength()+"----allLength="+allLength);
				} else {
					API.MetaData(client, fileInfo.getFilePath());
					metaCount++;
				}
			}
			
			// Accounts for the reply handled now; a folder with no subfolders brings the count
			// back to zero and the next poll finishes the head.
			metaCount--;
			
		}else {
			// A reply arriving after stopExcute repeats the finish broadcast.
			broadUtils.sendBroadCast("device_file_delete_sucess","excuted_id", String.valueOf(client));
		}

	}

	/** 文件复制回调 */
	@Override
	public void onCopyResult(CopyResult copyResult) {
		
		
	}

	/** 刊除文件回调 */

	@Override
	public void onDeleteResult(DeleteResult deleteResult) {
		System.out.println("-------deleteResult result="+deleteResult.getResult());

		String deletePath = deleteResult.getPath();
		// Result code 4 counts as a completed deletion; code 0 sends nothing, and any other code
		// broadcasts failure without advancing the queue.
		if(deleteResult.getResult() == 4){
			if(excuteInfos.size()>0){
				// The head entry is the one just deleted, since requests go out one at a time.
				excutedLength += excuteInfos.get(0).getFileLength();
			}
			
			// The name is the text after the last slash: /a/b/c.txt gives c.txt, and a path with
			// no slash gives the whole path because lastIndexOf returns -1.
			fileExcuteInfo = new FileExcuteInfo(allLength, excutedLength,
					fileCount, deletePath.substring(
							deletePath.lastIndexOf("/") + 1,
							deletePath.length())  , deletePath);

			broadUtils.sendBroadCast("device_file_delete",
					"excuted_id", String.valueOf(client),
					"file_excute_info", fileExcuteInfo);
			handler.sendEmptyMessage(DELETE_FILES);
		}else if (deleteResult.getResult() != 0) {
			broadUtils.sendBroadCast("device_file_delete_faild",
					"excuted_id", String.valueOf(client));
		}

	}

	@Override
	public void onCreateFloderResult(CreateFloderResult createFloderResult) {
		
	}

	@Override
	public void onMoveResult(MoveResult moveResult) {
		
	}

}
