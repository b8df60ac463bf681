/*
 * Uploads a local file or folder tree to an SMB share on its own thread. Before copying, run
 * either walks the source to build an ordered queue of tasks (create a folder, or copy a file) and
 * totals their bytes, or restores totals and a saved queue to resume. It then runs the head task,
 * removing it only on success, so a stopped or failed task stays first with its resume offset.
 * stopTransfer clears hasRun and persists the record and, once the walk is done, the remaining
 * queue, which a later restartStart picks up. Progress and state changes go out as broadcasts
 * keyed by the transfer id.
 */
package com.tornerio.samba.transfer;

import com.tornerio.utils.FileUtils;
import com.tornerio.utils.Utils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbRandomAccessFile;

/**
 * 上传文件
 */
public class SmbUpload extends SmbTransfer {
	/**
	 * Opened per file in upLoad and closed in its finally block.
	 */
	private SmbRandomAccessFile out;
	private RandomAccessFile in;
	/**
	 * Ordered task queue; the head is the task in progress, and its skip length carries the byte
	 * offset to resume that file at.
	 */
	private List<SmbExcuteInfo> excuteInfos;
	private File uploadFile;
	/**
	 * allLength is the sum of file sizes counted by cacuFiles and fileCount the number of regular
	 * files it met.
	 */
	private long allLength, excutedLength, fileCount;
	/**
	 * transedLength counts bytes written in this run only; lastTransedLength holds bytes from
	 * earlier runs, restored from the record, and reported totals are their sum.
	 */
	public long transedLength, lastTransedLength;
	/**
	 * Upper-cased value of connect_bssid, stamped on every task and used by stopTransfer to select
	 * this transfer's stored tasks.
	 */
	private String mac;
	/**
	 * Keeps stopTransfer from replacing the stored task list while the queue is still being built.
	 */
	private boolean cacuEnd = false;// 是否计算任务完毕
	/**
	 * Chooses in run between startCacu and restartCacu.
	 */
	private boolean isStart = false;// false restart ,true start
	public long speed;
	public String speedStr;
	public String transferName;
	private SmbTransferManager manager;

	public SmbUpload(SmbTransferInfo transferInfo, SmbTransferManager manager) {
		this.transferInfo = transferInfo;
		this.manager = manager;
		uploadFile = new File(transferInfo.getFromPath());
		mac = Utils.shareGet("connect_bssid", "").toString()
				.toUpperCase();
		// Last path segment, e.g. "/sdcard/DCIM/a.jpg" gives "a.jpg"; with no "/" lastIndexOf is
		// -1, so the whole path is kept.
		transferName = transferInfo.getFromPath().substring(
				transferInfo.getFromPath().lastIndexOf("/") + 1,
				transferInfo.getFromPath().length());
		excuteInfo = new SmbTransferExcuteInfo(transferInfo.getTransferID());
	}

	/**
	 * Resume constructor: a non-empty excuteInfos lets restartCacu skip the walk and continue from
	 * the saved head task.
	 */
	public SmbUpload(SmbTransferInfo transferInfo,
			List<SmbExcuteInfo> excuteInfos, SmbTransferManager manager) {
		mac = Utils.shareGet("connect_bssid", "").toString()
				.toUpperCase();
		this.transferInfo = transferInfo;
		this.manager = manager;
		uploadFile = new File(transferInfo.getFromPath());
		transferName = transferInfo.getFromPath().substring(
				transferInfo.getFromPath().lastIndexOf("/") + 1,
				transferInfo.getFromPath().length());
		this.excuteInfos = excuteInfos;
		excuteInfo = new SmbTransferExcuteInfo(transferInfo.getTransferID());
	}

