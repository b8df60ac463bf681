package com.tornerio.samba.file;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Single registry of running tasks keyed by task id, plus the paths currently under deletion.
 */
public class SmbFileExcuteManager {
	private static SmbFileExcuteManager excuteManager;
	private Map<Integer, SmbFileExcute> smbExcutes = new HashMap<Integer, SmbFileExcute>();
	/**
	 * Incremented before use, so the first deleteSmbFile returns 2.
	 */
	private static int excute_id = 1;
	/**
	 * Keys are the paths being handled, and values are always null here. A task removes its own
	 * keys when it finishes or fails, on its own thread, so the map is synchronized.
	 */
	public Map<String, String> excutedPaths = Collections.synchronizedMap(new HashMap<String, String>());
	
	private SmbFileExcuteManager() {

	}

	public static SmbFileExcuteManager getInstance() {
		if (excuteManager == null) {
			excuteManager = new SmbFileExcuteManager();
		}
		return excuteManager;
	}
	
	public boolean pathIsExcuted(String fromPath,String toPath) {
		boolean isExcuted = false;
		synchronized (excutedPaths) {
		for (Iterator<Map.Entry<String, String>> it = excutedPaths.entrySet().iterator(); it.hasNext();) {  
	        Map.Entry<String, String> entry = it.next();
	        if (entry.getKey() == null) {
	        	continue;
			} 
	        if (fromPath.startsWith(entry.getKey())) {
	        	isExcuted = true;
	        }
		}
		}
		return isExcuted;
	}
	
	public void removeExcutedPaths(String path){
		if (excutedPaths.containsKey(path)) {
			excutedPaths.remove(path);
		}
	}

	/**
	 * 
	 * @Description:删除文件或文件件
	 * @Title: SmbFileExcuteManager
	 * @param deleteSmbPaths
	 * @return
	 * @return: int 返回执行任务ID
	 */
	public int deleteSmbFile(List<String> deleteSmbPaths) {
		for (String path : deleteSmbPaths) {
			// Paths are registered before the thread starts, so pathIsExcuted reports them busy at
			// once.
			excutedPaths.put(path, null);
		}
		excute_id++;
		SmbFileDelete delete = new SmbFileDelete(excute_id, deleteSmbPaths,this);
		delete.startExcute();
		smbExcutes.put(excute_id, delete);
		return excute_id;
	}
	
	public int deleteSmbFile(String deletePath){
		List<String> deleteSmbPaths = new ArrayList<String>();
		deleteSmbPaths.add(deletePath);
		return deleteSmbFile(deleteSmbPaths);
	}
	
	/** 移除已结束的任务 */
	public void deleteExcute(int excute_id) {
		smbExcutes.remove(excute_id);
	}

	/**
	 * 
	 * @Description:停止任务，根据任务ID
	 * @Title: SmbFileExcuteManager
	 * @param excute_id
	 * @return: boolean
	 */
	public boolean stopExcute(int excute_id) {
		if (smbExcutes.containsKey(excute_id)) {
			SmbFileExcute excute = smbExcutes.get(excute_id);
			excute.stopExcute();
			smbExcutes.remove(excute_id);
			return true;
		} else {
			return false;
		}
	}
}
