/*
 * Shows the client transfer manager's downloads as a list that can be narrowed by time, task state
 * or file type, and keeps rows current from download broadcasts. initData copies every download
 * into a master list, sorts it into the displayed list, and builds a map from transfer ID to
 * displayed row. Each filter pick refills the displayed list from the master list and rebuilds
 * that map. The broadcast receiver finds a row through the map, updates its TransferInfo, and
 * redraws the row only when it is on screen. The receiver is registered in initData and
 * unregistered in onDestroy.
 */
package com.tornerio.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tornerio.adapter.DownlandAdapter;
import com.tornerio.adapter.SpinnerAdapter;
import com.tornerio.common.BaseFragement;
import com.tornerio.common.FragementInterface;
import com.tornerio.utils.Utils;
import com.tornerio.view.SpinnerPopWindow;
import com.tornerio.vo.UpdateInfo;
import com.lidroid.xutils.util.LogUtils;
import com.syvatec.client.ClientManager;
import com.syvatec.client.TransferManager;
import com.syvatec.client.TransferSort;
import com.syvatec.client.vo.TransferExcuteInfo;
import com.syvatec.client.vo.TransferInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 功能：文件下载界面
 */
@SuppressLint({"NewApi", "ValidFragment"})
public class FileDownloadFragment extends BaseFragement implements FragementInterface {

	// Root view inflated in onCreateView and returned as the fragment's view.
	private View mBaseFragement;
	
	private ListView update_list;

	private TransferManager transferManager;
	private DownlandAdapter downlandAdapter;
	private List<UpdateInfo> infos;
	private List<String> datas;
	//下载列表
	private Map<Integer,TransferInfo> transferMap;
	// Holds every download from the manager, unfiltered. Each filter starts again from this list,
	// so filters do not stack: picking a time filter drops any task or file-type filter chosen
	// before.
	private List<TransferInfo> transferInfos;
	//界面显示的列表
	private List<TransferInfo> showTransferInfos;
	
	// Popup labels. A label's index is the position that the matching item click listener
	// receives, and the same index picks its icon in the arrays built in initData.
	private String[] times;
	private String[] tasks;
	private String[] fileTypes;
	
	// Each checkbox acts as a dropdown header: checking it opens its popup. Its text shows the
	// selected label and its tag holds that label's index.
	private CheckBox update_times_sp;
	private CheckBox update_tasks_sp;
	private CheckBox update_fileType_sp;
	private LinearLayout menu_ll;
	
	// Each popup is built the first time its header is checked and is reused after that.
	private SpinnerPopWindow spinnerPopWindow1;
	private SpinnerPopWindow spinnerPopWindow2;
	private SpinnerPopWindow spinnerPopWindow3;
	
	private SpinnerAdapter spinnerAdapter1;
	private SpinnerAdapter spinnerAdapter2;
	private SpinnerAdapter spinnerAdapter3;
	
	private TransferSort transferSort;
	//定义一个ID列表，用来索引每个TRANSFERid的位置
	private Map<Integer,Integer> positionMap = new HashMap<Integer, Integer>();
	
	private IntentFilter intentFilter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView must run first because initData writes to the headers and the list view that it
		// finds. initEvent attaches the listeners last.
		mBaseFragement = View.inflate(getActivity(), R.layout.file_transfer_fragement, null);
		initView(mBaseFragement);
		initData();
		initEvent();
		
