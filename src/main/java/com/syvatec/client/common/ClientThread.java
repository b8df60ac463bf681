/*
 * Abstract Thread base that holds device, client and task ids and a ClientManager for its
 * subclasses.
 */
package com.syvatec.client.common;

import com.syvatec.client.ClientManager;

public abstract class ClientThread extends Thread{
	public int device; // 设备的id
	public int client; // 客户端的id
	public long taskID; // 任务id

	public ClientManager clientManager; // 客户端管理器

	public abstract void onDestory(); // 销毁
	
	public long getTaskID(){
		return taskID;
	}
	
	/**
	 * The int argument is widened into the long taskID field.
	 */
	public void setTaskID(int id){
		this.taskID = id;
	}
	
}
