/*
 * Downloads one file from an SMB share to local storage on its own thread and reports progress,
 * completion and failure to a BackupAndRecoveryCommon. The constructor fills transferInfo and
 * excuteInfo with the paths, a fresh ID, the name, the file type and the MAC. startTransfer stamps
 * the start time and starts the thread. run copies in blocks of transferLength bytes, updating
 * both info objects and the speed after each block, until the stream ends or hasRun turns false.
 */
package com.tornerio.samba.transfer;

import com.tornerio.utils.FileUtils;
import com.tornerio.utils.Utils;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

/**
 * 从NAS下载文件到本地
 */
public class SmbRecovery extends SmbTransfer {

	private SmbFileInputStream in;
	private FileOutputStream out;
	
	private BackupAndRecoveryCommon common;
	
	public String transferName;
	
	public long transedLength;
	
	/**
	 * Average bytes per second since startTime, not the rate of the latest block.
	 */
	public long speed;
	
	public String speedStr;

	/**
	 * 
	 * @param fromPath
	 *            远程路径
	 * @param toSmbPath
	 *            本地路径
	 * @param common
	 */
	public SmbRecovery(String fromPath, String toSmbPath,
			BackupAndRecoveryCommon common) {
		super();
		// Takes the text after the last slash, so share/dir/a.jpg gives a.jpg; a path with no
		// slash gives lastIndexOf -1, start 0, and so the whole path.
		transferName = fromPath.substring(fromPath.lastIndexOf("/") + 1,
				fromPath.length());
		transferInfo.setFromPath(fromPath);
		transferInfo.setToPath(toSmbPath);
		// A unique ID based on the time in milliseconds serves as the transfer ID that every
		// callback to common carries.
		transferInfo.setTransferID(newTransferID());
		transferInfo.setTransferType(SmbTransferInfo.TransferStatus.DOWNLAND);
		transferInfo.setTrnsferName(transferName);
		transferInfo.setFileCount(1);
		transferInfo.setFileType(getFileType(fromPath));
		transferInfo.setMac(Utils.shareGet("connect_bssid", "").toString());

		excuteInfo = new SmbTransferExcuteInfo(transferInfo.getTransferID());

		this.common = common;
	}

	/**
	 * Maps the FileUtils category onto the SmbTransferInfo.FileType codes; a category not listed
	 * here leaves 0.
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

		}
		return filetype;
	}

	public long startTransfer() {

		// Stamped before start so run has a base for its speed figure; the ID is returned at once
		// while the copy runs on the thread.
		transferInfo.setStartTime(System.currentTimeMillis());
		start();

		return transferInfo.getTransferID();
	}

	public void deleteTransfer(boolean isDeleteFile) {

		// TODO 删除操作
	}

	public void stopTransfer() {
	}
	
	@Override
	public long restartStart(long excuteid) {
		return 0;
	}

	@Override
	public void run() {
		super.run();
		try {
			transferInfo.setStatus(SmbTransferInfo.Status.BEGIN);
			smbFile = new SmbFile(transferInfo.getFromPath());

			// 判断文件是否存在
			if (!smbFile.exists()) {
				transferInfo.setStatus(SmbTransferInfo.Status.STOP);
				common.onFiald(transferInfo.getTransferID(), null);
				return;
			}

			excuteInfo.setAllLength(smbFile.length());
			excuteInfo.setFile(false);
			excuteInfo.setFileName(smbFile.getName());
			excuteInfo
					.setTransferStatus(SmbTransferInfo.Status.TRANSFER);

			transferInfo.setStatus(SmbTransferInfo.Status.TRANSFER);
			transferInfo.setAllLength(smbFile.length());

			file = new File(new StringBuilder(String.valueOf(transferInfo.getToPath()))
					.append("/").append(transferInfo.getTrnsferName())
					.toString());

			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			// An existing file is deleted and a missing one is created empty; either way the
			// FileOutputStream below then writes the download from offset 0.
			if (!file.exists()) {
				file.createNewFile();
			} else {
				file.delete();
			}

			in = new SmbFileInputStream(smbFile);
			out = new FileOutputStream(file);
			buff = new byte[transferLength];

			while ((length = in.read(buff)) != -1) {
				// Checked after the read, so once hasRun turns false the block just read is
				// dropped and never written.
				if(!hasRun){
					break;
				}
				out.write(buff, 0, length);
				buff = new byte[transferLength];

				transedLength += length;
				LogUtils.i("-----正在下载 百分比="
						+ transedLength * 100
						/ excuteInfo.getAllLength());
				
				// Whole seconds since the start, rounded down; under one second this is 0 and is
				// raised to 1 so the division cannot be by zero. For example, 4194304 bytes after
				// 2500 ms gives time 2501/1000 = 2 and speed 2097152.
				long time = (System.currentTimeMillis()
						- transferInfo.getStartTime() + 1) / 1000 ;
				
				if (time==0) {
					time = 1;
				}
				
				LogUtils.i("已下载=" + transedLength
						+ "----时间=" + time);
				speed = transedLength / time;
				speedStr = new StringBuilder(String.valueOf(Utils.getFileFormatter(speed)))
						.append("/s").toString();
				LogUtils.i("---speed=" + speedStr);

				excuteInfo.setTransferLength(transedLength);
				excuteInfo.setSpeed(speedStr);

				transferInfo.setTransferLength(transedLength);

				common.onTransfer(transferInfo.getTransferID(),
						transferInfo.getAllLength(),
						transferInfo.getTransferLength());
			}

			
			// hasRun still true means the loop ended at the end of the stream, and false means it
			// was stopped; onSuccess is called in both cases and the status codes tell them apart.
			if(hasRun){
				LogUtils.i("-----下载完成");
				excuteInfo.setTransferStatus(SmbTransferInfo.Status.SUCCESS);
				excuteInfo.setSpeed("0KB/s");	
				transferInfo.setStatus(SmbTransferInfo.Status.SUCCESS);
			}else {
				LogUtils.i("-----下载暂停");
				excuteInfo.setTransferStatus(SmbTransferInfo.Status.STOP);
				excuteInfo.setSpeed("0KB/s");	
				transferInfo.setStatus(SmbTransferInfo.Status.STOP);
			}
			common.onSuccess(transferInfo.getTransferID());

		} catch (Exception e) {
			transferInfo.setStatus(SmbTransferInfo.Status.STOP);
			common.onFiald(transferInfo.getTransferID(), e);
			e.printStackTrace();
		}finally {
			try {
				if(in!=null){
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if(out!=null){
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
