/*
 * Follows one file copy, delete or move job in a dialog-style screen, picking the job by the id
 * and type passed in the launching intent. initData reads those extras, sets the title from the
 * type and registers a receiver for local and device job broadcasts. The receiver ignores any
 * broadcast whose excuted_id differs. Otherwise it updates the file name, count, size and progress
 * bar, and closes the screen when the job ends or fails. The hide button, the cancel button and an
 * outside touch only finish this activity; the receiver is unregistered in onDestroy.
 */
package com.tornerio.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvatec.client.vo.FileExcuteInfo;
import com.tornerio.common.MyBaseInterface;
import com.tornerio.utils.Utils;
import com.tornerio.vo.ExcutedInfo;

/**
 * 设备文件操作启动的dialog
 * 
 */
public class FileExcuteDialogActivity extends Activity implements
		MyBaseInterface {

	/**
	 * Intent extra keys: the job id matched against each broadcast's excuted_id, and the job type
	 * that picks the title.
	 */
	public static final String EXCUTE_ID = "excute_id";
	public static final String EXCUTE_TYPE = "excute_type";

	private LinearLayout excute_layout;
	private Button excute_hiden;
	private Button excute_cancle;

	private TextView hander_file_count_tv;
	private TextView hander_file_size_tv;
	private TextView hander_name_tv;
	private ProgressBar hander_pro;
	private TextView title;

	private long allLength; // 文件总大小
	private long excutedLength; // 当前文件已传输大小
	private int fileCount; // 文件数量
	/**
	 * Defaults to 0 when the launching intent has no EXCUTE_ID extra.
	 */
	private int excuted_id;
	private int excuteType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_excute_dialog);

		// initView must run first, because initData writes to title and initEvent attaches
		// listeners to the views it looks up.
		initView();
		initData();
		initEvent();
	}

	@Override
	public void initView() {
		excute_layout = (LinearLayout) findViewById(R.id.excute_layout);
		excute_hiden = (Button) findViewById(R.id.excute_hiden);
		excute_cancle = (Button) findViewById(R.id.excute_cancle);
		hander_file_count_tv = (TextView) findViewById(R.id.hander_file_count_tv);
		hander_file_size_tv = (TextView) findViewById(R.id.hander_file_size_tv);
		hander_name_tv = (TextView) findViewById(R.id.hander_name_tv);
		hander_pro = (ProgressBar) findViewById(R.id.hander_pro);
		title = (TextView) findViewById(R.id.title);
	}

	@Override
	public void initData() {
		excuted_id = getIntent().getIntExtra(EXCUTE_ID, 0);
		excuteType = getIntent().getIntExtra(EXCUTE_TYPE, 0);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("local_file_copy");
		intentFilter.addAction("local_file_delete");
		intentFilter.addAction("local_file_move");
		intentFilter.addAction("device_file_copy");
		intentFilter.addAction("device_file_delete");
		intentFilter.addAction("device_file_move");
		intentFilter.addAction("local_file_caculater");
		intentFilter.addAction("local_file_caculater_success");
		intentFilter.addAction("local_file_copy_success");
		intentFilter.addAction("local_file_delete_success");
		intentFilter.addAction("local_file_move_success");
		intentFilter.addAction("device_file_copy_sucess");
		intentFilter.addAction("device_file_copy_faild");
		intentFilter.addAction("device_file_delete_sucess");
		intentFilter.addAction("device_file_delete_faild");
		intentFilter.addAction("device_file_move_sucess");
		intentFilter.addAction("device_file_move_faild");
		// Registered once per creation and paired with unregisterReceiver in onDestroy. The
		// actions fall into progress updates (counting, per-file progress) and end signals
		// (success or failure).
		registerReceiver(broadcastReceiver, intentFilter);

		// 1复制 2删除 3移动
		switch (excuteType) {
		case ExcutedInfo.ExcuteType.CopyFile:
			title.setText(Utils.getStr(R.string.copy));
			break;
		case ExcutedInfo.ExcuteType.DeleteFile:
			title.setText(Utils.getStr(R.string.delete));
			break;
		case ExcutedInfo.ExcuteType.MoveFile:
			title.setText(Utils.getStr(R.string.move));
			break;

		// Any other type keeps the title set in the layout.
		default:
			break;
		}
	}

	@Override
	public void initEvent() {
		// The listener does nothing for excute_layout, but having one makes that view consume its
		// own touches, so they do not reach onTouchEvent, which would close the screen.
		excute_layout.setOnClickListener(clickListener);
		excute_hiden.setOnClickListener(clickListener);
		excute_cancle.setOnClickListener(clickListener);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Hide and cancel both only finish this activity; nothing here tells the job itself to
			// stop.
			case R.id.excute_hiden:
				finish();
				break;
			case R.id.excute_cancle:
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Runs for touches that no view consumed, so any such touch closes the dialog and is
		// reported as handled.
		finish();
		return true;
	}

	/**
	 * 用于判断复制的是否是同一个文件 弹出框要和复制进度对应
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@SuppressWarnings("deprecation")
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			abortBroadcast();
			// The id arrives as a string extra and is parsed. Broadcasts for other jobs are
			// dropped so that the progress shown belongs to this dialog's job only.
			int excutedID = Integer.parseInt(intent.getStringExtra("excuted_id"));
			if (excutedID == excuted_id) {
				if ("local_file_caculater".equals(action)) {
					allLength = Long.parseLong(intent.getStringExtra("all_length"));
					fileCount = Integer.parseInt(intent.getStringExtra("file_count"));
					hander_file_size_tv.setText(Utils.getStr(R.string.file_length) + Formatter.formatFileSize(FileExcuteDialogActivity.this, allLength));
					hander_file_count_tv.setText(Utils.getStr(R.string.file_num) + fileCount);
				} else if ("local_file_caculater_success".equals(action)) {
					allLength = Long.parseLong(intent.getStringExtra("all_length"));
					fileCount = Integer.parseInt(intent.getStringExtra("file_count"));
					hander_file_size_tv.setText(Utils.getStr(R.string.file_length) + Formatter.formatFileSize(FileExcuteDialogActivity.this, allLength));
					hander_file_count_tv.setText(Utils.getStr(R.string.file_num) + fileCount);
					excute_cancle.setText(Utils.getStr(R.string.cancle));
					excute_cancle.setClickable(true);
				} else if ("local_file_copy".equals(action) || "local_file_delete".equals(action)
						|| "local_file_move".equals(action)) {
					allLength = Long.parseLong(intent.getStringExtra("all_length"));
					fileCount = Integer.parseInt(intent.getStringExtra("file_count"));
					hander_name_tv.setText(intent.getStringExtra("file_name"));
					hander_file_count_tv.setText(Utils.getStr(R.string.file_num) + fileCount);
					hander_file_size_tv.setText(Utils.getStr(R.string.file_length) + Formatter.formatFileSize(FileExcuteDialogActivity.this, allLength));
					excutedLength = Long.parseLong(intent.getStringExtra("excuted_length"));
					// The bar shows a percentage, and the zero checks avoid dividing by zero.
					// Example: 250 of 1000 bytes gives 250*100/1000 = 25.
					if (excutedLength != 0 && allLength != 0) {
						hander_pro.setProgress((int) (excutedLength * 100 / allLength));
					}
				} else if (action.startsWith("local_file_") && action.endsWith("_success")) {
					hander_pro.setProgress(hander_pro.getMax());
					finish();
					Utils.Toast(Utils.getStr("local_file_copy_success".equals(action) ? R.string.file_copy_success
							: "local_file_delete_success".equals(action) ? R.string.file_deleted_successfully : R.string.move_success));
				} else if ("device_file_copy".equals(action) || "device_file_delete".equals(action)
						|| "device_file_move".equals(action)) {
					// Device jobs carry their progress in a FileExcuteInfo, read as NotifyManager reads it.
					FileExcuteInfo fileExcuteInfo = intent.getParcelableExtra("file_excute_info");
					allLength = fileExcuteInfo.getAllLength();
					// The info holds the count as a wider type, which is narrowed to int for
					// display.
					fileCount = (int) fileExcuteInfo.getFileCount();
					excutedLength = fileExcuteInfo.getExcutedLength();
					hander_name_tv.setText(fileExcuteInfo.getName());
					hander_file_count_tv.setText(Utils.getStr(R.string.file_num) + fileCount);
					hander_file_size_tv.setText(Utils.getStr(R.string.file_length) + Formatter.formatFileSize(FileExcuteDialogActivity.this, allLength));
					if (excutedLength != 0 && allLength != 0) {
						hander_pro.setProgress((int) (excutedLength * 100 / allLength));
					}
				} else if (action.endsWith("_sucess")) {
					// A device job's end ("sucess" as the device jobs spell it) closes the dialog.
					hander_pro.setProgress(hander_pro.getMax());
					finish();
				} else if (action.endsWith("_faild")) {
					finish();
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}
}
