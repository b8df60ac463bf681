/*
 * Uploads one local file to a remote path in 100-byte chunks, driven by result callbacks from
 * ClientTransferThread. startTransfer opens the remote file in write mode with the local file's
 * MD5. onOpenResult stores the remote descriptor, opens the local file at the resume offset and
 * sends the first chunk. Each successful onWriteFileResult then sends the next chunk, until a read
 * returns fewer than 100 bytes and both files are closed. Start, progress, end and failure are
 * reported as broadcasts that carry the client id under "excuted_id".
 */
package com.syvatec.client;

import com.tornerio.utils.BroadUtils;
import com.tornerio.utils.FileUtils;
import com.lidroid.xutils.util.LogUtils;
import com.syvatec.client.common.ClientTransferThread;
import com.syvatec.client.vo.CloseFileResult;
import com.syvatec.client.vo.CreateFloderResult;
import com.syvatec.client.vo.ExcuteInfo;
import com.syvatec.client.vo.MetaDataResult;
import com.syvatec.client.vo.MoveResult;
import com.syvatec.client.vo.OpenFileResult;
import com.syvatec.client.vo.ReadFileResult;
import com.syvatec.client.vo.WriteFileResult;
import com.syvatec.wifilib.API;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 备份文件上传
 */
public class BackupFileUpload extends ClientTransferThread {

	/**
	 * Set in startTransfer; onWriteFileResult reads its name, path and length, so write callbacks
	 * depend on startTransfer having run first.
	 */
	private File fromFile;
	/**
	 * Remote file descriptor returned by the open callback, passed to every WriteFile and
	 * CloseFile.
	 */
	private int filed;

	private BackupFileUpload fileUpload;


	/**
	 * Size of the chunk most recently sent; it is clamped to 0 when read returns -1 at end of
	 * file.
	 */
	private int writeLength;

	/**
	 * Running total of bytes whose write was acknowledged with result 0.
	 */
	private long uploadLength;

	/**
	 * 开始循环读写的大小
	 */
	private final int READ_LENGTH = 100;
	/**
	 * Each write sends the bytes read into this 100-byte buffer.
	 */
	private byte[] bits = new byte[READ_LENGTH];
	/**
	 * Opened in onOpenResult and left open across write callbacks, so each read continues where
	 * the previous one stopped.
	 */
	private RandomAccessFile accessFile;

	private String fromPath;
	private String toPath;

	/**
	 * 备份文件上传
	 */
	public BackupFileUpload(int client, int clientID, int oldClientID,
			String filePath, String upFilePath, int offset,
			List<ExcuteInfo> excuteInfos) {
		// The "client" argument goes into device and clientID into client, the id used in every
		// API call; excuteInfos is not stored.
		this.device = client;
		this.taskID = oldClientID;
		this.fromPath = filePath;
		this.toPath = upFilePath;
		this.offset = offset;
		this.client = clientID;
	}

	public BackupFileUpload(int client, int clientID, String filePath,String upFilePath) {
		// taskID and offset keep their defaults here, so the upload starts from the offset field's
		// default value.
		this.device = client;
		this.fromPath = filePath;
		this.toPath = upFilePath;
		this.client = clientID;
	}

