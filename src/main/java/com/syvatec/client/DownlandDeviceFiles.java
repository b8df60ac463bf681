/*
 * Downloads a file or folder from a connected device through the API into a local folder, and
 * saves its progress so that a paused download can resume. startTransfer builds a queue of
 * ExcuteInfo steps (create folder, transfer, rename). For a folder it walks the device tree with
 * MetaData queries counted in metaCount, while cacuEnd checks once a second until every query has
 * answered. The handler then runs the queue one step at a time, and a transfer step reads the
 * device file in 4 KB chunks through onOpenResult and onReadFileResult. Status 3 means not yet
 * calculated, 2 running, 1 paused or failed, 4 finished and 5 deleted.
 */
package com.syvatec.client;

import android.os.Handler;
import android.os.Message;

import com.tornerio.db.DBHelper;
import com.tornerio.utils.FileUtils;
import com.tornerio.utils.Utils;
import com.tornerio.vo.FileInfo;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.syvatec.client.common.TransferCommon;
import com.syvatec.client.vo.CloseFileResult;
import com.syvatec.client.vo.CreateFloderResult;
import com.syvatec.client.vo.ExcuteInfo;
import com.syvatec.client.vo.MetaDataResult;
import com.syvatec.client.vo.MoveResult;
import com.syvatec.client.vo.OpenFileResult;
import com.syvatec.client.vo.ReadFileResult;
import com.syvatec.client.vo.TransferExcuteInfo;
import com.syvatec.client.vo.TransferInfo;
import com.syvatec.client.vo.WriteFileResult;
import com.syvatec.wifilib.API;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能：设备中文件下载
 */
public class DownlandDeviceFiles extends TransferCommon {
	/**
	 * Last progress snapshot sent in broadcasts; the finish branch of message 2 reuses its file
	 * name.
	 */
	private TransferExcuteInfo transferExcuteInfo;
	/**
	 * Queue of pending steps: the head is the step now running, and message 4 removes it when it
	 * is done.
	 */
	private List<ExcuteInfo> excuteInfos;
	private int device, client;
	private TransferManager transferManager;
	/**
	 * Number of MetaData queries sent but not yet answered; it goes up per query and down per
	 * result, so zero means the folder walk is done.
	 */
	private int metaCount;//遍历计数
	/**
	 * allLength and fileCount are totals over the whole job, and uploadLength counts bytes read
	 * across all files. fileUploadLength counts bytes in the current file, offset is where the
	 * current file resumes, and transedLength is uploadLength at resume time, used as the speed
	 * baseline.
	 */
	private long fileCount, allLength, uploadLength, fileUploadLength, offset,
			transedLength;
	private RandomAccessFile accessFile;
	/**
	 * readLength is the chunk size asked of the device; a shorter reply marks the end of the file.
	 */
	private int readLength = 4 * 1024, filed;/* 文件操作对应的 ID */
	private DbUtils dbUtils;
	private String mac,currentName;
	/**
	 * isTransfer is checked before each step, each chunk and each timer tick, so clearing it
	 * pauses work at the next check rather than at once.
	 */
	private boolean isTransfer = true, isSame;
	private FileInfo deviceFile;
	private String speed, fileName;

