/*
 * Downloads one file or folder tree from an SMB share into a local folder, on this object's own
 * thread. startTransfer or restartStart sets isStart and starts the thread, so isStart must be set
 * before start(). run then builds or restores a queue of steps (create a folder, or copy a file)
 * in excuteInfos, and runs the head step until the queue is empty or hasRun is cleared.
 * stopTransfer clears hasRun, saves the remaining queue with the byte offset reached in the
 * current file, and closes the shared streams. Progress, failures and completion are reported by
 * broadcasts and saved through dbUtils.
 */
package com.tornerio.samba.transfer;

import android.annotation.SuppressLint;

import com.tornerio.utils.FileUtils;
import com.tornerio.utils.Utils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbRandomAccessFile;

public class SmbDownLand extends SmbTransfer {
	/**
	 * Queue of pending steps; index 0 is the step being run, and it is removed only after it
	 * succeeds.
	 */
	private List<SmbExcuteInfo> excuteInfos;
	private SmbRandomAccessFile in = null;
	private RandomAccessFile out = null;
	private long allLength;
	private long fileCount;

	/**
	 * Bytes copied since this run began, summed over every file; lastTransedLength holds the bytes
	 * from earlier runs.
	 */
	public long transedLength;
	public long lastTransedLength;
	public long speed;
	public String speedStr;

	/**
	 * Set once the step list is fully built; stopTransfer saves the queue only when this is true,
	 * since a partial list would lose steps.
	 */
	private boolean cacuEnd = false;
	private boolean isStart = false;
	private boolean cacuFailed = false;

	private String mac;
	private SmbTransferManager manager;

	public String transferName;

	public SmbDownLand(SmbTransferInfo info, SmbTransferManager manager) {
		super();
		transferInfo = info;
		mac = Utils.shareGet("connect_bssid", "").toString()
				.toUpperCase();
		LogUtils.i("=====mac=" + mac);
		this.manager = manager;
		excuteInfo = new SmbTransferExcuteInfo(transferInfo.getTransferID());
	}

	public SmbDownLand(SmbTransferInfo info, List<SmbExcuteInfo> excuteInfos, SmbTransferManager manager) {
		super();
		mac = Utils.shareGet("connect_bssid", "").toString()
				.toUpperCase();
		transferInfo = info;
		this.manager = manager;
		this.excuteInfos = excuteInfos;
		excuteInfo = new SmbTransferExcuteInfo(transferInfo.getTransferID());
	}

	/**
	 * 下载文件，目标路径是文件夹路径
	 */
	public SmbDownLand(String fromPath, String toPath, SmbTransferManager manager) {
		transferInfo.setTransferStatus(0);
		this.manager = manager;
		mac = Utils.shareGet("connect_bssid", "").toString()
				.toUpperCase();
		transferName = fromPath.substring(fromPath.lastIndexOf("/") + 1, fromPath.length());
		transferInfo.setFromPath(fromPath);
		transferInfo.setToPath(toPath);
		transferInfo.setTime(System.currentTimeMillis());
		transferInfo.setTransferID(newTransferID());
		transferInfo.setTransferType(SmbTransferInfo.TransferStatus.DOWNLAND);
		transferInfo.setTrnsferName(transferName);
		transferInfo.setCurrentName(transferName);
		transferInfo.setFileCount(1L);
		transferInfo.setFileType(getFileType(fromPath));
		transferInfo.setMac(mac);
		excuteInfo = new SmbTransferExcuteInfo(transferInfo.getTransferID());
	}

	/**
	 * Maps the category from FileUtils to a SmbTransferInfo type code; a category not listed
	 * leaves 0.
	 */
	private int getFileType(String filePath) {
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
		LogUtils.i("file type=" + filetype);
		return filetype;
	}

	@Override
	public long startTransfer() {
		// run reads isStart to choose a full scan over a resume, so it must be set before start().
		isStart = true;
		transferInfo.setStartTime(System.currentTimeMillis());
		start();
		return transferInfo.getTransferID();
	}

