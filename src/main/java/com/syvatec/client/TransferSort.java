/*
 * Holds list helpers for TransferInfo records in a lazily created singleton. sortTime, sortStatus
 * and sortFileType each filter a list first and then pass the result through sortList. sortList
 * puts statuses 0, 1 and 2 ahead of status 4 and drops any other status. sortListTime orders
 * records by start time, newest first.
 */
package com.syvatec.client;

import com.lidroid.xutils.util.LogUtils;
import com.syvatec.client.vo.TransferInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TransferSort {
	public enum TimeType{
		AllTime,Today,Week,Month
	}
	private static TransferSort transferSort;

	private TransferSort() {
	}

	public static TransferSort getInstance() {
		if (transferSort == null)
			transferSort = new TransferSort();
		return transferSort;
	}
	
	/**
	 * Keeps the input order within each group. For statuses [4, 0, 3, 2] the result is the 0
	 * entry, the 2 entry, then the 4 entry; the status 3 entry is dropped.
	 */
	public List<TransferInfo> sortList(List<TransferInfo> transferInfos){
		List<TransferInfo> infos = new ArrayList<TransferInfo>();
		List<TransferInfo> tra = new ArrayList<TransferInfo>();
		List<TransferInfo> end = new ArrayList<TransferInfo>();
		for(TransferInfo info : transferInfos){
			switch (info.getStatus()) {
			case 0:
				tra.add(info);
				break;
			case 1:
				tra.add(info);
				break;
			case 2:
				tra.add(info);
				break;
			case 4:
				end.add(info);
				break;

			}
		}
		infos.addAll(tra);
		infos.addAll(end);
		return infos;
	}

	/**
	 * Bubble-sorts the caller's list in place, so the input itself ends up reordered, and returns
	 * a new list with the same order.
	 */
	public List<TransferInfo> sortListTime(List<TransferInfo> transferInfos) {
		List<TransferInfo> infos = new ArrayList<TransferInfo>();
		for (int i = 0; i < transferInfos.size() - 1; i++) {
			for (int j = 0; j < transferInfos.size() - i - 1; j++) {
				if (transferInfos.get(j).getStartTime() < transferInfos
						.get(j + 1).getStartTime()) {
					TransferInfo transferInfo = transferInfos.get(j);
					transferInfos.set(j, transferInfos.get(j + 1));
					transferInfos.set(j + 1, transferInfo);
				}
			}
		}
		infos.addAll(transferInfos);
		return infos;
	}

	/**
	 * 根据时间过滤未结束的任务和结束的任务顺序
	 * 
	 * @param transferInfos
	 * @param timeType
	 * @return
	 */
	public List<TransferInfo> sortTime(List<TransferInfo> transferInfos,
			TimeType timeType) {
		// Today and Week go back 1 and 7 days from the current moment, not from midnight. Month
		// goes back by the number of days in the month the calendar lands on after it is moved
		// back one month; moving back from March subtracts 28 or 29 days.
		long minTime = 0;
		switch (timeType) {
		case AllTime:
			minTime = 0;
			break;
		case Today:
			minTime = getDayTime(-1);
			break;
		case Week:
			minTime = getDayTime(-7);
			break;
		case Month:
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH)-1);
			minTime = getDayTime(-calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
			LogUtils.i("-----month of day="+calendar.getActualMaximum(Calendar.DAY_OF_MONTH)+"-----minTime="+minTime+"---current time="+System.currentTimeMillis());
			break;
		}
		return sortList(sortByTime(transferInfos, minTime));
	}

	private long getDayTime(int byDay) {
		Calendar current = Calendar.getInstance();
		current.add(Calendar.DAY_OF_MONTH, byDay);
		return current.getTimeInMillis();
	}

	/**
	 * 根据时间过滤
	 * 
	 * @param transferInfos
	 * @param time
	 * @return
	 */
	private List<TransferInfo> sortByTime(List<TransferInfo> transferInfos,
			long time) {
		List<TransferInfo> infos = new ArrayList<TransferInfo>();
		for (TransferInfo info : transferInfos) {
			// The comparison is strict, so a record that starts exactly at the cutoff is excluded.
			if (info.getStartTime()>time)
				infos.add(info);
		}
		return infos;
	}
	
	
	public List<TransferInfo> sortStatus(List<TransferInfo> transferInfos, int status){
		return sortList(sortByStatus(transferInfos, status));
	}

	private List<TransferInfo> sortByStatus(List<TransferInfo> transferInfos, int status) {
		List<TransferInfo> infos = new ArrayList<TransferInfo>();
		// Status 0 means no filter and copies every record.
		if(status==0)
			infos.addAll(transferInfos);
		else {
			for(TransferInfo info : transferInfos){
				LogUtils.i("----fileType="+info.getTransferType());
				if(info.getStatus()==status)
					infos.add(info);
			}
		}
		return infos;
	}

	public List<TransferInfo> sortFileType(List<TransferInfo> transferInfos,int fileType){
		return sortList(sortbyFileType(transferInfos, fileType));
	}

	protected List<TransferInfo> sortbyFileType(List<TransferInfo> transferInfos, int fileType) {
		List<TransferInfo> infos = new ArrayList<TransferInfo>();
		// File type 0 means no filter; any other value keeps records whose getTransferType equals
		// it.
		if(fileType==0)
			infos.addAll(transferInfos);
		else {
			for(TransferInfo info : transferInfos){
				if(info.getTransferType() == fileType)
					infos.add(info);
			}
		}
		return infos;
	}
	
}