	/**
	 * Message codes: 1 metadata result, 2 calculation finished, 3 wait and check again, 4 current
	 * step finished, 5 speed timer tick.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:// 处理目录查询结果
				excuteMeta((MetaDataResult) msg.obj);
				break;
			case 2:
				// Saves the totals and the full step queue so that a resume can continue from this
				// point.
				transferInfo.setStatus(2);
				transferInfo.setAllLength(allLength);
				transferInfo.setFileCount(fileCount);
				saveStatus(transferInfo, excuteInfos);
				transferExcuteInfo = new TransferExcuteInfo(client, allLength,
						0, null, fileCount, false, speed,
						2);
				broadUtils.sendBroadCast("device_file_caculater_success",
						"excuted_id", String.valueOf(client),
						"transfer_info", transferExcuteInfo);
				if (excuteInfos.size() > 0) {
					excuteList(excuteInfos.get(0));
					// Sets the start time here so the speed is measured from the first step and
					// not from when the calculation began.
					transferInfo.setStartTime(System.currentTimeMillis());
					handler.sendEmptyMessage(5);
				} else {
					transferExcuteInfo = new TransferExcuteInfo(client,allLength, allLength, transferExcuteInfo.getFileName(),
							fileCount, false, speed,4);
					broadUtils.sendBroadCast("local_file_write_end", "excuted_id", String.valueOf(client),"transfer_info", transferExcuteInfo);
					onDestory();
				}
				break;
			case 3:
				handler.postDelayed(cacuEnd, 1000);
				break;
			case 4:
				try {
					if (accessFile != null)
						accessFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Resets the per-file counters so the next Transfer step starts its file at byte
				// 0.
				accessFile = null;
				fileUploadLength = 0;
				offset = 0;
				if (excuteInfos.size() > 0) {
					excuteInfos.remove(0);
				}
				if (excuteInfos.size() > 0) {// 执行下一步
					excuteList(excuteInfos.get(0));
				} else {
					LogUtils.i("------列表执行完成");
					transferInfo.setStatus(4);
					transferExcuteInfo = new TransferExcuteInfo(client,
							allLength, allLength, fileName, fileUploadLength,false, "0KB /s", 4);
					broadUtils.sendBroadCast("local_file_write_end","excuted_id", String.valueOf(client),"transfer_info", transferExcuteInfo);
					onDestory();
				}
				break;
			case 5:
				if (isTransfer) {
					// Keeps the speed loop alive only while running; cacuSpeed sends 5 again,
					// giving one tick per second.
					handler.postDelayed(cacuSpeed, 1000);
				}
				break;
			}
		}
	};
	Runnable cacuSpeed = new Runnable() {
		@Override
		public void run() {
			// Elapsed seconds since the start time; the first run comes 1000 ms after message 5,
			// which keeps this at 1 or more.
			long currentTime = (System.currentTimeMillis() - transferInfo
					.getStartTime()) / 1000;
			// Average speed since start or resume. For example, uploadLength 5,242,880 and
			// transedLength 1,048,576 after 4 s give 1,048,576 bytes/s.
			long Speed = (uploadLength - transedLength) / currentTime;
			speed = Utils.getFileFormatter(Speed) + "/s";
			LogUtils.i("----speed=" + speed);
			handler.sendEmptyMessage(5);
		}
	};
	Runnable cacuEnd = new Runnable() {
		@Override
		public void run() {
			// A stopped job ends the polling loop here, without reaching message 2.
			if (!isTransfer) {
				return;
			}
			if (metaCount == 0) {
				handler.sendEmptyMessage(2);
			} else {
				handler.sendEmptyMessage(3);
			}
		}
	};

	/**
	 * 恢复下载时调用
	 * 
	 * @param device
	 * @param client
	 * @param transferInfo
	 * @param excuteInfos
	 * @param transferManager
	 */
	public DownlandDeviceFiles(int device, int client,
			TransferInfo transferInfo, List<ExcuteInfo> excuteInfos,
			TransferManager transferManager) {
		this.device = device;
		this.client = client;
		this.transferManager = transferManager;
		this.excuteInfos = excuteInfos;
		this.transferInfo = transferInfo;
		// Rebinds the saved job to the new execution ID, because saveStatus and deleteInfo find
		// rows by TransferID.
		transferInfo.setTransferID(client);
		transferInfo.setStartTime(System.currentTimeMillis());
		isSame = transferInfo.getIsSame() == 1 ? true : false;
		// The saved current length is the number of bytes already written to the file that was
		// being transferred, so its Transfer step resumes from there.
		offset = transferInfo.getCurrentLength();
		fileUploadLength = offset;
		allLength = transferInfo.getAllLength();
		fileCount = transferInfo.getFileCount();
		dbUtils = Utils.getDbUtils();
		// Steps loaded from the database get the new ID too, so saveStatus replaces them under the
		// same key.
		for (ExcuteInfo excuteInfo : excuteInfos) {
			excuteInfo.setExcuteID(client);
		}
	}

