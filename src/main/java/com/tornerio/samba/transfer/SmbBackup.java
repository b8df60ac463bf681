/*
 * Uploads one local file into an SMB directory as a backup transfer and reports to a
 * BackupAndRecoveryCommon callback. The constructor fills transferInfo and an excuteInfo keyed by
 * the same transfer ID. startTransfer or restartStart call start(), and run performs the copy.
 * During the copy, run updates both records and the callback after each chunk. stopTransfer clears
 * hasRun so the loop breaks at its next read.
 */
package com.tornerio.samba.transfer;

import com.tornerio.utils.FileUtils;
import com.tornerio.utils.Utils;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileOutputStream;

public class SmbBackup extends SmbTransfer {
	private FileInputStream in;
	private SmbFileOutputStream out;
	private BackupAndRecoveryCommon common;
	public String transferName;
	public long transedLength;
	public long speed;
	public String speedStr;

	public SmbBackup(String fromPath, String toPath, BackupAndRecoveryCommon common) {

		// Keeps the text after the last slash, so "/sdcard/a.jpg" gives "a.jpg"; a path with no
		// slash is kept whole, since -1 + 1 is 0.
		transferName = fromPath.substring(fromPath.lastIndexOf("/") + 1, fromPath.length());
		transferInfo.setFromPath(fromPath);
		transferInfo.setToPath(toPath);
		// A unique ID based on the creation time in milliseconds serves as the transfer ID.
		transferInfo.setTransferID(newTransferID());
		transferInfo.setTransferType(1);
		transferInfo.setTrnsferName(transferName);
		transferInfo.setFileCount(1L);
		transferInfo.setFileType(getFileType(fromPath));
		transferInfo.setMac(Utils.shareGet("connect_bssid", "").toString());

		excuteInfo = new SmbTransferExcuteInfo(transferInfo.getTransferID());
		this.common = common;
	}

	/**
	 * Maps the FileUtils category of the path to an SmbTransferInfo constant; any category without
	 * a case leaves 0.
	 */
	private int getFileType(String filePath) {
		int filetype = 0;
		FileUtils.FileType types = FileUtils.instance().getFileType(filePath);

		switch (types) {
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

	@Override
	public long startTransfer() {

		start();
		return transferInfo.getTransferID();
	}

	@Override
	public void stopTransfer() {
		// Only sets flags; run sees hasRun false after its next read and ends with status 1.
		transferInfo.setStatus(1);
		hasRun = false;
	}

	@Override
	public long restartStart(long excutedID) {
		transferInfo.setStartTime(System.currentTimeMillis());

		transferInfo.setTransferID(excutedID);
		transferInfo.setTransferLength(0L);
		transferInfo.setStatus(0);

		start();
		return transferInfo.getTransferID();

	}

	@Override
	public void deleteTransfer(boolean isDeleteFile) {

	}

	@Override
	public void run() {
		super.run();
		try {
			transferInfo.setStatus(0);
			file = new File(transferInfo.getFromPath());
			// A file of the same name in the target directory is deleted and recreated, so the
			// upload overwrites it.
			smbFile = new SmbFile(transferInfo.getToPath() + "/" + file.getName());
			if (smbFile.exists()) {
				smbFile.delete();
			}
			smbFile.createNewFile();

			excuteInfo.setAllLength(file.length());
			excuteInfo.setFile(false);
			excuteInfo.setFileName(smbFile.getName());
			excuteInfo.setTransferStatus(2);
			transferInfo.setStatus(2);
			transferInfo.setAllLength(file.length());
			in = new FileInputStream(file);
			out = new SmbFileOutputStream(smbFile);
			buff = new byte[transferLength];
			// An empty source returns -1 at once, so the percentage line never divides by a zero
			// length.
			while ((length = in.read(buff)) != -1) {
				if (hasRun) {

					out.write(buff, 0, length);
					buff = new byte[transferLength];
					transedLength += length;

					// Integer percent: 512 of 2048 bytes gives 51200 / 2048 = 25.
					LogUtils.i("-----正在上传 百分比=" + transedLength * 100 / excuteInfo.getAllLength());

					// elapsed seconds, at least 1 to avoid dividing by zero
					long transTime = (System.currentTimeMillis() - transferInfo.getStartTime() + 1) / 1000;
					if (transTime == 0) {
						transTime = 1;
					}
					LogUtils.i("已上传=" + transedLength + "----时间=" + transTime);
					// Average over the whole run: 3,000,000 bytes after 2,499 ms gives (2499 + 1)
					// / 1000 = 2 seconds, so 1,500,000 bytes per second.
					speed = transedLength / transTime;
					speedStr = Utils.getFileFormatter(speed) + "/s";
					LogUtils.i("---speed=" + speedStr);

					excuteInfo.setTransferLength(transedLength);
					excuteInfo.setSpeed(speedStr);
					transferInfo.setTransferLength(transedLength);
					common.onTransfer(transferInfo.getTransferID(), transferInfo.getAllLength(),
							transferInfo.getTransferLength());
				} else {
					break;
				}

			}

			// Status 4 follows a full copy and status 1 follows a stop.
			if (hasRun) {
				LogUtils.i("-----上传完成");
				excuteInfo.setTransferStatus(4);
				excuteInfo.setSpeed("0KB/s");
				transferInfo.setStatus(4);
			} else {
				LogUtils.i("-----上传暂停");
				excuteInfo.setTransferStatus(1);
				excuteInfo.setSpeed("0KB/s");
				transferInfo.setStatus(1);
			}

			// Called after both a full copy and a stop with only the ID, so the status set above
			// is what tells them apart.
			common.onSuccess(transferInfo.getTransferID());
			LogUtils.i("transfer id=" + transferInfo.get_id() + "---status="
					+ transferInfo.getStatus());

		} catch (Exception e) {
			common.onFiald(transferInfo.getTransferID(), e);
			transferInfo.setStatus(1);
			e.printStackTrace();
		} finally {

			// Each stream closes in its own try, so a failure closing the input still lets the SMB
			// output close.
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
	}

}
