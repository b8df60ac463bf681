/*
 * Control operations every transfer exposes: start, stop, restart by ID, delete.
 */
package com.tornerio.samba.transfer;

public interface SmbTransferCommon {

	public long startTransfer();

	public void stopTransfer();
	
	public long restartStart(long excuteid);
	
	public void deleteTransfer(boolean isDeleteFile);

}
