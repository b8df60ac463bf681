/*
 * Copies a set of device files and folders into a target folder in two phases. First it scans: the
 * head of copyFiles becomes a queued ExcuteInfo, a folder also gets a metadata request, and each
 * reply in onMetaDataResult queues its children and asks for listings of subfolders, while
 * metaCount tracks listings still pending. metaListener polls once a second until metaCount
 * reaches zero, then message 2 moves to the next item; when the list is empty, the queued steps
 * run one at a time through excuteList, each success result sending message 3 to start the next.
 * SendInfo broadcasts progress every waitTime milliseconds until all steps finish, one fails or
 * stopExcute is called.
 */
package com.syvatec.client;

import android.os.Handler;
import android.os.Message;

import com.tornerio.utils.BroadUtils;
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

public class CopyFile extends FileExcute {
	/**
	 * The caller's list, consumed from index 0 during the scan, so it is empty once copying
	 * starts.
	 */
	private List<FileInfo> copyFiles;
	/**
	 * basePath is the parent of the first item; the part of each source path after it is appended
	 * to toPath.
	 */
	private String toPath,basePath;
	private String currentFileName;
	private String currentFilePath;
	/**
	 * Delay in milliseconds between progress broadcasts.
	 */
	private int waitTime = 1000;
	
	/**
	 * Folder listings asked for but not yet handled; the scan of the current item ends when this
	 * reaches zero.
	 */
	private int metaCount;
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1://扫描文件结果
					// Listings still pending: check again in one second, unless execution was
					// stopped.
					if(isExcute)
						handler.postDelayed(metaListener, 1000);
					break;
				case 2:
					if (!isExcute)
						break;
					// The head item is fully scanned, so drop it and scan the next.
					if (copyFiles.size() > 0) {
						copyFiles.remove(0);
					}
					
					if (copyFiles.size() > 0) {
						FileInfo fileInfo = copyFiles.get(0);
						
						cacuFile(fileInfo);
						
					} else {
					
						// Scan finished: totals are final, the progress loop starts and the first
						// queued step runs.
						fileExcuteInfo = new FileExcuteInfo(allLength, 0, fileCount, currentFileName, currentFilePath);
						broadUtils.sendBroadCast("device_file_caculater_success", "excuted_id", String.valueOf(client),"file_excute_info",fileExcuteInfo);
						
						handler.postDelayed(SendInfo, 0);
						ExcuteInfo excuteInfo = excuteInfos.get(0);
						excuteList(excuteInfo);
					}
					break;
				case 3:
					//执行结束回调
					if(isExcute){
						// A step finished: drop it and run the next; after the last one, stop
						// progress and broadcast success with the executed total.
						if (excuteInfos.size() > 0) {
							excuteInfos.remove(0);
						}
						
						if (excuteInfos.size() > 0) {
							excuteList(excuteInfos.get(0));
						} else {
							handler.removeCallbacks(SendInfo);
							
							fileExcuteInfo = new FileExcuteInfo(allLength, excutedLength, fileCount, null, null);
							broadUtils.sendBroadCast("device_file_copy_sucess", "excuted_id", String.valueOf(client),"file_excute_info",fileExcuteInfo);
						}
					}
					
