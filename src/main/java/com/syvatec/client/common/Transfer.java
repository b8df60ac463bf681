/*
 * Contract for a file transfer task: control methods that start, stop, continue, delete and exit
 * the transfer, and one callback for each result of the open, read, write, close, metadata, move
 * and folder-creation requests, plus onDestory for teardown. ClientTransferThread and
 * TransferCommon both implement it.
 */
package com.syvatec.client.common;

import com.syvatec.client.vo.CloseFileResult;
import com.syvatec.client.vo.CreateFloderResult;
import com.syvatec.client.vo.MetaDataResult;
import com.syvatec.client.vo.MoveResult;
import com.syvatec.client.vo.OpenFileResult;
import com.syvatec.client.vo.ReadFileResult;
import com.syvatec.client.vo.WriteFileResult;

public interface Transfer {
	public void startTransfer();
	public void stopTransfer();
	public void continueTransfer();
	public void deleteTransfer();
	public void exitTransfer();
	public void onOpenResult(OpenFileResult openFileResult);
	public void onWriteFileResult(WriteFileResult writeFileResult);
	public void onReadFileResult(ReadFileResult readFileResult);
	public void onCloseResult(CloseFileResult closeFileResult);
	public void onMetaDataResult(MetaDataResult metaDataResult);
	public void onMoveResult(MoveResult moveResult);
	public void onCreateFloderResult(CreateFloderResult createFloderResult);
	public void onDestory(); // 销毁
}
