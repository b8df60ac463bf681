/*
 * Filters and orders transfer records for display. sortList groups records with status 0 to 3
 * ahead of those with status 4, each group in input order, and drops every other status. sortTime,
 * sortStatus and sortFileType first pick a subset by a start-time bound, a status or a file type,
 * then pass it to sortList. sortListTime instead orders the records by start time, newest first.
 */
package com.tornerio.samba.transfer;

import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SmbTransferSort {
	private static SmbTransferSort transferSort;
	public static SmbTransferSort getInstance(){
		if (transferSort==null)
			transferSort=new SmbTransferSort();
		return transferSort;
	}
	private SmbTransferSort(){}
	/**
	 * 排序
	 * @param infos
	 * @return
	 */
	public List<SmbTransferInfo> sortList(List<SmbTransferInfo> infos){
		List<SmbTransferInfo> sort=new ArrayList<SmbTransferInfo>();
		List<SmbTransferInfo> tra=new ArrayList<SmbTransferInfo>();
		List<SmbTransferInfo> end=new ArrayList<SmbTransferInfo>();
		for ( SmbTransferInfo info :infos )
		{
			LogUtils.i("************** sortList info.status="+info.getStatus());
			// A status outside 0 to 4 matches no case and is left out; for example, statuses [4,
			// 1, 9, 0] come back as [1, 0, 4].
			switch (info.getStatus())
			{
			case 0:
				tra.add(info);
				break;
			case 1:
				tra.add(info);
				break;
			case 2:
				tra.add(info);
				break;
			case 3:
				tra.add(info);
				break;
			case 4:
				end.add(info);
				break;
			}
		}
		sort.addAll(tra);
		sort.addAll(end);
		return sort;
	}
	/**
	 * 排序
	 * @param infos
	 * @return
	 */
	public List<SmbTransferInfo> sortListTime(List<SmbTransferInfo> infos){
		List<SmbTransferInfo> sort=new ArrayList<SmbTransferInfo>();
		// Bubble sort by descending startTime that swaps elements in the caller's own list before
		// copying it; equal start times keep their order because only a strictly smaller left
		// value is swapped.
		for ( int i=0;i<infos.size()-1;i++)
		{
			for ( int j=0;j<infos.size()-i-1;j++)
			{

				if (infos.get(j).getStartTime()<infos.get(j+1).getStartTime())
				{
					SmbTransferInfo temp;
					temp=infos.get(j);
					infos.set(j, infos.get(j+1));
					infos.set(j+1, temp);
				}
			}
		}
		sort.addAll(infos);
		return sort;
	}
	public enum TimeType{
		AllTime,Today,Week,Month
	}
	/**
	 * 排序
	 * @param infos
	 * @param timeType
	 * @return
	 */
	public List<SmbTransferInfo> sortTime(List<SmbTransferInfo> infos,TimeType timeType){
		// Lower bound for startTime; with 0 for AllTime, records whose start time is 0 or less are
		// still dropped.
		long time=0;
		switch (timeType)
		{
		case AllTime:
			time=0;
			break;
		case Today:
			// The same clock time yesterday, not midnight.
			time=getDayTime(-1);
			break;
		case Week:
			time=getDayTime(-7);
			break;
		case Month:
			Calendar calendar=Calendar.getInstance();
			// Steps back one month only to read that month's length: on March 10 the calendar
			// moves to February 10, giving 28 days (29 in a leap year), so the bound is that many
			// days before now.
			calendar.set(Calendar.MONTH,calendar.get(Calendar.MONTH)-1);
			time=getDayTime(-calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
			LogUtils.i("-----month of day="+calendar.getActualMaximum(Calendar.DAY_OF_MONTH)+"-----minTime="+time+"---current time="+System.currentTimeMillis());
			break;
		}
		return sortList(sortByTime(infos,time));
	}
	/**
	 * 返回设定时间后的时间戳
	 * @param day
	 * @return
	 */
	private long getDayTime(int day){
		Calendar calendar=Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH,day);
		return calendar.getTimeInMillis();
	}
	/**
	 * 排序 根据startTime
	 * @param infos
	 * @param minTime
	 * @return
	 */
	private List<SmbTransferInfo> sortByTime(List<SmbTransferInfo> infos,long minTime){
		List<SmbTransferInfo> sort=new ArrayList<SmbTransferInfo>();
		for ( SmbTransferInfo info : infos )
		{
			// Strictly greater, so a record starting exactly at the bound is dropped.
			if (info.getStartTime()>minTime)
				sort.add(info);
		}
		return sort;
	}
	/**
	 * 排序 根据状态
	 * @param infos
	 * @param status
	 * @return
	 */
	public List<SmbTransferInfo> sortStatus(List<SmbTransferInfo> infos,int status){
		return sortList(sortByStatus(infos,status));
	}
	/**
	 * 排序 根据状态
	 * @param infos
	 * @param status
	 * @return
	 */
	private List<SmbTransferInfo> sortByStatus(List<SmbTransferInfo> infos,int status){
		List<SmbTransferInfo> sort=new ArrayList<SmbTransferInfo>();
		// Status 0 means no status filter; otherwise only exact matches remain.
		if (status==0)
			sort.addAll(infos);
		else
		{
			for ( SmbTransferInfo info :infos )
			{
				LogUtils.i("----fileType="+info.getTransferType());
				if (info.getStatus()==status)
					sort.add(info);
			}
		}
		return sort;
	}
	/**
	 * 排序类型
	 * @param infos
	 * @param fileType
	 * @return
	 */
	public List<SmbTransferInfo> sortFileType(List<SmbTransferInfo> infos,int fileType){
		return sortList(sortbyFileType(infos,fileType));
	}
	/**
	 * 排序类型 根据类型
	 * @param infos
	 * @param fileType
	 * @return
	 */
	protected List<SmbTransferInfo> sortbyFileType(List<SmbTransferInfo> infos,int fileType){
		List<SmbTransferInfo> sort=new ArrayList<SmbTransferInfo>();
		// File type 0 means no type filter; otherwise only exact matches remain.
		if (fileType==0)
			sort.addAll(infos);
		else
		{
			for ( SmbTransferInfo info :infos )
			{
				LogUtils.i("---check type="+fileType+"--file type="+info.getFileType()+"--from="+info.getFromPath());
				if (info.getFileType()==fileType)
				{
					LogUtils.i("---add");
					sort.add(info);
				}
			}
		}
		return sort;
	}
}
