package com.tornerio.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tornerio.cgi.Cgi;
import com.tornerio.db.DBHelper;
import com.tornerio.samba.transfer.BackupAndRecoveryCommon;
import com.tornerio.samba.transfer.SmbTransferManager;
import com.tornerio.utils.Constants;
import com.tornerio.utils.ContactsContractUtils;
import com.tornerio.utils.FileEncryptAndDecrypt;
import com.tornerio.utils.FileUtils;
import com.tornerio.utils.SmsUtils;
import com.tornerio.utils.Utils;
import com.tornerio.utils.WifiAdmin;
import com.tornerio.vo.BackUp;
import com.tornerio.vo.BackUpFileInfo;
import com.tornerio.vo.WifiShd;
import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jcifs.smb.SmbFile;

/**
 * Walks every backup folder recorded for one MAC and brings its BackUpFileInfo rows in line with
 * the files on disk, sending the new and changed ones to the device, and with sms_ck backs up the
 * SMS and contacts to the device. isBack is the stop flag set by cancleRecovery.
 */
public class BackUpThread extends Thread {
	private Context context;
	private DbUtils dbUtils;
	private String mac;
	private boolean custom_ck;
	private boolean sms_ck;
	private boolean isBack = true;
	private List<BackUp> backUps;
	private Cgi cgi;
	private volatile Looper looper;
	/** Requests to the device whose reply has not come yet. */
	private int pending;
	/** What the walk found new or changed, by its name under Syvatec; sent once the device has told its disks. */
	private Map<File, String> toSend = new LinkedHashMap<File, String>();

	public BackUpThread(Context context, String mac) {
		this.context = context;
		this.mac = mac;
		dbUtils = Utils.getDbUtils();

	}