		return mBaseFragement;
	}

	@Override
	public void initView(View view) {
		update_list = (ListView) view.findViewById(R.id.update_list);
		update_times_sp = (CheckBox) view.findViewById(R.id.update_times_sp);
		update_tasks_sp = (CheckBox) view.findViewById(R.id.update_tasks_sp);
		update_fileType_sp = (CheckBox) view.findViewById(R.id.update_fileType_sp);
		menu_ll = (LinearLayout) view.findViewById(R.id.menu_ll);
	}

	@Override
	public void initData() {
		transferSort = TransferSort.getInstance();
		
		// The order of these labels fixes what each popup position means in the item click
		// listeners below.
		times = new String[]{Utils.getStr(R.string.alltime),Utils.getStr(R.string.onthesameday),Utils.getStr(R.string.withinaweek),Utils.getStr(R.string.withinamonth)};
		tasks = new String[]{Utils.getStr(R.string.alltask),Utils.getStr(R.string.downloading),Utils.getStr(R.string.paused),Utils.getStr(R.string.completed)};
		fileTypes = new String[]{Utils.getStr(R.string.allfile),Utils.getStr(R.string.video_zzs),Utils.getStr(R.string.music_zzs),Utils.getStr(R.string.picture_zzs),"APP",Utils.getStr(R.string.other)};
		
		intentFilter = new IntentFilter();
		intentFilter.addAction("device_file_caculater");
		intentFilter.addAction("device_file_caculater_success");
		intentFilter.addAction("local_file_write");
		intentFilter.addAction("local_file_write_end");
		intentFilter.addAction("local_file_write_faild");
		// From API 33 a runtime receiver must say whether it is exported. RECEIVER_NOT_EXPORTED
		// keeps broadcasts from other apps out.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(broadcastReceiver,intentFilter,Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(broadcastReceiver,intentFilter);
		}
		
		transferManager = ClientManager.getTransferManager();
		
		// The icon array runs parallel to the label array, with four entries each for time and
		// task and six for file type.
		spinnerAdapter1 = new SpinnerAdapter(getActivity(), times, new int[]{R.drawable.all_time,R.drawable.today,R.drawable.week,R.drawable.month});
		update_times_sp.setText(times[0]);
		//设置标签已知道是那一项的内容被选中
		update_times_sp.setTag(0);
		update_tasks_sp.setText(this.tasks[0]);
		update_tasks_sp.setTag(0);
		update_fileType_sp.setText(this.fileTypes[0]);
		update_fileType_sp.setTag(0);
		spinnerAdapter2 = new SpinnerAdapter(getActivity(), this.tasks, new int[]{R.drawable.all_task,R.drawable.downland_task,R.drawable.stop_task,R.drawable.success_task});
		spinnerAdapter3 = new SpinnerAdapter(getActivity(), this.fileTypes, new int[]{R.drawable.menu_all_file,R.drawable.menu_vedio,R.drawable.menu_music,R.drawable.menu_img,R.drawable.menu_app,R.drawable.menu_other_file});
		
		// The map is keyed by transfer ID. Only its values are copied, and sortList then sets the
		// display order, so the map's iteration order does not matter.
		transferMap = transferManager.getDownlands();
		transferInfos = new ArrayList<TransferInfo>();
		showTransferInfos = new ArrayList<TransferInfo>();
		Iterator<Map.Entry<Integer, TransferInfo>> iterator = transferMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Integer, TransferInfo> entry = iterator.next();
			transferInfos.add(entry.getValue());
		}
		showTransferInfos.addAll(transferSort.sortList(transferInfos));
		//创建索引表--方便根据ID查找到该TRANSFERid在显示的列表中的位置
		for (int i = 0; i < showTransferInfos.size(); i++) {
			// For example, if the third displayed row has ID 57, the map holds 57 → 2.
			positionMap.put(showTransferInfos.get(i).getTransferID(), i);
		}
		// The adapter is given showTransferInfos. Every filter later clears and refills this same
		// object instead of assigning a new list.
		downlandAdapter = new DownlandAdapter(getActivity(), showTransferInfos);
		update_list.setAdapter(downlandAdapter);
	}

	@Override
	public void initEvent() {
		update_list.setOnItemClickListener(itemClickListener);
		update_times_sp.setOnCheckedChangeListener(changeListener);
		update_fileType_sp.setOnCheckedChangeListener(changeListener);
		update_tasks_sp.setOnCheckedChangeListener(changeListener);
	}
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}
	};
	
	AdapterView.OnItemClickListener fileTypeItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			update_fileType_sp.setText(fileTypes[position]);
			update_fileType_sp.setTag(position);
			showTransferInfos.clear();
			// Menu positions do not equal filter codes. Video (1) sends 2, music (2) sends 3,
			// picture (3) sends 4 and APP (4) sends 1, while all (0) and other (5) keep their
			// numbers. Any other position leaves the list empty.
			switch (position) {
			case 0:
				showTransferInfos.addAll(transferSort.sortFileType(transferInfos, 0));
				break;
			case 1:
				showTransferInfos.addAll(transferSort.sortFileType(transferInfos, 2));
				break;
			case 2:
				showTransferInfos.addAll(transferSort.sortFileType(transferInfos, 3));
				break;
			case 3:
				showTransferInfos.addAll(transferSort.sortFileType(transferInfos, 4));
				break;
			case 4:
				showTransferInfos.addAll(transferSort.sortFileType(transferInfos, 1));
				break;
			case 5:
				showTransferInfos.addAll(transferSort.sortFileType(transferInfos, 5));
				break;
			default:
				break;
			}
			// The map is rebuilt before the list is redrawn because the receiver reads
			// showTransferInfos through it. A stale map could point at the wrong row or past the
			// end of a shorter list.
			getPostionMap(showTransferInfos);
			downlandAdapter.notifyDataSetChanged();
		}
	};
	
	// Clears the map and writes each displayed row's ID against its index. If two rows shared an
	// ID, the later row would win.
	private void getPostionMap(List<TransferInfo> showTransferInfos){
		//创建索引表--方便根据ID查找到该TRANSFERid在显示的列表中的位置
		positionMap.clear();
		for (int i = 0; i < showTransferInfos.size(); i++) {
			LogUtils.i("----position="+i+"----name="+showTransferInfos.get(i).getTrnsferName());
			positionMap.put(showTransferInfos.get(i).getTransferID(), i);
		}
	}
	
	AdapterView.OnItemClickListener taskItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			update_tasks_sp.setText(tasks[position]);
			update_tasks_sp.setTag(position);
			showTransferInfos.clear();
			// Downloading (1) sends status 2, paused (2) sends 1 and completed (3) sends 4. The
			// receiver writes these same codes: 2 while writing, 4 after the write ends and 1
			// after a failure.
			switch (position) {
			case 0:
				showTransferInfos.addAll(transferSort.sortStatus(transferInfos, 0));
				break;
			case 1:
				showTransferInfos.addAll(transferSort.sortStatus(transferInfos, 2));
				break;
			case 2:
				showTransferInfos.addAll(transferSort.sortStatus(transferInfos, 1));
				break;
			case 3:
				showTransferInfos.addAll(transferSort.sortStatus(transferInfos, 4));
				break;
			default:
				break;
			}
			getPostionMap(showTransferInfos);
			downlandAdapter.notifyDataSetChanged();
		}
	};
	
	AdapterView.OnItemClickListener timeItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			update_times_sp.setText(times[position]);
			update_times_sp.setTag(position);
			showTransferInfos.clear();
			// Positions map, in menu order, to AllTime, Today, Week and Month.
			switch (position) {
			case 0:
				showTransferInfos.addAll(transferSort.sortTime(transferInfos, TransferSort.TimeType.AllTime));
				break;
			case 1:
				showTransferInfos.addAll(transferSort.sortTime(transferInfos, TransferSort.TimeType.Today));
				break;
			case 2:
				showTransferInfos.addAll(transferSort.sortTime(transferInfos, TransferSort.TimeType.Week));
				break;
			case 3:
				showTransferInfos.addAll(transferSort.sortTime(transferInfos, TransferSort.TimeType.Month));
				break;
			default:
				break;
			}
			getPostionMap(showTransferInfos);
			downlandAdapter.notifyDataSetChanged();
		}
	};
	
	CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The switch on the view ID lets one listener serve all three headers.
			switch (buttonView.getId()) {
			case R.id.update_times_sp:
				if(isChecked){
					if(spinnerPopWindow1==null){
						// menu_ll's width is read here, after layout, so the popup matches the
						// menu bar. Before layout, getWidth returns 0.
						spinnerPopWindow1 = new SpinnerPopWindow(getActivity(), menu_ll.getWidth(), spinnerAdapter1, timeItemClickListener);
					}
					spinnerPopWindow1.showAsDropDown(update_times_sp, 0, 0);
					buttonView.setChecked(false);
				}else{
					spinnerPopWindow1.close();
				}
				break;
			case R.id.update_tasks_sp:
				if(isChecked){
					if(spinnerPopWindow2==null){
						spinnerPopWindow2 = new SpinnerPopWindow(getActivity(), menu_ll.getWidth(), spinnerAdapter2, taskItemClickListener);
					}
					spinnerPopWindow2.showAsDropDown(update_tasks_sp, 0, 0);
					buttonView.setChecked(false);
				}else{
					spinnerPopWindow2.close();
				}
				break;
			case R.id.update_fileType_sp:
				if(isChecked){
					if(spinnerPopWindow3==null){
						spinnerPopWindow3 = new SpinnerPopWindow(getActivity(), menu_ll.getWidth(), spinnerAdapter3, fileTypeItemClickListener);
					}
					spinnerPopWindow3.showAsDropDown(update_fileType_sp, 0, 0);
					buttonView.setChecked(false);
				}else{
					spinnerPopWindow3.close();
				}
				break;
			default:
				break;
			}
		}
		
	};
	
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// The intent is dropped when excuted_id is missing or is not an integer. For example,
			// "57" parses to 57.
			String action = intent.getAction();
			String excutedIdExtra = intent.getStringExtra("excuted_id");
			if(excutedIdExtra == null){
				return;
			}
			int excuted_id;
			try {
				excuted_id = Integer.parseInt(excutedIdExtra);
			} catch (NumberFormatException e) {
				return;
			}
			//判断该消息是否位于列表中
			if(positionMap.containsKey(excuted_id)){
				TransferExcuteInfo excuteInfo = intent.getParcelableExtra("transfer_info");
				if(excuteInfo == null){
					return;
				}
				//重新配置该ITEM的内容
				TransferInfo info = showTransferInfos.get(positionMap.get(excuted_id));
				//文件大小计算中
				if("device_file_caculater".equals(action)){
					
				//文件大小计算结束
				}else if("device_file_caculater_success".equals(action)){
					// Once the size is known, the total is stored and the status becomes 2.
					info.setAllLength(excuteInfo.getAllLength());
					info.setStatus(2);
				//本地文件正在写入--文件大小已知
				}else if("local_file_write".equals(action)){
					LogUtils.i("---transed="+excuteInfo.getTransferLength());
					info.setTransferLength(excuteInfo.getTransferLength());
					info.setAllLength(excuteInfo.getAllLength());
					info.setStatus(2);
				//本地文件写入完成
				}else if("local_file_write_end".equals(action)){
					LogUtils.i("---写入完成");
					info.setAllLength(excuteInfo.getAllLength());
					info.setStatus(4);
				//本地文件写入失败
				}else if("local_file_write_faild".equals(action)){
					LogUtils.i("---写入失败");
					// Removes the download from the manager. Its row stays in both lists here,
					// marked with status 1.
					transferManager.deleteDownland(excuted_id);
					info.setStatus(1);
					Utils.Toast(info.getTrnsferName()+"下载出错");
				}
				//更新列表中对应的item的状态
				refreshItem(excuted_id, excuteInfo);
			}
		}
	};
	
	/**
	 * 根据对应的ID刷新单个item
	 * 
	 * @param excuted_id
	 */
	public void refreshItem(int excuted_id,TransferExcuteInfo transferInfo) {
		// Redraws from the broadcast's TransferExcuteInfo values, not from the TransferInfo
		// updated in the receiver, and only for a row that is currently visible.
		if(positionMap.containsKey(excuted_id)){
			int position = positionMap.get(excuted_id);
			//得到第一个可显示控件的位置，
			int visiblePosition = update_list.getFirstVisiblePosition();  
			// The list holds child views only for visible rows, so the child index is the row
			// minus the first visible position. For example, row 12 with first visible row 10 is
			// child 2.
			int last = update_list.getLastVisiblePosition();
			//只有当要更新的view在可见的位置时才更新，不可见时，跳过不更新  
			if(position>=visiblePosition&&position<=last){
				//得到要更新的item的view  
				View view = update_list.getChildAt(position-visiblePosition);  
				//从view中取得holder  
				DownlandAdapter.ViewHoder viewHoder = (DownlandAdapter.ViewHoder) view.getTag();
				//刷新文件下载大小
				if(transferInfo.getAllLength()!=0&&transferInfo.getTransferLength()!=0){
					// Multiplying by 100 before dividing gives a whole percentage. For example,
					// 250 of 1000 bytes gives 100*250/1000 = 25. The check above keeps the divisor
					// from being zero.
					viewHoder.update_pro.setProgress((int)(100*transferInfo.getTransferLength()/transferInfo.getAllLength()));
					viewHoder.update_predict.setText(Utils.getStr(R.string.speed)+transferInfo.getSpeed());
				}
				//刷新任务状态
				if(transferInfo.getTransferStatus()==1){
					//将按钮设置成暂停状态
					viewHoder.update_state_cb.setChecked(true);
					// Status 1 checks the state checkbox and shows the control area.
					viewHoder.contral_ll.setVisibility(View.VISIBLE);
				}else if(transferInfo.getTransferStatus()==3){
					viewHoder.update_fileSzie_tv.setText(Utils.getStr(R.string.file_length)+Formatter.formatFileSize(getActivity(), transferInfo.getAllLength()));
					viewHoder.update_fileSzie_tv.setText(Utils.getStr(R.string.cacu_ing));
					viewHoder.contral_ll.setVisibility(View.GONE);
				}else if(transferInfo.getTransferStatus()==2){
					viewHoder.update_fileSzie_tv.setText(Utils.getStr(R.string.file_length)+Formatter.formatFileSize(getActivity(), transferInfo.getAllLength()));
					// Status 2 shows the formatted total size and the controls. Progress is set
					// only when the total is above zero, so the division never sees zero.
					viewHoder.contral_ll.setVisibility(View.VISIBLE);
					if(transferInfo.getAllLength()>0){
						viewHoder.update_pro.setProgress((int)(100*transferInfo.getTransferLength()/transferInfo.getAllLength()));
					}
				}else if(transferInfo.getTransferStatus()==4){
					// Status 4 hides the controls and shows the finished text in the speed field.
					viewHoder.contral_ll.setVisibility(View.GONE);
					viewHoder.update_predict.setText(Utils.getStr(R.string.downland_end));
				}
			}
		}
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// This unregistration pairs with the registration in initData.
		getActivity().unregisterReceiver(broadcastReceiver);
	}
}
