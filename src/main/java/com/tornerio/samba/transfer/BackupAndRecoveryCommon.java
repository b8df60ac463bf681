/*
 * Callbacks a transfer reports through: byte progress, completion, and failure with its exception.
 */
package com.tornerio.samba.transfer;

/**
 * Smb备份还原回调
 */
public interface BackupAndRecoveryCommon {
	public void onTransfer(long transferID, long allLength, long trnasferLength);

	public void onSuccess(long transferID);

	public void onFiald(long transferID, Exception e);
}