	/**
	 * 开始下载时调用
	 * 
	 * @param device
	 *            设备ID
	 * @param client
	 *            执行ID
	 * @param isSame
	 *            是否是同名
	 * @param deviceFile
	 *            选中文件详细信息
	 * @param savePath
	 *            保存路径
	 * @param transferManager
	 *            传输管理器
	 */
	public DownlandDeviceFiles(int device, int client, boolean isSame,
			FileInfo deviceFile, String savePath, TransferManager transferManager) {
		this.device = device;
		this.client = client;
		this.isSame = isSame;
		this.transferManager = transferManager;
		this.deviceFile = deviceFile;
		transferInfo = new TransferInfo(client);
		// The device's BSSID from shared preferences becomes the mac stored in every step.
		transferInfo.setMac(Utils.shareGet("connect_bssid", "")
				.toString());
		transferInfo.setIsSame(isSame ? 1 : 0);
		transferInfo.setTime(System.currentTimeMillis());
		// Status 3 tells continueTransfer that the step list has not been calculated yet.
		transferInfo.setStatus(3);
		transferInfo.setFromPath(deviceFile.getFilePath());
		transferInfo.setCurrentName(deviceFile.getFileName());
		transferInfo.setFileType(getFileType(deviceFile.getFilePath()));
		transferInfo.setToPath(savePath);
		transferInfo.setTransferType(getFileType(deviceFile.getFilePath()));
		transferInfo.setTransferStatus(1);
		transferInfo.setTrnsferName(deviceFile.getFileName());
		dbUtils = Utils.getDbUtils();
		mac = transferInfo.getMac();
		// Passing null saves only the job row; no steps exist yet.
		saveStatus(transferInfo, null);
	}

	/**
	 * Maps FileUtils' category for the path to a TransferInfo.FileType constant, or 0 when no case
	 * matches.
	 */
	private int getFileType(String filePath) {
		int filetype = 0;
		switch (FileUtils.instance().getFileType(filePath)) {
		case App:
			filetype = TransferInfo.FileType.APP;
			break;
		case Img:
			filetype = TransferInfo.FileType.IMG;
			break;
		case Vedio:
			filetype = TransferInfo.FileType.VEDIO;
			break;
		case Music:
			filetype = TransferInfo.FileType.MUSIC;
			break;
		case File:
			filetype = TransferInfo.FileType.FILE;
			break;
		default:
			break;
		}
		return filetype;
	}

	@Override
	public void startTransfer() {
		startCaculater();
	}

	/**
	 * Builds a new step queue from deviceFile, so it needs the constructor that sets deviceFile.
	 */
	private void startCaculater() {
		excuteInfos = new ArrayList<ExcuteInfo>();
		allLength = 0;
		fileCount = 0;
		fileName = deviceFile.getFileName();
		// When a same-named item exists, FileUtils supplies an alternative name for the local
		// copy.
		if (isSame) {
			fileName = FileUtils.instance().getSameName(
					deviceFile.getFileName(), deviceFile.isFile());
		}
		LogUtils.i("----------devicepath=" + deviceFile.getFilePath()
				+ "-----parentPath=" + deviceFile.getParentPath());
		if (deviceFile.isFile()) {
			allLength = deviceFile.getFileLength();
			// A single file is written under its temporary name and then renamed. This way a
			// partial download never holds the final name.
			String toPath = transferInfo.getToPath() + "/" + fileName;
			excuteInfos.add(new ExcuteInfo(mac, client, ExcuteInfo.ExcuteType.Transfer, transferInfo.getFromPath(), getExcuteFilePath(toPath)));
			excuteInfos.add(new ExcuteInfo(mac, client, ExcuteInfo.ExcuteType.Rename, getExcuteFilePath(toPath),toPath));
			handler.sendEmptyMessage(2);
		} else {
			LogUtils.i("-----查询路径1=" + transferInfo.getFromPath());
			// Folder: asks the device for the listing. Each reply comes back through
			// onMetaDataResult and message 1.
			API.MetaData(client, transferInfo.getFromPath());
			String excutedPath = transferInfo.getToPath() + "/" + fileName;
			excuteInfos.add(new ExcuteInfo(mac, client,
					ExcuteInfo.ExcuteType.CreateFloder, null, excutedPath));
			LogUtils.i("-----创建路径=" + excutedPath);
			// post only queues cacuEnd, so it runs after this method returns. That is after
			// metaCount has been incremented when called on the handler's thread.
			handler.post(cacuEnd);
			metaCount++;
		}
	}