	/**
	 * New-upload constructor: fills the record with a fresh id, UPLOAD type, status 0 and a file
	 * count of 1.
	 */
	public SmbUpload(String fromPath, String toSmbPath,
			SmbTransferManager manager) {
		transferInfo.setStatus(0);
		this.manager = manager;
		mac = Utils.shareGet("connect_bssid", "").toString()
				.toUpperCase();
		transferName = fromPath.substring(fromPath.lastIndexOf("/") + 1,
				fromPath.length());
		transferInfo.setFromPath(fromPath);
		transferInfo.setToPath(toSmbPath);
		transferInfo.setTime(System.currentTimeMillis());
		transferInfo.setTransferID(newTransferID());
		transferInfo.setTransferType(SmbTransferInfo.TransferStatus.UPLOAD);
		transferInfo.setTrnsferName(transferName);
		transferInfo.setCurrentName(transferName);
		transferInfo.setFileCount(1);
		transferInfo.setFileType(getFileType(fromPath));
		transferInfo.setMac(mac);
		excuteInfo = new SmbTransferExcuteInfo(transferInfo.getTransferID());
		uploadFile = new File(fromPath);
	}

	// 根据文件路径获取文件类型
	private int getFileType(String filePath) {
		// Categories not matched below leave the type as 0.
		int filetype = 0;
		switch (FileUtils.instance().getFileType(filePath)) {
		case App:
			filetype = SmbTransferInfo.FileType.APP;
			break;
		case Img:
			filetype = SmbTransferInfo.FileType.IMG;
			break;
		case Vedio:
			filetype = SmbTransferInfo.FileType.VEDIO;
			break;
		case Music:
			filetype = SmbTransferInfo.FileType.MUSIC;
			break;
		case File:
			filetype = SmbTransferInfo.FileType.FILE;
			break;

		default:
			break;
		}
		return filetype;
	}

	// 首次开始的时候，开始计算任务列表
	@Override
	public long startTransfer() {
		// The work happens asynchronously in run; the id is returned at once.
		isStart = true;
		transferInfo.setStartTime(System.currentTimeMillis());
		start();
		return transferInfo.getTransferID();
	}

	// 首次计算并保存（计算并报存再进行传输任务）
	private void startCacu() throws Exception {
		// The record is stored before the walk begins.
		dbUtils.saveBindingId(transferInfo);
		excuteInfos = new ArrayList<SmbExcuteInfo>();
		broadUtils.sendBroadCast("local_file_upload_caculater",
				"excuted_id", String.valueOf(transferInfo
						.getTransferID()), "transfer_info",
				excuteInfo);
		cacuFiles(uploadFile);
		// From here on stopTransfer may persist the queue.
		cacuEnd = true;
		excuteInfo.setAllLength(allLength);
		excuteInfo.setFile(false);
		excuteInfo.setFileName(transferInfo.getTrnsferName());
		excuteInfo.setTransferStatus(2);
		transferInfo.setStatus(2);
		transferInfo.setAllLength(allLength);
		broadUtils.sendBroadCast(
				"local_file_upload_caculater_success",
				"excuted_id", String.valueOf(transferInfo
						.getTransferID()), "transfer_info",
				excuteInfo);
		transferInfo.setStatus(2);
		dbUtils.saveOrUpdate(transferInfo);
	}