	/**
	 * 计算
	 * 
	 * @throws Exception
	 */
	private void startCacu() throws Exception {
		dbUtils.saveBindingId(transferInfo);
		SmbFile inFile = new SmbFile(transferInfo.getFromPath());
		excuteInfos = new ArrayList<SmbExcuteInfo>();
		broadUtils.sendBroadCast("device_file_downland_caculater", "excuted_id",
				String.valueOf(transferInfo.getTransferID()), "transfer_info", excuteInfo);
		// A folder path gets a trailing slash, so the fromPath saved below is the exact prefix
		// cacuFiles strips to get each entry's relative path.
		if (inFile.isDirectory()) {// 文件夹
			inFile = new SmbFile(inFile.getPath() + "/");
		}
		transferInfo.setFromPath(inFile.getPath());
		cacuFiles(inFile);
		// cacuFiles has already saved status 1 and broadcast the failure, so nothing more is
		// recorded here.
		if (cacuFailed) {
			return;
		}
		cacuEnd = true;
		broadUtils.sendBroadCast("device_file_downland_caculater_success", "excuted_id",
				String.valueOf(transferInfo.getTransferID()), "transfer_info", excuteInfo);
		excuteInfo.setAllLength(allLength);
		excuteInfo.setFile(false);
		excuteInfo.setFileName(transferInfo.getTrnsferName());
		// Status 2 marks the scan as done and the copy as ready to run.
		excuteInfo.setTransferStatus(2);
		transferInfo.setStatus(2);
		transferInfo.setAllLength(allLength);
		dbUtils.saveOrUpdate(transferInfo);
	}

