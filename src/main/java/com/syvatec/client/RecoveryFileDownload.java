/*
 * Downloads one device file to a local path. It opens the file read-only, then requests it in
 * chunks of readLength bytes, and each read reply writes its buffer locally and asks for the next
 * chunk. A reply shorter than readLength ends the transfer: the local file and the remote
 * descriptor are closed and an end broadcast is sent. A failed reply or an exception closes both
 * and broadcasts a failure instead; the stubbed callbacks do nothing.
 */
package com.syvatec.client;

import com.tornerio.utils.BroadUtils;
import com.lidroid.xutils.util.LogUtils;
import com.syvatec.client.common.ClientTransferThread;
import com.syvatec.client.vo.CloseFileResult;
import com.syvatec.client.vo.CreateFloderResult;
import com.syvatec.client.vo.MetaDataResult;
import com.syvatec.client.vo.MoveResult;
import com.syvatec.client.vo.OpenFileResult;
import com.syvatec.client.vo.ReadFileResult;
import com.syvatec.client.vo.WriteFileResult;
import com.syvatec.wifilib.API;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

public class RecoveryFileDownload extends ClientTransferThread {
	private String toPath;
	private String downPath;
	/**
	 * Remote descriptor from the open reply, used for every later read and close.
	 */
	private int filed;
	/**
	 * Chunk size per read; a 250-byte file ends on the third reply, whose len of 50 is shorter
	 * than 100.
	 */
	public  final int readLength=100;
	public RecoveryFileDownload(int device, int client, String fromPath,String toPath) {
		this.device=device;
		this.downPath=fromPath;
		this.toPath=toPath;
		this.client=client;
	}

	@Override
	public void startTransfer() {
		API.OpenFile(client, downPath, "r", "");
	}

	@Override
	public void stopTransfer() {
		
	}

	@Override
	public void deleteTransfer() {
		
	}

	@Override
	public void onOpenResult(OpenFileResult openFileResult) {
		LogUtils.i("-----client="+openFileResult.getClient()+"---open result="+openFileResult.getResult());
		// Stored before the result check so that the failure branch can pass it to CloseFile.
		filed=openFileResult.getFd();
		if (openFileResult.getResult() == 0) {
			API.ReadFile(client, openFileResult.getFd(), this.offset, readLength);
			Map<String,String> data=new HashMap<String, String>();
			data.put("excuted_id", client+"");
			BroadUtils.getBroadUtils().sendBroadCast("device_file_open", data);
		} else {
			API.CloseFile(client, filed);
			Map<String,String> data=new HashMap<String, String>();
			data.put("excuted_id", client+"");
			BroadUtils.getBroadUtils().sendBroadCast("device_file_write_faild", data);
		}
	}

	@Override
	public void onWriteFileResult(WriteFileResult writeFileResult) {
		
	}

	@Override
	public void onReadFileResult(ReadFileResult readFileResult) {
		LogUtils.i("--------client="+readFileResult.getClient()+"--read---result="+readFileResult.getResult()+"----bits.len="+readFileResult.getBuffer().length);
		try {
			if (readFileResult.getResult() == 0) {
				// The local file is created only on the first successful reply, replacing any
				// existing file; accessFile then stays open across later replies.
				if (accessFile == null) {
					File f = new File(toPath);
					if (f.exists()) {
						f.delete();
					}
					f.createNewFile();
					accessFile = new RandomAccessFile(f, "rw");
					accessFile.skipBytes(offset);
				}
				// A full chunk means more data may follow, so the buffer is written and the next
				// read is requested.
				if (readFileResult.getLen() == readLength) {
					accessFile.write(readFileResult.getBuffer());
					API.ReadFile(client, filed,
							offset, readLength);
					Map<String,String> data=new HashMap<String, String>();
					data.put("excuted_id", client+"");
					BroadUtils.getBroadUtils().sendBroadCast("local_file_write", data);
				} else {
					LogUtils.i("----client="+ readFileResult.getClient()+"-----close----");
					accessFile.write(readFileResult.getBuffer());
					accessFile.close();
					API.CloseFile(client, filed);
					Map<String,String> data=new HashMap<String, String>();
					data.put("excuted_id", client+"");
					BroadUtils.getBroadUtils().sendBroadCast("local_file_write_end", data);
				}
			} else {
				// A non-zero read result closes the local file only if it was ever opened, then
				// releases the remote descriptor.
				LogUtils.i("----client="+readFileResult.getClient()+"-----close  result<0----");
				if(accessFile!=null)
					accessFile.close();
				API.CloseFile(client, filed);
				Map<String,String> data=new HashMap<String, String>();
				data.put("excuted_id", client+"");
				BroadUtils.getBroadUtils().sendBroadCast("local_file_write_faild", data);
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.i("-----read error");
			try {
				if(accessFile!=null)
					accessFile.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			API.CloseFile(client, filed);
			Map<String,String> data=new HashMap<String, String>();
			data.put("excuted_id", client+"");
			BroadUtils.getBroadUtils().sendBroadCast("local_file_write_faild", data);
		}
	}

	@Override
	public void onCloseResult(CloseFileResult closeFileResult) {
		
	}

	@Override
	public void onMetaDataResult(MetaDataResult metaDataResult) {
		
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
	public void onCreateFloderResult(CreateFloderResult createFloderResult) {
		
	}

	@Override
	public void onMoveResult(MoveResult moveResult) {
		
	}

}