	// 重新计算并保存
	private boolean restartCacu() throws Exception {
		transferInfo.setStartTime(System.currentTimeMillis());
		// Totals come from the record so progress continues from earlier runs; the head task's
		// skip length is the offset already written in the partly uploaded file.
		lastTransedLength = transferInfo.getTransferLength();
		allLength = transferInfo.getAllLength();
		fileCount = transferInfo.getFileCount();
		localTransferLength = (excuteInfos != null && excuteInfos.size() > 0) ? excuteInfos
				.get(0).getSkipLength() : 0;
		File file = new File(transferInfo.getFromPath());
		if (file.exists()) {
			broadUtils.sendBroadCast("local_file_upload_caculater",
					"excuted_id", String.valueOf(transferInfo
							.getTransferID()), "transfer_info",
					excuteInfo);
			if (!file.exists()) {
				transferInfo.setStatus(1);
				broadUtils.sendBroadCast("local_file_unexists",
						"excuted_id", String.valueOf(transferInfo.getTransferID()),
						"transfer_info", excuteInfo);
				dbUtils.saveOrUpdate(transferInfo);
				return false;
			}
			allLength = transferInfo.getAllLength();
			fileCount = transferInfo.getFileCount();
		   // With no saved queue, every counter is reset and the queue rebuilt, so the upload
		   // starts again from byte zero.
		   if (excuteInfos == null || excuteInfos.size() == 0) {
				transedLength = 0;
				allLength = 0;
				fileCount = 0;
				lastTransedLength = 0;
				transferInfo.setCurrentLength(0);
				transferInfo.setAllLength(0);
				transferInfo.setFileCount(0);
				transferInfo.setTransferLength(0);
				localTransferLength = 0;
				excuteInfos = new ArrayList<SmbExcuteInfo>();
				cacuFiles(file);
				broadUtils.sendBroadCast(
						"local_file_upload_caculater_success",
						"excuted_id", String
								.valueOf(transferInfo.getTransferID()),
						"transfer_info", excuteInfo);
			}
			cacuEnd = true;
			excuteInfo.setAllLength(allLength);
			excuteInfo.setFile(false);
			excuteInfo.setFileName(transferInfo.getTrnsferName());
			excuteInfo.setTransferStatus(2);
			// Status 2 marks the queue as ready; elsewhere 1 marks stop or failure and 4
			// completion.
			transferInfo.setStatus(2);
			transferInfo.setAllLength(allLength);
			transferInfo.setStatus(2);
			dbUtils.saveOrUpdate(transferInfo);
		} else {
			transferInfo.setStatus(1);
			broadUtils.sendBroadCast("local_file_unexists",
					"excuted_id", String.valueOf(transferInfo.getTransferID()),
					"transfer_info", excuteInfo);
			dbUtils.saveOrUpdate(transferInfo);
			return false;
		}
		return true;
	}

	// 计算文件时，包括文件长度和文件个数 同时生成传输任务列表
	private long cacuFiles(File cacuFile) {
		String toPath = transferInfo.getToPath() + "/"
				+ transferInfo.getTrnsferName()
				+ cacuFile.getAbsolutePath().substring(
						uploadFile.getAbsolutePath().length(),
						cacuFile.getAbsolutePath().length());
		if (cacuFile.isDirectory()) {
			// The folder task is queued before its children, so each folder is created before
			// anything inside it.
			excuteInfos.add(new SmbExcuteInfo(mac, transferInfo.getTransferID(),
					SmbExcuteInfo.ExcuteType.CreateFloder, null, toPath, 0));
			File[] children = cacuFile.listFiles();
			// listFiles returns null on an I/O error, which is treated as an empty folder.
			if (children != null && children.length > 0) {
				for (File f : children) {
					cacuFiles(f);
				}
			}
		} else {
			allLength = allLength + cacuFile.length();
			fileCount = fileCount + 1;
			excuteInfos.add(new SmbExcuteInfo(mac, transferInfo.getTransferID(),
					SmbExcuteInfo.ExcuteType.Transfer, cacuFile.getAbsolutePath(), toPath, cacuFile.length()));
		}
		return allLength;
	}

