/*
 * Shows the upload list in a ListView and lets the user narrow it by time, task state or file type
 * through three checkbox-triggered dropdown popups. On creation it copies every upload held by the
 * client transfer manager into transferInfos, sorts it into showTransferInfos, which backs the
 * adapter, and records each transfer ID's row in positionMap. Each popup choice refills
 * showTransferInfos from the full list using one criterion and rebuilds positionMap. A broadcast
 * receiver applies transfer broadcasts to the matching shown item, then redraws that row only if
 * it is on screen.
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

import com.tornerio.adapter.SpinnerAdapter;
import com.tornerio.adapter.UploadAdapter;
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
 * 功能: 上传Fragement
 */
@SuppressLint({ "NewApi", "ValidFragment" })
public class FileUploadFragement extends BaseFragement implements
		FragementInterface {

	// Root view, inflated once in onCreateView and returned as the fragment's view.
	private View mBaseFragement;
	// These checkboxes act as dropdown triggers: each shows the label of its current choice and
	// keeps the chosen menu index as its tag.
	private CheckBox update_times_sp, update_tasks_sp, update_fileType_sp;
	private ListView update_list;
	private SpinnerAdapter spinnerAdapter1, spinnerAdapter2, spinnerAdapter3;

	// Each popup is created on its first opening and reused after that, so it keeps its adapter
	// and click listener for the life of the fragment.
	private SpinnerPopWindow spinnerPopWindow1, spinnerPopWindow2,
			spinnerPopWindow3;

	private String[] times, tasks, fileTypes;

	private TransferManager transferManager;
	// transferInfos holds every upload, while showTransferInfos is the filtered, ordered subset
	// the adapter displays. The shown list is refilled in place so the adapter keeps the same list
	// reference.
	private List<TransferInfo> transferInfos, showTransferInfos;
	private List<UpdateInfo> infos;
	private TransferSort transferSort;
	private Map<Integer, TransferInfo> uploadsMap;
	// Maps a transfer ID to its row index in showTransferInfos. It must be rebuilt whenever
	// showTransferInfos changes, or broadcasts would update the wrong row.
	private Map<Integer, Integer> positionMap;

	private IntentFilter intentFilter;

	private LinearLayout menu_ll;
	private UploadAdapter uploadAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views are looked up first because initData writes to the checkboxes and the list;
		// listeners are attached last, once the adapters they use exist.
		mBaseFragement = View.inflate(getActivity(),
				R.layout.file_transfer_fragement, null);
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
		update_fileType_sp = (CheckBox) view
				.findViewById(R.id.update_fileType_sp);
		menu_ll = (LinearLayout) view.findViewById(R.id.menu_ll);
	}

	@Override
	public void initData() {

		// The order of each label array matches its icon array and the case order in the matching
		// item-click listener.
		times = new String[] { Utils.getStr(R.string.alltime),
				Utils.getStr(R.string.onthesameday),
				Utils.getStr(R.string.withinaweek),
				Utils.getStr(R.string.withinamonth) };
		tasks = new String[] { Utils.getStr(R.string.alltask),
				Utils.getStr(R.string.upploading),
				Utils.getStr(R.string.paused),
				Utils.getStr(R.string.completed) };
		fileTypes = new String[] { Utils.getStr(R.string.allfile),
				Utils.getStr(R.string.video_zzs),
				Utils.getStr(R.string.music_zzs),
				Utils.getStr(R.string.picture_zzs), "APP",
				Utils.getStr(R.string.other) };

		// These are the only actions the receiver below reacts to.
		intentFilter = new IntentFilter();
		intentFilter.addAction("local_file_caculater");
		intentFilter.addAction("local_file_caculater_success");
		intentFilter.addAction("device_file_write");
		intentFilter.addAction("device_file_write_end");
		intentFilter.addAction("device_file_write_faild");
		// On API 33 and later the receiver is registered as not exported, so broadcasts from other
		// apps are not delivered to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(broadcastReceiver, intentFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(broadcastReceiver, intentFilter);
		}

		spinnerAdapter1 = new SpinnerAdapter(getActivity(), times, new int[] {
				R.drawable.all_time, R.drawable.today, R.drawable.week,
				R.drawable.month });

		// Each trigger starts on index 0, the first "all" entry.
		update_times_sp.setText(times[0]);
		update_times_sp.setTag(0);
		update_tasks_sp.setText(tasks[0]);
		update_tasks_sp.setTag(0);
		update_fileType_sp.setText(fileTypes[0]);
		update_fileType_sp.setTag(0);

		spinnerAdapter2 = new SpinnerAdapter(getActivity(), tasks, new int[] {
				R.drawable.all_task, R.drawable.upload_task,
				R.drawable.stop_task, R.drawable.success_task });

		spinnerAdapter3 = new SpinnerAdapter(getActivity(), fileTypes,
				new int[] { R.drawable.menu_all_file, R.drawable.menu_vedio,
						R.drawable.menu_music, R.drawable.menu_img,
						R.drawable.menu_app, R.drawable.menu_other_file });

		transferManager = ClientManager.getTransferManager();
		transferInfos = new ArrayList<TransferInfo>();
		showTransferInfos = new ArrayList<TransferInfo>();
		transferSort = TransferSort.getInstance();
		uploadsMap = transferManager.getUploads();
		this.positionMap = new HashMap<Integer, Integer>();

		// Collects the map's values. Their map order does not matter because sortList sets the
		// display order.
		Iterator<Map.Entry<Integer, TransferInfo>> iterator = uploadsMap
				.entrySet().iterator();

		while (iterator.hasNext()) {
			Map.Entry<Integer, TransferInfo> entry = iterator.next();
			transferInfos.add(entry.getValue());
		}

		showTransferInfos.addAll(transferSort.sortList(transferInfos));

		// Builds the initial row map, the same way getPostionMap does.
		for (int i = 0; i < showTransferInfos.size(); i++) {
			positionMap.put(showTransferInfos.get(i).getTransferID(), i);
		}

		// The adapter is bound to showTransferInfos, so clearing and refilling that list and then
		// calling notifyDataSetChanged refreshes the display.
		uploadAdapter = new UploadAdapter(getActivity(), showTransferInfos);
		update_list.setAdapter(uploadAdapter);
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
			// Records the chosen label and index on the trigger.
			update_fileType_sp.setText(fileTypes[position]);
			update_fileType_sp.setTag(position);

			// Every filter starts again from the full transferInfos. Choosing one criterion
			// therefore drops the effect of the others, although their triggers keep showing their
			// old labels.
			showTransferInfos.clear();

			// Menu positions 0 to 5 pass codes 0, 2, 3, 4, 1, 5, so position 4 ("APP") passes 1.
			// An unexpected position leaves the list empty.
			switch (position) {
			case 0:
				showTransferInfos.addAll(transferSort.sortFileType(
						transferInfos, 0));
				break;
			case 1:
				showTransferInfos.addAll(transferSort.sortFileType(
						transferInfos, 2));
				break;
			case 2:
				showTransferInfos.addAll(transferSort.sortFileType(
						transferInfos, 3));
				break;
			case 3:
				showTransferInfos.addAll(transferSort.sortFileType(
						transferInfos, 4));
				break;
			case 4:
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

			// Row positions must be recomputed before the receiver looks up rows again.
			getPostionMap(showTransferInfos);
			uploadAdapter.notifyDataSetChanged();
		}
	};

	AdapterView.OnItemClickListener taskItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			update_tasks_sp.setText(tasks[position]);
			update_tasks_sp.setTag(position);

			showTransferInfos.clear();
			// Positions 0 to 3 pass codes 0, 2, 1, 4. For example, the third entry (position 2)
			// passes 1. Any other position leaves the list empty.
			switch (position) {
			case 0:
				showTransferInfos.addAll(transferSort.sortStatus(transferInfos,
						0));
				break;
			case 1:
				showTransferInfos.addAll(transferSort.sortStatus(transferInfos,
						2));
				break;
			case 2:
				showTransferInfos.addAll(transferSort.sortStatus(transferInfos,
						1));
				break;
			case 3:
				showTransferInfos.addAll(transferSort.sortStatus(transferInfos,
						4));
				break;

			default:
				break;
			}

			getPostionMap(showTransferInfos);
			uploadAdapter.notifyDataSetChanged();
		}
	};

	AdapterView.OnItemClickListener timeItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			update_times_sp.setText(times[position]);
			update_times_sp.setTag(position);

			showTransferInfos.clear();
			// Positions map in order onto the four TimeType values.
			switch (position) {
			case 0:
				showTransferInfos.addAll(transferSort.sortTime(transferInfos,
						TransferSort.TimeType.AllTime));
				break;
			case 1:
				showTransferInfos.addAll(transferSort.sortTime(transferInfos,
						TransferSort.TimeType.Today));
				break;
			case 2:
				showTransferInfos.addAll(transferSort.sortTime(transferInfos,
						TransferSort.TimeType.Week));
				break;
			case 3:
				showTransferInfos.addAll(transferSort.sortTime(transferInfos,
						TransferSort.TimeType.Month));
				break;

			default:
				break;
			}
			getPostionMap(showTransferInfos);
			uploadAdapter.notifyDataSetChanged();
		}
	};

	CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean checked) {

			// Checking a trigger opens its popup below it, sized to menu_ll's width. That width is
			// read at click time, after layout, so it is non-zero.
			switch (buttonView.getId()) {
			case R.id.update_times_sp:
				if (checked) {
					if (spinnerPopWindow1 == null) {
						spinnerPopWindow1 = new SpinnerPopWindow(
								getActivity(), menu_ll.getWidth(),
								spinnerAdapter1, timeItemClickListener);
					}
					spinnerPopWindow1.showAsDropDown(update_times_sp, 0, 0);
					// Unchecking lets the next tap check the box again. It also re-enters this
					// listener with checked false, which calls close() on the same popup. That
					// branch relies on the popup existing, which holds because a trigger only
					// becomes unchecked after a checked pass has created it.
					buttonView.setChecked(false);
				} else {
					spinnerPopWindow1.close();
				}
				break;
			case R.id.update_tasks_sp:
				if (checked) {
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
				if (checked) {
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

	// Clears the map, then rebuilds it from the list order and logs each row. For example, a
	// filtered list holding IDs 7 then 3 gives {7→0, 3→1}.
	private void getPostionMap(List<TransferInfo> showTransferInfos) {
		positionMap.clear();
		for (int i = 0; i < showTransferInfos.size(); i++) {
			LogUtils.i("----position=" + i + "----name="
					+ showTransferInfos.get(i).getTrnsferName());
			positionMap.put(showTransferInfos.get(i).getTransferID(), i);
		}
	}

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			int excutedID;
			// A missing or non-numeric excuted_id makes parseInt throw NumberFormatException (it
			// does so for null too), and the broadcast is ignored.
			try {
				excutedID = Integer.parseInt(intent
						.getStringExtra("excuted_id"));
			} catch (NumberFormatException e) {
				return;
			}

			// Only transfers in the current filtered list are updated. Uploads hidden by a filter
			// are skipped.
			if (positionMap.containsKey(excutedID)) {
				TransferExcuteInfo excuteInfo = intent
						.getParcelableExtra("transfer_info");
				if (excuteInfo == null) {
					return;
				}
				TransferInfo info = showTransferInfos.get(positionMap
						.get(excutedID));
				// The calculation-start action changes no fields but still reaches refreshItem.
				if ("local_file_caculater".equals(action)) {

				} else if ("local_file_caculater_success".equals(action)) {
					info.setAllLength(excuteInfo.getAllLength());
					info.setStatus(2);
				} else if ("device_file_write".equals(action)) {
					LogUtils.i("---transed=" + excuteInfo.getTransferLength());
					info.setTransferLength(excuteInfo.getTransferLength());
					info.setAllLength(excuteInfo.getAllLength());
					info.setStatus(2);
				} else if ("device_file_write_end".equals(action)) {
					LogUtils.i("---读取完成");
					info.setAllLength(excuteInfo.getAllLength());
					info.setStatus(4);
				} else if ("device_file_write_faild".equals(action)) {
					LogUtils.i("---读取失败");
					// A failed upload is removed from the transfer manager but stays in both
					// lists, marked with status 1, and a toast names it.
					transferManager.deleteUpload(excutedID);

					info.setStatus(1);
					Utils.Toast(info.getTrnsferName() + "上传出错");
				}
				// The row is redrawn from the broadcast's values, not from the item just changed.
				refreshItem(excutedID, excuteInfo);
			}
		}
	};

	// Touches only rows that are currently on screen. The child index is position minus the first
	// visible position: with first 5 and position 7, child 2 is updated. Off-screen rows are left
	// alone.
	public void refreshItem(int excutedID, TransferExcuteInfo transferInfo) {
		if (positionMap.containsKey(excutedID)) {
			int position = positionMap.get(excutedID);
			int first = update_list.getFirstVisiblePosition();
			int last = update_list.getLastVisiblePosition();

			if (position >= first && position <= last) {
				View view = update_list.getChildAt(position - first);
				UploadAdapter.ViewHoder viewHoder = (UploadAdapter.ViewHoder) view
						.getTag();

				// The percentage is transferred × 100 / total. For example, 512 of 2048 gives 25.
				// Requiring both values to be non-zero avoids dividing by zero and skips rows that
				// have no progress yet.
				if (transferInfo.getAllLength() != 0
						&& transferInfo.getTransferLength() != 0) {
					viewHoder.update_pro
							.setProgress((int) (transferInfo
									.getTransferLength() * 100 / transferInfo
									.getAllLength()));

					viewHoder.update_predict.setText("网速："
							+ transferInfo.getSpeed());
				}

				// Each status code selects which parts of the row are shown and which texts
				// change.
				if (transferInfo.getTransferStatus() == 1) {
					viewHoder.update_state_cb.setChecked(true);
					viewHoder.contral_ll.setVisibility(View.VISIBLE);
				} else if (transferInfo.getTransferStatus() == 3) {
					viewHoder.update_fileSzie_tv.setText(Utils
							.getStr(R.string.file_length)
							+ Formatter.formatFileSize(getActivity(),
									transferInfo.getAllLength()));

					viewHoder.update_fileSzie_tv.setText(Utils
							.getStr(R.string.cacu_ing));
					viewHoder.contral_ll.setVisibility(View.GONE);
				} else if (transferInfo.getTransferStatus() == 2) {
					viewHoder.update_fileSzie_tv.setText(Utils
							.getStr(R.string.file_length)
							+ Formatter.formatFileSize(getActivity(),
									transferInfo.getAllLength()));
					viewHoder.contral_ll.setVisibility(View.VISIBLE);

					// Guards the same division against a zero total.
					if (transferInfo.getAllLength() > 0) {
						viewHoder.update_pro
								.setProgress((int) (transferInfo
										.getTransferLength() * 100 / transferInfo
										.getAllLength()));
					}
				} else if (transferInfo.getTransferStatus() == 4) {
					viewHoder.contral_ll.setVisibility(View.GONE);
					viewHoder.update_predict.setText("上传完成");
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(broadcastReceiver);
	}
}
