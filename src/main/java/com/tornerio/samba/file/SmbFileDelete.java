/*
 * Deletes a list of SMB paths on its own thread in two passes: first it walks each tree to total
 * file bytes and file count, broadcasting after each root, then it deletes depth-first while
 * waitRunnable rebroadcasts progress. The isRun flag, cleared by stopExcute, is checked between
 * entries so a stop ends the walk early, and on success or failure the task removes its paths from
 * the manager's excutedPaths.
 */
package com.tornerio.samba.file;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import jcifs.smb.SmbFile;

public class SmbFileDelete extends SmbFileExcute {
	private List<SmbFile> smbFiles = new ArrayList<SmbFile>();
	/**
	 * Roots not yet deleted; waitRunnable stops re-posting once this reaches 0, which stopExcute
	 * and the error path force directly.
	 */
	private int excuteFileSize;
	private SmbFileExcuteManager excuteManager;
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
		}
	};
	
	public SmbFileDelete(int excuted_id, List<String> paths,SmbFileExcuteManager excuteManager){
		this.excute_id = excuted_id;
		this.paths = paths;
		this.excuteManager = excuteManager;
	}
	
	@Override
	public void startExcute() {
		start();
	}
	
	// Broadcasts progress every second while files remain to be deleted
	Runnable waitRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (excuteFileSize>0) {
				broadUtils.sendBroadCast("device_file_delete", "excuted_id",String.valueOf(excute_id),"file_excute_info",fileExcuteInfo);
				handler.postDelayed(waitRunnable, 1000);
			}
		}
	};
	
	
	/**
	 * Totals accumulate across roots and are never reset, e.g. two roots holding a 10-byte and a
	 * 20-byte file give allLength 30 and fileCount 2.
	 */
	private void cacu(SmbFile smbFile) throws Exception {
		if (!smbFile.isFile()) {
			SmbFile tmpSmbFile = new SmbFile(smbFile.getPath() + "/");
			SmbFile[] lists = tmpSmbFile.listFiles();
			for (SmbFile f : lists) {
				cacu(f);
			}
		} else {
			allLength += smbFile.length();
			fileCount ++;
		}
	}

	/**
	 * Children go first, and a directory itself is removed only if no stop arrived meanwhile;
	 * excutedLength grows before each file's delete call.
	 */
	private void deleteFile(SmbFile smbFile) throws Exception {
			if (smbFile.isDirectory()) {
				SmbFile[] lists = smbFile.listFiles();
				for (SmbFile file : lists) {
					if (isRun) {
						deleteFile(file);
					}
				}
				if (isRun) {
					smbFile.delete();
				}
			} else {
				excutedLength += smbFile.length();
				fileExcuteInfo.setExcutedLength(excutedLength);
				fileExcuteInfo.setName(smbFile.getName());
				fileExcuteInfo.setFilePath(smbFile.getPath());
				smbFile.delete();
			}
	}
	
	
	@Override
	public void stopExcute() {
		// Zeroing excuteFileSize keeps waitRunnable from re-posting, and the success broadcast
		// goes out here because run skips its own once isRun is false.
		isRun = false;
		excuteFileSize = 0;
		handler.removeCallbacks(waitRunnable);
		broadUtils.sendBroadCast("device_file_delete_sucess", "excuted_id", String.valueOf(excute_id));
	}

	@Override
	public void run() {
		super.run();
		try {
			for (String path : paths) {
				SmbFile file = new SmbFile(path);
				if (file.isDirectory()) {
					file = new SmbFile(file.getPath() + "/");
				}
				smbFiles.add(file);
			}
			excuteFileSize = smbFiles.size();
			for (SmbFile smbFile : smbFiles) {
				cacu(smbFile);
				fileExcuteInfo.setAllLength(allLength);
				fileExcuteInfo.setFileCount(fileCount);
				broadUtils.sendBroadCast("device_file_caculater", "excuted_id",String.valueOf(excute_id),"file_excute_info",fileExcuteInfo);
			}
			broadUtils.sendBroadCast("device_file_caculater_success", "excuted_id",String.valueOf(excute_id),"file_excute_info",fileExcuteInfo);
			handler.post(waitRunnable);
			for (SmbFile smbFile : smbFiles) {
				if (!isRun) {
					break;
				}
				deleteFile(smbFile);
				excuteFileSize--;
			}
			if (isRun) {
				handler.removeCallbacks(waitRunnable);
				broadUtils.sendBroadCast("device_file_delete_sucess", "excuted_id", String.valueOf(excute_id));
			}
			if (paths != null) {
				for (String path : paths) {
					if (excuteManager.excutedPaths.containsKey(path)) {
						excuteManager.excutedPaths.remove(path);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			excuteFileSize = 0;
			if (paths != null) {
				for (String path : paths) {
					if (excuteManager.excutedPaths.containsKey(path)) {
						excuteManager.excutedPaths.remove(path);
					}
				}
			}
			handler.removeCallbacks(waitRunnable);
			broadUtils.sendBroadCast("device_file_delete_faild", "excuted_id", String.valueOf(excute_id));
		}
	}

}
