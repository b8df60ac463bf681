/*
 * Contract for a file operation that can be started and stopped and that gets one callback per
 * result kind: folder creation, copy, move, delete and metadata. FileExcute implements it.
 */
package com.syvatec.client.common;

import com.syvatec.client.vo.CopyResult;
import com.syvatec.client.vo.CreateFloderResult;
import com.syvatec.client.vo.DeleteResult;
import com.syvatec.client.vo.MetaDataResult;
import com.syvatec.client.vo.MoveResult;

public interface Excute {
	public void startExcute(); // 开始执行
	public void stopExcute(); // 停止执行
	public void onCreateFloderResult(CreateFloderResult createFloderResult);
	public void onCopyResult(CopyResult copyResult);
	public void onMoveResult(MoveResult moveResult);
	public void onDeleteResult(DeleteResult deleteResult);
	public void onMetaDataResult(MetaDataResult metaDataResult);
}
