/*
 * Abstract Transfer base that holds a TransferInfo, which stays null until a subclass sets it, and
 * a BroadUtils instance.
 */
package com.syvatec.client.common;

import com.tornerio.utils.BroadUtils;
import com.syvatec.client.vo.TransferInfo;

public abstract class TransferCommon implements Transfer{
	
	public TransferInfo transferInfo = null;
	public BroadUtils broadUtils = BroadUtils.getBroadUtils();
	
	public TransferInfo getTransferInfo(){
		return transferInfo;
	}
}