	private boolean restartCacu() throws Exception {
		boolean isSuccess;
		transferInfo.setStartTime(System.currentTimeMillis());
		// Restores the totals saved by earlier runs, so progress continues from them rather than
		// from zero.
		lastTransedLength = transferInfo.getTransferLength();
		transferInfo.setStatus(0);
		allLength = transferInfo.getAllLength();
		fileCount = transferInfo.getFileCount();
		excuteInfo.setAllLength(allLength);
		excuteInfo.setTransferLength(lastTransedLength);
		excuteInfo.setFile(false);
		excuteInfo.setFileName(transferInfo.getTrnsferName());
		excuteInfo.setTransferStatus(2);
		// The head step's skip length is the number of bytes already written to the file that was
		// cut short; it seeds localTransferLength so stopping again saves the right offset.
		localTransferLength = (excuteInfos != null && excuteInfos.size() > 0) ? excuteInfos.get(0).getSkipLength() : 0;
		SmbFile inFile = new SmbFile(transferInfo.getFromPath());
		broadUtils.sendBroadCast("device_file_downland_caculater", "excuted_id",
				String.valueOf(transferInfo.getTransferID()), "transfer_info", excuteInfo);
		if (inFile.isDirectory()) {// 文件夹
			inFile = new SmbFile(inFile.getPath() + "/");
		}

		// The source is gone, so the transfer is marked failed (status 1) and saved, and false
		// stops run before any step is run.
		if (!inFile.exists()) {
			transferInfo.setStatus(1);
			broadUtils.sendBroadCast("device_file_unexists", "excuted_id",
					String.valueOf(transferInfo.getTransferID()), "transfer_info", excuteInfo);
			dbUtils.saveOrUpdate(transferInfo);
			isSuccess = false;
		} else {
			allLength = transferInfo.getAllLength();
			fileCount = transferInfo.getFileCount();
			// With no saved steps there is nothing to resume, so all counters are zeroed and the
			// tree is scanned again from scratch.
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
				cacuFiles(inFile);
				if (cacuFailed) {
					return false;
				}
				broadUtils.sendBroadCast("device_file_downland_caculater_success", "excuted_id",
						String.valueOf(transferInfo.getTransferID()), "transfer_info", excuteInfo);
			}
			cacuEnd = true;
			transferInfo.setAllLength(allLength);
			transferInfo.setFileCount(fileCount);
			excuteInfo.setAllLength(allLength);
			excuteInfo.setTransferLength(lastTransedLength);
			excuteInfo.setFile(false);
			excuteInfo.setFileName(transferInfo.getTrnsferName());
			excuteInfo.setTransferStatus(2);
			transferInfo.setStatus(2);
			LogUtils.i("-----restart allLength=" + allLength + "----transedLength=" + lastTransedLength);
			dbUtils.saveOrUpdate(transferInfo);
			isSuccess = true;
		}
		return isSuccess;
	}

	@Override
	public void stopTransfer() {
		try {
			transferInfo.setStatus(1);
			// Clearing hasRun ends downFile's read loop and run's step loop; the current step
			// stays at the head of the queue.
			hasRun = false;
			LogUtils.i("=======跳过的长度=" + localTransferLength);
			if (excuteInfos != null && excuteInfos.size() > 0) {
				// Records how far into the current file the copy got, so downFile can truncate and
				// skip to that offset on resume.
				excuteInfos.get(0).setSkipLength(localTransferLength);
				excuteInfo.setTransferStatus(1);
				excuteInfo.setSpeed("0Kb/s");
			}
			broadUtils.sendBroadCast("local_file_write_stop", "excuted_id",
					String.valueOf(transferInfo.getTransferID()), "transfer_info", excuteInfo);
			LogUtils.i("保存状态，文件已下载长度=" + transedLength + ";   文件跳过长度=" + localTransferLength);
			dbUtils.saveOrUpdate(transferInfo);
			LogUtils.i("=======状态保存=" + cacuEnd);
			if (cacuEnd) {
				// Drops the saved steps for this device and transfer before saving the remaining
				// queue, so no row is saved twice.
				dbUtils.delete(
						SmbExcuteInfo.class,
						WhereBuilder
								.b("mac", "=", Utils.shareGet("connect_bssid", "")
										.toString().toUpperCase())
								.and("excuteID", "=", transferInfo.getTransferID()));
				dbUtils.saveBindingIdAll(excuteInfos);

				LogUtils.i("======保存任务列表 任务数=" + excuteInfos.size());
				List<SmbExcuteInfo> list = dbUtils.findAll(SmbExcuteInfo.class);
				for (SmbExcuteInfo info : list) {
					LogUtils.i("====to=" + info.getToPath() + "==mac=" + info.getMac() + "==excutedID="
							+ transferInfo.getTransferID());
				}
			}
			LogUtils.i("-----downland stopTransfer");
			// No interrupt: jcifs drops the reply of an interrupted request, so an open cut short
			// keeps the file open on the device and a later delete of it fails.
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The streams are shared with the download thread; if a read or write then throws,
		// downFile's catch sees hasRun false and sends no failure broadcast.
		try {
			if (in != null) {
				in.close();
				in = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			if (out != null) {
				out.close();
				out = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Walks the tree depth first, and each folder step is queued before its children so folders
	 * exist before their files are written.
	 */
	private void cacuFiles(SmbFile inFile) {
		try {
			LogUtils.i("========计算文件=" + inFile.getPath());
			String toString = transferInfo.getToPath() + "/"
					+ transferInfo.getTrnsferName()
					+ "/"
					+ inFile.getPath().substring(transferInfo.getFromPath().length(), inFile.getPath().length());
			LogUtils.i("======excuted path=" + toString);
			if (inFile.isDirectory()) {// 文件夹
				excuteInfos.add(new SmbExcuteInfo(mac, transferInfo.getTransferID(), SmbExcuteInfo.ExcuteType.CreateFloder, null,
						toString, 0L));
				SmbFile[] files = inFile.listFiles();
				for (SmbFile smbFile : files) {
					cacuFiles(smbFile);
				}
			} else {// 文件
				// Only files add to allLength and fileCount, so folders count as neither bytes nor
				// files.
				allLength += inFile.length();
				fileCount += 1;
				excuteInfos.add(new SmbExcuteInfo(mac, transferInfo.getTransferID(), SmbExcuteInfo.ExcuteType.Transfer,
						inFile.getPath(), toString, 0L));
			}
		} catch (SmbException e) {
			// The error is caught in each call, so sibling entries are still scanned; cacuFailed
			// stays true and the callers stop once the walk ends.
			cacuFailed = true;
			try {
				LogUtils.i("======计算出错=" + e.getMessage());
				transferInfo.setStatus(1);
				broadUtils.sendBroadCast("local_file_write_faild", "excuted_id",
						String.valueOf(transferInfo.getTransferID()), "transfer_info", excuteInfo);
				dbUtils.saveOrUpdate(transferInfo);
				e.printStackTrace();
			} catch (DbException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * A step of unknown type returns false, and that ends run's loop with the step still queued.
	 */
	private boolean excute(SmbExcuteInfo info) {
		boolean isSuccess = false;
		switch (info.getExcuteType()) {
		case SmbExcuteInfo.ExcuteType.CreateFloder:
			isSuccess = createFloder(info.getToPath());
			break;
		case SmbExcuteInfo.ExcuteType.Transfer:
			LogUtils.i("======下载文件=" + info.getFromPath() + ";  跳过长度=" + info.getSkipLength());
			isSuccess = downFile(info.getFromPath(), info.getToPath(), info.getSkipLength());
			break;
		default:
			break;
		}
		return isSuccess;
	}

	private boolean createFloder(String path) {
		File f = new File(path);
		// Returns true whatever mkdirs reports, including when the folder already exists.
		f.mkdirs();
		return true;
	}

	@SuppressLint("NewApi")
	private boolean downFile(String fromPath, String toPath, long skipLength) {
		long skip = skipLength;
		boolean isSuccess = false;
		try {
			LogUtils.i("==============下载文件=" + fromPath);
			SmbFile inFile = new SmbFile(fromPath);
			// A missing source leaves isSuccess false, so run stops with this step still queued.
			if (!inFile.exists()) {
				transferInfo.setStatus(1);
				broadUtils.sendBroadCast("device_file_unexists", "excuted_id",
						String.valueOf(transferInfo.getTransferID()), "transfer_info", excuteInfo);
				dbUtils.saveOrUpdate(transferInfo);
			} else {

				File file = new File(toPath);
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				in = new SmbRandomAccessFile(inFile, "r");
				out = new RandomAccessFile(file, "rw");
				// Cut the target at the resume offset, so an existing file keeps no old tail.
				out.setLength(skip);
				while (skip > 0) {
					// skipBytes takes an int, so large offsets are skipped in chunks:
					// 3,000,000,000 becomes 2,147,483,647 and then 852,516,353.
					if (skip > Integer.MAX_VALUE) {
						in.skipBytes(Integer.MAX_VALUE);
						out.skipBytes(Integer.MAX_VALUE);
						skip -= Integer.MAX_VALUE;
					} else {
						in.skipBytes((int) skip);
						out.skipBytes((int) skip);
						skip = 0;
					}
				}
				buff = new byte[transferLength];
				while (hasRun && (length = in.read(buff)) != -1) {
					LogUtils.i("====================下载着start     threadid=" + getId());
					// Catches a stop that arrives during the read, so the chunk just read is not
					// written after hasRun is cleared.
					if (!hasRun) {
						LogUtils.i("=====继续下载跳过");
						break;
					}
					transedLength += length;
					localTransferLength += length;
					out.write(buff, 0, length);
					buff = new byte[transferLength];
					// Whole seconds since this run's start time, with the zero case raised to 1 so
					// the division is safe. For example, 5,000,000 bytes after 2,499 ms gives
					// (2499+1)/1000 = 2 seconds and a speed of 2,500,000 B/s.
					long timeCost = (System.currentTimeMillis() - transferInfo.getStartTime() + 1) / 1000;
					if (timeCost == 0) {
						timeCost = 1;
					}
					LogUtils.i("已下载=" + transedLength + "--下载2=" + localTransferLength + "--时间=" + timeCost);
					speed = transedLength / timeCost;
					speedStr = Utils.getFileFormatter(speed) + "/s";
					// Reported progress is the earlier runs' bytes plus this run's bytes.
					excuteInfo.setTransferLength(lastTransedLength + transedLength);
					excuteInfo.setSpeed(speedStr);
					broadUtils.sendBroadCast("local_file_write", "excuted_id",
							String.valueOf(transferInfo.getTransferID()), "transfer_info", excuteInfo);
					LogUtils.i("====================下载着end     threadid=" + getId());
				}
				// A loop ended by a stop returns false, so run keeps this step at the head for the
				// resume.
				isSuccess = hasRun;
				transferInfo.setTransferLength(lastTransedLength + transedLength);

				LogUtils.i("===============下载执行完了");
				LogUtils.i("===============下载执行完了");
				LogUtils.i("===============下载执行完了");
			}
		} catch (Exception e) {
			isSuccess = false;
			try {
				LogUtils.i("======出错了 threadid=" + getId());
				transferInfo.setStatus(1);
				File file = new File(toPath);
				// After a stop the failure is expected, so no broadcast is sent; otherwise zero
				// free space is reported apart from other write failures.
				if (hasRun) {
					if (file.getFreeSpace() <= 0) {// 磁盘空间不足
						broadUtils.sendBroadCast("local_storage_space_not_enough", "excuted_id",
								String.valueOf(transferInfo.getTransferID()), "transfer_info", excuteInfo);
					} else {
						broadUtils.sendBroadCast("local_file_write_faild", "excuted_id",
								String.valueOf(transferInfo.getTransferID()), "transfer_info", excuteInfo);
					}
				}
				LogUtils.i("downland exception----status=" + transferInfo.getStatus() + "----allLength="
						+ transferInfo.getAllLength() + "---transferLength=" + transferInfo.getTransferLength());
				dbUtils.saveOrUpdate(transferInfo);
			} catch (DbException e1) {
			}
		} finally {
			// Closes and nulls both streams on every path, so stopTransfer does not close them a
			// second time.
			try {
				if (in != null) {
					in.close();
					in = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (out != null) {
					out.close();
					out = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return isSuccess;
	}

	@Override
	public void run() {
		super.run();
		try {
			LogUtils.i("===============开始计算");
			boolean isSuccess = true;
			if (isStart) {// 开始
				startCacu();
			} else {
				isSuccess = restartCacu();
			}
			// Both scan paths have already saved and broadcast their failure.
			if (!isSuccess || cacuFailed) {// 失败
				return;
			}
			LogUtils.i("==============计算完成");
			// The start time is reset after the scan, so the time spent scanning does not lower
			// the speed.
			transferInfo.setStartTime(System.currentTimeMillis());

			LogUtils.i("===============开始下载");
			while (isSuccess && hasRun && excuteInfos.size() > 0) {
				isSuccess = excute(excuteInfos.get(0));
				if (isSuccess) {
					// The next file starts at offset 0, and its skip must not carry over the
					// previous file's byte count.
					localTransferLength = 0;
				}
				if (isSuccess && hasRun) {
					excuteInfos.remove(0);
					LogUtils.i("===========remove excute");
				}
			}
			LogUtils.i("=====has run=" + hasRun);
			// The transfer is complete only when every step succeeded and no stop arrived. It is
			// then removed from the manager's download map, and status 4 is saved and broadcast.
			if (isSuccess && hasRun && excuteInfos.size() == 0) {// 执行完成
				// 状态及通知
				manager.getDownLand().remove(Long.valueOf(transferInfo.getTransferID()));
				excuteInfo.setTransferStatus(4);
				excuteInfo.setSpeed("0KB/s");
				transferInfo.setStatus(4);
				broadUtils.sendBroadCast("local_file_write_end", "excuted_id",
						String.valueOf(transferInfo.getTransferID()), "transfer_info", excuteInfo);
				dbUtils.saveOrUpdate(transferInfo);
			}
			LogUtils.i("*****************下载run执行完了");
			LogUtils.i("*****************下载run执行完了");
			LogUtils.i("*****************下载run执行完了");
		} catch (Exception e) {
			// Any exception not handled inside a step marks the transfer failed and broadcasts the
			// failure.
			transferInfo.setStatus(1);
			broadUtils.sendBroadCast("local_file_write_faild", "excuted_id",
					String.valueOf(transferInfo.getTransferID()), "transfer_info", excuteInfo);
			e.printStackTrace();
		}
	}

	@Override
	public long restartStart(long excutedID) {
		// false sends run through restartCacu, which resumes from the saved totals and the saved
		// queue.
		isStart = false;
		start();
		return transferInfo.getTransferID();
	}

	@Override
	public void deleteTransfer(boolean isDeleteFile) {
		// The database deletes run on their own thread, away from the caller's thread.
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
				// Removes the transfer row and every saved step row for its device and ID, then
				// deletes the local tree at toPath/name if asked.
				dbUtils.deleteById(SmbTransferInfo.class, transferInfo.get_id());
				dbUtils.delete(
						SmbExcuteInfo.class,
						WhereBuilder.b("mac", "=", transferInfo.getMac().toUpperCase())
								.and("excuteID", "=", transferInfo.getTransferID()));
				if (isDeleteFile) {
					new DeleteThread(new File(transferInfo.getToPath() + "/" + transferInfo.getTrnsferName())).start();
				}

			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	};

	private class DeleteThread extends Thread {

		private File file;

		public DeleteThread(File file) {
			this.file = file;
		}

		@Override
		public void run() {
			super.run();
			deleteFile(file);
		}

		/**
		 * Deletes a folder's contents before the folder itself, because File.delete does not
		 * remove a folder that still has entries.
		 */
		private void deleteFile(File f) {
			if (f.isDirectory()) {
				File[] fs = f.listFiles();
				for (File file : fs) {
					deleteFile(file);
				}
				f.delete();
			} else {
				f.delete();
			}
		}
	};
}
