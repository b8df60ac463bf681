/*
 * Keeps the SMB download and upload jobs for the current network, each kind in two maps keyed by
 * transfer ID: one holds every known job and one holds the jobs counted as running. Jobs come from
 * the add calls, which register them only in the full map, or from initTransfer, which reloads
 * stored records for the saved connect_bssid value and marks some of them as running. The start,
 * restart, stop and remove calls move a job between the maps and call the job object's own start,
 * stop and delete methods. The list getters turn either map into a list of transfer records.
 */
package com.tornerio.samba.transfer;

import com.tornerio.utils.Utils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SmbTransferManager {
	/**
	 * Every download known to this manager, keyed by transfer ID; the add call and initTransfer
	 * fill it, and removeDownlandList is the only place that takes entries out.
	 */
	private Map<Long,SmbDownLand> downlandList=new HashMap<Long,SmbDownLand>();
	/**
	 * Downloads counted as running, kept under the same IDs as a subset of downlandList;
	 * hasExcuted and getDownLandTransferList read it.
	 */
	private Map<Long,SmbDownLand> downLand=new HashMap<Long,SmbDownLand>();
	/**
	 * Upload counterparts of the two download maps, kept by the same rules.
	 */
	private Map<Long,SmbUpload> uploadList=new HashMap<Long,SmbUpload>();
	private Map<Long,SmbUpload> upLoad=new HashMap<Long,SmbUpload>();
	private DbUtils dbUtils=Utils.getDbUtils();
	/**
	 * Kept after stopAllRunnable, so the stopped transfers stay listed; initAllTransfer replaces it
	 * with a manager reloaded from the database.
	 */
	private static SmbTransferManager smbTransferManager;
	/**
	 * Network identifier read once in the constructor and not upper-cased there; the restart
	 * queries upper-case it before matching stored execution records.
	 */
	private String mac="";
	/**
	 * Creates the shared manager lazily; because the constructor reads connect_bssid, a manager
	 * built earlier keeps its old value until initAllTransfer replaces it.
	 */
	public static SmbTransferManager getInstance(){
		if (smbTransferManager==null)
		{
			smbTransferManager=new SmbTransferManager();
		}
		return smbTransferManager;
	}
	/**
	 * Stops the running jobs of the old manager, drops it and builds a new one whose maps are
	 * filled from the database, which switches the lists to the current network.
	 */
	public static void initAllTransfer(){
		if (smbTransferManager!=null)
		{
			smbTransferManager.stopAllTransfer();
		}
		smbTransferManager=null;
		getInstance().initTransfer();
	}
	/**
	 * Returns the map itself, not a copy, so a caller that changes it changes the running set.
	 */
	public Map<Long,SmbDownLand> getDownLand(){
		return downLand;
	}
	public Map<Long,SmbUpload> getUpLoad(){
		return upLoad;
	}
	private SmbTransferManager(){
		mac=Utils.shareGet("connect_bssid", "").toString();
	}
	/**
	 * init transfer list
	 */
	private void initTransfer(){
		try {
			LogUtils.i("uploadList.size()="+uploadList.size());
		LogUtils.i("downsize="+downlandList.size());
		// Stored records are matched on the upper-cased value.
		String mac= Utils.shareGet("connect_bssid", "").toString().toUpperCase();
		List<SmbTransferInfo> downInfos=dbUtils.findAll( Selector.from(SmbTransferInfo.class).where("transferType","=",1).and("mac","=",mac));
		if (downInfos!=null)
		LogUtils.i("------downInfos size="+downInfos.size());
		if (downInfos!=null)
		{
			for ( SmbTransferInfo smbTransferInfo :downInfos )
			{
				SmbDownLand smbDownLand=new SmbDownLand(smbTransferInfo,this);
				downlandList.put(smbTransferInfo.getTransferID(),smbDownLand);
				// Records with status 0, 1 or 2 are set to 1 in memory and listed as running, but
				// startTransfer is not called here and the change is not saved here; any other
				// status stays only in the full list.
				if (smbTransferInfo.getStatus()==0||smbTransferInfo.getStatus()==1||smbTransferInfo.getStatus()==2)
				{
					smbTransferInfo.setStatus(1);
					downLand.put(smbTransferInfo.getTransferID(),smbDownLand);
				}
			}

		}
		List<SmbTransferInfo> uploadInfos=dbUtils.findAll(Selector.from(SmbTransferInfo.class).where("transferType","=",2).and("mac","=",mac));
		if (uploadInfos!=null)
			LogUtils.i("------uploadInfos size="+uploadInfos.size());
		if (uploadInfos!=null)
		{
			for ( SmbTransferInfo info :uploadInfos )
			{
				LogUtils.i("===from="+info.getFromPath()+"===to="+info.getToPath()+"===status="+info.getStatus()+"===mac="+info.getMac());
			}
		}
		if (uploadInfos!=null)
		{
			for ( SmbTransferInfo smbTransferInfo :uploadInfos )
			{
				SmbUpload smbUpload=new SmbUpload(smbTransferInfo,this);
				uploadList.put(smbTransferInfo.getTransferID(),smbUpload);

				// Same status rule as for downloads.
				if (smbTransferInfo.getStatus()==0||smbTransferInfo.getStatus()==1||smbTransferInfo.getStatus()==2)
				{
					smbTransferInfo.setStatus(1);
					upLoad.put(smbTransferInfo.getTransferID(),smbUpload);
				}
			}
		}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 添加下载
	 * @param fromSmbPath  
	 * @param toPath
	 * @return
	 */
	public long addDownland(String fromSmbPath,String toPath){
		// The new job goes only into the full list, and startDownLand must be called to run it and
		// mark it as running; the returned ID is the key for the later calls.
		SmbDownLand downLand=new SmbDownLand(fromSmbPath,toPath,this);
		downlandList.put(downLand.getTransferInfo().getTransferID(), downLand);
		return downLand.getTransferInfo().getTransferID();
	}
	/**
	 * 添加上传
	 * @param fromPath
	 * @param toSmbPath
	 * @return
	 */
	public long addUpland(String fromPath,String toSmbPath){
		SmbUpload upload=new SmbUpload(fromPath,toSmbPath,this);
		uploadList.put(upload.getTransferInfo().getTransferID(), upload);
		return upload.getTransferInfo().getTransferID();
	}
	/**
	 * 启动下载
	 * @param transferID
	 */
	public void startDownLand(long transferID){
			// An ID that is already running or is unknown is ignored, so repeated calls do not
			// start a job twice.
			if (!downLand.containsKey(transferID))
			{
				if (downlandList.containsKey(transferID))
				{
					downlandList.get(transferID).startTransfer();
					downLand.put(transferID,downlandList.get(transferID));	
				}
			}
	}
	/**
	 * 启动上传
	 * @param transferID
	 */
	public void startUpLand(long transferID){
		if (!upLoad.containsKey(transferID))
		{
			if (uploadList.containsKey(transferID))
			{
				uploadList.get(transferID).startTransfer();
				upLoad.put(transferID, uploadList.get(transferID));
			}
		}
	}
	/**
	 * 重新下载
	 * @param transferID
	 */
	public void restartDownland(long transferID){
			try {
				// Only an ID present in the running map is restarted; any other ID is ignored.
				if (downLand.containsKey(transferID))
				{
					if (downlandList.containsKey(transferID))
					{
						// Loads the stored execution records for this ID so the rebuilt job gets
						// them together with the old transfer record; the new object then replaces
						// the old one in both maps.
						List<SmbExcuteInfo> excuteInfos=dbUtils.findAll(Selector.from(SmbExcuteInfo.class).where("mac", "=", mac.toUpperCase()).and("excuteID", "=", transferID));
						SmbDownLand smbDownLand=new SmbDownLand(downlandList.get(transferID).getTransferInfo(),excuteInfos,this);
						downlandList.put(transferID, smbDownLand);
						downlandList.get(transferID).restartStart(transferID);
						downLand.put(transferID, downlandList.get(transferID));
					}
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
	}
	/**
	 * 重新上传
	 * @param transferID
	 */
	public void restartUpland(long transferID){
		try {
			LogUtils.i("=======上传存在="+upLoad.containsKey(transferID));
		     // Same steps as restartDownland.
		     if (upLoad.containsKey(transferID))
				{
                  if (uploadList.containsKey(transferID))
                  {
                	  List<SmbExcuteInfo> excuteInfos=dbUtils.findAll(Selector.from(SmbExcuteInfo.class).where("mac", "=", mac.toUpperCase()).and("excuteID", "=", transferID));
                	  SmbUpload smbUpload=new SmbUpload(uploadList.get(transferID).getTransferInfo(),excuteInfos,this);
                	  uploadList.put(transferID, smbUpload);
                	  uploadList.get(transferID).restartStart(transferID);
                	  upLoad.put(transferID, uploadList.get(transferID));
                  }
				}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 判断是否有正在执行的下载或者上传
	 * @return
	 */
	public boolean hasExcuted(){
		// Counts whatever is in the running maps; this class takes entries out of them only in
		// removeDownlandList and removeUplandList.
		if (downLand.size()>0||upLoad.size()>0)
			return true;
		else
			return false;
	}
	/**
	 * 停止 下载
	 * @param transferID
	 */
	public void stopDownland(long transferID){
		// This method itself takes nothing out of either map.
		removeDownLand(transferID);
	}
	/**
	 * 停止 上传
	 * @param transferID
	 */
	public void stopUpland(long transferID){
		removeUpLand(transferID);
	}
	/**
	 * 停止执行中的下载
	 * @param transferID
	 */
	public void removeDownLand(long transferID){
		LogUtils.i("-----removeDownLand");
		// Only running jobs are stopped; an ID that is only in the full list is ignored.
		if (downLand.containsKey(transferID))
		{
			downLand.get(transferID).stopTransfer();
		LogUtils.i("-----down stop id="+transferID);
		}
	}
	/**
	 * 停止 上传
	 * @param transferID
	 */
	public void removeUpLand(long transferID) {
		LogUtils.i("-----removeUpLand");
		if (upLoad.containsKey(transferID))
		{
			upLoad.get(transferID).stopTransfer();
			LogUtils.i("-----upload stop id="+transferID);
		}
		
	}
	/**
	 * 删除下载
	 * @param transferID
	 */
	public void removeDownlandList(long transferID,boolean isDelete){
		// A running job is stopped and dropped from the running map first, then the job object
		// deletes itself with isDelete passed through; afterwards the ID is unknown to this
		// manager.
		if (downLand.containsKey(transferID))
		{
			downLand.get(transferID).stopTransfer();
			downLand.remove(transferID);
		}
		if (downlandList.containsKey(transferID))
		{
			downlandList.get(transferID).deleteTransfer(isDelete);
		    downlandList.remove(transferID);
		}
	}
	/**
	 * 删除上传
	 * @param transferID
	 */
	public void removeUplandList(long transferID,boolean isDelete){
		// Same order as removeDownlandList: stop and drop from the running map, then delete and
		// drop from the full list.
		LogUtils.i("======remove upload id="+transferID);
		if (upLoad.containsKey(transferID))
		{
			upLoad.get(transferID).stopTransfer();
		    upLoad.remove(transferID);
		}
		LogUtils.i("=====正在上传个数 ="+upLoad.size());
		if (uploadList.containsKey(transferID))
		{
			uploadList.get(transferID).deleteTransfer(isDelete);
		    uploadList.remove(transferID);
		}
		LogUtils.i("=====全部上传个数 ="+uploadList.size());
	}
	/**
	 * 获取下载列表
	 * @return
	 */
	public List<SmbTransferInfo> getDownLandList(){
		
		// Builds a new list in HashMap iteration order, which is not defined; callers that need an
		// order can pass it to SmbTransferSort.
		List<SmbTransferInfo> infos=new ArrayList<SmbTransferInfo>();
		Iterator<Map.Entry<Long,SmbDownLand>> iterator=downlandList.entrySet().iterator();
		while (iterator.hasNext())
		{
			Map.Entry<Long,SmbDownLand> entry=iterator.next();
			infos.add(entry.getValue().getTransferInfo());
		}
		return infos;
	}
	/**
	 * 获取传输下载
	 * @return
	 */
	public List<SmbTransferInfo> getDownLandTransferList(){
		
		// Same as getDownLandList but over the running map only.
		List<SmbTransferInfo> infos=new ArrayList<SmbTransferInfo>();
		Iterator<Map.Entry<Long,SmbDownLand>> iterator=downLand.entrySet().iterator();
		while (iterator.hasNext())
		{
			Map.Entry<Long,SmbDownLand> entry=iterator.next();
			infos.add(entry.getValue().getTransferInfo());
		}
		return infos;
		
	}
	/**
	 * 获取上传列表
	 * @return
	 */
	public List<SmbTransferInfo> getUpLandList(){
		
		List<SmbTransferInfo> infos=new ArrayList<SmbTransferInfo>();
		Iterator<Map.Entry<Long,SmbUpload>> iterator=uploadList.entrySet().iterator();
		while (iterator.hasNext())
		{
			Map.Entry<Long,SmbUpload> entry=iterator.next();
			infos.add(entry.getValue().getTransferInfo());
		}
		return infos;
		
	}
	/**
	 * 获取传输上传
	 * @return
	 */
	public List<SmbTransferInfo> getUpLandTransferList(){
		
		List<SmbTransferInfo> infos=new ArrayList<SmbTransferInfo>();
		Iterator<Map.Entry<Long,SmbUpload>> iterator=upLoad.entrySet().iterator();
		while (iterator.hasNext())
		{
			Map.Entry<Long,SmbUpload> entry=iterator.next();
			infos.add(entry.getValue().getTransferInfo());
		}
		return infos;
		
	}
	/**
	 * Calls run directly, so the stop work happens on the calling thread.
	 */
	public void stopAllTransfer(){
		stopAllRunnable.run();
	}
	Runnable stopAllRunnable=new Runnable() {
		public void run() {
			// Each running download and then each upload gets stopTransfer; the maps are walked
			// but not changed here.
			Iterator<Map.Entry<Long,SmbDownLand>> down=downLand.entrySet().iterator();
			LogUtils.i("----down size="+downLand.size());
			while (down.hasNext())
			{
				Map.Entry<Long,SmbDownLand> entry=down.next();
				entry.getValue().stopTransfer();
				LogUtils.i("---down stop from="+entry.getValue().getTransferInfo().getFromPath());
			}
			Iterator<Map.Entry<Long,SmbUpload>> upload=upLoad.entrySet().iterator();
			LogUtils.i("----upLoad size="+upLoad.size());
			while (upload.hasNext())
			{
				Map.Entry<Long,SmbUpload> entry=upload.next();
				entry.getValue().stopTransfer();
				LogUtils.i("---upload stop from="+entry.getValue().getTransferInfo().getFromPath());
			}
			LogUtils.i("=========stopAllTransfer");
		};
	};
	/**
	 * 一键备份
	 * @param fromPath
	 * @param toPath
	 * @param listener
	 * @return
	 */
	public long backUp(String fromPath,String toPath,BackupAndRecoveryCommon listener){

		// Backup and recovery jobs start at once and go into no map, so the returned ID matches
		// nothing in the start, stop or remove calls here.
		SmbBackup smbBackup = new SmbBackup(fromPath,toPath,listener);
		smbBackup.startTransfer();
		return smbBackup.getTransferInfo().getTransferID();
	}
	/**
	 * 一键恢复
	 * @param fromPath
	 * @param toPath
	 * @param listener
	 * @return
	 */
	public long recovery(String fromPath,String toPath,BackupAndRecoveryCommon listener){

		SmbRecovery smbRecovery = new SmbRecovery(fromPath,toPath,listener);
		smbRecovery.startTransfer();
		return smbRecovery.getTransferInfo().getTransferID();
	}
}
