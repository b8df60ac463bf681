/*
 * Shows the phone's connected USB and TF disks and a badge with the number of pending transfers.
 * Disk data comes from polling the wifi_shd "additional" parameters through Cgi. Results reach the
 * handler, which rebuilds the list through getDiskInfos and schedules the next request 5 seconds
 * later. Lifecycle and show/hide callbacks start or stop that loop through isRun and
 * removeCallbacks. A receiver refreshes the badge from SmbTransferManager's download and upload
 * queues whenever any transfer broadcast arrives.
 */
package com.tornerio.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tornerio.adapter.DiskAdapter;
import com.tornerio.cgi.Cgi;
import com.tornerio.common.BaseFragement;
import com.tornerio.samba.transfer.SmbTransferManager;
import com.tornerio.utils.Utils;
import com.tornerio.vo.DiskInfo;
import com.tornerio.vo.WifiShd;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 网盘管理
 * 
 */
@SuppressLint("NewApi")
public class FileManagementFragment extends BaseFragement {

	/**
	 * true代表是本页面 默认 否则是需要刷新的页面即隐藏退出
	 */
	private boolean isShow = true;
	/**
	 * Gates the polling runnable. Clearing it stops the loop even when a late reply posts the
	 * runnable again.
	 */
	private boolean isRun = true;
	/**
	 * Lets the first onStart pass without starting a poll.
	 */
	private boolean isFirst = true;
	private View mBaseView;
	private LinearLayout upload_file_ll;
	private LinearLayout phone_ll;
	private ListView disk_list;
	private List<DiskInfo> diskInfos;
	private DiskAdapter diskAdapter;
	private TopBase topBase;
	private Cgi cgi;
	private WifiShd.Additional additional;
	private TextView pop_tv;
	private SmbTransferManager manager;
	private IntentFilter intentFilter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mBaseView = View.inflate(getActivity(), R.layout.file_management_frag, null);
		initView(mBaseView);
		initData();
		initEvent();
		return mBaseView;
	}

	@Override
	public void initView(View view) {
		upload_file_ll = (LinearLayout) view.findViewById(R.id.upload_file_ll);
		phone_ll = (LinearLayout) view.findViewById(R.id.phone_ll);
		disk_list = (ListView) view.findViewById(R.id.disk_list);
		topBase = new TopBase(view.findViewById(R.id.top));
		topBase.setCenterTitle(Utils.getStr(R.string.filefastpass), null);
		pop_tv = (TextView) view.findViewById(R.id.pop_tv);
	}

	@Override
	public void initData() {
		diskInfos = new ArrayList<DiskInfo>();
		// Two null entries fill the list until the first refresh. getDiskInfos also returns null
		// for a USB or TF slot with nothing inserted or mounted.
		diskInfos.add(null);
		diskInfos.add(null);
		diskAdapter = new DiskAdapter(getActivity(), diskInfos);
		disk_list.setAdapter(diskAdapter);

		// Cgi replies through this handler, which is why polling results arrive on the handler
		// rather than as a return value.
		cgi = new Cgi(handler);
		manager = SmbTransferManager.getInstance();
		// The badge starts from the current queue sizes and is hidden when both queues are empty.
		int size = manager.getDownLand().size() + manager.getUpLoad().size();
		pop_tv.setText(String.valueOf(size));
		pop_tv.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
		intentFilter = new IntentFilter();
		intentFilter.addAction("device_file_downland_caculater");
		intentFilter.addAction("device_file_downland_caculater_success");
		intentFilter.addAction("local_file_write_end");
		intentFilter.addAction("local_file_write_faild");
		intentFilter.addAction("device_file_unexists");
		// 上传
		intentFilter.addAction("local_file_upload_caculater");
		intentFilter.addAction("local_file_upload_caculater_success");
		intentFilter.addAction("local_file_unexists");
		intentFilter.addAction("device_file_write_end");
		intentFilter.addAction("device_file_write_faild");
		intentFilter.addAction("remove_transfer");
		// Registered on the host activity and unregistered in onDestroy.
		getActivity().registerReceiver(broadcastReceiver, intentFilter);
	}

	@Override
	public void initEvent() {
		upload_file_ll.setOnClickListener(clickListener);
		phone_ll.setOnClickListener(clickListener);
		disk_list.setOnItemClickListener(itemClickListener);
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Null placeholder rows do nothing when tapped; a real disk opens its root path in the
			// disk file manager.
			if (diskAdapter.getItem(position) != null) {
				DiskInfo diskInfo = (DiskInfo) diskAdapter.getItem(position);
				Intent intent = new Intent(getActivity(), DiskFileManagerActivity.class);
				LogUtils.i("---root path=" + diskInfo.getPath());
				intent.putExtra("root_path", diskInfo.getPath());
				intent.putExtra("root_name", diskInfo.getName());
				startActivity(intent);
			}
		}
	};

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.phone_ll:
				getActivity().startActivity(new Intent(getActivity(), LocalFileManagerActivity.class));
				getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
				break;

			case R.id.upload_file_ll:
				getActivity().startActivity(new Intent(getActivity(), TransferManagerActivity.class));
				getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
				break;
			default:
				break;
			}
		}
	};

	@SuppressWarnings("unused")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// What 1 carries a WifiShd.Additional. A null payload skips the refresh, which also
			// stops the 5 second loop.
			switch (msg.what) {
			case 1:

				additional = (WifiShd.Additional) msg.obj;
				if (additional != null) {
					refreshData(additional);
				}
				break;

			default:
				break;
			}
		}
	};

	Runnable getWifiShdRunnable = new Runnable() {

		@Override
		public void run() {
			if (cgi != null && isRun) {
				cgi.get_params(1, "wifi_shd", "additional");
			}
		}

	};

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast's action and extras are not read; any listed action simply triggers a
			// recount of both queues.
			int downSize = manager.getDownLand().size();
			int uploadSize = manager.getUpLoad().size();
			LogUtils.i("=========transfer size=" + (downSize + uploadSize));
			pop_tv.setText(String.valueOf(downSize + uploadSize));
			if (downSize + uploadSize > 0) {
				pop_tv.setVisibility(View.VISIBLE);
			} else {
				pop_tv.setVisibility(View.GONE);
			}

		}
	};

	@Override
	public void onStart() {
		super.onStart();
		if (cgi != null) {
			// Polling resumes on onStart only after the first start, and only while this page is
			// the visible one.
			if (!isFirst && isShow) {
				LogUtils.i("-----file----start");
				isRun = true;
				handler.post(getWifiShdRunnable);
			}
		}
		if (isFirst) {
			isFirst = false;
		}

	}

	@Override
	public void onStop() {

		super.onStop();

		LogUtils.i("----file-----stop");

		// Pending polls are dropped and isRun is cleared, so a reply already in flight cannot
		// restart the loop.
		handler.removeCallbacks(getWifiShdRunnable);

		isRun = false;

	}

	@Override
	public void onHiden() {
		super.onHiden();
		this.isShow = false;

		LogUtils.i("------file-------onhidden");
		handler.removeCallbacks(getWifiShdRunnable);

		isRun = false;
	}

	@Override
	public void onShow() {
		super.onShow();
		this.isShow = true;

		LogUtils.i("------file------show=true");
		if (cgi != null) {
			LogUtils.i("--------file-------onshow");

			isRun = true;
			// Removing any pending post first keeps a single polling loop running instead of two.
			handler.removeCallbacks(getWifiShdRunnable);
			handler.post(getWifiShdRunnable);
		}

	}

	/**
	 * Converts a bytes-per-second string to a number in b, kb or M units, trimmed to 5 characters.
	 * Example: "1536000" / 1024 / 1024 = 1.4648438, which becomes "1.464". A negative value gives
	 * "0", and null or empty gives null.
	 */
	private String cacuSpeedSize(String speed_string) {

		String sizeS = null;
		if (speed_string != null && !TextUtils.isEmpty(speed_string)) {
			float speed = Float.parseFloat(speed_string);
			if (speed < 0) {
				speed_string = "0";
			}
			if (speed < 1024) {
				sizeS = speed_string;
			} else if (speed < 1024 * 1024) {
				speed = speed / 1024;
				sizeS = getSpeedStr(speed, 5);
			} else {
				speed = speed / 1024;
				speed = speed / 1024;
				sizeS = getSpeedStr(speed, 5);
			}
		}
		return sizeS;
	}

	/**
	 * Returns the unit matching cacuSpeedSize's scaling: "b/s" below 1024 (negatives included),
	 * "kb/s" below 1048576, and "M/s" otherwise.
	 */
	public String cacuSpeed(String speed_string) {
		String speed = null;
		if (speed_string != null && !TextUtils.isEmpty(speed_string)) {
			float sp = Float.parseFloat(speed_string);
			if (sp < 0) {
				speed = "b/s";
			} else if (sp < 1024) {
				speed = "b/s";
			} else if (sp < 1024 * 1024) {
				speed = "kb/s";
			} else {
				speed = "M/s";
			}
		}
		return speed;
	}

	/**
	 * Cuts the float's text to maxLeng characters and drops a trailing dot. Example: 1234.5f gives
	 * "1234.5", which is cut to "1234." and then to "1234".
	 */
	private String getSpeedStr(float speed, int maxLeng) {
		String sp = speed + "";
		if (sp.length() > maxLeng) {
			sp = sp.substring(0, maxLeng);
			if (sp.endsWith(".")) {

				sp = sp.substring(0, sp.length() - 1);

			}
		}
		return sp;
	}

	/**
	 * 刷新盘符数据，并在5秒后再次请求
	 */
	private void refreshData(WifiShd.Additional additional) {
		// The whole list is replaced on each reply. The next request is then scheduled, which is
		// what keeps polling going.
		diskInfos.clear();
		diskInfos.addAll(getDiskInfos(additional));
		diskAdapter.notifyDataSetChanged();
		handler.postDelayed(getWifiShdRunnable, 5000);
	}

	/**
	 * 得到盘符信息
	 */
	private List<DiskInfo> getDiskInfos(WifiShd.Additional additional) {
		List<DiskInfo> diskInfos;
		long all, used;
		// Null input yields an empty list with no slot placeholders.
		if (additional == null) {
			diskInfos = new ArrayList<DiskInfo>();
		} else {
			diskInfos = new ArrayList<DiskInfo>();

			// usb
			if ("1".equals(additional.getUsb_insert())) {
				// 是否插入Usb卡
				if ("0".equals(additional.getUsb_mount())) {
					// usb未挂载
					diskInfos.add(null);
				} else {
					// usb挂载
					String[] allusb = additional.getUsb_mount().split("#");
					// Each "#"-separated entry is a comma list: [0] the name (used as
					// /mnt/<name>), [1] the free space subtracted from [2] the total, and [3]
					// passed through to DiskInfo. The inner array size is irrelevant because each
					// row is replaced by its split result.
					String[][] allinfo = new String[allusb.length][3];
					for (int i = 0; i < allusb.length; i++) {
						allinfo[i] = allusb[i].split(",");
					}

					for (String[] usbinfo : allinfo) {
						// Entries with fewer than four fields, or non-numeric sizes, are skipped
						// rather than shown.
						if (usbinfo.length < 4) {
							continue;
						}
						try {
							all = Long.parseLong(usbinfo[2]);
							used = all - Long.parseLong(usbinfo[1]);
						} catch (NumberFormatException e) {
							continue;
						}
						// Usage percent example: total 1000 with 250 free gives used 750 and
						// 100*750/1000 = 75. A zero total gives 0.
						diskInfos.add(new DiskInfo("/mnt/" + usbinfo[0], usbinfo[0], all, used, all > 0 ? (int) (100 * used / all) : 0, usbinfo[3],
								additional.getUsb_name(), DiskInfo.Usb_Type_USB));
					}
				}
			} else {
				// 没有插入
				diskInfos.add(null);
			}

			// tf
			if ("1".equals(additional.getTf_insert())) {
				// 是否插入Tf卡
				if ("0".equals(additional.getTf_mount())) {
					// tf未挂载
					diskInfos.add(null);
				} else {
					// tf挂载
					String[] alltf = additional.getTf_mount().split("#");
					// TF entries use the same field layout and skip rules as the USB entries.
					String[][] allinfo = new String[alltf.length][4];
					for (int i = 0; i < alltf.length; i++) {
						allinfo[i] = alltf[i].split(",");
					}
					for (String[] usbinfo : allinfo) {
						if (usbinfo.length < 4) {
							continue;
						}
						try {
							all = Long.parseLong(usbinfo[2]);
							used = all - Long.parseLong(usbinfo[1]);
						} catch (NumberFormatException e) {
							continue;
						}
						diskInfos.add(new DiskInfo("/mnt/" + usbinfo[0], usbinfo[0], all, used, all > 0 ? (int) (100 * used / all) : 0, usbinfo[3],
								additional.getTf_name(), DiskInfo.Usb_Type_TF));
					}
				}
			} else {
				// 没有插入
				diskInfos.add(null);
			}
		}

		return diskInfos;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Matches the registration made on the same activity in initData.
		getActivity().unregisterReceiver(broadcastReceiver);

	}

}