	// 停止传输并保存状态
	@Override
	public void stopTransfer() {
		try {
			// Clearing hasRun ends upLoad's read loop after the current chunk and stops run's task
			// loop.
			transferInfo.setStatus(1);
			hasRun = false;
			LogUtils.i("=======跳过的长度=" + localTransferLength);
			LogUtils.i("保存状态，文件已上传长度=" + transedLength + ";   文件跳过长度="
					+ localTransferLength);
			if (excuteInfos != null && excuteInfos.size() > 0) {
				// localTransferLength started at this skip length and grew with every write, so it
				// is the full offset within the current file for the next resume.
				excuteInfos.get(0).setSkipLength(localTransferLength);
				excuteInfo.setTransferStatus(1);
				excuteInfo.setSpeed("0Kb/s");
			}
			broadUtils.sendBroadCast("device_file_write_stop",
					"excuted_id", String.valueOf(transferInfo.getTransferID()),
					"transfer_info", excuteInfo);
			dbUtils.saveOrUpdate(transferInfo);
			if (cacuEnd) {
				// Old stored tasks for this bssid and id are deleted before the current queue is
				// saved, so the stored list matches what remains and finished tasks are not stored
				// again.
				dbUtils.delete(SmbExcuteInfo.class,
						WhereBuilder
								.b("mac",
										"=",
										Utils.shareGet(
												"connect_bssid",
												"").toString().toUpperCase())
								.and("excuteID", "=",
										transferInfo.getTransferID()));
				dbUtils.saveBindingIdAll(excuteInfos);
				LogUtils.i("======保存任务列表 任务数=" + excuteInfos.size());
				// Logs every stored task, across all transfers.
				List<SmbExcuteInfo> smbExcuteInfos = dbUtils
						.findAll(SmbExcuteInfo.class);
				for (SmbExcuteInfo excuteInfo : smbExcuteInfos) {
					LogUtils.i("====to=" + excuteInfo.getToPath() + "==mac="
							+ excuteInfo.getMac() + "==excutedID="
							+ transferInfo.getTransferID());
				}
			}
			LogUtils.i("-----upload stopTransfer");
			// No interrupt: jcifs drops the reply of an interrupted request, so an open cut short
			// keeps the file open on the device and a later delete of it fails.
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 重启传输
	 */
	@Override
	public long restartStart(long excutedID) {
		// Sends run down the restartCacu path.
		isStart = false;
		start();
		return transferInfo.getTransferID();
	}
	
	/**
	 * 删除传输
	 */
	@Override
	public void deleteTransfer(boolean isDeleteFile) {
		// Database and network work runs off the caller's thread.
		new DeleteTransferThread(isDeleteFile).start();
	}
	
	private class DeleteTransferThread extends Thread {
		private boolean isDeleteFile;
		public DeleteTransferThread(boolean isDeleteFile) {
			this.isDeleteFile = isDeleteFile;
		}
		@Override
		public void run() {
			super.run();
			try {
				dbUtils.deleteById(SmbTransferInfo.class, transferInfo.get_id());
				if(isDeleteFile){
					// The trailing "/" marks the URL as a directory, as jcifs expects for listing
					// folder contents.
					SmbFile smbFile = new SmbFile(transferInfo.getToPath()+"/"+transferInfo.getTrnsferName()+"/");
					if(smbFile.exists()){
						DeleteThread deleteThread = new DeleteThread(smbFile);
						deleteThread.start();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
	}
	

	/**
	 * 删除线程
	 */
	private class DeleteThread extends Thread {
		
		private SmbFile smbFile;
        public DeleteThread(SmbFile smbFile) {
			this.smbFile = smbFile;
		}
		@Override
		public void run() {
	        super.run();
	        
	        deleteFiles(smbFile);
		}
		/**
		 * Depth first: files are deleted, subfolders recursed into, then the emptied folder
		 * deleted; an SmbException ends only the current level, since each recursive call catches
		 * its own.
		 */
		private void deleteFiles(SmbFile smbFile) {
			try {
				if(!smbFile.isFile())
				{
				   SmbFile[] files =  smbFile.listFiles();
				   for (SmbFile file : files) {
					   if(file.isFile()){
						   file.delete();
					   }else{
						  deleteFiles(file); 
					  }
				   }
				   smbFile.delete();
				}else{
					smbFile.delete();
			    }
			} catch (SmbException e) {
				e.printStackTrace();
			}
		}
	}
	
	

	// 开始传输文件
	@Override
	public void run() {
		super.run();
		try {
			if (isStart) {// 判断是首次开始还是重新开始
				startCacu();
			} else {
				if (!restartCacu()) {
					return;
				}
			}
			transferInfo.setStartTime(System.currentTimeMillis());
			boolean excuted = true;
			// On success the offset resets so the next file starts at byte 0, and the head is
			// removed only if still running, so a stopped or failed task stays first for resume.
			while (excuted && hasRun && excuteInfos.size() > 0) {
				excuted = excute(excuteInfos.get(0));
				if (excuted) {
					localTransferLength = 0;// 完成一次小任务之后就置为0
				}
				if (excuted && hasRun) {
					excuteInfos.remove(0);
				}
			}
			// Completion needs every task to succeed without a stop; the transfer then leaves the
			// manager's upload map and gets status 4.
			if (excuted && hasRun && excuteInfos.size() == 0) {
				manager.getUpLoad().remove(Long.valueOf(transferInfo.getTransferID()));
				excuteInfo.setTransferStatus(4);
				excuteInfo.setSpeed("0KB/s");
				transferInfo.setStatus(4);
				broadUtils.sendBroadCast("device_file_write_end",
						"excuted_id", String.valueOf(transferInfo.getTransferID()),
						"transfer_info", excuteInfo);
				dbUtils.saveOrUpdate(transferInfo);
			}
		} catch (Exception e) {
			// Any exception from the walk or the task loop marks status 1 and broadcasts the
			// current info; the record is not saved here.
			transferInfo.setStatus(1);
			broadUtils.sendBroadCast("device_file_write",
					"excuted_id", String.valueOf(transferInfo.getTransferID()),
					"transfer_info", excuteInfo);
			e.printStackTrace();
		}
	}

	// 根据excuteType执行上传任务，任务可以是创建文件夹和上传文件
	private boolean excute(SmbExcuteInfo excuteInfo) {
		boolean result = false;
		// An unknown task type returns false, which ends run's loop without completing.
		switch (excuteInfo.getExcuteType()) {
		case SmbExcuteInfo.ExcuteType.CreateFloder:// 创建文件夹
			result = createFloder(excuteInfo.getToPath());
			break;

		case SmbExcuteInfo.ExcuteType.Transfer:// 上传文件
			result = upLoad(excuteInfo.getFromPath(), excuteInfo.getToPath(),
					excuteInfo.getSkipLength());
			break;
		default:
			break;
		}
		return result;
	}

	// 创建文件夹
	private boolean createFloder(String smbPath) {
		boolean result = false;
		try {
			SmbFile smbFile = new SmbFile(smbPath);
			// An existing folder counts as success.
			if (!smbFile.exists()) {
				smbFile.mkdirs();
			}
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			transferInfo.setStatus(1);
			broadUtils.sendBroadCast(
					"device_file_write_faild",
					"excuted_id", String.valueOf(transferInfo.getTransferID()),
					"transfer_info", excuteInfo);
			try {
				dbUtils.saveOrUpdate(transferInfo);
			} catch (DbException e1) {
				e1.printStackTrace();
			}
		}
		return result;
	}

	
	// 单个文件的上传
	private boolean upLoad(String fromPath, String toSmbPath, long skip) {
		boolean result = false;
		LogUtils.i("tosmbpath=" + toSmbPath);
		try {
			File file = new File(fromPath);
			SmbFile smbFile = new SmbFile(toSmbPath);
			if (!file.exists()) {
				result = false;
				transferInfo.setStatus(1);
				broadUtils.sendBroadCast("local_file_unexists",
						"excuted_id", String.valueOf(transferInfo.getTransferID()),
						"transfer_info", excuteInfo);
				dbUtils.saveOrUpdate(transferInfo);
				return false;
			}
			// Ensures the parent exists even when no folder task ran for it, as in a single-file
			// upload whose queue holds only a Transfer task.
			SmbFile fileFloder = new SmbFile(smbFile.getParent());
			if (!fileFloder.exists()) {
				fileFloder.mkdirs();
			}
			in = new RandomAccessFile(file, "r");
			out = new SmbRandomAccessFile(smbFile, "rw");
			// Cut the target at the resume offset, so an overwrite keeps no tail of the old file.
			out.setLength(skip);
			// skip
			LogUtils.i("====================跳过文件长度=" + skip);
			// skipBytes takes an int, so longer skips go in chunks: 3,000,000,000 becomes
			// 2,147,483,647 then 852,516,353, moving both files to the same offset.
			while (skip > 0) {
				if (skip > Integer.MAX_VALUE) {
					in.skipBytes(Integer.MAX_VALUE);
					out.skipBytes(Integer.MAX_VALUE);
					skip = skip - Integer.MAX_VALUE;
				} else {
					in.skipBytes((int) skip);
					out.skipBytes((int) skip);
					skip = 0;
				}
			}
			// write
			buff = new byte[transferLength];
			while (hasRun && (length = in.read(buff)) != -1) {
				LogUtils.i("====================上传着start     threadid=" + this.getId());
				out.write(buff, 0, length);
				transedLength = transedLength + length;
				localTransferLength = localTransferLength + length;
				buff = new byte[transferLength];
				// Seconds since run's start time, at least 1: 500 ms gives 0, raised to 1; speed
				// is bytes of this run divided by that, an average rather than a per-chunk rate.
				long time = (System.currentTimeMillis() - transferInfo
						.getStartTime() + 1) / 1000;
				if (time == 0) {
					time = 1;
				}
				LogUtils.i("总文件大小=" + allLength + "---已上传=" + transedLength
						+ "---当前文件此次上传=" + localTransferLength + "--时间=" + time);
				speed = transedLength / time;
				speedStr = Utils.getFileFormatter(speed) + "/s";
				excuteInfo.setTransferLength(lastTransedLength + transedLength);
				excuteInfo.setSpeed(speedStr);
				transferInfo.setTransferLength(lastTransedLength + transedLength);
				// A stopped transfer sends no more progress.
				if (hasRun) {
					broadUtils.sendBroadCast("device_file_write",
							"excuted_id", String.valueOf(transferInfo.getTransferID()),
							"transfer_info", excuteInfo);
				}
				LogUtils.i("====================上传着end     threadid="+ this.getId());
			}
			// A loop that ended because hasRun was cleared is not a success, so the task stays
			// queued.
			if (hasRun) {
				result = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
			transferInfo.setStatus(1);
			excuteInfo.setTransferStatus(1);
			try {
				SmbFile file = new SmbFile(toSmbPath);
				if (hasRun) {
					// Free space of zero or less on the share is reported as a storage shortage,
					// anything else as a failed write; a stopped transfer sends neither.
					if (file.getDiskFreeSpace() <= 0) {
						broadUtils.sendBroadCast("device_storage_space_not_enough",
								"excuted_id", String .valueOf(transferInfo.getTransferID()),
								"transfer_info", excuteInfo);
					} else {
						broadUtils.sendBroadCast("device_file_write_faild",
								"excuted_id", String.valueOf(transferInfo.getTransferID()),
								"transfer_info", excuteInfo);
					}
				}
				dbUtils.saveOrUpdate(transferInfo);
			} catch (Exception e1) {
				// If the free-space check or the save throws, the generic failure is broadcast
				// instead.
				broadUtils.sendBroadCast("device_file_write_faild",
						"excuted_id", String.valueOf(transferInfo.getTransferID()),
						"transfer_info", excuteInfo);
				e1.printStackTrace();
			}
		} finally {
			// Each stream is closed in its own try, so a failure closing one still lets the other
			// close.
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