					break;
				default:
					break;
			}
		};
	};
	
	
	Runnable SendInfo = new Runnable() {
		
		@Override
		public void run() {
			LogUtils.i("-----发送广播 alllen="+allLength+";\t excutedLength="+excutedLength);
			fileExcuteInfo = new FileExcuteInfo(allLength, excutedLength, fileCount, currentFileName, currentFilePath);
			broadUtils.sendBroadCast("device_file_copy", "excuted_id",String.valueOf(client),"file_excute_info",fileExcuteInfo);
			// Reschedules itself, so it keeps running until removeCallbacks is called.
			handler.postDelayed(SendInfo, waitTime);
		}
	};
	Runnable metaListener = new Runnable() {
		@Override
		public void run() {
			// Zero or fewer pending listings means the scan is done (message 2); otherwise message
			// 1 waits a second and checks again.
			if(metaCount <= 0){
				handler.sendEmptyMessage(2);
			}else{
				handler.sendEmptyMessage(1);
			}
		}
	};
	/**
	 * copyFiles must not be empty, since its first item sets basePath.
	 */
	public CopyFile(int device, int client,
			List<FileInfo> copyFiles,String topPath) {
		super();
		this.device = device;
		this.client = client;
		this.copyFiles = copyFiles;
		this.toPath = topPath;
		basePath  = copyFiles.get(0).getParentPath();
	}

	@Override
	public void onMetaDataResult(MetaDataResult metaDataResult) {
		List<FileInfo> fileinfos = AnalizeJson.instance().analizeFileInfos(metaDataResult.getContent());
		String paths;
		for (FileInfo fileInfo : fileinfos) {
			// E.g. basePath /mnt/sd/docs, file /mnt/sd/docs/sub/a.txt and toPath /mnt/usb give
			// /mnt/usb/sub/a.txt.
			paths = toPath+fileInfo.getFilePath().substring(basePath.length(), fileInfo.getFilePath().length());
			ExcuteInfo excuteInfo;
			// The folder entry is queued before its listing is asked for, so its creation step
			// comes before the steps for its contents.
			if(!fileInfo.isFile()){//是文件夹
				//需要递归的去扫描文件夹
				excuteInfo = new ExcuteInfo(client, ExcuteInfo.ExcuteType.CreateFloder, null, paths);
				excuteInfos.add(excuteInfo);
				API.MetaData(client, fileInfo.getFilePath());
				metaCount++;
				LogUtils.i("-----创建文件夹="+paths); 
			}else{//是文件，获取文件大小和数量
				allLength+=fileInfo.getFileLength();
				fileCount++;
				excuteInfo = new ExcuteInfo(client, ExcuteInfo.ExcuteType.CopyFile, fileInfo.getFilePath(), paths,fileInfo.getFileLength());
				excuteInfos.add(excuteInfo);
				fileExcuteInfo = new FileExcuteInfo(allLength, 0, fileCount, null, null);
				broadUtils.sendBroadCast("device_file_caculater", "excuted_id", String.valueOf(client),"file_excute_info",fileExcuteInfo);
				LogUtils.i("-----复制文件="+paths);
				
			}
		}
		// Counts this reply as handled. Trace: folder A with one subfolder B starts at 1, A's
		// reply makes it 2 then 1, B's reply makes it 0, and the next poll ends the scan.
		metaCount--;
	}


	@Override
	public void onMoveResult(MoveResult moveResult) {
		
	}

	@Override
	public void onDeleteResult(DeleteResult deleteResult) {
		
	}

	@Override
	public void onCopyResult(CopyResult copyResult) {//复制文件结果回调，需要根据结果去执行下一个活着执行统计
		LogUtils.i("-----onCopyResult result="+copyResult.getResult());
		// 5 adds the reported size to the progress total; 4 ends this copy and starts the next
		// step; 0 changes nothing; any other code stops progress and broadcasts failure.
		if(copyResult.getResult() == 5){//复制进行中
			excutedLength += copyResult.getCurrent_size();
		}else if(copyResult.getResult() == 4){
			LogUtils.i("-----复制任务执行完成，执行下一个任务");
			handler.sendEmptyMessage(3);
		}else if(copyResult.getResult() != 0){
			handler.removeCallbacks(SendInfo);
			BroadUtils.getBroadUtils().sendBroadCast("device_file_copy_faild", "excuted_id", String.valueOf(client));
		}
	}

	@Override
	public void onCreateFloderResult(CreateFloderResult createFloderResult) {
		// 0 lets the next step run; any other result ends the whole copy with a failure broadcast.
		if(createFloderResult.getResult() == 0){//成功，接着执行
			handler.sendEmptyMessage(3);
		}else{//失败，不执行了   ，返回失败消息
			handler.removeCallbacks(SendInfo);
			broadUtils.sendBroadCast("device_file_copy_faild", "excuted_id", String.valueOf(client));
		}
	}

	@Override
	public void stopExcute() {
		LogUtils.i("----暂停执行复制");
		// With the flag cleared, messages 1, 2 and 3 no longer move the scan or execution forward;
		// the broadcast reports the executed length as equal to the total.
		isExcute = false;
		handler.removeCallbacks(SendInfo);
		fileExcuteInfo = new FileExcuteInfo(allLength, allLength, fileCount, null, null);
		broadUtils.sendBroadCast("device_file_copy_sucess", "excuted_id", String.valueOf(client),"file_excute_info",fileExcuteInfo);
	}

	@Override
	public void startExcute() {
		// Only the head item is handled here; the rest follow through message 2 and cacuFile.
		if (copyFiles.size() > 0) {
			FileInfo fileInfo = copyFiles.get(0);
			
			String paths = toPath+fileInfo.getFilePath().substring(basePath.length(), fileInfo.getFilePath().length());
			ExcuteInfo excuteInfo;
			if(!fileInfo.isFile()){//是文件夹
				// Counted before the request, so the metaListener posted next sees a listing
				// pending.
				metaCount++;
				excuteInfo = new ExcuteInfo(client, ExcuteInfo.ExcuteType.CreateFloder, fileInfo.getFilePath(), paths);
				excuteInfos.add(excuteInfo);
				handler.post(metaListener);
				API.MetaData(client, fileInfo.getFilePath());
				LogUtils.i("-----创建文件夹="+paths);
			}else{//是文件，获取文件大小和数量
				allLength+=fileInfo.getFileLength();
				fileCount++;
				excuteInfo = new ExcuteInfo(client, ExcuteInfo.ExcuteType.CopyFile, fileInfo.getFilePath(), paths);
				excuteInfos.add(excuteInfo);
				fileExcuteInfo = new FileExcuteInfo(allLength, 0, fileCount, null, null);
				broadUtils.sendBroadCast("device_file_caculater_success", "excuted_id", String.valueOf(client),"file_excute_info",fileExcuteInfo);
				// A single file needs no listing, so message 2 goes straight on to the next item
				// while progress broadcasts begin.
				handler.sendEmptyMessage(2);
				handler.post(SendInfo);
				LogUtils.i("-----复制文件="+paths);
			}
		}
	}

	private void excuteList(ExcuteInfo excuteInfo) {
		switch (excuteInfo.getExcuteType()) {
		case ExcuteInfo.ExcuteType.CreateFloder://创建文件夹
			LogUtils.i("-----创建文件夹 path="+excuteInfo.getToPath());
			API.CreateFolder(client, excuteInfo.getToPath());
			break;
		case ExcuteInfo.ExcuteType.CopyFile://复制文件
			LogUtils.i("----复制文件 from="+excuteInfo.getFromPath()+"----to="+excuteInfo.getToPath());
			// The name is the text after the last slash, e.g. /mnt/sd/docs/a.txt gives a.txt; both
			// fields feed the progress broadcasts.
			currentFileName = excuteInfo.getFromPath().substring(excuteInfo.getFromPath().lastIndexOf("/")+1, excuteInfo.getFromPath().length());
			currentFilePath = excuteInfo.getToPath();
			API.FileopsCopy(client, excuteInfo.getFromPath(), excuteInfo.getToPath());
			break;
		default:
			break;
		}
	}

	/**
	 * Scans one later item the way startExcute does, without its broadcast or starting progress.
	 */
	private void cacuFile(FileInfo fileInfo){
		String paths = toPath+fileInfo.getFilePath().substring(basePath.length(), fileInfo.getFilePath().length());
		if(!fileInfo.isFile()){//是文件夹
			//需要递归的去扫描文件夹
			metaCount++;
			ExcuteInfo excuteInfo = new ExcuteInfo(client, ExcuteInfo.ExcuteType.CreateFloder, null, paths);
			excuteInfos.add(excuteInfo);
			API.MetaData(client, fileInfo.getFilePath());
			handler.post(metaListener);
			LogUtils.i("-----创建文件夹="+paths);
		}else{//是文件，获取文件大小和数量
			allLength+=fileInfo.getFileLength();
			fileCount++;
			ExcuteInfo excuteInfo = new ExcuteInfo(client, ExcuteInfo.ExcuteType.CopyFile, fileInfo.getFilePath(), paths);
			excuteInfos.add(excuteInfo);
			handler.sendEmptyMessage(2);
			LogUtils.i("-----复制文件="+paths);
		}
	}
}
