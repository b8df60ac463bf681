package com.tornerio.samba.transfer;

import com.tornerio.utils.BroadUtils;
import com.tornerio.utils.Utils;
import com.lidroid.xutils.DbUtils;

import java.io.File;

import jcifs.smb.SmbFile;

/**
 * Each transfer runs as its own thread; subclasses do the copying in run() after start().
 */
public abstract class SmbTransfer extends Thread implements SmbTransferCommon {

	public SmbFile smbFile;

	public File file;
	
	public byte[] buff;
	
	public int length;
	
	public long localTransferLength;

	public BroadUtils broadUtils = BroadUtils.getBroadUtils();

	public SmbTransferInfo transferInfo = new SmbTransferInfo();

	public SmbTransferExcuteInfo excuteInfo;

	/**
	 * Chunk size per read: 2 MiB = 2,097,152 bytes. setTransferLength ignores its argument, so
	 * this never changes.
	 */
	public int transferLength = 1024 * 1024 * 2;
	
	// 块大小固定，设置被忽略
	public void setTransferLength(int transferLength){
	}

	/**
	 * Copy loops stop at the next chunk once this is false.
	 */
	public boolean hasRun = true;
	
	public SmbTransferInfo getTransferInfo() {
		return transferInfo;
	}
	
	public int getTransferLength() {
		return transferLength;
	}

	public boolean isHasRun() {
		return hasRun;
	}
	
	public DbUtils dbUtils = Utils.getDbUtils();

	private static long lastTransferID;

	/**
	 * A new transfer ID: the current time in ms, or one above the last ID when several transfers
	 * are added in the same millisecond, so every file of a batch keeps its own ID.
	 */
	public static synchronized long newTransferID() {
		lastTransferID = Math.max(System.currentTimeMillis(), lastTransferID + 1);
		return lastTransferID;
	}

}
