/*
 * Moves a list of device entries in two phases. First it walks each top-level entry, asking for
 * metadata listings of folders recursively, to build a queue of folder-create, file-move and
 * folder-delete steps and to total the file count and bytes. Then it runs that queue one step at a
 * time. The Handler drives both phases: message 1 keeps polling while listings are outstanding,
 * message 2 moves on to the next top-level entry once the current one is fully listed, and message
 * 3 starts the next queued step after a device reply confirms the previous one. SendInfo
 * rebroadcasts progress every second until the queue ends, fails or is stopped.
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

public class MoveFiles extends FileExcute {

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 仍有文件夹信息未返回，继续等待
			case 1:
				LogUtils.i("-----正在计算");
				// Polling stops once stopExcute clears isExcute; otherwise metaListener checks
				// metaCount again one second later.
				if (isExcute) {
					handler.postDelayed(metaListener, 1000);
				}
				break;

			// 监听文件完成
			case 2:
				LogUtils.i("-----计算完成");
				if (!isExcute)
					break;
				// A top-level folder gets its delete step only here, after metaCount reached zero,
				// so in the queue it sits after every create and move step for its contents.
				if (moveFiles.size() > 0
						&& !moveFiles.get(0).isFile()) {
					// 添加一条删除文件指令
					excuteInfos.add(new ExcuteInfo(client, ExcuteInfo.ExcuteType.DeleteFloder,null, moveFiles.get(0).getFilePath()));
				}
				if (moveFiles.size() > 0)
					moveFiles.remove(0);
				if (moveFiles.size() > 0) {
					CacuFile(moveFiles.get(0));
				} else {
					LogUtils.i("-----所有计算完成");
					fileExcuteInfo = new FileExcuteInfo(allLength, 0L, fileCount, null, null);
					broadUtils.sendBroadCast("device_file_caculater_success",
							"excuted_id", client + "",
							"file_excute_info", fileExcuteInfo);
					// Starts phase two; each top-level entry added at least one step, so the queue
					// is not empty here.
					excuteList(excuteInfos.get(0));

				}
				break;
			case 3:
				if (isExcute) {
					// The head is the step whose reply just arrived; removing it first makes the
					// next step the head.
					if (excuteInfos.size() > 0)
						excuteInfos.remove(0);
					if (excuteInfos.size() > 0) {
						excuteList(excuteInfos.get(0));
					} else {
						handler.removeCallbacks(SendInfo);
						fileExcuteInfo = new FileExcuteInfo(allLength,excutedLength, fileCount, null,null);
						broadUtils.sendBroadCast("device_file_move_sucess",
								"excuted_id", client + "",
								"file_excute_info", fileExcuteInfo);
					}
				}
				break;
			}
		};
	};

	Runnable SendInfo = new Runnable() {
		@Override
		public void run() {
			LogUtils.i("=====广播移动文件 all="+allLength+"----excutedLength="+excutedLength);
			fileExcuteInfo = new FileExcuteInfo(allLength, excutedLength,fileCount, currentFileName, currentFilePath);
			broadUtils.sendBroadCast("device_file_move", "excuted_id",
					client + "", "file_excute_info",
					fileExcuteInfo);
			// Reposts itself, so the broadcast repeats until removeCallbacks(SendInfo) on
			// completion, failure or stop; it reads excutedLength, which grows only when a whole
			// file finishes.
			handler.postDelayed(SendInfo, 1000);
		}
	};

	private String toPath;
	/**
	 * 各类文件信息集合
	 */
	private List<FileInfo> moveFiles;

	/**
	 * Metadata requests still awaiting a reply: incremented per request and decremented once per
	 * handled reply.
	 */
	private int metaCount;

	private String basePath;

	private String currentFileName;

	private String currentFilePath;

	/**
	 * Bytes reported for the file now moving, summed from code-5 replies and reset to 0 by code 4.
	 */
	private long length;
	
	public MoveFiles(int device, int client, List<FileInfo> moveFiles,
			String toPath) {
		this.device = device;
		this.client = client;
		this.moveFiles = moveFiles;
		this.toPath = toPath;
		// The list must be non-empty. Every target path is toPath plus the part of the source path
		// after basePath: for example, basePath /a, source /a/b/c.txt and toPath /x give
		// /x/b/c.txt.
		basePath = moveFiles.get(0).getParentPath();
	}

	Runnable metaListener = new Runnable() {
		@Override
		public void run() {
			if (metaCount <= 0)
				handler.sendEmptyMessage(2);
			else{
				handler.sendEmptyMessage(1);
			}
		}
	};

	@Override
	public void onMetaDataResult(MetaDataResult metaDataResult) {
		List<FileInfo> fileInfos = AnalizeJson.instance().analizeFileInfos(metaDataResult.getContent());
		for (FileInfo fileInfo : fileInfos) {
			String excutePath = toPath + fileInfo.getFilePath().substring(basePath.length(), fileInfo.getFilePath().length());
			if (!fileInfo.isFile()) {
				excuteInfos.add(new ExcuteInfo(client, ExcuteInfo.ExcuteType.CreateFloder,fileInfo.getFilePath(), excutePath));
				// Each subfolder queues its own create step before its listing is requested, so a
				// parent's create step precedes those of its contents.
				metaCount++;
				API.MetaData(client, fileInfo.getFilePath());
				LogUtils.i("-----创建文件夹=" + excutePath);
			} else {
				allLength += fileInfo.getFileLength();
				fileCount += 1;
				excuteInfos.add(new ExcuteInfo(client, ExcuteInfo.ExcuteType.MoveFile, fileInfo.getFilePath(), excutePath, fileInfo.getFileLength()));
				fileExcuteInfo = new FileExcuteInfo(allLength, 0L, fileCount, null,null);
				broadUtils.sendBroadCast("device_file_caculater", "excuted_id",
						client + "", "file_excute_info",
						fileExcuteInfo);
				handler.post(SendInfo);
				LogUtils.i("-----移动文件 from=" + fileInfo.getFilePath()
						+ "----to=" + excutePath);
			}
		}
		// Counts down the reply just handled; children requested above were counted first, so
		// metaCount reaches zero only when the whole tree is listed.
		metaCount--;
	}

	@Override
	public void onMoveResult(MoveResult moveResult) {
		System.out.println("---move result="+moveResult.getResult()+"----length="+moveResult.getCurrent_size());
		// Two code-5 replies of 100 and 50 leave length at 150; the later code-4 reply adds those
		// 150 to excutedLength and advances the queue. Code 0 is ignored, and any other code fails
		// the move.
		if(moveResult.getResult()==5){
			length+=moveResult.getCurrent_size();
			LogUtils.i("-----移动文件 all="+allLength+"----excutedLength="+length);
		}else if(moveResult.getResult()==4){
			// With no code-5 reply before it, the code-4 reply's own size is counted instead.
			if(length==0)
			length=moveResult.getCurrent_size();
			excutedLength+=length;
			length=0L;
			handler.sendEmptyMessage(3);
		}else if(moveResult.getResult()!=0){
			BroadUtils.getBroadUtils().sendBroadCast("device_file_move_faild", "excuted_id", client+"");
			handler.removeCallbacks(SendInfo);
		}
		
	}

	@Override
	public void onDeleteResult(DeleteResult deleteResult) {
		System.out.println("-----删除文件返回 result="+deleteResult.getResult());
		// Code 4 advances the queue, code 0 is ignored, and other codes fail the move.
		if (deleteResult.getResult() == 4) {
			handler.sendEmptyMessage(3);
		}else if(deleteResult.getResult() !=0){
			BroadUtils.getBroadUtils().sendBroadCast("device_file_move_faild", "excuted_id", client+"");
			handler.removeCallbacks(SendInfo);
		}
	}

	@Override
	public void onCopyResult(CopyResult copyResult) {
	}

	@Override
	public void onCreateFloderResult(CreateFloderResult createFloderResult) {
		System.out.println("------onCreateFloderResult result="+createFloderResult.getResult());
		// Folder creation advances only on code 0; every other code fails the move.
		if (createFloderResult.getResult() == 0) {
			handler.sendEmptyMessage(3);
		}else{
			BroadUtils.getBroadUtils().sendBroadCast("device_file_move_faild", "excuted_id", client+"");
			handler.removeCallbacks(SendInfo);
		}
	}

	@Override
	public void stopExcute() {
		LogUtils.i("----暂停执行移动");
		// Clearing isExcute makes pending handler messages do nothing, and clearing the queue
		// drops the remaining steps.
		isExcute = false;
		handler.removeCallbacks(SendInfo);
		excuteInfos.clear();
		broadUtils.sendBroadCast("device_file_move_sucess",
				"excuted_id", client + "");
	}

	@Override
	public void startExcute() {
		if (moveFiles.size() > 0) {
			FileInfo info = moveFiles.get(0);
			String excutePath = toPath
					+ info.getFilePath().substring(basePath.length(),info.getFilePath().length());
			if (info.isFile()) {
				// 添加到计算信息
				allLength += info.getFileLength();
				fileCount += 1;
				excuteInfos.add(new ExcuteInfo(client, ExcuteInfo.ExcuteType.MoveFile, info.getFilePath(), excutePath));
				handler.post(SendInfo);
				// A single file needs no listing, so the entry is finished at once.
				handler.sendEmptyMessage(2);
				LogUtils.i("-----移动文件=" + excutePath);
			} else {
				metaCount++;
				API.MetaData(client,info.getFilePath());
				excuteInfos.add(new ExcuteInfo(client, ExcuteInfo.ExcuteType.CreateFloder, info.getFilePath(), excutePath));
				handler.post(metaListener);
				LogUtils.i("-----创建文件夹=" + excutePath);
			}
		}
	}

	private void excuteList(ExcuteInfo excuteInfo) {
		switch (excuteInfo.getExcuteType()) {
		// 创建文件夹 to：创建文件夹地址
		case ExcuteInfo.ExcuteType.CreateFloder:
			API.CreateFolder(client, excuteInfo.getToPath());
			break;
		// 删除文件夹 to：删除地址
		case ExcuteInfo.ExcuteType.DeleteFloder:
			System.out.println("-----删除文件夹 path="+excuteInfo.getToPath());
			API.FileopsDelete(client, excuteInfo.getToPath());
			break;
		// 移动 from：移动文件地址 to：移动目标地址
		case ExcuteInfo.ExcuteType.MoveFile:
			// Keeps the text after the last "/", so "/a/b.txt" gives "b.txt"; a path without "/"
			// is kept whole.
			currentFileName = excuteInfo.getFromPath().substring(excuteInfo.getFromPath().lastIndexOf("/") + 1,excuteInfo.getFromPath().length());
			currentFilePath = excuteInfo.getFromPath();
			System.out.println("-----file move from="+excuteInfo.getFromPath()+"---topath="+excuteInfo.getToPath());
			API.FileopsMove(client,excuteInfo.getFromPath(), excuteInfo.getToPath());
			break;
		}

	}

	private void CacuFile(FileInfo info) {
		String excutePath = toPath+ info.getFilePath().substring(basePath.length(),info.getFilePath().length());
		if (info.isFile()) {
			fileCount += 1;
			allLength += info.getFileLength();
			excuteInfos.add(new ExcuteInfo(client, ExcuteInfo.ExcuteType.MoveFile, info.getFilePath(), excutePath));
			LogUtils.i("-----移动文件=" + excutePath);
			handler.sendEmptyMessage(2);
		} else {
			LogUtils.i("-----创建文件夹=" + excutePath);
			metaCount++;
			// The source path is null here; excuteList reads only the target for folder creation.
			excuteInfos.add(new ExcuteInfo(client, ExcuteInfo.ExcuteType.CreateFloder, null, excutePath));
			API.MetaData(client,info.getFilePath());
			handler.post(metaListener);
		}
	}
}