	@Override
	public void startTransfer() {
		// If the local file is missing, nothing is sent, so no open callback arrives and the
		// transfer never starts.
		fromFile = new File(fromPath);
		if (fromFile.exists()) {
			try {
				// The MD5 is computed once for this log line and again for OpenFile, so the whole
				// local file is read twice before the open.
				LogUtils.i("-----open file=" + toPath + "---md5="
						+ FileUtils.instance().getFileMD5String(
								new File(fromPath)));
				// The reply to this open arrives in onOpenResult, which starts the chunk loop.
				API.OpenFile(client, toPath, "w",
						FileUtils.instance().getFileMD5String(
								new File(fromPath)));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void stopTransfer() {
	}

	@Override
	public void deleteTransfer() {
	}

	@Override
	public void onDestory() {
	}

	@Override
	public void continueTransfer() {
	}

	@Override
	public void exitTransfer() {
	}

	@Override
	public void onCloseResult(CloseFileResult cAPIRet) {

	}

	@Override
	public void onCreateFloderResult(CreateFloderResult cAPIRet) {
	}

	@Override
	public void onMoveResult(MoveResult cAPIRet) {
	}

	/***
	 * 远程文件打开后开始写入第一段数据
	 * 
	 * @param openFile
	 */
	@Override
	public void onOpenResult(OpenFileResult openFile) {
		LogUtils.i("----open result=" + openFile.getResult() + "--------client="
				+ openFile.getClient());
		// The open result is only logged; the returned fd is used as it is.
		filed = openFile.getFd();
		try {

			if (bits == null) {
				bits = new byte[READ_LENGTH];
			}
			accessFile = new RandomAccessFile(new File(fromPath), "r");

			// Moves the read position to the resume point; for example, offset 300 makes the first
			// chunk start at local byte 300.
			accessFile.skipBytes(offset);
			// read returns -1 at end of file; clamping to 0 sends an empty write, and its
			// acknowledgement ends the loop because 0 < 100.
			writeLength = Math.max(accessFile.read(bits), 0);
			API.WriteFile(client, filed, offset, Arrays.copyOf(bits, writeLength));
			Map<String, String> params = new HashMap<String, String>();
			params.put("excuted_id", String.valueOf(client));
			BroadUtils.getBroadUtils().sendBroadCast("device_file_open", params);
		} catch (Exception e) {
			// Any failure here is only printed; no failure broadcast is sent and no write is
			// issued.
			e.printStackTrace();
		}

	}

	@Override
	public void onReadFileResult(ReadFileResult cApiRet) {
	}

	/**
	 * 写文件结果，成功则继续写入下一段数据
	 * 
	 * @param cAPIRet
	 */
	@Override
	public void onWriteFileResult(WriteFileResult cAPIRet) {
		try {
			LogUtils.i("-----write result=" + cAPIRet.getResult());
			// Result 0 means the chunk was accepted; any other value takes the failure branch
			// below.
			if (cAPIRet.getResult() == 0) {
				uploadLength += writeLength;

				Map<String, String> params = new HashMap<String, String>();
				params.put("file_name", fromFile.getName());
				params.put("excuted_id", String.valueOf(client));
				params.put("file_path", fromFile.getAbsolutePath());
				params.put("is_file", String.valueOf(fromFile.isFile()));
				params.put("all_length", String.valueOf(fromFile.length()));
				// The count is fixed at 1 because this class uploads a single file.
				params.put("file_count", String.valueOf(1));

				BroadUtils.getBroadUtils().sendBroadCast("device_file_write",
						params);
				LogUtils.i("---write len=" + writeLength);
				// A short chunk marks the end. A 250-byte file goes 100, 100, 50, and the third
				// acknowledgement closes it. A 200-byte file goes 100, 100, then read returns -1,
				// so an empty write is sent and its acknowledgement closes.
				if (writeLength < READ_LENGTH) {
					LogUtils.i("-----write end");
					API.CloseFile(client, filed);
					closeAccessFile();
					Map<String, String> read_params = new HashMap<String, String>();
					read_params.put("excuted_id", String.valueOf(client));
					BroadUtils.getBroadUtils().sendBroadCast("device_file_write_end",
							read_params);
				} else {
					// Reads the next chunk from where the previous read stopped in accessFile.
					writeLength = Math.max(accessFile.read(bits), 0);
					LogUtils.i("----write=" + new String(bits));
					API.WriteFile(client, filed, offset, Arrays.copyOf(bits, writeLength));
				}
			} else {
				Map<String, String> faild_params = new HashMap<String, String>();
				faild_params.put("excuted_id", String.valueOf(client));
				BroadUtils.getBroadUtils().sendBroadCast("device_file_write_faild",
						faild_params);
				// If this close throws, control passes to the catch below, which closes the remote
				// file and broadcasts the failure.
				accessFile.close();
				API.CloseFile(client, filed);
			}
		} catch (IOException e) {
			// On a read or close error, the remote file and the local file are both closed before
			// the failure is broadcast.
			LogUtils.i("---write eror");
			API.CloseFile(client, filed);
			closeAccessFile();
			e.printStackTrace();
			Map<String, String> read_faild_params = new HashMap<String, String>();
			read_faild_params.put("excuted_id", String.valueOf(client));
			BroadUtils.getBroadUtils().sendBroadCast("device_file_write_faild",
					read_faild_params);
		}

	}

	/***
	 * 获取文件Metadata信息执行结果
	 * 
	 * @param cAPIRet
	 */
	@Override
	public void onMetaDataResult(MetaDataResult cAPIRet) {
	}

	/**
	 * The null check covers paths where the local file was never opened; close errors are printed
	 * and not rethrown.
	 */
	private void closeAccessFile() {
		if (accessFile != null) {
			try {
				accessFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