	/**
	 * Replaces the text after the last dot with "syvatec". For example, "/sd/song.mp3" becomes
	 * "/sd/song.syvatec". A path with no dot, or only a leading dot, is returned unchanged.
	 */
	public String getExcuteFilePath(String excutePath) {
		return excutePath.lastIndexOf(".") > 0 ? excutePath.substring(0,
				excutePath.lastIndexOf("."))
				+ ".syvatec" : excutePath;
	}

	@Override
	public void exitTransfer() {
		// A job still in status 3 keeps it, so a later continueTransfer recalculates instead of
		// running an empty queue.
		if (transferInfo.getStatus() != 3) {
			transferInfo.setStatus(1);
		}
		isTransfer = false;
	}

	@Override
	public void onDestory() {
		try {
			isTransfer = false;
			transferInfo.setTransferLength(transferInfo.getAllLength());
			transferInfo.setCurrentLength(0);
			transferInfo.setStatus(4);
			transferInfo.setTransferID(0);
			dbUtils.saveOrUpdate(transferInfo);

			List<TransferInfo> infos = dbUtils.findAll(TransferInfo.class);
			LogUtils.i("-------find all");
			for (TransferInfo info : infos) {
				LogUtils.i(info.get_id() + "---------"
						+ info.getTrnsferName() + "----"
						+ info.getFromPath());
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void continueTransfer() {
		isTransfer = true;
		// Status 3 restarts the calculation; status 1 resumes the saved queue; any other status
		// does nothing except set the running flag.
		if (transferInfo.getStatus() == 3) {
			startCaculater();
		} else if (transferInfo.getStatus() == 1) {
			transferInfo.setStatus(2);
			// Restores counters from the saved row; transedLength equal to uploadLength makes the
			// speed count only bytes read after resuming.
			fileUploadLength = transferInfo.getCurrentLength();
			uploadLength = transferInfo.getTransferLength();
			offset = transferInfo.getCurrentLength();
			transedLength = uploadLength;
			handler.sendEmptyMessage(5);
			if (excuteInfos.size() > 0) {
				excuteList(excuteInfos.get(0));
			} else {
				broadUtils.sendBroadCast("local_file_write_end",
						"excuted_id", String.valueOf(offset));
				onDestory();
			}
		}
	}

	@Override
	public void stopTransfer() {
		LogUtils.i("----excutedID=" + client + "-----stop");
		isTransfer = false;
	}

	/**
	 * Inserts the row on first save (_id 0) and updates it afterwards. When steps are given, it
	 * deletes every stored step with this TransferID and writes the current list, replacing the
	 * saved queue.
	 */
	private void saveStatus(TransferInfo transferInfo,
			List<ExcuteInfo> excuteInfos) {
		try {

			if (transferInfo.get_id() == 0) {
				dbUtils.saveBindingId(transferInfo);
			} else {
				dbUtils.saveOrUpdate(transferInfo);
			}
			if (excuteInfos != null) {
				dbUtils.delete(ExcuteInfo.class, WhereBuilder.b(
						DBHelper.ExcuteInfo.ExcuteID, "=",
						transferInfo.getTransferID()));
				dbUtils.saveAll(excuteInfos);
			}

			List<TransferInfo> infos = dbUtils.findAll(Selector.from(
					TransferInfo.class).where(
					DBHelper.TransferInfo.TransferID, ">", 0));
			if (infos != null) {
				for (TransferInfo info : infos) {
					LogUtils.i("---id=" + info.get_id());
					LogUtils.i("---name=" + info.getTrnsferName());
					LogUtils.i("---status=" + info.getStatus());
					LogUtils.i("---allLength=" + info.getAllLength());
					LogUtils.i("---excutedLength="
							+ info.getTransferLength());
				}
				LogUtils.i("---excuted count="
						+ dbUtils
								.count(Selector
										.from(ExcuteInfo.class)
										.where(DBHelper.ExcuteInfo.ExcuteID,
												"=",
												transferInfo.getTransferID())));
			}

		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the job rows with the given TransferID, logging active jobs before and after; stored
	 * ExcuteInfo rows are left untouched.
	 */
	private void deleteInfo(int excuteID) {
		try {
			List<TransferInfo> infos = dbUtils.findAll(Selector.from(
					TransferInfo.class).where(
					DBHelper.TransferInfo.TransferID, ">", 0));
			if (infos != null) {
				for (TransferInfo info : infos) {
					LogUtils.i("---id=" + info.get_id());
					LogUtils.i("---name=" + info.getTrnsferName());
					LogUtils.i("---status=" + info.getStatus());
					LogUtils.i("---allLength=" + info.getAllLength());
					LogUtils.i("---excutedLength="
							+ info.getTransferLength());
				}
				LogUtils.i("---excuted count="
						+ dbUtils
								.count(Selector
										.from(ExcuteInfo.class)
										.where(DBHelper.ExcuteInfo.ExcuteID,
												"=",
												transferInfo.getTransferID())));
			}
			dbUtils.delete(TransferInfo.class, WhereBuilder.b(
					DBHelper.TransferInfo.TransferID, "=", excuteID));
			LogUtils.i("==================delete end");
			infos = dbUtils.findAll(Selector.from(TransferInfo.class).where(
					DBHelper.TransferInfo.TransferID, ">", 0));
			if (infos != null) {
				for (TransferInfo info : infos) {
					LogUtils.i("---id=" + info.get_id());
					LogUtils.i("---name=" + info.getTrnsferName());
					LogUtils.i("---status=" + info.getStatus());
					LogUtils.i("---allLength=" + info.getAllLength());
					LogUtils.i("---excutedLength="
							+ info.getTransferLength());
				}
				LogUtils.i("---excuted count="
						+ dbUtils
								.count(Selector
										.from(ExcuteInfo.class)
										.where(DBHelper.ExcuteInfo.ExcuteID,
												"=",
												transferInfo.getTransferID())));
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	private void saveStopInfo() {
		// offset becomes the bytes written to the current file, which is where its Transfer step
		// will skip to on resume.
		offset = fileUploadLength;
		transferInfo.setStatus(1);
		LogUtils.i("----stop  offset=" + offset);
		transferInfo.setCurrentLength(fileUploadLength);
		transferInfo.setFileCount(fileCount);
		transferInfo.setTransferLength(uploadLength);
		saveStatus(transferInfo, excuteInfos);
	}

	@Override
	public void deleteTransfer() {
		// Clearing the queue first means any step or chunk still in flight finds nothing left to
		// run.
		excuteInfos.clear();
		transferInfo.setStatus(5);
		isTransfer = false;
		deleteInfo(transferInfo.getTransferID());
	}

	private void excuteList(ExcuteInfo excuteInfo) {
		// Paused: saves the state and leaves this step at the head of the queue, so a resume runs
		// it again.
		if (!isTransfer) {
			saveStopInfo();
		} else {
			switch (excuteInfo.getExcuteType()) {
			case ExcuteInfo.ExcuteType.CreateFloder:// 创建文件夹
				// mkdirs is not checked; the queue moves on either way.
				new File(excuteInfo.getToPath()).mkdirs();
				handler.sendEmptyMessage(4);
				break;
			case ExcuteInfo.ExcuteType.Transfer:// 下载文件
				LogUtils.i("-----excute downland file=" + excuteInfo.getFromPath() + "---topath=" + excuteInfo.getToPath());
				try {
					File excuteFile = new File(excuteInfo.getToPath());
					if (!excuteFile.exists()) {
						excuteFile.createNewFile();
					}
					// Resume is only possible if the local file holds at least offset bytes;
					// otherwise it is reported as a failure.
					if (excuteFile.length() >= offset) {// 断点
						excuteFile.createNewFile();
						accessFile = new RandomAccessFile(excuteFile, "rw");
						long offsets = offset;
						// skipBytes takes an int, so a long offset is skipped in pieces. For
						// example, 3,000,000,000 skips 2,147,483,647 first and then 852,516,353.
						do {
							if (offsets > Integer.MAX_VALUE) {
								offsets = offsets - Integer.MAX_VALUE;
								accessFile.skipBytes(Integer.MAX_VALUE);
							} else {
								accessFile.skipBytes((int) offsets);
								offsets = 0;
							}
						} while (offsets > 0);

						// Writing starts in onOpenResult once the device answers.
						API.OpenFile(client, excuteInfo.getFromPath(), "r", "");
					} else {
						transferError();
					}
				} catch (Exception e) {
					e.printStackTrace();
					transferError();
				}
				break;
			case ExcuteInfo.ExcuteType.Rename:// 重命名
				LogUtils.i("-----rename----from=" + excuteInfo.getFromPath() + "---to=" + excuteInfo.getToPath());
				File excute = new File(excuteInfo.getFromPath());
				// The rename result is ignored, and the queue advances anyway.
				excute.renameTo(new File(excuteInfo.getToPath()));
				handler.sendEmptyMessage(4);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Rewinds offset to the bytes actually written to the current file, closes it, marks the job
	 * paused (status 1) and stops it. It then broadcasts the failure and saves the queue so a
	 * resume retries the same step.
	 */
	private void transferError() {
		offset = fileUploadLength;
		try {
			if (accessFile != null)
				accessFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		transferInfo.setStatus(1);
		transferInfo.setCurrentLength(fileUploadLength);
		transferInfo.setTransferLength(uploadLength);
		isTransfer = false;
		transferExcuteInfo = new TransferExcuteInfo(client, allLength,
				uploadLength, null, fileUploadLength, true, speed,
				1);
		broadUtils.sendBroadCast("local_file_write_faild", "excuted_id",
				String.valueOf(client), "transfer_info",
				transferExcuteInfo);
		saveStatus(transferInfo, excuteInfos);
	}

	private void excuteMeta(MetaDataResult metaDataResult) {
		// A stopped job drops the listing but still decrements the count, so cacuEnd's count can
		// still reach zero.
		if (!isTransfer) {
			metaCount--;
		} else {
			List<FileInfo> fileInfos = AnalizeJson.instance().analizeFileInfos(
					metaDataResult.getContent());
			String saveFolder = transferInfo.getToPath() + "/" + fileName;
			for (FileInfo fileInfo : fileInfos) {
				// Maps the device path to a local one by swapping the source prefix. For example,
				// from "/mnt/Pics", to "/sdcard/Dl" and name "Pics" turn "/mnt/Pics/a/b.jpg" into
				// "/sdcard/Dl/Pics/a/b.jpg".
				String excuteToPath = transferInfo.getToPath()
						+ "/"
						+ fileName
						+ fileInfo.getFilePath().substring(
								transferInfo.getFromPath().length(),
								fileInfo.getFilePath().length());
				// Entries whose local path resolves outside the save folder, for example through
				// "..", are left out of the queue.
				if (!isInsideFolder(saveFolder, excuteToPath)) {
					LogUtils.i("-----跳过路径=" + excuteToPath);
					continue;
				}
				if (!fileInfo.isFile()) {// 如果是文件夹
					// Each subfolder's CreateFloder step is queued in the same pass that asks for
					// its contents, so it always comes before its own files' steps.
					API.MetaData(client, fileInfo.getFilePath());// 查询
					excuteInfos.add(new ExcuteInfo(mac, client,
							ExcuteInfo.ExcuteType.CreateFloder, null, excuteToPath));
					LogUtils.i("-----创建路径=" + excuteToPath);
					metaCount++;
				} else {
					allLength += fileInfo.getFileLength();
					fileCount++;
					transferExcuteInfo = new TransferExcuteInfo(client,
							allLength, 0, null, 0, fileInfo.isFile(), speed,
							3);
					broadUtils.sendBroadCast("device_file_caculater",
							"excuted_id", String.valueOf(client),
							"transfer_info", transferExcuteInfo);
					// Each device file is written to a temporary ".syvatec" path. Only the
					// single-file case adds a rename (type 7) step; folder downloads keep that
					// name.
					excuteInfos.add(new ExcuteInfo(mac, client,
							ExcuteInfo.ExcuteType.Transfer, fileInfo.getFilePath(),
							excuteToPath));
					LogUtils.i("-----创建文件=" + excuteToPath + "----alllength"
							+ allLength + "----filecount=" + fileCount);
				}
			}
			// Counts this reply as answered only after any new queries from it were counted, so
			// metaCount cannot reach zero too early.
			metaCount--;// 遍历
		}
	}

	/**
	 * Compares canonical paths. The separator check means "/a/Pics2" is not counted as inside
	 * "/a/Pics", and a path that cannot be resolved counts as outside.
	 */
	private boolean isInsideFolder(String folder, String path) {
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.equals(base)
					|| target.startsWith(base.endsWith(File.separator) ? base
							: base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void onOpenResult(OpenFileResult openFileResult) {
		LogUtils.i("-----open result=" + openFileResult.getResult());
		// Keeps the device handle that the ReadFile and CloseFile calls in onReadFileResult use.
		filed = openFileResult.getFd();

		if (openFileResult.getResult() == 0) {// 打开成功
			// The first read asks for the resume offset; offset is then reset to 0, so later reads
			// in onReadFileResult pass 0 and the next file starts fresh.
			API.ReadFile(client, filed, offset, readLength);
			offset = 0;
		} else {
			LogUtils.i("==========================open result error");
			transferError();
		}
	}

	@Override
	public void onWriteFileResult(WriteFileResult writeFileResult) {
	}

	@Override
	public void onReadFileResult(ReadFileResult readFileResult) {
		try {
			if (readFileResult.getResult() == 0) {
				// Both the job total and the per-file count grow by the reported length, and the
				// buffer is written at the current file position.
				uploadLength += readFileResult.getLen();
				fileUploadLength += readFileResult.getLen();
				accessFile.write(readFileResult.getBuffer());
				LogUtils.i("--all=" + allLength + "---transfed="
						+ uploadLength + "-----file=" + fileUploadLength
						+ "---isEnd=" + (uploadLength < allLength ? false : true));
				// Paused mid-file: saves progress, then closes both ends; continueTransfer reopens
				// the file and skips to the saved offset.
				if (!isTransfer) {// 暂停
					saveStopInfo();
					if (accessFile != null) {
						accessFile.close();
					}
					API.CloseFile(client, filed);
					LogUtils.i("------------暂停下载");
				} else {// 正常执行
					// A reply shorter than readLength is taken as the end of the file. For
					// example, 10,000 bytes arrive as 4096, 4096 and then 1808, which ends the
					// step.
					if (readFileResult.getLen() < readLength) {
						API.CloseFile(client, filed);
						LogUtils.i("------read end next excute");
						handler.sendEmptyMessage(4);
					} else {
						API.ReadFile(client, filed, offset, readLength);
					}

					transferExcuteInfo = new TransferExcuteInfo(client,
							allLength, uploadLength,
							transferInfo.getTrnsferName(), fileUploadLength,
							true, speed, 2);
					broadUtils.sendBroadCast("local_file_write",
							"excuted_id", String.valueOf(client),
							"transfer_info", transferExcuteInfo);
				}
			} else {
				LogUtils.i("=============read error resule="
						+ readFileResult.getResult());
				transferError();
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.i("==============read error message=" + e.getMessage());
			transferError();
		}
	}

	@Override
	public void onCloseResult(CloseFileResult closeFileResult) {
	}

	@Override
	public void onMetaDataResult(MetaDataResult metaDataResult) {
		// Hands the reply to the handler, so excuteMeta runs on the handler's thread in order with
		// the other messages.
		handler.sendMessage(handler.obtainMessage(1, metaDataResult));
	}

	@Override
	public void onCreateFloderResult(CreateFloderResult createFloderResult) {
	}

	@Override
	public void onMoveResult(MoveResult moveResult) {
	}
}