	@Override
	public void run() {
		super.run();
		// The matching Looper.loop() at the end blocks until the device has answered every
		// request, so this thread keeps running until then.
		Looper.prepare();
		looper = Looper.myLooper();
		// The device's replies to sms() and tel() come to this thread's looper, run by Looper.loop().
		cgi = new Cgi(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				backUpToDevice(msg.what, msg.obj);
				if (--pending == 0) {
					Looper.myLooper().quit();
				}
			}
		});
		if (canRecovery()) {
			// "backupRunning" is "true" only during the scan. It is reset below on every path,
			// including when automatic backup is off or an exception was swallowed.
			Utils.shareEdit("backupRunning", "true");
			try {
				backUps = dbUtils
						.findAll(Selector.from(BackUp.class).where(
								DBHelper.BackUp.Mac, "=", mac));
				smsRecovery(sms_ck);
				customRecovery(custom_ck);
				// 3: the chosen folders' new and changed files
				if (!toSend.isEmpty()) {
					pending++;
					cgi.get_params(3, "wifi_shd", "additional");
				}
			} catch (Exception e) {
			}
			LogUtils.i("=========备份完成=========");
		}
		Utils.shareEdit("backupRunning", "false");
		backUps = null;
		if (pending > 0) {
			Looper.loop();
		}
	}

	/**
	 * The sms and custom flags are read only when "automatic_ck" is "true"; otherwise both stay
	 * false. The backup screens keep each flag per device, under its key + "_" + the BSSID.
	 */
	private boolean canRecovery() {
		if (Utils.shareGet("automatic_ck_" + mac, "false").equals("true")) {
			custom_ck = Utils.shareGet("custom_ck_" + mac, "false").equals("true");
			sms_ck = Utils.shareGet("sms_ck_" + mac, "false").equals("true");
			return true;
		} else {
			return false;

		}

	}

	/**
	 * Cancelling is not immediate: the walk stops at the next isBack check, between entries or
	 * files.
	 */
	public void cancleRecovery() {
		this.isBack = false;
		Utils.shareEdit("backupRunning", "false");
		if (looper != null) {
			looper.quit();
		}
	}

	private void smsRecovery(boolean isRecovery) {
		if (isRecovery) {
			sms();
			tel();
		}
	}

	private void sms() {
		if (isBack) {
			LogUtils.i("--------sms backup---------");
			// 1: the SMS, backed up once the device has told its disks
			pending++;
			cgi.get_params(1, "wifi_shd", "additional");
		}
	}

	private void tel() {
		if (isBack) {
			LogUtils.i("--------tel backup---------");
			// 2: the contacts
			pending++;
			cgi.get_params(2, "wifi_shd", "additional");
		}
	}

	/**
	 * Backs up the SMS (what 1) or the contacts (what 2) to the Syvatec folder of the device's
	 * first disk, as the manual backup does: the JSON file, encrypted, uploaded by
	 * SmbTransferManager.backUp; with what 3 the chosen folders' files the walk found, under the
	 * same folder. A failed device request (what -1, -2, -3) backs up nothing.
	 */
	private void backUpToDevice(int what, Object obj) {
		if (!isBack || what < 1 || what > 3) {
			return;
		}
		try {
			WifiShd.Additional info = (WifiShd.Additional) obj;
			String mount = "1".equals(info.getUsb_insert()) ? info.getUsb_mount() : info.getTf_mount();
			String smbPath = "smb://" + new WifiAdmin(context).getDeviceIP() + "/"
					+ mount.split("#")[0].split(",")[0] + "/Syvatec";
			SmbFile smbFile = new SmbFile(smbPath);
			if (!smbFile.exists()) {
				smbFile.mkdirs();
			}
			if (what == 3) {
				// Folders come before what they hold, so each file's folder is made before it is sent.
				for (Map.Entry<File, String> entry : toSend.entrySet()) {
					if (entry.getKey().isDirectory()) {
						new SmbFile(smbPath + "/" + entry.getValue() + "/").mkdirs();
					} else {
						String name = entry.getValue();
						SmbTransferManager.getInstance().backUp(entry.getKey().getAbsolutePath(),
								smbPath + (name.contains("/") ? "/" + name.substring(0, name.lastIndexOf("/")) : ""), common);
					}
				}
				toSend.clear();
				return;
			}
			String path = what == 1 ? Constants.getSMSPath(context) : Constants.getContactPath(context);
			new File(path).getParentFile().mkdirs();
			Gson gson = new Gson();
			FileUtils.instance().saveJsonFile(what == 1 ? gson.toJson(new SmsUtils(context).getSmsInfo())
					: gson.toJson(new ContactsContractUtils(context).getContacts()), new FileOutputStream(path));
			FileEncryptAndDecrypt.encrypt(path, FileEncryptAndDecrypt.getKey());
			SmbTransferManager.getInstance().backUp(path, smbPath, common);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	BackupAndRecoveryCommon common = new BackupAndRecoveryCommon() {

		@Override
		public void onTransfer(long id, long allLength, long transfed) {
		}

		@Override
		public void onSuccess(long id) {
			LogUtils.i("---------自动备份完成 id=" + id);
		}

		@Override
		public void onFiald(long id, Exception e) {
			LogUtils.i("---------自动备份失败 id=" + id + " " + e);
		}
	};

	private void customRecovery(boolean iscustomRecovery) throws Exception {
		if (iscustomRecovery) {
			LogUtils.i("--------file recovery---------");
			if (backUps != null) {
				for (BackUp backUp : backUps) {
					if (!isBack) {
						return;
					}
					// An entry with isBackup 0 is skipped; the pass goes on with the next one.
					if (backUp.getIsBackup() != 0) {
						LogUtils.i("---------正在备份 文件----------");
					} else {
						continue;
					}

					File backupFile = new File(backUp.getBackUpPath());
					// The backup folder is gone, so its record and every file row whose parent
					// name equals the folder name are removed.
					if (!backupFile.exists()) {
						dbUtils.delete(backUp);
						dbUtils.delete(BackUpFileInfo.class,
								WhereBuilder.b(
										DBHelper.BackUpFileInfo.ParentFileName,
										"=", backupFile.getName()));
						continue;
					}
					// Keyed by absolute path. fileRecovry sets each visited path to null, so any
					// non-null value left afterwards is a row for a path no longer on disk.
					Map<String, BackUpFileInfo> backupFiles = new HashMap<String, BackUpFileInfo>();
					List<BackUpFileInfo> backUpFileInfos = dbUtils
							.findAll(Selector
									.from(BackUpFileInfo.class)
									.where(DBHelper.BackUpFileInfo.ParentFileName,
											"=", backupFile.getName())
									.and(DBHelper.BackUpFileInfo.Mac, "=",
											mac));
					LogUtils.i("backup is null=" + (backUpFileInfos == null));
					// A null result is treated as no stored rows, so every file found is saved as
					// new.
					if (backUpFileInfos == null) {
						backUpFileInfos = new ArrayList<BackUpFileInfo>();
					}
					for (BackUpFileInfo info : backUpFileInfos) {
						backupFiles.put(info.getFilePath(), info);
					}
					fileRecovry(backupFile, backupFile.getName(), backupFiles);
					Iterator<Map.Entry<String, BackUpFileInfo>> backupIter = backupFiles
							.entrySet().iterator();
					while (backupIter.hasNext()) {
						Map.Entry<String, BackUpFileInfo> backupEntry = backupIter
								.next();
						// 已处理的记录被置为空，仍不为空的记录在磁盘上已不存在
						if (backupEntry.getValue() != null) {
							LogUtils.i("删除记录="
									+ backupEntry.getValue().getFilePath());
							dbUtils.delete(backupEntry.getValue());
						}
					}

				}
			}
		}
	}

	/**
	 * Recursive walk. relativePath stays the backup folder's name at every depth; it is stored as
	 * the parent name and used to trim log names. Example: "/sdcard/Photos/a/b.jpg" with "Photos"
	 * logs "Photos/a/b.jpg".
	 */
	private void fileRecovry(File parentFile, String relativePath,
			Map<String, BackUpFileInfo> backupFiles) throws Exception {
		if (parentFile.isDirectory()) {
			String strFileName = parentFile.getAbsolutePath();
			if (!backupFiles.containsKey(strFileName)) {
				// 不包含，保存
				strFileName = strFileName.substring(
						strFileName.indexOf(relativePath),
						strFileName.length());
				BackUpFileInfo backUpFileInfo = new BackUpFileInfo();
				backUpFileInfo.setFilePath(parentFile.getAbsolutePath());
				backUpFileInfo.setIsFile(0);// 0是文件夹
				backUpFileInfo.setLastTime(parentFile.lastModified());
				backUpFileInfo.setParentFileName(relativePath);
				backUpFileInfo.setMac(mac);
				dbUtils.save(backUpFileInfo);
				LogUtils.i("-----------------创建文件夹" + strFileName);
				toSend.put(parentFile, strFileName);
			} else {
				strFileName = strFileName.substring(
						strFileName.indexOf(relativePath),
						strFileName.length());
				LogUtils.i("-----------------跳过文件夹" + strFileName);

				// A known folder is only marked as seen; folder rows are never updated.
				backupFiles.put(parentFile.getAbsolutePath(), null);
			}

			for (File itemFile : parentFile.listFiles()) {
				if (!isBack) {
					return;
				}
				fileRecovry(itemFile, relativePath, backupFiles);
			}
		} else {

			// Files reached after cancelling are not marked as seen.
			if (isBack) {
				BackUpFileInfo backUpFileInfo = null;
				String strFileName = parentFile.getAbsolutePath();
				strFileName = strFileName.substring(
						strFileName.indexOf(relativePath),
						strFileName.length());
				// The hash is computed for every file, because the unchanged test needs both the
				// hash and the time.
				String fileMd5 = FileUtils.instance()
						.getFileMD5String(parentFile);
				if (!backupFiles.containsKey(parentFile.getAbsolutePath())) {
					backUpFileInfo = new BackUpFileInfo();
					backUpFileInfo.setFilePath(parentFile.getAbsolutePath());
					backUpFileInfo.setIsFile(1);// 1是文件
					backUpFileInfo.setLastTime(parentFile.lastModified());
					backUpFileInfo.setParentFileName(relativePath);
					backUpFileInfo.setFileMd5(fileMd5);
					backUpFileInfo.setMac(mac);
					dbUtils.save(backUpFileInfo);
					LogUtils.i("-----------------创建文件" + strFileName);
					toSend.put(parentFile, strFileName);
				} else {
					// A file counts as unchanged only if both lastModified and MD5 match.
					// Otherwise only the FileMd5 and LastTime columns are written.
					backUpFileInfo = backupFiles
							.get(parentFile.getAbsolutePath());
					// 文件没有变动
					if (backUpFileInfo.getLastTime() == parentFile
							.lastModified()
							&& backUpFileInfo.getFileMd5().equals(fileMd5)) {
						LogUtils.i("-----------------跳过文件" + strFileName);

					} else {
						// 文件有变动
						LogUtils.i("---------file change");
						backUpFileInfo.setFileMd5(fileMd5);
						backUpFileInfo.setLastTime(parentFile.lastModified());
						dbUtils.update(backUpFileInfo,
								DBHelper.BackUpFileInfo.FileMd5,
								DBHelper.BackUpFileInfo.LastTime);
						LogUtils.i("-----------------备份文件" + strFileName);
						toSend.put(parentFile, strFileName);
					}

				}
				// Marking the path as seen keeps the sweep in customRecovery from deleting this
				// row.
				backupFiles.put(parentFile.getAbsolutePath(), null);

			}

		}

	}

}
