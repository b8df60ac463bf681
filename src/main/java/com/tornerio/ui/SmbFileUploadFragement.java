/*
 * Shows the SMB upload transfers in a list, lets the user filter them by time, task status or file
 * type through three checkbox dropdowns, and updates rows live from broadcasts. onCreateView runs
 * initView, initData and initEvent in that order. initData registers the receiver, loads every
 * upload into transferInfos, fills the displayed list showTransferInfos, and builds positionMap
 * from transfer ID to row index. Each filter and the handler's reload rebuild showTransferInfos
 * and positionMap together. The receiver finds a transfer's row through positionMap, updates that
 * info and redraws the row if it is on screen; onDestroy unregisters the receiver.
 */
package com.tornerio.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tornerio.adapter.SmbUploadAdapter;
import com.tornerio.adapter.SpinnerAdapter;
import com.tornerio.common.BaseFragement;
import com.tornerio.common.FragementInterface;
import com.tornerio.samba.transfer.SmbTransferExcuteInfo;
import com.tornerio.samba.transfer.SmbTransferInfo;
import com.tornerio.samba.transfer.SmbTransferManager;
import com.tornerio.samba.transfer.SmbTransferSort;
import com.tornerio.utils.DialogUtils;
import com.tornerio.utils.FileUtils;
import com.tornerio.utils.Utils;
import com.tornerio.view.SpinnerPopWindow;
import com.tornerio.vo.UpdateInfo;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint({ "NewApi", "ValidFragment" })
public class SmbFileUploadFragement extends BaseFragement implements
		FragementInterface {

	// Root view inflated in onCreateView and returned as the fragment's view.
	private View mBaseFragement;
	private ListView update_list;
	// Checkboxes used as dropdown toggles; each tag holds the index of the entry currently chosen
	// in its menu.
	private CheckBox update_times_sp, update_tasks_sp, update_fileType_sp;
	private LinearLayout menu_ll;

	// Menu labels; an entry's index is the position that the matching item click listener
	// receives.
	private String[] times, tasks, fileTypes;
	private SpinnerAdapter spinnerAdapter1, spinnerAdapter2, spinnerAdapter3;
	// Popups are created lazily the first time their checkbox is checked, then reused.
	private SpinnerPopWindow spinnerPopWindow1, spinnerPopWindow2,
			spinnerPopWindow3;
	private DialogUtils dialogUtils;

	private List<UpdateInfo> infos;
	private SmbUploadAdapter uploadAdapter;
	private SmbTransferManager transferManager;

	// Source for every filter; each filter starts from this full list, never from the currently
	// shown subset.
	private List<SmbTransferInfo> transferInfos;// 全部数据
	// Backing list of uploadAdapter; it is only cleared and refilled, never reassigned, so the
	// adapter keeps pointing at it.
	private List<SmbTransferInfo> showTransferInfos;// 要显示的数据
	private SmbTransferSort transferSort;
	// Must match showTransferInfos exactly, or broadcasts update the wrong row; e.g. shown rows
	// [id 7, id 3] give {7→0, 3→1}.
	private Map<Long,Integer> positionMap;//存储positionMap
	private IntentFilter intentFilter;
	private Map<Long,SmbTransferInfo> uploadsMap;// id对应的info

	// The adapter receives this handler in initData; message 1 follows a deletion and reloads
	// everything from the manager.
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:// 删除后刷新
				transferInfos.clear();
				transferInfos.addAll(transferManager.getUpLandList());
				LogUtils.i("======================删除刷新所有 数据个数=" + transferInfos.size());
				positionMap.clear();
				showTransferInfos.clear();
				// The reload uses plain sortList, so it ignores whatever dropdown entries were
				// last chosen.
				showTransferInfos.addAll(transferSort.sortList(transferInfos));
				for (int i = 0; i < showTransferInfos.size(); i++) {
					// Indexes are rebuilt before notifyDataSetChanged, so a broadcast arriving
					// after the redraw finds the new positions.
					positionMap.put(showTransferInfos.get(i).getTransferID(), i);
				}
				uploadAdapter.notifyDataSetChanged();
				LogUtils.i("======================删除刷新 数据个数=" + showTransferInfos.size());
				break;

			default:
				break;
			}
		};
	};

	// Only rows with status 4, which the receiver sets on device_file_write_end, respond to a tap;
	// other statuses do nothing.
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			int status = showTransferInfos.get(position).getStatus();
			if (status == 4) {
				// Opens the local source path (getFromPath); a directory is ignored and a missing
				// file gives a toast.
				File file = new File(showTransferInfos.get(position)
						.getFromPath());
				if (file.exists()) {
					if (!file.isDirectory()) {
						openFile(file);
					}
				} else {
					Utils.Toast(Utils.getStr(R.string.file_unexists));
				}
			}
		}
	};

	/**
	 * 初始化视图
	 * 
	 * @param inflater
	 * @param savedInstanceState
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent; initView must run before initData, because initData writes into
		// the checkboxes and list that initView looks up.
		mBaseFragement = View.inflate(getActivity(),
				R.layout.file_transfer_fragement, null);

		this.initView(mBaseFragement);
		this.initData();
		this.initEvent();
		return mBaseFragement;
	}

	@Override
	public void initView(View view) {
		update_list = (ListView) view.findViewById(R.id.update_list);
		update_list.setOnItemClickListener(itemClickListener);
		update_times_sp = (CheckBox) view.findViewById(R.id.update_times_sp);
		update_tasks_sp = (CheckBox) view.findViewById(R.id.update_tasks_sp);
		update_fileType_sp = (CheckBox) view.findViewById(R.id.update_fileType_sp);
		menu_ll = (LinearLayout) view.findViewById(R.id.menu_ll);
	}

	@Override
	public void initData() {
		dialogUtils = DialogUtils.instance(getActivity());
		// Four time ranges, matching the four TimeType cases in timeItemClickListener.
		times = new String[] { Utils.getStr(R.string.alltime),
				Utils.getStr(R.string.onthesameday),
				Utils.getStr(R.string.withinaweek),
				Utils.getStr(R.string.withinamonth) };
		tasks = new String[] { Utils.getStr(R.string.alltask),
				Utils.getStr(R.string.upploading),
				Utils.getStr(R.string.completed) };
		fileTypes = new String[] { Utils.getStr(R.string.allfile),Utils.getStr(R.string.video_zzs),
				Utils.getStr(R.string.music_zzs),Utils.getStr(R.string.picture_zzs),"APP",Utils.getStr(R.string.other)};
		// Actions handled by broadcastReceiver; registering on the activity here pairs with the
		// unregister in onDestroy.
		intentFilter = new IntentFilter();
		intentFilter.addAction("local_file_upload_caculater");
		intentFilter.addAction("local_file_upload_caculater_success");
		intentFilter.addAction("local_file_unexists");
		
		intentFilter.addAction("device_file_write");
		intentFilter.addAction("device_file_write_end");
		intentFilter.addAction("device_file_write_stop");
		intentFilter.addAction("device_file_write_faild");
		intentFilter.addAction("device_storage_space_not_enough");
		
		getActivity().registerReceiver(broadcastReceiver, intentFilter);

		// The icon array runs parallel to the label array, one drawable per entry.
		spinnerAdapter1 = new SpinnerAdapter(getActivity(), times,
				new int[] { R.drawable.all_time, R.drawable.today,
						R.drawable.week, R.drawable.month });
		// Every dropdown starts on index 0, the "all" entry, so the first list shown is
		// unfiltered.
		update_times_sp.setText(times[0]);
		update_times_sp.setTag(0);
		update_tasks_sp.setText(tasks[0]);
		update_tasks_sp.setTag(0);
		update_fileType_sp.setText(fileTypes[0]);
		update_fileType_sp.setTag(0);
		spinnerAdapter2 = new SpinnerAdapter(getActivity(), tasks, new int[] {
				R.drawable.all_task, R.drawable.upload_task,
				R.drawable.success_task });
		spinnerAdapter3 = new SpinnerAdapter(getActivity(), fileTypes, new int[] {
				R.drawable.menu_all_file, R.drawable.menu_vedio,R.drawable.menu_music,R.drawable.menu_img,
				R.drawable.menu_app,R.drawable.menu_other_file });

		transferManager = SmbTransferManager.getInstance();
		transferInfos = new ArrayList<SmbTransferInfo>();
		showTransferInfos = new ArrayList<SmbTransferInfo>();
		transferSort = SmbTransferSort.getInstance();
		// The empty list created just above is replaced by the manager's list before any use.
		transferInfos = transferManager.getUpLandList();
		positionMap = new HashMap<Long, Integer>();
		showTransferInfos.addAll(transferSort.sortList(transferInfos));
		for (int i = 0; i < showTransferInfos.size(); i++) {
			positionMap.put(showTransferInfos.get(i).getTransferID(), i);
		}

		// Passing the handler lets the adapter post message 1 after removing an item.
		uploadAdapter = new SmbUploadAdapter(getActivity(), showTransferInfos,
				handler, 1);
		update_list.setAdapter(uploadAdapter);

	}

	@Override
	public void initEvent() {

		update_list.setOnItemClickListener(itemClickListener);

		update_times_sp.setOnCheckedChangeListener(changeListener);
		update_fileType_sp.setOnCheckedChangeListener(changeListener);
		update_tasks_sp.setOnCheckedChangeListener(changeListener);
	}

	// Rebuilds positionMap from the list given, e.g. three shown transfers with IDs 5, 9, 2 give
	// {5→0, 9→1, 2→2}.
	private void getPostionMap(List<SmbTransferInfo> showTransferInfos) {
		positionMap.clear();
		for (int i = 0; i < showTransferInfos.size(); i++) {
			positionMap.put(showTransferInfos.get(i).getTransferID(), i);
		}

	}
	
	

	// Picks an action from the type FileUtils derives from the file name; APKs go straight to the
	// installer. Other known types try FileUtils.openFile and fall back to the chooser dialog when
	// it returns false. Unmatched types do nothing.
	private void openFile(File file) {

		FileUtils.FileType fileType = FileUtils.instance().getFileType(file.getName());
		switch (fileType) {
		case App:
			Utils.installApk(getActivity(), file.getAbsolutePath());
			break;
		case Img:
			if (!FileUtils.instance().openFile(file, getActivity()))
				createOpenOtherDialog(file);
			break;
		case Vedio:
			if (!FileUtils.instance().openFile(file, getActivity()))
				createOpenOtherDialog(file);
			break;
		case Music:
			if (!FileUtils.instance().openFile(file, getActivity()))
				createOpenOtherDialog(file);
			break;
		case File:
			if (!FileUtils.instance().openFile(file, getActivity()))
				createOpenOtherDialog(file);
			break;
		default:
			break;
		}

	}

	// Each of the four options carries the file as its tag, so the shared click listener can
	// recover which file to open.
	private void createOpenOtherDialog(File file) {
		View mBaseView = View.inflate(getActivity(),
				R.layout.file_open_other_dialog, null);
		View view = mBaseView.findViewById(R.id.file);
		view.setOnClickListener(dialogClickListener);
		view.setTag(file);

		view = mBaseView.findViewById(R.id.music);
		view.setOnClickListener(dialogClickListener);
		view.setTag(file);

		view = mBaseView.findViewById(R.id.vedio);
		view.setOnClickListener(dialogClickListener);
		view.setTag(file);

		view = mBaseView.findViewById(R.id.pic);
		view.setOnClickListener(dialogClickListener);
		view.setTag(file);

		dialogUtils.showMyDialog(mBaseView, true);
	}

	View.OnClickListener dialogClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.file:
				dialogUtils.dismiss();
				File file = (File) v.getTag();
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(android.content.Intent.ACTION_VIEW);
				String type = "text/plain";
				intent.setDataAndType(Uri.fromFile(file), type);
				startActivity(intent);
				break;
			case R.id.music:
				dialogUtils.dismiss();
				file = (File) v.getTag();
				intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(android.content.Intent.ACTION_VIEW);
				type = "audio/*";
				intent.setDataAndType(Uri.fromFile(file), type);
				startActivity(intent);
				break;
			case R.id.vedio:
				dialogUtils.dismiss();
				file = (File) v.getTag();
				intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(android.content.Intent.ACTION_VIEW);
				type = "video/*";
				intent.setDataAndType(Uri.fromFile(file), type);
				startActivity(intent);

				break;
			case R.id.pic:
				dialogUtils.dismiss();
				file = (File) v.getTag();
				intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(android.content.Intent.ACTION_VIEW);
				type = "image/*";
				intent.setDataAndType(Uri.fromFile(file), type);
				startActivity(intent);

				break;

			default:
				break;
			}

		}
	};
	
	

	// Menu position is translated into the code sortFileType takes: 0→0, 1→2, 2→3, 3→4, 4→1, 5→5.
	// For example, choosing "APP" at position 4 passes 1. The result replaces the shown list, so
	// earlier time or task choices are not combined with it.
	AdapterView.OnItemClickListener fileTypeItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			update_fileType_sp.setText(fileTypes[position]);
			update_fileType_sp.setTag(position);
			showTransferInfos.clear();
			switch (position) {
			case 0:// 全部
				showTransferInfos.addAll(
						transferSort.sortFileType(transferInfos, 0));
				break;
			case 1:// 视频
				showTransferInfos.addAll(
						transferSort.sortFileType(transferInfos, 2));
				break;
			case 2:
				showTransferInfos.addAll(
						transferSort.sortFileType(transferInfos, 3));
				break;
			case 3:
				showTransferInfos.addAll(
						transferSort.sortFileType(transferInfos, 4));
				break;
			case 4:
				showTransferInfos.addAll(
						transferSort.sortFileType(transferInfos, 1));
				break;
			case 5:
				showTransferInfos.addAll(
						transferSort.sortFileType(transferInfos, 5));
				break;
	
			default:
				break;
			}
			// The index map is rebuilt before notifying, keeping broadcasts aligned with the new
			// row order.
			getPostionMap(showTransferInfos);
			uploadAdapter.notifyDataSetChanged();

		}
	};

	// Position 0 passes status 0 (all), 1 passes 2 (uploading) and 2 passes 4 (completed). These
	// are the statuses the receiver assigns during a transfer and at its end.
	AdapterView.OnItemClickListener taskItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			update_tasks_sp.setText(tasks[position]);
			update_tasks_sp.setTag(position);
			showTransferInfos.clear();
			switch (position) {
			case 0:
				showTransferInfos.addAll(transferSort.sortStatus(transferInfos, 0));
				break;
			case 1:
				showTransferInfos.addAll(transferSort.sortStatus(transferInfos, 2));
				break;
			case 2:
				showTransferInfos.addAll(transferSort.sortStatus(transferInfos, 4));
				break;
			case 3:
				showTransferInfos.addAll(transferSort.sortStatus(transferInfos, 4));
				break;
			default:
				break;
			}
			getPostionMap(showTransferInfos);
			uploadAdapter.notifyDataSetChanged();

		}
	};
	
	 

	// Maps the four time entries to SmbTransferSort.TimeType; like the other filters it starts
	// again from transferInfos.
	AdapterView.OnItemClickListener timeItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			update_times_sp.setText(times[position]);
			update_times_sp.setTag(position);
			showTransferInfos.clear();
			switch (position) {
			case 0:
				showTransferInfos.addAll(transferSort.sortTime(transferInfos,SmbTransferSort.TimeType.AllTime));
				break;
			case 1:
				showTransferInfos.addAll(transferSort.sortTime(transferInfos,SmbTransferSort.TimeType.Today));
				break;
			case 2:
				showTransferInfos.addAll(transferSort.sortTime(transferInfos,SmbTransferSort.TimeType.Week));
				break;
			case 3:
				showTransferInfos.addAll(transferSort.sortTime(transferInfos,SmbTransferSort.TimeType.Month));
				break;
			default:
				break;
			}
			getPostionMap(showTransferInfos);
			uploadAdapter.notifyDataSetChanged();

		}
	};

	// Checking a box shows its popup under the box, as wide as menu_ll. The box is then unchecked
	// at once, which re-enters this listener through the else branch. That branch only follows a
	// check, so the popup it calls close() on already exists.
	CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {

		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.update_times_sp:
				if (isChecked) {
					if (spinnerPopWindow1 == null) {
						spinnerPopWindow1 = new SpinnerPopWindow(
								getActivity(),
								menu_ll.getWidth(),
								spinnerAdapter1, timeItemClickListener);
					}

					spinnerPopWindow1.showAsDropDown(update_times_sp, 0, 0);
					buttonView.setChecked(false);
				} else {
					spinnerPopWindow1.close();
				}

				break;
			case R.id.update_tasks_sp:
				if (isChecked) {
					if (spinnerPopWindow2 == null) {
						spinnerPopWindow2 = new SpinnerPopWindow(
								getActivity(),
								menu_ll.getWidth(),
								spinnerAdapter2, taskItemClickListener);
					}

					spinnerPopWindow2.showAsDropDown(update_tasks_sp, 0, 0);
					buttonView.setChecked(false);
				} else {
					spinnerPopWindow2.close();
				}
				break;
			case R.id.update_fileType_sp:// 文件类型
				if (isChecked) {
					if (spinnerPopWindow3 == null) {
						spinnerPopWindow3 = new SpinnerPopWindow(
								getActivity(),
								menu_ll.getWidth(),
								spinnerAdapter3, fileTypeItemClickListener);
					}

					spinnerPopWindow3.showAsDropDown(update_fileType_sp, 0, 0);
					buttonView.setChecked(false);
				} else {
					spinnerPopWindow3.close();
				}
				break;

			default:
				break;
			}

		}
	};
	
	 

	// Drops broadcasts with no action, no excuted_id, a non-numeric ID, or an ID not in
	// positionMap, so transfers hidden by the current filter get no update here.
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String idExtra = intent.getStringExtra("excuted_id");
			if (action == null || idExtra == null) {
				return;
			}
			long excutedID;
			try {
				excutedID = Long.parseLong(idExtra);
			} catch (NumberFormatException e) {
				return;
			}
			
			if(positionMap.containsKey(excutedID)){
				Parcelable extra;
				try {
					// A bad or foreign parcelable can throw while unpacking; that broadcast is
					// skipped rather than crashing the receiver.
					extra = intent.getParcelableExtra("transfer_info");
				} catch (RuntimeException e) {
					return;
				}
				if (!(extra instanceof SmbTransferExcuteInfo)) {
					return;
				}
				SmbTransferExcuteInfo excuteInfo = (SmbTransferExcuteInfo) extra;
				Integer infoPosition = positionMap.get(excutedID);
				// Guards against positionMap pointing past the end of showTransferInfos, e.g.
				// index 4 when only 3 rows remain.
				if(infoPosition == null || infoPosition < 0 || showTransferInfos.size()-1<infoPosition){
					return;
				}
				SmbTransferInfo info = showTransferInfos.get(positionMap.get(excutedID));
				// This action changes nothing on the info, but refreshItem still runs below with
				// the incoming data.
				if ("local_file_upload_caculater".equals(action)) {
					
					
				} else if ("local_file_upload_caculater_success".equals(action)) {
					// 计算结束 开始上传了
					LogUtils.i("---计算完成");
					// After the size calculation finishes, the total length is stored and status
					// moves to 2 (uploading).
					info.setAllLength(excuteInfo.getAllLength());
					info.setStatus(2);
					
				} else if ("device_file_write".equals(action)) {
					
					LogUtils.i("正在写入---transed="+excuteInfo.getTransferLength());
					// Progress updates copy both lengths, so the row's percentage can be computed
					// even if the earlier size message was missed.
					info.setTransferLength(excuteInfo.getTransferLength());
					info.setAllLength(excuteInfo.getAllLength());
					info.setStatus(2);
					
				}else if ("device_file_write_end".equals(action)) {
					
					LogUtils.i("---读取完成");
					info.setAllLength(excuteInfo.getAllLength());
					info.setStatus(4);
					
				}else if ("device_file_write_faild".equals(action)) {
					
					LogUtils.i("---读取失败");
					// Failure stops the transfer in the manager and marks it 1, the same status
					// set for a stop or a missing source file.
					transferManager.stopUpland(excutedID);
					info.setStatus(1);
					Utils.Toast(info.getTrnsferName()+Utils.getStr(R.string.upload_faild));
					
				}else if ("device_file_write_stop".equals(action)) {
					
					LogUtils.i("---停止传输任务");
					info.setStatus(1);
					
				}else if ("local_file_unexists".equals(action)) {
					info.setStatus(1);
					Utils.Toast(info.getTrnsferName()+Utils.getStr(R.string.file_unexists));
					
				}else if ("device_storage_space_not_enough".equals(action)) {
					
					LogUtils.i("---设备剩余空间不足");
					// Running out of device space stops the transfer but leaves the info's status
					// as it was.
					transferManager.stopUpland(excutedID);
					Utils.Toast(Utils.getStr(R.string.space_not_enough));
				}
				// Every accepted action ends here, redrawing from the broadcast's data rather than
				// from the updated info.
				refreshItem(excutedID,excuteInfo);
			}
			
		}
	};
	
	// Updates only a visible row, in place, without a full adapter refresh. The child index is
	// relative to the first visible row: position 12 with 10 first visible uses getChildAt(2).
	public void refreshItem(long excutedID,SmbTransferExcuteInfo transferInfo) {
		
		if(positionMap.containsKey(excutedID)){
			int position = positionMap.get(excutedID);
			int first = update_list.getFirstVisiblePosition();
			int last = update_list.getLastVisiblePosition();
			if (position >= first && position <= last) {
				LogUtils.i("----refresh");
				View view = update_list.getChildAt(position - first);
				SmbUploadAdapter.ViewHoder viewHoder = (SmbUploadAdapter.ViewHoder) view.getTag();
				// Skipped when either length is 0, which avoids dividing by zero. The product is
				// taken in long before the cast, e.g. 512 of 2048 bytes gives 25.
				if(transferInfo.getAllLength()!=0&&transferInfo.getTransferLength()!=0){
					int pro = (int) (transferInfo.getTransferLength()*100/transferInfo.getAllLength());
					viewHoder.update_pro.setProgress(pro);
					viewHoder.update_predict.setText(Utils.getStr(R.string.speed)+transferInfo.getSpeed());
				}
				// The branches below read the status carried by the broadcast (0, 1, 2 or 4), not
				// the status stored on the list item.
				if(transferInfo.getTransferStatus()==1){
					viewHoder.update_state_cb.setChecked(true);
					viewHoder.stop_ll.setVisibility(View.VISIBLE);
					viewHoder.update_predict.setVisibility(View.VISIBLE);
					viewHoder.update_fileSzie_tv.setText(Utils.getStr(R.string.file_length)+Formatter.formatFileSize(getActivity(), transferInfo.getAllLength()));
					viewHoder.update_predict.setText(Utils.getStr(R.string.speed)+"0KB/s");
				}else if(transferInfo.getTransferStatus()==0){
					viewHoder.update_fileSzie_tv.setText(Utils.getStr(R.string.file_length)+Formatter.formatFileSize(getActivity(), transferInfo.getAllLength()));
					viewHoder.update_predict.setVisibility(View.VISIBLE);
					viewHoder.update_fileSzie_tv.setText(Utils.getStr(R.string.cacu_ing));
					viewHoder.update_predict.setVisibility(View.GONE);
					viewHoder.stop_ll.setVisibility(View.VISIBLE);
				}else if(transferInfo.getTransferStatus()==2){
					viewHoder.update_fileSzie_tv.setText(Utils.getStr(R.string.file_length)+Formatter.formatFileSize(getActivity(), transferInfo.getAllLength()));
					viewHoder.update_predict.setVisibility(View.VISIBLE);
					viewHoder.stop_ll.setVisibility(View.VISIBLE);
					LogUtils.i("====正在下载 all="+transferInfo.getAllLength());
					// The percentage here is guarded only by a positive total, so it also sets 0
					// progress when nothing has been transferred yet.
					if(transferInfo.getAllLength()>0){
						viewHoder.update_pro.setProgress((int) (transferInfo.getTransferLength()*100/transferInfo.getAllLength()));
					}
				}else if(transferInfo.getTransferStatus()==4){
					viewHoder.update_predict.setVisibility(View.GONE);
					viewHoder.update_predict.setText(Utils.getStr(R.string.upload_end));
					viewHoder.update_predict.setVisibility(View.GONE);
					viewHoder.update_pro.setProgress(viewHoder.update_pro.getMax());
					viewHoder.stop_ll.setVisibility(View.GONE);
					viewHoder.show_msg.setVisibility(View.VISIBLE);
				}
			}
		}
		
	}
	

	// Unregisters the receiver that initData registered on the same activity.
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(broadcastReceiver);
	};

}
