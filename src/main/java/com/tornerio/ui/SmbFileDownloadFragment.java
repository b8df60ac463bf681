/*
 * Shows the download transfer list, lets the user filter it by time, status or file type, and
 * keeps the rows current as transfers progress. onCreateView runs initView, initData and initEvent
 * in that order, because initData fills views found by initView and registers a broadcast receiver
 * that onDestroy unregisters. transferInfos holds the manager's download list, showTransferInfos
 * holds the filtered list the adapter draws, and positionMap maps each transfer ID to its row
 * index in showTransferInfos. Every rebuild of the shown list also rebuilds that map. Transfer
 * broadcasts update one item and redraw only its row, while handler message 1 from the adapter
 * reloads the whole list.
 */
package com.tornerio.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tornerio.adapter.SmbDownlandAdapter;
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
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint({"NewApi", "ValidFragment"})
public class SmbFileDownloadFragment extends BaseFragement implements
		FragementInterface {
	private ListView update_list;
	private CheckBox update_times_sp, update_tasks_sp, update_fileType_sp;
	private SpinnerPopWindow spinnerPopWindow1, spinnerPopWindow2,
			spinnerPopWindow3;
	private SpinnerAdapter spinnerAdapter1, spinnerAdapter2, spinnerAdapter3;
	private String[] times, tasks, fileTypes;
	private DialogUtils dialogUtils;
	private SmbDownlandAdapter downlandAdapter;
	private SmbTransferManager transferManager;
	private LinearLayout menu_ll;
	private SmbTransferSort transferSort;
	private List<SmbTransferInfo> transferInfos, showTransferInfos;
	private View mBaseFragement;
	// Maps a transfer ID to its index in showTransferInfos. It is only valid for the current
	// contents of that list, so every path that refills the list clears and rebuilds it.
	private Map<Long, Integer> positionMap = new HashMap<Long, Integer>();
	// Passed to SmbDownlandAdapter in initData. Message what 1 reloads every transfer from the
	// manager, re-sorts it, rebuilds positionMap and redraws the list.
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				transferInfos.clear();
				transferInfos.addAll(transferManager.getDownLandList());
				positionMap.clear();
				showTransferInfos.clear();
				// The list is rebuilt with sortList over all transfers, the same ordering initData
				// uses. The choices shown on the three dropdown boxes are not reapplied here.
				showTransferInfos.addAll(transferSort.sortList(transferInfos));
				for (int i = 0; i < showTransferInfos.size(); i++) {
					positionMap.put(showTransferInfos.get(i).getTransferID(), i);
				}
				downlandAdapter.notifyDataSetChanged();
				LogUtils.i("======================删除刷新 数据个数="
						+ showTransferInfos.size());
				break;
			default:
				break;
			}
		};
	};
	// Only rows with status 4 react, which is the status the write-end broadcast sets. The file
	// path is the item's target folder plus "/" plus its name. A missing file shows a toast, a
	// directory does nothing, and any other file goes to openFile.
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (showTransferInfos.get(position).getStatus() == 4) {
				File file = new File(showTransferInfos.get(position)
						.getToPath()
						+ "/"
						+ showTransferInfos.get(position).getTrnsferName());
				if (!file.exists()) {
					Utils.Toast(Utils.getStr(R.string.file_unexists));
				} else {
					if (file.isDirectory()) {// 文件夹
					} else {
						openFile(file);
					}
				}
			}
		}
	};
	// Dropdown positions do not match sortFileType codes. Positions 0 to 5 pass 0, 2, 3, 4, 1 and
	// 5, so picking APP at position 4 passes code 1. The tag keeps the chosen position, not the
	// code.
	AdapterView.OnItemClickListener fileTypeItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			update_fileType_sp.setText(fileTypes[position]);
			update_fileType_sp.setTag(position);
			showTransferInfos.clear();
			// Each filter starts again from the full transferInfos, so filters do not stack.
			// Choosing a file type replaces whatever a time or status choice had shown.
			switch (position) {
			case 0:// 所有
				showTransferInfos.addAll(transferSort.sortFileType(
						transferInfos, 0));
				break;
			case 1:// 视频
				showTransferInfos.addAll(transferSort.sortFileType(
						transferInfos, 2));
				break;
			case 2:// 音乐
				showTransferInfos.addAll(transferSort.sortFileType(
						transferInfos, 3));
				break;
			case 3:// 图片
				showTransferInfos.addAll(transferSort.sortFileType(
						transferInfos, 4));
				break;
			case 4:// APP
				showTransferInfos.addAll(transferSort.sortFileType(
						transferInfos, 1));
				break;
			case 5:
				showTransferInfos.addAll(transferSort.sortFileType(
						transferInfos, 5));
				break;
			default:
				break;
			}
			// The row indexes change with the new list, so positionMap must be rebuilt before
			// broadcasts look rows up again.
			getPostionMap(showTransferInfos);
			downlandAdapter.notifyDataSetChanged();
		}

	};
	// Positions in the tasks dropdown map to status codes 0, 2 and 4 for sortStatus. Code 4 is the
	// status the click listener treats as finished.
	AdapterView.OnItemClickListener taskItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			update_tasks_sp.setText(tasks[position]);
			update_tasks_sp.setTag(position);
			showTransferInfos.clear();
			switch (position) {
			case 0:// 所有
				showTransferInfos.addAll(transferSort.sortStatus(transferInfos,
						0));
				break;
			case 1:// 下载中
				showTransferInfos.addAll(transferSort.sortStatus(transferInfos,
						2));
				break;
			case 2:// 已完成
				showTransferInfos.addAll(transferSort.sortStatus(transferInfos,
						4));
				break;
			case 3:// 已完成
				showTransferInfos.addAll(transferSort.sortStatus(transferInfos,
						4));
				break;
			default:
				break;
			}
			getPostionMap(showTransferInfos);
			downlandAdapter.notifyDataSetChanged();
		}

	};
	// Dropdown positions follow the order of the times array and pass the TimeType value at that
	// same position to sortTime.
	AdapterView.OnItemClickListener timeItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			update_times_sp.setText(times[position]);
			update_times_sp.setTag(position);
			showTransferInfos.clear();
			switch (position) {
			case 0:// 全部
				showTransferInfos.addAll(transferSort.sortTime(transferInfos,
						SmbTransferSort.TimeType.AllTime));
				break;
			case 1:// 今天
				showTransferInfos.addAll(transferSort.sortTime(transferInfos,
						SmbTransferSort.TimeType.Today));
				break;
			case 2:// 一周
				showTransferInfos.addAll(transferSort.sortTime(transferInfos,
						SmbTransferSort.TimeType.Week));
				break;
			case 3:// 一个月
				showTransferInfos.addAll(transferSort.sortTime(transferInfos,
						SmbTransferSort.TimeType.Month));
				break;

			default:
				break;
			}
			getPostionMap(showTransferInfos);
			downlandAdapter.notifyDataSetChanged();
		}

	};
	// Each button gets its File from the view tag set in createOpenOtherDialog and closes the
	// dialog first. It then sends an ACTION_VIEW intent with a forced MIME type, so the user can
	// open a file as text, audio, video or image whatever its name suggests.
	// FLAG_ACTIVITY_NEW_TASK is added to each intent.
	View.OnClickListener dialogClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.file:// 文档
				dialogUtils.dismiss();
				File file = (File) v.getTag();
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(android.content.Intent.ACTION_VIEW);
				Uri uri = Uri.fromFile(file);
				intent.setDataAndType(uri, "text/plain");
				startActivity(intent);
				break;
			case R.id.music:// 音乐
				dialogUtils.dismiss();
				File file1 = (File) v.getTag();
				Intent intent1 = new Intent();
				intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent1.setAction(android.content.Intent.ACTION_VIEW);
				Uri uri1 = Uri.fromFile(file1);
				intent1.setDataAndType(uri1, "audio/*");
				startActivity(intent1);
				break;
			case R.id.vedio:// 视频
				dialogUtils.dismiss();
				File file2 = (File) v.getTag();
				Intent intent2 = new Intent();
				intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent2.setAction(android.content.Intent.ACTION_VIEW);
				Uri uri2 = Uri.fromFile(file2);
				intent2.setDataAndType(uri2, "video/*");
				startActivity(intent2);
				break;
			case R.id.pic:// 图片
				dialogUtils.dismiss();
				File file3 = (File) v.getTag();
				Intent intent3 = new Intent();
				intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent3.setAction(android.content.Intent.ACTION_VIEW);
				Uri uri3 = Uri.fromFile(file3);
				intent3.setDataAndType(uri3, "image/*");
				startActivity(intent3);
				break;
			default:
				break;
			}
		}

	};
	// The three CheckBoxes act as dropdown buttons. Each popup is built on first use with the
	// width of menu_ll, which is laid out by the time a user can tap.
	CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.update_times_sp:
				if (isChecked) {
					if (spinnerPopWindow1 == null) {
						spinnerPopWindow1 = new SpinnerPopWindow(
								getActivity(), menu_ll.getWidth(),
								spinnerAdapter1, timeItemClickListener);
					}
					spinnerPopWindow1.showAsDropDown(update_times_sp, 0, 0);
					// Unchecking right away fires this listener again with isChecked false, which
					// runs the close branch below. The box therefore ends up unchecked after each
					// tap.
					buttonView.setChecked(false);
				} else {
					spinnerPopWindow1.close();
				}

				break;
			case R.id.update_tasks_sp:
				if (isChecked) {
					if (spinnerPopWindow2 == null) {
						spinnerPopWindow2 = new SpinnerPopWindow(
								getActivity(), menu_ll.getWidth(),
								spinnerAdapter2, taskItemClickListener);
					}
					spinnerPopWindow2.showAsDropDown(update_tasks_sp, 0, 0);
					buttonView.setChecked(false);
				} else {
					spinnerPopWindow2.close();
				}

				break;
			case R.id.update_fileType_sp:
				if (isChecked) {
					if (spinnerPopWindow3 == null) {
						spinnerPopWindow3 = new SpinnerPopWindow(
								getActivity(), menu_ll.getWidth(),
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
	private IntentFilter intentFilter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The fragment's whole view is inflated without a parent, and the three init steps run
		// before it is returned.
		mBaseFragement = View.inflate(getActivity(),
				R.layout.file_transfer_fragement, null);
		initView(mBaseFragement);
		initData();
		initEvent();
		return mBaseFragement;
	}

	/**
	 * 初始化控件
	 */
	public void initView(View view) {
		update_list = (ListView) view.findViewById(R.id.update_list);
		update_times_sp = (CheckBox) view.findViewById(R.id.update_times_sp);
		update_tasks_sp = (CheckBox) view.findViewById(R.id.update_tasks_sp);
		update_fileType_sp = (CheckBox) view
				.findViewById(R.id.update_fileType_sp);
		menu_ll = (LinearLayout) view.findViewById(R.id.menu_ll);
	}

	/**
	 * 获取数据
	 */
	public void initData() {
		// Besides reading data, this method registers the receiver and builds the adapters, so it
		// needs the views from initView and must run once per view.
		dialogUtils = DialogUtils.instance(getActivity());
		transferSort = SmbTransferSort.getInstance();
		// The string arrays feed both the dropdown adapters and the box labels. The listeners
		// index them by dropdown position, so their order must match the switch cases above.
		times = new String[] { Utils.getStr(R.string.alltime),
				Utils.getStr(R.string.onthesameday),
				Utils.getStr(R.string.withinaweek),
				Utils.getStr(R.string.withinamonth) };
		tasks = new String[] { Utils.getStr(R.string.alltask),
				Utils.getStr(R.string.downloading),
				Utils.getStr(R.string.completed) };
		fileTypes = new String[] { Utils.getStr(R.string.allfile),
				Utils.getStr(R.string.video_zzs),
				Utils.getStr(R.string.music_zzs),
				Utils.getStr(R.string.picture_zzs), "APP",
				Utils.getStr(R.string.other) };
		// These are the only actions the receiver handles. Each one is expected to carry the
		// extras excuted_id and transfer_info.
		intentFilter = new IntentFilter();
		intentFilter.addAction("device_file_downland_caculater");
		intentFilter.addAction("device_file_downland_caculater_success");
		intentFilter.addAction("local_file_write");
		intentFilter.addAction("local_file_write_end");
		intentFilter
				.addAction("local_file_write_faild");
		intentFilter.addAction("local_file_write_stop");
		intentFilter.addAction("device_file_unexists");
		intentFilter
				.addAction("local_storage_space_not_enough");
		// From API 33 a runtime receiver must declare whether it is exported.
		// RECEIVER_NOT_EXPORTED keeps broadcasts sent by other apps out.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(broadcastReceiver, intentFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(broadcastReceiver, intentFilter);
		}
		// Each icon array runs in the same order and has the same length as its string array, one
		// icon per entry.
		spinnerAdapter1 = new SpinnerAdapter(getActivity(), times, new int[] {
				R.drawable.all_time, R.drawable.today, R.drawable.week,
				R.drawable.month });
		// Each label and tag starts at entry 0, matching the unfiltered list built below.
		update_times_sp.setText(times[0]);
		update_times_sp.setTag(0);
		update_tasks_sp.setText(tasks[0]);
		update_tasks_sp.setTag(0);
		update_fileType_sp.setText(fileTypes[0]);
		update_fileType_sp.setTag(0);
		spinnerAdapter2 = new SpinnerAdapter(getActivity(), tasks, new int[] {
				R.drawable.all_task, R.drawable.downland_task,
				R.drawable.success_task });
		spinnerAdapter3 = new SpinnerAdapter(getActivity(), fileTypes,
				new int[] { R.drawable.menu_all_file, R.drawable.menu_vedio,
						R.drawable.menu_music, R.drawable.menu_img,
						R.drawable.menu_app, R.drawable.menu_other_file });
		transferManager = SmbTransferManager.getInstance();
		// transferInfos is the list object the manager returns, not a copy made here.
		transferInfos = transferManager.getDownLandList();
		LogUtils.i("============select size=" + transferInfos.size());
		showTransferInfos = new ArrayList<SmbTransferInfo>();
		showTransferInfos.addAll(transferSort.sortList(transferInfos));
		LogUtils.i("============show size=" + showTransferInfos.size());
		// This is the same index build that getPostionMap performs, done inline for the first
		// list.
		for (int i = 0; i < showTransferInfos.size(); i++) {
			positionMap.put(showTransferInfos.get(i).getTransferID(), i);
		}
		// The adapter holds showTransferInfos itself, so refilling that list and calling
		// notifyDataSetChanged is enough to redraw. The handler lets the adapter ask for the full
		// reload.
		downlandAdapter = new SmbDownlandAdapter(getActivity(),
				showTransferInfos, handler, 1);
		update_list.setAdapter(downlandAdapter);
	}

	/**
	 * 事件处理
	 */
	public void initEvent() {
		update_list.setOnItemClickListener(itemClickListener);
		update_times_sp.setOnCheckedChangeListener(changeListener);
		update_fileType_sp.setOnCheckedChangeListener(changeListener);
		update_tasks_sp.setOnCheckedChangeListener(changeListener);
	}

	// Rebuilds positionMap from the given list and logs each row index with its name. Callers pass
	// showTransferInfos.
	private void getPostionMap(List<SmbTransferInfo> showTransferInfos) {
		positionMap.clear();
		for (int i = 0; i < showTransferInfos.size(); i++) {
			LogUtils.i("----position=" + i + "----name="
					+ showTransferInfos.get(i).getTrnsferName());
			positionMap.put(showTransferInfos.get(i).getTransferID(), i);
		}
	}

	// APK-type files go to the installer. Documents, images, videos and music first try
	// FileUtils.openFile, and if that returns false the user picks a type in a dialog. Any other
	// type does nothing.
	private void openFile(File file) {
		FileUtils.FileType type = FileUtils.instance().getFileType(file.getName());
		switch (type) {
		case App:
			Utils.installApk(getActivity(), file.getAbsolutePath());
			break;
		case File:
			if (!FileUtils.instance().openFile(file, getActivity()))
				createOpenOtherDialog(file);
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
		default:
			break;
		}
	}

	// All four buttons share dialogClickListener and carry the same File as their tag, so the
	// listener needs only the button ID to choose a MIME type.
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

	// Handles transfer progress broadcasts by updating the item's length and status and then
	// redrawing its row.
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtils.i("=======revicer action=" + action);
			// The ID arrives as a string extra and is parsed to a Long so it matches the
			// positionMap keys.
			Long excutedID = Long.parseLong(intent.getStringExtra("excuted_id"));
			// The broadcast is ignored unless the ID is in positionMap and its index still falls
			// inside the shown list. For example, a mapped index of 5 with three shown items is
			// skipped.
			if (positionMap.containsKey(excutedID)
					&& showTransferInfos.size() - 1 >= positionMap
							.get(excutedID)) {
				SmbTransferExcuteInfo excuteInfo = intent
						.getParcelableExtra("transfer_info");
				SmbTransferInfo info = showTransferInfos.get(positionMap
						.get(excutedID));
				LogUtils.i("-------广播接收 id=" + excutedID);
				// The calculating action changes no field on the item but still reaches
				// refreshItem below.
				if ("device_file_downland_caculater"
						.equals(action)) {
				} else if ("device_file_downland_caculater_success"
						.equals(action)) {
					LogUtils.i("---计算完成");
					info.setAllLength(excuteInfo.getAllLength());
					info.setStatus(2);
				} else if ("local_file_write"
						.equals(action)) {
					LogUtils.i("正在写入---transed="
							+ excuteInfo.getTransferLength());
					info.setTransferLength(excuteInfo.getTransferLength());
					info.setAllLength(excuteInfo.getAllLength());
					info.setStatus(2);
				} else if ("local_file_write_end"
						.equals(action)) {
					LogUtils.i("---写入完成");
					info.setAllLength(excuteInfo.getAllLength());
					info.setStatus(4);
				} else if ("local_file_write_faild"
						.equals(action)) {
					LogUtils.i("---写入失败");
					// Write failure and low storage also ask the manager to stop the download. A
					// plain stop and a missing device file only mark the item with status 1.
					transferManager.stopDownland(excutedID);
					info.setStatus(1);
					Utils.Toast(info.getTrnsferName()
							+ Utils.getStr(R.string.down_faild));
				} else if ("local_file_write_stop"
						.equals(action)) {
					LogUtils.i("---停止传输任务");
					info.setStatus(1);
				} else if ("device_file_unexists"
						.equals(action)) {
					LogUtils.i("---设备端文件不存在");
					info.setStatus(1);
					Utils.Toast(info.getTrnsferName()
							+ Utils.getStr(R.string.file_unexists));
				} else if ("local_storage_space_not_enough"
						.equals(action)) {
					LogUtils.i("---本地剩余空间不足");
					transferManager.stopDownland(excutedID);
					info.setStatus(1);
					Utils.Toast(Utils.getStr(R.string.space_not_enough));
				}
				// The row is redrawn from the status and lengths in the broadcast's
				// SmbTransferExcuteInfo, not from info.
				refreshItem(excutedID, excuteInfo);
			}
		}
	};

	// Redraws a single visible row in place instead of calling notifyDataSetChanged. Rows that are
	// scrolled off screen are left alone and pick up the item's new fields from the adapter when
	// they scroll back.
	public void refreshItem(Long excutedID, SmbTransferExcuteInfo transferInfo) {
		if (positionMap.containsKey(excutedID)) {
			int position = positionMap.get(excutedID);
			int first = update_list.getFirstVisiblePosition();
			int last = update_list.getLastVisiblePosition();
			LogUtils.i("====status=" + transferInfo.getTransferStatus()
					+ "===refresh item position=" + position + "=====isRefresh="
					+ (position >= first && position <= last) + "===first="
					+ first + "===last=" + last);
			if (position >= first && position <= last) {
				// ListView children are numbered from the first visible row. With first at 3 and
				// position at 5, the row is child 2.
				View view = update_list.getChildAt(position - first);
				SmbDownlandAdapter.ViewHoder viewHoder = (SmbDownlandAdapter.ViewHoder) view
						.getTag();
				// Progress and speed change only when both lengths are nonzero, so the division
				// below never divides by zero.
				if (transferInfo.getAllLength() == 0
						|| transferInfo.getTransferLength() == 0) {
				} else {
					// The percent is the transferred length times 100 divided by the total. For
					// 250 of 1000 that is 25000 / 1000 = 25.
					long pro = (int) ((transferInfo.getTransferLength() * 100) / transferInfo
							.getAllLength());
					viewHoder.update_pro.setProgress((int) pro);
					viewHoder.update_predict.setText(Utils
							.getStr(R.string.speed) + transferInfo.getSpeed());
				}
				// Status 1 is the stopped state. The box is checked, speed shows 0KB/s, and the
				// stop area stays visible.
				if (transferInfo.getTransferStatus() == 1) {// 停止
					viewHoder.update_state_cb.setChecked(true);
					viewHoder.update_predict.setVisibility(View.VISIBLE);
					viewHoder.update_fileSzie_tv
							.setText(Utils.getStr(R.string.file_length)
									+ Formatter.formatFileSize(getActivity(),
											transferInfo.getAllLength()));
					viewHoder.update_predict
							.setText(Utils.getStr(R.string.speed) + "0KB/s");
					viewHoder.stop_ll.setVisibility(View.VISIBLE);
				} else if (transferInfo.getTransferStatus() == 0) {// 计算中
					viewHoder.update_fileSzie_tv
							.setText(Utils.getStr(R.string.file_length)
									+ Formatter.formatFileSize(getActivity(),
											transferInfo.getAllLength()));
					// This second setText replaces the size text set just above, so the row shows
					// the calculating string.
					viewHoder.update_fileSzie_tv
							.setText(Utils.getStr(R.string.cacu_ing));
					viewHoder.update_predict.setVisibility(View.GONE);
					viewHoder.stop_ll.setVisibility(View.VISIBLE);

				} else if (transferInfo.getTransferStatus() == 2) {// 传输中
					viewHoder.update_predict.setVisibility(View.VISIBLE);
					viewHoder.update_fileSzie_tv
							.setText(Utils.getStr(R.string.file_length)
									+ Formatter.formatFileSize(getActivity(),
											transferInfo.getAllLength()));
					viewHoder.stop_ll.setVisibility(View.VISIBLE);
					LogUtils.i("总大小=" + transferInfo.getAllLength()
							+ "=====已传输文件="
							+ transferInfo.getTransferLength());
					// The progress is recomputed only when the total is known, which guards the
					// division.
					if (transferInfo.getAllLength() > 0) {
						viewHoder.update_pro
								.setProgress((int) ((transferInfo
										.getTransferLength() * 100) / transferInfo
										.getAllLength()));
						LogUtils.i("update_pro="
								+ viewHoder.update_pro.getProgress());
					}
				} else if (transferInfo.getTransferStatus() == 4) {// 完成
					viewHoder.update_fileSzie_tv
							.setText(Utils.getStr(R.string.file_length)
									+ Formatter.formatFileSize(getActivity(),
											transferInfo.getAllLength()));

					viewHoder.update_predict.setVisibility(View.GONE);
					viewHoder.update_predict.setText(Utils.getStr(R.string.downland_end));
					// Status 4 fills the bar to its maximum whatever the lengths were. It hides
					// the speed and stop area and shows show_msg.
					viewHoder.update_pro.setProgress(viewHoder.update_pro
							.getMax());
					viewHoder.update_predict.setVisibility(View.GONE);
					viewHoder.stop_ll.setVisibility(View.GONE);
					viewHoder.show_msg.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in initData. It uses the activity that is still
		// attached at this point.
		getActivity().unregisterReceiver(broadcastReceiver);
	}
}
