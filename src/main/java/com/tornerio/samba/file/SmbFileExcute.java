/*
 * Base thread for SMB file tasks, holding state its subclasses share: task id, paths, a volatile
 * isRun stop flag read across threads, byte and file counters, a progress object and the broadcast
 * helper.
 */
package com.tornerio.samba.file;

import com.tornerio.utils.BroadUtils;
import com.syvatec.client.vo.FileExcuteInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class SmbFileExcute extends Thread implements SmbFileExcuteCommon {
	public int excute_id;
	public List<String> paths = new ArrayList<String>();
	public volatile boolean isRun = true;
	public long allLength;
	public long fileCount;
	public long excutedLength;
	public BroadUtils broadUtils = BroadUtils.getBroadUtils();
	public FileExcuteInfo fileExcuteInfo = new FileExcuteInfo();
	
	public SmbFileExcute(){
		
	}
}
