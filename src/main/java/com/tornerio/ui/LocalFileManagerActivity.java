package com.tornerio.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tornerio.adapter.ChooseDeviceAdapter;
import com.tornerio.adapter.FileMenuAdapter;
import com.tornerio.adapter.FilePathListAdapter;
import com.tornerio.adapter.LocalFileListAdapter;
import com.tornerio.adapter.MenuAdapter;
import com.tornerio.cgi.Cgi;
import com.tornerio.common.BaseActivityImpl;
import com.tornerio.common.BaseFragement;
import com.tornerio.common.MyBaseInterface;
import com.tornerio.utils.DialogUtils;
import com.tornerio.utils.FileSort;
import com.tornerio.utils.FileUtils;
import com.tornerio.utils.NotifyManager;
import com.tornerio.utils.Utils;
import com.tornerio.utils.WifiAdmin;
import com.tornerio.view.GridMenuPopWindow;
import com.tornerio.view.HorizontalListView;
import com.tornerio.view.SearchPopWindow;
import com.tornerio.vo.BaseFileInfo;
import com.tornerio.vo.DiskInfo;
import com.tornerio.vo.ExcutedInfo;
import com.tornerio.vo.FileMenu;
import com.tornerio.vo.FloderPath;
import com.tornerio.vo.MenuData;
import com.tornerio.vo.WifiShd;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 所有文件
 */
@SuppressLint({ "NewApi", "ValidFragment" })
public class LocalFileManagerActivity extends BaseActivityImpl implements MyBaseInterface {

	private Button excute_cancle;
	private List<File> checkedFiles;// 选中的文件
	private int file_count, app_count, music_count, vedio_count, img_count;
	private Cgi cgi;
	private DialogUtils dialogUtils;
	private EditText createfile_tv;// 新建文件的名字
	private HorizontalListView file_path_list;// 多级目录名称
	private List<DiskInfo> diskInfos;
	private NotifyManager notifyManager;// 通知
	private ListView file_list;// 文件列表
	private LinearLayout file_menu_ll, menu_cancle_ll, menu_copy_ll;// 文件动作菜單
	private TextView apk_count_tv, file_count_tv, img_count_tv, vedio_count_tv, music_count_tv, file_isnull_tv;
	private TextView hander_name_tv, hander_file_size_tv, hander_file_count_tv;
	private ProgressBar hander_pro;
	private EditText rename_tv;
	private boolean isMove = false, showPartFile = false;// 是否剪切，及是否显示部分文件（如只显示图片）
	private List<FloderPath> floderPaths;// 目录路径
	private long fileSize, deleteFileSize = 0;// 文件大小
	private List<File> appFiles, picFiles, vedioFiles, musicFiles, fileFiles;// 文件
	private File parentFile;
	private LocalFileListAdapter fileListAdapter;
	private FilePathListAdapter filePathListAdapter;
	private LinearLayout menu_copy, file_type_ll, file_operation_ll;// 文件动作
	private CheckBox useAll_ck, file_type_ck, file_operation_ck;
	private SearchPopWindow searchPopWindow;// 搜索框
	private WifiShd.Additional additional;
	private WifiAdmin admin;
	private Vibrator vibrator;// 震动
	private boolean isSetShakeEnd = true;// 是否设置摇一摇结束监听完成
	private boolean isExists = false;
	private int longClickPosition;

	private List<File> sameFiles;
	private List<File> skipFile;// 跳过的文件
	private List<File> converFile;// 覆盖的文件
	private int excutedID, excuted_id;
	private BaseFragement.TopBase topBase;
	private GridMenuPopWindow gridMenuPopWindow1, gridMenuPopWindow2;
	private SensorManager mSensorManager;
	private FileMenuAdapter fileMenuAdapter, shareFileMenuAdapter;
	private List<FileMenu> fileMenus, shareFileMenus;
	private MenuAdapter menuAdapter1, menuAdapter2;
	private List<MenuData> menuDatas1, menuDatas2;
	private IntentFilter intentFilter;
	private View fileTypePositionView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_file_manager_fragement);
		initView();
		initData();
		initEvent();
	}

	@Override
	public void initView() {
		topBase = new BaseFragement.TopBase(findViewById(R.id.top));
		topBase.setLeftTitle(R.drawable.back, null, clickListener);
		topBase.setCenterTitle(Utils.getStr(R.string.Localfilemanagement), null);
		topBase.setRightTitle(R.drawable.search, null, clickListener);
		file_path_list = (HorizontalListView) findViewById(R.id.file_path_list);
		file_list = (ListView) findViewById(R.id.file_list);

		menu_copy = (LinearLayout) findViewById(R.id.menu_copy);
		menu_cancle_ll = (LinearLayout) findViewById(R.id.menu_cancle_ll);
		menu_copy_ll = (LinearLayout) findViewById(R.id.menu_copy_ll);
		file_count_tv = (TextView) findViewById(R.id.file_count_tv);
		apk_count_tv = (TextView) findViewById(R.id.apk_count_tv);
		img_count_tv = (TextView) findViewById(R.id.img_count_tv);
		vedio_count_tv = (TextView) findViewById(R.id.vedio_count_tv);
		music_count_tv = (TextView) findViewById(R.id.music_count_tv);
		file_isnull_tv = (TextView) findViewById(R.id.file_isnull_tv);

		file_type_ll = (LinearLayout) findViewById(R.id.file_type_ll);
		file_operation_ll = (LinearLayout) findViewById(R.id.file_operation_ll);
		file_type_ck = (CheckBox) findViewById(R.id.file_type_ck);
		file_operation_ck = (CheckBox) findViewById(R.id.file_operation_ck);
		file_menu_ll = (LinearLayout) findViewById(R.id.file_menu_ll);
	}

	@Override
	public void initData() {
		fileTypePositionView = findViewById(R.id.all_file_fl);
		cgi = new Cgi(handler);
		notifyManager = NotifyManager.instance(this);
		dialogUtils = DialogUtils.instance(this);
		String secondPath = Utils.getSecondExtrage();
		if (secondPath != null) {
			parentFile = new File(secondPath).getParentFile();
		} else {
			parentFile = Environment.getExternalStorageDirectory().getAbsoluteFile();
		}

		admin = new WifiAdmin(this);
		vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);

		dialogUtils = DialogUtils.instance(this);
		dialogUtils.setCancle(false);

		floderPaths = new ArrayList<FloderPath>();

		List<FloderPath> floderPathsTemp = new ArrayList<FloderPath>();
		File fileTemp = parentFile;
		while (fileTemp != null) {
			LogUtils.i("----filename=" + fileTemp.getName());
			floderPathsTemp.add(new FloderPath(TextUtils.isEmpty(fileTemp.getName()) ? Utils.getStr(R.string.local_file) : fileTemp.getName(), fileTemp));
			fileTemp = fileTemp.getParentFile();
		}
		for (int i = floderPathsTemp.size() - 1; i >= 0; i--) {
			floderPaths.add(floderPathsTemp.get(i));
		}
		filePathListAdapter = new FilePathListAdapter(this, floderPaths);
		file_path_list.setAdapter(filePathListAdapter);
		file_path_list.scrollTo(Integer.MAX_VALUE);

		menuDatas1 = new ArrayList<MenuData>();
		menuDatas1.add(new MenuData(R.drawable.sortmovie, Utils.getStr(R.string.video_zzs)));
		menuDatas1.add(new MenuData(R.drawable.sortmusic, Utils.getStr(R.string.music_zzs)));
		menuDatas1.add(new MenuData(R.drawable.sortimage, Utils.getStr(R.string.picture_zzs)));
		menuDatas1.add(new MenuData(R.drawable.sortfile, Utils.getStr(R.string.document)));
		menuDatas1.add(new MenuData(R.drawable.app_file, Utils.getStr(R.string.app)));
		menuDatas1.add(new MenuData(R.drawable.sortother, Utils.getStr(R.string.allfile)));

		menuDatas2 = new ArrayList<MenuData>();
		menuDatas2.add(new MenuData(R.drawable.menu_update, Utils.getStr(R.string.upload)));
		menuDatas2.add(new MenuData(R.drawable.menu_copy, Utils.getStr(R.string.copy)));
		menuDatas2.add(new MenuData(R.drawable.menu_delete, Utils.getStr(R.string.delete)));
		menuDatas2.add(new MenuData(R.drawable.menu_move, Utils.getStr(R.string.move)));
		menuDatas2.add(new MenuData(R.drawable.menu_rename, Utils.getStr(R.string.rename)));
		menuDatas2.add(new MenuData(R.drawable.menu_newfile, Utils.getStr(R.string.new_zzs)));

		fileMenus = new ArrayList<FileMenu>();
		fileMenus.add(new FileMenu(R.drawable.file_open, Utils.getStr(R.string.open_files)));
		fileMenus.add(new FileMenu(R.drawable.menu_update, Utils.getStr(R.string.upload)));
		fileMenus.add(new FileMenu(R.drawable.menu_delete, Utils.getStr(R.string.delete)));

		shareFileMenus = new ArrayList<FileMenu>();
		shareFileMenus.add(new FileMenu(R.drawable.file_open, Utils.getStr(R.string.open_files)));
		shareFileMenus.add(new FileMenu(R.drawable.menu_update, Utils.getStr(R.string.upload)));
		shareFileMenus.add(new FileMenu(R.drawable.menu_delete, Utils.getStr(R.string.delete)));
		shareFileMenus.add(new FileMenu(R.drawable.file_share, Utils.getStr(R.string.share)));

		fileMenuAdapter = new FileMenuAdapter(this, fileMenus);
		shareFileMenuAdapter = new FileMenuAdapter(this, shareFileMenus);
	}

	@Override
	public void initEvent() {
		file_list.setOnItemLongClickListener(itemLongClickListener);
		file_list.setOnItemClickListener(itemClickListener);
		file_path_list.setOnItemClickListener(filePathItemClickListener);
		menu_copy_ll.setOnClickListener(clickListener);
		menu_cancle_ll.setOnClickListener(clickListener);
		file_operation_ll.setOnClickListener(clickListener);
		file_type_ll.setOnClickListener(clickListener);
		findViewById(R.id.apk_fl).setOnClickListener(clickListener);
		findViewById(R.id.all_file_fl).setOnClickListener(clickListener);
		findViewById(R.id.pic_fl).setOnClickListener(clickListener);
		findViewById(R.id.vedio_fl).setOnClickListener(clickListener);
		findViewById(R.id.music_fl).setOnClickListener(clickListener);
		findViewById(R.id.file_fl).setOnClickListener(clickListener);
		findViewById(R.id.close).setOnClickListener(clickListener);
	}

	@Override
	protected void onStart() {
		super.onStart();
		String shake = (String) Utils.shareGet("shake_" + Utils.shareGet("connect_bssid", ""), "1");
		if ("1".equals(shake)) {
			mSensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
			mSensorManager.registerListener(sensorEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtils.i("++++++++++++++++++++++++onResume");
		refreshLocal();
	}

	/**
	 * 注册删除进度广播
	 */
	private void registDelete() {
		if (intentFilter != null) {
			unregisterReceiver(localFileReceiver);
		}
		intentFilter = new IntentFilter();
		intentFilter.addAction("local_file_caculater");
		intentFilter.addAction("local_file_caculater_success");
		intentFilter.addAction("local_file_delete");
		intentFilter.addAction("local_file_delete_success");
		registerReceiver(localFileReceiver, intentFilter);
	}

	private void registMove() {
		if (intentFilter != null) {
			unregisterReceiver(localFileReceiver);
		}
		intentFilter = new IntentFilter();
		intentFilter.addAction("local_file_caculater");
		intentFilter.addAction("local_file_caculater_success");
		intentFilter.addAction("local_file_move");
		intentFilter.addAction("local_file_move_success");
		registerReceiver(localFileReceiver, intentFilter);
	}

	private void registCopy() {
		if (intentFilter != null) {
			unregisterReceiver(localFileReceiver);
		}
		intentFilter = new IntentFilter();
		intentFilter.addAction("local_file_caculater");
		intentFilter.addAction("local_file_caculater_success");
		intentFilter.addAction("local_file_copy");
		intentFilter.addAction("local_file_copy_success");
		registerReceiver(localFileReceiver, intentFilter);
	}

	private void unRegist() {
		if (intentFilter != null) {
			unregisterReceiver(localFileReceiver);
			intentFilter = null;
		}
	}

	/**
	 * 刷新数据
	 */
	public void refreshLocal() {
		showPartFile = false;
		if (parentFile.listFiles() == null) {
			fileListAdapter = new LocalFileListAdapter(this, new File[0], handler);
			file_list.setAdapter(fileListAdapter);
		} else {
			file_isnull_tv.setVisibility(View.GONE);
			file_list.setEnabled(true);
			if (fileListAdapter == null) {
				fileListAdapter = new LocalFileListAdapter(this, sortFileList(parentFile.listFiles()), handler);
				file_list.setAdapter(fileListAdapter);
				refreshCount(parentFile.listFiles());
			} else {
				LogUtils.i("-----refresh list");
				file_isnull_tv.setVisibility(View.GONE);
				if (parentFile.listFiles() == null) {
					file_isnull_tv.setText(Utils.getStr(R.string.floder_not_visit));
					file_isnull_tv.setVisibility(View.VISIBLE);
					file_list.setEnabled(false);
					refreshCount(new File[0]);
				} else if (parentFile.listFiles().length == 0) {
					file_isnull_tv.setText(Utils.getStr(R.string.floder_empty));
					file_isnull_tv.setVisibility(View.VISIBLE);
					file_list.setEnabled(false);
					refreshCount(parentFile.listFiles());
				} else {
					fileListAdapter.refresh(sortFileList(parentFile.listFiles()));
					refreshCount(parentFile.listFiles());
				}
			}
		}
		refreshCount(parentFile.listFiles());
		fileTypePositionView.performClick();
	}

	/**
	 * 刷新数量
	 * 
	 * @param fileInfos
	 */
	private void refreshCount(File[] fileInfos) {
		if (appFiles == null) {
			appFiles = new ArrayList<File>();
			fileFiles = new ArrayList<File>();
			picFiles = new ArrayList<File>();
			musicFiles = new ArrayList<File>();
			vedioFiles = new ArrayList<File>();
		} else {
			appFiles.clear();
			fileFiles.clear();
			picFiles.clear();
			musicFiles.clear();
			vedioFiles.clear();
		}
		app_count = 0;
		img_count = 0;
		file_count = 0;
		vedio_count = 0;
		music_count = 0;
		if (fileInfos != null) {
			for (File file : fileInfos) {
				if (file.isFile()) {
					switch (FileUtils.instance().getFileType(file.getName())) {
					case App: {
						app_count++;
						appFiles.add(file);
						break;
					}
					case Img: {
						img_count++;
						picFiles.add(file);
						break;
					}
					case Vedio: {
						vedio_count++;
						vedioFiles.add(file);
						break;
					}
					case Music: {
						music_count++;
						musicFiles.add(file);
						break;
					}
					case File: {
						file_count++;
						fileFiles.add(file);
						break;
					}
					default:
						break;
					}
				}
			}
			apk_count_tv.setVisibility(app_count > 0 ? View.VISIBLE : View.GONE);
			apk_count_tv.setText(String.valueOf(app_count));
			img_count_tv.setVisibility(img_count > 0 ? View.VISIBLE : View.GONE);
			img_count_tv.setText(String.valueOf(img_count));
			vedio_count_tv.setVisibility(vedio_count > 0 ? View.VISIBLE : View.GONE);
			vedio_count_tv.setText(String.valueOf(vedio_count));
			music_count_tv.setVisibility(music_count > 0 ? View.VISIBLE : View.GONE);
			music_count_tv.setText(String.valueOf(music_count));
			file_count_tv.setVisibility(file_count > 0 ? View.VISIBLE : View.GONE);
			file_count_tv.setText(String.valueOf(file_count));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {

			if (fileListAdapter.getCheckVisibility()) {
				normal();
			} else {
				file_isnull_tv.setVisibility(View.GONE);
				file_list.setEnabled(true);
				if (showPartFile) {
					showPartFile = false;
					fileTypePositionView = findViewById(R.id.all_file_fl);
					fileListAdapter.refresh(sortFileList(parentFile.listFiles()));
					refreshCount(parentFile.listFiles());
				} else {
					if (parentFile.getParent() == null) {
						if (isExists) {
							finish();
						} else {
							isExists = true;
							Utils.Toast(Utils.getStr(R.string.root_dir));
							handler.postDelayed(existsRunnable, 3000);
						}
					} else {
						parentFile = parentFile.getParentFile();
						floderPaths.remove(floderPaths.size() - 1);
						filePathListAdapter.notifyDataSetChanged();
						file_path_list.scrollTo(Integer.MAX_VALUE);
						fileListAdapter.refresh(sortFileList(parentFile.listFiles()));
						refreshCount(parentFile.listFiles());
					}
				}
			}
			break;
		}
		default:
			break;
		}
		return true;
	}

	Runnable existsRunnable = new Runnable() {

		@Override
		public void run() {
			isExists = false;
		}
	};

	/**
	 * 显示SD卡操作警告框
	 */
	private void createExplainDialog() {
		View mbaseView = View.inflate(LocalFileManagerActivity.this, R.layout.explain_dialog, null);
		TextView title = (TextView) mbaseView.findViewById(R.id.title);
		title.setText(Utils.getStr(R.string.warning));
		TextView message = (TextView) mbaseView.findViewById(R.id.message);
		message.setText(Utils.getStr(R.string.sd_message));
		Button button = (Button) mbaseView.findViewById(R.id.explain_ok);
		button.setText(Utils.getStr(R.string.iknow));
		button.setOnClickListener(clickListener);
		dialogUtils.showMyDialog(mbaseView);
	}

	private List<File> regexFiles(String edit, File[] files) {
		List<File> fileInfos = new ArrayList<File>();
		if (files != null && edit != null) {
			for (File file : files) {
				// 搜索内容按普通文本匹配
				if (file.getName().toLowerCase().matches("^(.*)" + Pattern.quote(edit.toLowerCase()) + "(.*)$")) {
					fileInfos.add(file);
				}
			}
		}
		return fileInfos;
	}

	private void showRename() {
		if (fileListAdapter.getCheckNum() != 1) {
			Utils.Toast(Utils.getStr(R.string.rename_fail));
		} else {
			checkedFiles = fileListAdapter.getCheckedFile();
			createRenameDialog(checkedFiles.get(0));
		}
	}

	private void showCopy(boolean isMove) {
		menu_copy_ll.setTag(isMove);
	}

	/**
	 * 隐藏所有菜单
	 */
	private void hidenAllMenu() {
		fileListAdapter.setCheckVisibility(false);
		menu_copy.setVisibility(View.GONE);
	}

	private File[] sortFileList(File[] refreshFiles) {// 排序文件
		File[] files = null;
		if (refreshFiles == null || refreshFiles.length == 0) {
			files = new File[0];
		} else {
			List<File> listFiles = FileSort.getArrayList(refreshFiles[0].getParentFile(), (byte) 0);
			files = listFileToArrayFile(listFiles);
		}
		return files;
	}

	private List<File> sortFileList(List<File> refreshFiles) {// 排序文件
		List<File> files = null;
		if (refreshFiles == null || refreshFiles.size() == 0) {
			files = new ArrayList<File>();
		} else {
			files = FileSort.getArrayList(refreshFiles, (byte) 0);

		}
		return files;
	}

	private File[] listFileToArrayFile(List<File> files) {
		File[] array_file = new File[files.size()];
		for (int i = 0; i < array_file.length; i++) {
			array_file[i] = files.get(i);
		}
		return array_file;
	}

	private void openFile(File file) {
		switch (FileUtils.instance().getFileType(file.getName())) {
		case App:
			Utils.installApk(this, file.getAbsolutePath());
			break;
		case Img: {
			int img_position = 0;
			Intent intent = new Intent(this, DragImageActivity.class);
			ArrayList<String> imgs = new ArrayList<String>();
			for (int i = 0; i < picFiles.size(); i++) {
				if (file.getAbsolutePath().equals(picFiles.get(i).getAbsolutePath())) {
					img_position = i;
				}
				imgs.add(picFiles.get(i).getAbsolutePath());
			}
			intent.putStringArrayListExtra("image_paths", imgs);
			intent.putExtra("image_type", DragImageActivity.IMAGE_TYPE_LOCAL);
			intent.putExtra("img_position", img_position);
			startActivity(intent);
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			break;
		}
		case Vedio:
			if (!FileUtils.instance().openFile(file, this)) {
				createOpenOtherDialog(file);
			}
			break;
		case Music:
			if (!FileUtils.instance().openFile(file, this)) {
				createOpenOtherDialog(file);
			}
			break;
		case File:
			if (!FileUtils.instance().openFile(file, this)) {
				createOpenOtherDialog(file);
			}
			break;
		default:
			break;

		}
	}

	private void openNormalFile(File f) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);

	}

	private List<DiskInfo> getDiskInfos(WifiShd.Additional additional) {
		List<DiskInfo> diskInfos = null;
		if (additional != null) {
			diskInfos = new ArrayList<DiskInfo>();
			String[][] allinfo;
			if ("1".equals(additional.getUsb_insert())) {
				String[] allusb = additional.getUsb_mount().split("#");
				allinfo = new String[allusb.length][3];
				for (int i = 0; i < allusb.length; i++) {
					allinfo[i] = allusb[i].split(",");
				}
				for (String[] usbinfo : allinfo) {
					long allm = Long.parseLong(usbinfo[2]);
					long used = allm - Long.parseLong(usbinfo[1]);
					diskInfos.add(new DiskInfo("/mnt/" + usbinfo[0], usbinfo[0], allm, used, (int) (used * 100 / allm), usbinfo[3], additional.getUsb_name(), DiskInfo.Usb_Type_USB));
				}
			}
			if ("1".equals(additional.getTf_insert())) {
				String[] alltf = additional.getTf_mount().split("#");
				allinfo = new String[alltf.length][3];
				for (int i = 0; i < alltf.length; i++) {
					allinfo[i] = alltf[i].split(",");
				}
				for (String[] usbinfo : allinfo) {
					long allm = Long.parseLong(usbinfo[2]);
					long used = allm - Long.parseLong(usbinfo[1]);
					diskInfos.add(new DiskInfo("/mnt/" + usbinfo[0], usbinfo[0], allm, used, (int) (used * 100 / allm), usbinfo[3], additional.getTf_name(), DiskInfo.Usb_Type_TF));
				}
			}
		} else {
			diskInfos = new ArrayList<DiskInfo>();
		}

		return diskInfos;
	}

	/**
	 * 响应动作LIST
	 */
	AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			longClickPosition = position;
			checkedFiles = new ArrayList<File>();
			checkedFiles.add((File) fileListAdapter.getItem(position));
			createMenuDialog((File) fileListAdapter.getItem(position));

			return true;
		}
	};

	AdapterView.OnItemClickListener menuItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			dialogUtils.dismiss();
			switch (position) {
			case 0:
				file_list.performItemClick(file_list.getChildAt(longClickPosition), longClickPosition, file_list.getItemIdAtPosition(longClickPosition));
				break;
			case 1: {
				dialogUtils.showLoading();
				cgi.get_params(11, "wifi_shd", "additional");
				normal();
				break;
			}
			case 2: {
				String secondPath = Utils.getSecondExtrage();
				if (secondPath != null && parentFile.getAbsolutePath().startsWith(secondPath) && Utils.getAndroidVersion() == 19) {
					createExplainDialog();
				} else {
					for (File file : checkedFiles) {
						if (FileUtils.instance().pathIsExcuted(file.getAbsolutePath(), null)) {
							Utils.Toast(Utils.getStr(R.string.file_is_operated));
							return;
						}
					}
					createDeleteDialog();
				}
				break;
			}
			case 3: {
				dialogUtils.dismiss();
				if (checkedFiles.size() > 0) {
					FileUtils.instance().shareFile(checkedFiles.get(0), LocalFileManagerActivity.this);
				}
				break;
			}
			default:
				break;
			}
		}
	};
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.menu_copy_ll:
				normal();
				isMove = (Boolean) v.getTag();
				pastFile(isMove);
				break;
			case R.id.menu_cancle_ll:
				normal();
				menu_copy.setVisibility(View.GONE);
				break;
			case R.id.close:
				finish();
				break;
			case R.id.all_file_fl:
				showPartFile = false;
				fileTypePositionView = v;
				fileListAdapter.refresh(sortFileList(parentFile.listFiles()));
				refreshCount(parentFile.listFiles());
				break;
			case R.id.apk_fl:
				fileTypePositionView = v;
				showPartFile = true;
				fileListAdapter.refresh(appFiles);
				break;
			case R.id.pic_fl:
				showPartFile = true;
				fileTypePositionView = v;
				fileListAdapter.refresh(picFiles);
				break;
			case R.id.vedio_fl:
				fileTypePositionView = v;
				showPartFile = true;
				fileListAdapter.refresh(vedioFiles);
				break;
			case R.id.music_fl:
				showPartFile = true;
				fileTypePositionView = v;
				fileListAdapter.refresh(musicFiles);
				break;
			case R.id.file_fl:
				fileTypePositionView = v;
				showPartFile = true;
				fileListAdapter.refresh(fileFiles);
				break;
			case R.id.file_type_ll: {
				file_type_ck.performClick();
				if (gridMenuPopWindow1 == null) {
					menuAdapter1 = new MenuAdapter(LocalFileManagerActivity.this, menuDatas1);
					gridMenuPopWindow1 = new GridMenuPopWindow(LocalFileManagerActivity.this, menuAdapter1, file_menu_ll, fileTypeClickListener, dismissListener);
				}
				gridMenuPopWindow1.setAnimationStyle(R.style.style_pop_gridview_brower);
				gridMenuPopWindow1.showAtUp();
				break;
			}
			case R.id.file_operation_ll: {
				file_operation_ck.performClick();
				// The operations work on checked files, so the list shows its check boxes from here on.
				if (!fileListAdapter.getCheckVisibility()) {
					showMenu();
				}
				if (gridMenuPopWindow2 == null) {
					menuAdapter2 = new MenuAdapter(LocalFileManagerActivity.this, menuDatas2);
					gridMenuPopWindow2 = new GridMenuPopWindow(LocalFileManagerActivity.this, menuAdapter2, file_menu_ll, fileOperationClickListener, dismissListener);
				}
				gridMenuPopWindow2.setAnimationStyle(R.style.style_pop_gridview_fileaction);
				gridMenuPopWindow2.showAtUp();
				break;
			}
			case R.id.menu_newfile_rel:
				createFileTypeDialog();
				hidenMenu();
				break;
			case R.id.explain_ok:
				dialogUtils.dismiss();
				break;
			case R.id.menu_copy_rel:
				checkedFiles = fileListAdapter.getCheckedFile();
				hidenMenu();
				showCopyMenu();
				isMove = false;
				showCopy(isMove);
				break;
			case R.id.menu_delete_rel:
				hidenMenu();
				if (fileListAdapter.getCheckNum() > 0) {
					checkedFiles = fileListAdapter.getCheckedFile();
					createDeleteDialog();
				} else {
					Utils.Toast(Utils.getStr(R.string.select_delete_file));
				}
				break;
			case R.id.menu_move_rel:
				checkedFiles = fileListAdapter.getCheckedFile();
				hidenMenu();
				showCopyMenu();
				isMove = true;
				showCopy(isMove);
				break;
			case R.id.menu_rename_rel: {
				showRename();
				hidenMenu();
				break;
			}
			case R.id.top_left: {
				if (fileListAdapter.getCheckVisibility()) {
					normal();
				} else {
					file_isnull_tv.setVisibility(View.GONE);
					file_list.setEnabled(true);
					if (showPartFile) {
						showPartFile = false;
						fileListAdapter.refresh(sortFileList(parentFile.listFiles()));
						refreshCount(parentFile.listFiles());
					} else {
						if (parentFile.getParent() == null) {
							if (isExists) {
								finish();
							} else {
								isExists = true;
								Utils.Toast(Utils.getStr(R.string.root_dir));
								handler.postDelayed(existsRunnable, 3000);
							}
						} else {
							parentFile = parentFile.getParentFile();
							floderPaths.remove(floderPaths.size() - 1);
							filePathListAdapter.notifyDataSetChanged();
							file_path_list.scrollTo(Integer.MAX_VALUE);
							fileListAdapter.refresh(sortFileList(parentFile.listFiles()));
							refreshCount(parentFile.listFiles());
						}
					}
				}
				break;
			}
			case R.id.top_right:
				if (searchPopWindow == null) {
					searchPopWindow = new SearchPopWindow(LocalFileManagerActivity.this, findViewById(R.id.top), null, edittextChange);
				}
				searchPopWindow.show();
				break;
			default:
				break;
			}
		}
	};

	AdapterView.OnItemClickListener fileTypeClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch (position) {
			case 0:
				showPartFile = true;
				fileListAdapter.refresh(vedioFiles);
				break;
			case 1:
				showPartFile = true;
				fileListAdapter.refresh(musicFiles);
				break;
			case 2:
				showPartFile = true;
				fileListAdapter.refresh(picFiles);
				break;
			case 3:
				showPartFile = true;
				fileListAdapter.refresh(fileFiles);
				break;
			case 4:
				showPartFile = true;
				fileListAdapter.refresh(appFiles);
				break;
			case 5:
				showPartFile = false;
				fileListAdapter.refresh(sortFileList(parentFile.listFiles()));
				refreshCount(parentFile.listFiles());
				break;
			default:
				break;
			}
		}
	};

	AdapterView.OnItemClickListener fileOperationClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch (position) {
			case 0:
				if (fileListAdapter.getCheckNum() > 0) {
					if (fileListAdapter.getCheckNum() > 1 || fileListAdapter.getCheckedFile().get(0).isDirectory()) {
						Utils.Toast(Utils.getStr(R.string.select_upload));
					} else {
						dialogUtils.showLoading();
						cgi.get_params(11, "wifi_shd", "additional");
						checkedFiles = fileListAdapter.getCheckedFile();
					}
				} else {
					Utils.Toast(Utils.getStr(R.string.select_transfer_files));
				}
				normal();
				break;
			case 1:
				if (fileListAdapter.getCheckNum() > 0) {
					checkedFiles = fileListAdapter.getCheckedFile();
					hidenMenu();
					showCopyMenu();
					isMove = false;
					showCopy(isMove);
				} else {
					Utils.Toast(Utils.getStr(R.string.select_files_copied));
				}
				break;
			case 2:
				if (fileListAdapter.getCheckNum() <= 0) {
					Utils.Toast(Utils.getStr(R.string.select_delete_file));
				} else {
					hidenMenu();
					if (fileListAdapter.getCheckNum() > 0) {
						checkedFiles = fileListAdapter.getCheckedFile();
						createDeleteDialog();
					} else {
						Utils.Toast(Utils.getStr(R.string.select_delete_file));
					}
				}
				break;
			case 3:
				if (fileListAdapter.getCheckNum() > 0) {
					checkedFiles = fileListAdapter.getCheckedFile();
					hidenMenu();
					showCopyMenu();
					isMove = true;
					showCopy(isMove);
				} else {
					Utils.Toast(Utils.getStr(R.string.select_move_file));
				}
				break;
			case 4:
				if (fileListAdapter.getCheckNum() <= 0) {
					Utils.Toast(Utils.getStr(R.string.rename_fail));
				} else if (fileListAdapter.getCheckNum() > 1) {
					Utils.Toast(Utils.getStr(R.string.rename_fail));
				} else {
					showRename();
					hidenMenu();
				}
				break;
			case 5:
				createFileTypeDialog();
				hidenMenu();
				break;
			default:
				break;
			}
		}
	};

	PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {

		@Override
		public void onDismiss() {
			file_type_ck.setChecked(false);
			file_operation_ck.setChecked(false);
		}
	};

	/**
	 * 搜索框关闭监听
	 */
	PopupWindow.OnDismissListener searchListener = new PopupWindow.OnDismissListener() {

		@Override
		public void onDismiss() {
		}
	};

	SearchPopWindow.EdittextChange edittextChange = new SearchPopWindow.EdittextChange() {

		@Override
		public void afterTextChange(String s) {
			fileListAdapter.refresh(sortFileList(regexFiles(s, parentFile.listFiles())));
		}
	};

	AdapterView.OnItemClickListener filePathItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			file_isnull_tv.setVisibility(View.GONE);
			showPartFile = false;
			file_list.setEnabled(true);
			List<FloderPath> floderPathList = new ArrayList<FloderPath>();
			for (int i = 0; i <= position; i++) {
				floderPathList.add(floderPaths.get(i));
				LogUtils.i("--------------" + floderPaths.get(i).getFileName());
			}
			parentFile = floderPathList.get(floderPathList.size() - 1).getFile();

			floderPaths.clear();
			floderPaths.addAll(floderPathList);
			filePathListAdapter.notifyDataSetChanged();
			file_path_list.scrollTo(Integer.MAX_VALUE);
			fileListAdapter.refresh(sortFileList(parentFile.listFiles()));
			refreshCount(parentFile.listFiles());

		}
	};
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			File file = (File) fileListAdapter.getItem(position);
			LogUtils.i("------itemclick file path=" + file.getAbsolutePath());
			if (showPartFile) {
				if (fileListAdapter.getCheckVisibility()) {
					fileListAdapter.setPositionCheck(position);
				} else {
					openFile(file);
				}
			} else {
				if (fileListAdapter.getCheckVisibility()) {
					LogUtils.i("-----check visi");
					fileListAdapter.setPositionCheck(position);
				} else if (file.isFile()) {
					if (fileListAdapter.getCheckVisibility()) {
						fileListAdapter.setPositionCheck(position);
					} else {
						openFile(file);
					}
				} else {
					file_isnull_tv.setVisibility(View.GONE);
					file_list.setEnabled(true);
					parentFile = file;
					floderPaths.add(new FloderPath(parentFile.getName(), parentFile));
					filePathListAdapter.notifyDataSetChanged();
					file_path_list.scrollTo(Integer.MAX_VALUE);
					if (parentFile.listFiles() == null) {
						file_isnull_tv.setText(Utils.getStr(R.string.floder_not_visit));
						file_isnull_tv.setVisibility(View.VISIBLE);
						file_list.setEnabled(false);
						refreshCount(new File[0]);
					} else if (parentFile.listFiles().length == 0) {
						file_isnull_tv.setText(Utils.getStr(R.string.floder_empty));
						file_isnull_tv.setVisibility(View.VISIBLE);
						file_list.setEnabled(false);
						refreshCount(parentFile.listFiles());
					} else {
						fileListAdapter.refresh(sortFileList(parentFile.listFiles()));

						refreshCount(parentFile.listFiles());
					}

				}
			}
		}
	};

	/**
	 * 响应摇一摇
	 */
	SensorEventListener sensorEventListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {
			if (fileListAdapter.getCheckVisibility() && !dialogUtils.isShowIng()) {// 处于check状态时
				float[] values = event.values;
				if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
					// 获取三个方向值
					if ((Math.abs(values[0]) > 14 || Math.abs(values[1]) > 14 || Math.abs(values[2]) > 14)) {
						sendShake = false;
						isShake = true;
						LogUtils.i("#############摇一摇##############");
						vibrator.vibrate(500);
					} else {
						if (!sendShake) {
							isShake = false;
							if (isSetShakeEnd) {
								isSetShakeEnd = false;
								handler.postDelayed(setShakeRunnable, 2000);
							}
						}

					}
				}
			}

		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

	};
	private boolean sendShake = true;// 是否发送摇一摇
	private boolean isShake = false;// 是否摇一摇状态中

	Runnable setShakeRunnable = new Runnable() {

		@Override
		public void run() {
			LogUtils.i("-----------setShakeRunnable--------");
			if (!isShake) {
				// 摇一摇已停止
				sendShake = true;
				handler.sendEmptyMessage(4);
			}
			isSetShakeEnd = true;
		}
	};

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			LogUtils.i("---receiver---msg.what=" + msg.what + "----arg1=" + msg.arg1);
			switch (msg.what) {
			case 1: {// 显示菜单
				showMoreMenu();
				break;
			}
			case 2: {// 隐藏勾选框
				fileListAdapter.setCheckVisibility(false);
				break;
			}
			case 4: {// 摇一摇上传文件
				LogUtils.i("------------停止摇一摇--------------");
				createShakeDialog();
				break;
			}
			case 11: {// 获取到设备，退出lading对话框，执行文件上传
				dialogUtils.dismiss();
				additional = (WifiShd.Additional) msg.obj;
				diskInfos = getDiskInfos(additional);
				if (diskInfos.size() <= 0) {
					Utils.Toast(Utils.getStr(R.string.not_upload));
				} else if (diskInfos.size() == 1) {
					Intent intent = new Intent(LocalFileManagerActivity.this, SelectUpdateActivity.class);
					ArrayList<String> paths = new ArrayList<String>();
					for (File file : checkedFiles) {
						paths.add(file.getAbsolutePath());
					}
					intent.putStringArrayListExtra("update_file_paths", paths);
					intent.putExtra("root_path", diskInfos.get(0).getPath());
					startActivity(intent);
				} else if (diskInfos.size() > 1) {
					createChooseDeviceDialog(diskInfos);
				}
				break;
			}
			default:
				break;
			}
		}
	};

	private void createShakeDialog() {
		if (fileListAdapter.getCheckNum() > 1 || (fileListAdapter.getCheckNum() == 1 && fileListAdapter.getCheckedFile().get(0).isDirectory())) {
			Utils.Toast(Utils.getStr(R.string.select_upload));
		} else if (fileListAdapter.getCheckNum() > 0) {
			dialogUtils.setCancle(false).setTitle(Utils.getStr(R.string.fileupload))
					.setMessage(Utils.getStr(R.string.sure_upload)).setOk_onClickListener(dialogClickListener)
					.setCancle_onClickListener(dialogClickListener).show();
		} else {
			Utils.Toast(Utils.getStr(R.string.select_backup_file));
		}
	}

	View.OnClickListener dialogClickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			switch (v.getId()) {
			case R.id.excute_cancle: {
				int excutedID = (Integer) v.getTag();
				FileUtils.instance().excuteFilesStop(LocalFileManagerActivity.this.excuted_id);
				break;
			}
			case R.id.excute_hiden:
				dialogUtils.dismiss();
				Utils.Toast("任务正在后台执行");
				break;
			case R.id.cancle: {
				showUpdateFile();
				break;
			}
			case R.id.ok:
				dialogUtils.dismiss();
				hidenMenu();
				if (fileListAdapter.getCheckNum() > 0) {
					dialogUtils.showLoading();
					cgi.get_params(11, "wifi_shd", "additional");
					checkedFiles = fileListAdapter.getCheckedFile();
					normal();
				} else {
					Utils.Toast(Utils.getStr(R.string.select_transfer_files));
				}
				break;
			case R.id.createfile_cancle:
				dialogUtils.dismiss();
				break;
			case R.id.createfile_ok: {
				boolean isFile = (Boolean) v.getTag();
				createNewFile(isFile);
				break;
			}
			case R.id.create_file:
				dialogUtils.dismiss();
				createNewFileDialog(true);
				break;
			case R.id.create_floder:
				dialogUtils.dismiss();
				createNewFileDialog(false);
				break;
			case R.id.delete_cancle:
				dialogUtils.dismiss();
				break;
			case R.id.delete_ok: {
				dialogUtils.dismiss();
				new HashMap<String, String>();
				for (File file : checkedFiles) {
					if (FileUtils.instance().pathIsExcuted(file.getAbsolutePath(), null)) {
						Utils.Toast("文件正在被操作，无法进行操作");
						return;
					}
				}
				registDelete();
				excuted_id = FileUtils.instance().deleteFilesStart(checkedFiles);
				notifyManager.createExcuteNotify(true, excuted_id, ExcutedInfo.ExcuteType.DeleteFile);
				excuteDialog(checkedFiles, excuted_id, ExcutedInfo.ExcuteType.DeleteFile);
				break;
			}
			case R.id.file: {// 打开文件
				dialogUtils.dismiss();
				File f = (File) v.getTag();
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(f), "text/plain");
				startActivity(intent);
				break;
			}
			case R.id.music: {// 其它应用打开MUSIC
				dialogUtils.dismiss();
				File f = (File) v.getTag();
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(f), "audio/*");
				startActivity(intent);
				break;
			}
			case R.id.vedio: {// 其它应用打开VEDIO
				dialogUtils.dismiss();
				File f = (File) v.getTag();
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(f), "video/*");
				startActivity(intent);
				break;
			}
			case R.id.pic: {// 其它应用打开PIC
				dialogUtils.dismiss();
				File f = (File) v.getTag();
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(f), "image/*");
				startActivity(intent);
				break;
			}
			case R.id.rename_cancle:
				dialogUtils.dismiss();
				break;
			case R.id.rename_ok: {
				renameFile((File) v.getTag());
				break;
			}
			case R.id.cover_btn:
				showSameFile(converFile, sameFiles, (Integer) v.getTag());
				break;
			case R.id.skip_btn:
				showSameFile(skipFile, sameFiles, (Integer) v.getTag());
				break;
			default:
				break;
			}
		}
	};

	AdapterView.OnItemClickListener chooseDeviceClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			dialogUtils.dismiss();
			Intent intent = new Intent(LocalFileManagerActivity.this, SelectUpdateActivity.class);
			ArrayList<String> paths = new ArrayList<String>();
			for (File file : checkedFiles) {
				paths.add(file.getAbsolutePath());
			}
			intent.putStringArrayListExtra("update_file_paths", paths);
			intent.putExtra("root_path", diskInfos.get(position).getPath());
			startActivity(intent);
		}
	};

	private void createChooseDeviceDialog(List<DiskInfo> diskInfos) {
		View mBaseView = View.inflate(this, R.layout.choose_update_device, null);
		ListView diskListView = (ListView) mBaseView.findViewById(R.id.device_list);
		diskListView.setAdapter(new ChooseDeviceAdapter(diskInfos, this));
		diskListView.setOnItemClickListener(chooseDeviceClick);
		dialogUtils.showMyDialog(mBaseView, true);
	}

	/**
	 * 取消上传
	 */
	private void showUpdateFile() {
		dialogUtils.dismiss();
		hidenMenu();
		showPartFile = false;
		fileListAdapter.refresh(sortFileList(parentFile.listFiles()));
		refreshCount(parentFile.listFiles());
		fileListAdapter.setCheckVisibility(false);
		fileListAdapter.setAllCheck(false);
		file_isnull_tv.setVisibility(View.GONE);
		file_list.setEnabled(true);
		checkedFiles = null;
	}

	private void showSameFile(List<File> files, List<File> sameFiles, int position) {
		dialogUtils.dismiss();
		if (files == null) {
			files = new ArrayList<File>();
		}
		files.add(sameFiles.get(position));
		if (useAll_ck.isChecked()) {
			for (int i = position + 1; i < sameFiles.size(); i++) {
				files.add(sameFiles.get(i));
			}
			pastSameFile(isMove);
		} else {
			createSameFileDialog(position + 1, sameFiles);
		}
	}

	private void hidenMenu() {
	}

	private void showMenu() {
		file_operation_ll.setVisibility(View.VISIBLE);
		fileListAdapter.setCheckVisibility(true);

	}

	private void showMoreMenu() {
		file_operation_ll.setVisibility(View.VISIBLE);
	}

	private void hidenMoreMenu() {
		file_operation_ll.setVisibility(View.VISIBLE);
	}

	private void showCopyMenu() {
		file_operation_ll.setVisibility(View.GONE);
		menu_copy.setVisibility(View.VISIBLE);
		fileListAdapter.setCheckVisibility(false);
	}

	private void normal() {
		file_operation_ll.setVisibility(View.VISIBLE);
		menu_copy.setVisibility(View.GONE);
		fileListAdapter.setCheckVisibility(false);
	}

	private void pastFile(boolean isMove) {
		// A folder is not pasted into itself or into a folder under it.
		boolean inside = false;
		for (File file : checkedFiles)
			inside |= (parentFile.getAbsolutePath() + "/").startsWith(file.getAbsolutePath() + "/");
		if (parentFile.getAbsolutePath().equals(checkedFiles.get(0).getParent())) {
			Utils.Toast(isMove ? Utils.getStr(R.string.move_faild) : Utils.getStr(R.string.move_success));
		} else if (inside) {
			Utils.Toast(isMove ? Utils.getStr(R.string.move_faild) : Utils.getStr(R.string.file_copy_faild));
		} else {
			sameFiles = checkFileExists(checkedFiles, parentFile);
			if (sameFiles == null || sameFiles.size() <= 0) {
				LogUtils.i("-------------不存在相同文件名");
				if (isMove) {
					if (FileUtils.instance().canRenameTo(checkedFiles.get(0).getAbsoluteFile(), parentFile.getAbsolutePath())) {
						moveFile(checkedFiles, parentFile.getAbsolutePath());
						Utils.Toast(Utils.getStr(R.string.file_transfer_success));
					} else {
						registMove();
						excuteDialog(checkedFiles, excutedID, ExcutedInfo.ExcuteType.MoveFile);
						excuted_id = FileUtils.instance().moveFilesStart(checkedFiles, parentFile.getAbsolutePath());
						notifyManager.createExcuteNotify(true, excuted_id, ExcutedInfo.ExcuteType.MoveFile);
					}
				} else {
					registCopy();
					excutedID = FileUtils.instance().copyFilesStart(checkedFiles, parentFile.getAbsolutePath());
					notifyManager.createExcuteNotify(true, excutedID, ExcutedInfo.ExcuteType.CopyFile);
					excuteDialog(checkedFiles, excuted_id, ExcutedInfo.ExcuteType.CopyFile);
					excuted_id = excutedID;
				}
			} else {
				// showSameFile adds each choice to these lists, so they must exist before the prompts
				skipFile = new ArrayList<File>();
				converFile = new ArrayList<File>();
				createSameFileDialog(0, sameFiles);
			}
		}
	}

	private void pastSameFile(boolean isMove) {
		List<File> removeFile = new ArrayList<File>();
		if (skipFile != null) {
			for (File f : skipFile) {
				for (File f2 : checkedFiles) {
					if (f.isFile() == f2.isFile() && f.getName().equals(f2.getName())) {
						LogUtils.i("----------跳过文件=" + f2.getName());
						removeFile.add(f2);
					}
				}

			}
		}
		checkedFiles.removeAll(removeFile);
		LogUtils.i("checkedFiles.size=" + checkedFiles.size());
		if (converFile != null) {// 删除覆盖文件
			deleteFile(converFile);
		}
		if (isMove) {
			// every file may have been skipped at the same-name prompt
			if (checkedFiles.isEmpty() || FileUtils.instance().canRenameTo(checkedFiles.get(0).getAbsoluteFile(), parentFile.getAbsolutePath())) {
				moveFile(checkedFiles, parentFile.getAbsolutePath());
				Utils.Toast(Utils.getStr(R.string.file_transfer_success));
			} else {
				registMove();
				excuteDialog(checkedFiles, excutedID, ExcutedInfo.ExcuteType.MoveFile);
				excuted_id = FileUtils.instance().moveFilesStart(checkedFiles, parentFile.getAbsolutePath());
				notifyManager.createExcuteNotify(true, excuted_id, ExcutedInfo.ExcuteType.MoveFile);
			}
		} else {
			registCopy();
			// 执行确认拷贝
			excutedID = FileUtils.instance().copyFilesStart(checkedFiles, parentFile.getAbsolutePath());
			notifyManager.createExcuteNotify(true, excutedID, ExcutedInfo.ExcuteType.CopyFile);
			excuteDialog(checkedFiles, excutedID, ExcutedInfo.ExcuteType.CopyFile);
			excuted_id = excutedID;
		}
		checkedFiles = null;
		skipFile = null;
		converFile = null;
		hidenAllMenu();
	}

	private void deleteFile(List<File> files) {
		for (File f : files) {
			FileUtils.instance().deleteFile(f);
		}
	}

	private void showCopy(Message msg) {
		LogUtils.i("---show copy---arg1=" + msg.arg1 + "----obj=" + msg.obj);
		if (msg.arg1 == 1) {
			hander_pro.setProgress(100);
			dialogUtils.dismiss();
			Utils.Toast(Utils.getStr(R.string.file_copy_success));
			fileListAdapter.refresh(sortFileList(parentFile.listFiles()));
		} else {
			BaseFileInfo baseFileInfo = (BaseFileInfo) msg.obj;
			copyFileSize += baseFileInfo.getFileSize();
			if (baseFileInfo.isFile()) {
				if (fileSize == 0) {
					hander_pro.setProgress(100);
				} else {
					hander_pro.setProgress((int) (copyFileSize * 100 / fileSize));
				}
				LogUtils.i("-----max=" + hander_pro.getMax() + "-----progress=" + hander_pro.getProgress());
			}
			hander_name_tv.setText(baseFileInfo.getFileName());
		}
	}

	private void copyFile(final List<File> copyFiles, final String copyPath, final Handler handler, final int what) {
		showPartFile = false;
		fileListAdapter.refresh(sortFileList(parentFile.listFiles()));
		refreshCount(parentFile.listFiles());
		fileListAdapter.setCheckVisibility(false);
		fileListAdapter.setAllCheck(false);
		file_isnull_tv.setVisibility(View.GONE);
		file_list.setEnabled(true);
		checkedFiles = null;
	}


	private void moveFile(List<File> checkFiles, String movePath) {
		for (File file : checkFiles) {
			FileUtils.instance().moveFile(file, movePath);
		}
		showPartFile = false;
		fileListAdapter.refresh(sortFileList(parentFile.listFiles()));
		refreshCount(parentFile.listFiles());
		fileListAdapter.setCheckVisibility(false);
		fileListAdapter.setAllCheck(false);
		file_isnull_tv.setVisibility(View.GONE);
		file_list.setEnabled(true);
	}

	@SuppressWarnings("unused")
	private void createMenuDialog(final File file) {
		View mbaseView = View.inflate(this, R.layout.file_menu_dialog, null);
		ListView menu_list = (ListView) mbaseView.findViewById(R.id.menu_list);
		if (file.isFile() && file.length() > 0) {
			menu_list.setAdapter(shareFileMenuAdapter);
		} else {
			menu_list.setAdapter(fileMenuAdapter);
		}
		menu_list.setOnItemClickListener(menuItemClickListener);
		dialogUtils.showMyDialog(mbaseView);
	}

	@SuppressWarnings("unused")
	private void renameFile(File renameFile) {
		if (checkCreateFileName(renameFile.isFile(), rename_tv.getText().toString())) {
			if (checkFile(parentFile, rename_tv.getText().toString(), renameFile.isFile())) {
				String filePath = renameFile.getAbsolutePath().substring(0, renameFile.getAbsolutePath().lastIndexOf("/")) + "/" + rename_tv.getText();
				if (renameFile.renameTo(new File(filePath))) {
					Utils.Toast(renameFile.isFile() ? Utils.getStr(R.string.file_rename_success) : Utils.getStr(R.string.folder_rename_success));
				} else {
					Utils.Toast(renameFile.isFile() ? Utils.getStr(R.string.file_rename_failed) : Utils.getStr(R.string.failed_rename_folders));
				}
				dialogUtils.dismiss();
				showPartFile = false;
				fileListAdapter.refresh(sortFileList(parentFile.listFiles()));
				refreshCount(parentFile.listFiles());
			} else {
				Utils.Toast(Utils.getStr(R.string.file_name_already_exists));
			}
		} else {
			Utils.Toast(Utils.getStr(R.string.file_name_incorrect));
		}
	}

	private void createNewFile(boolean isFile) {
		if (checkCreateFileName(isFile, createfile_tv.getText().toString())) {
			if (checkFile(parentFile, createfile_tv.getText().toString(), isFile)) {
				dialogUtils.dismiss();
				LogUtils.i(parentFile.getAbsolutePath() + "/" + createfile_tv.getText().toString());
				try {
					File newFile = new File(parentFile.getAbsolutePath() + "/" + createfile_tv.getText().toString());
					if (isFile) {
						newFile.createNewFile();
					} else {
						newFile.mkdirs();
					}
					Utils.Toast(isFile ? Utils.getStr(R.string.file_created_successfully) : Utils.getStr(R.string.folder_created_successfully));
					showPartFile = false;
					fileListAdapter.refresh(sortFileList(parentFile.listFiles()));
					refreshCount(parentFile.listFiles());
				} catch (IOException e) {
					e.printStackTrace();
					dialogUtils.dismiss();
					Utils.Toast(isFile ? Utils.getStr(R.string.file_creation_failed) : Utils.getStr(R.string.folder_creation_failed));
				}
			} else {
				Utils.Toast(Utils.getStr(R.string.file_name_already_exists));
			}
		} else {
			Utils.Toast(Utils.getStr(R.string.file_name_incorrect));
		}
	}

	/**
	 * 检查文件名：文件需带扩展名，且不能包含非法字符
	 */
	private boolean checkCreateFileName(boolean fileType, String fileName) {
		boolean check;
		if (fileType) {
			int pointIndex = fileName.lastIndexOf(".");
			LogUtils.i("-----------pointIndex=" + pointIndex);
			if (pointIndex > 0 && pointIndex < fileName.length()) {
				check = true;
			} else {
				check = false;
			}
		} else if (fileName.length() > 0) {
			check = true;
		} else {
			check = false;
		}
		if (check && !fileName.matches("^(.*)[\\u005C/:\\u002A\\u003F\"<>'\\u007C\u2019\u2018\u201c\u201d\uff1a\uff1f](.*)$")) {
			check = true;
		} else {
			check = false;
		}
		return check;
	}

	/**
	 * 查找目标目录中已存在的同名文件
	 */
	private List<File> checkFileExists(List<File> files, File checkFile) {
		List<File> sameFiles;
		if (files != null && checkFile != null && !checkFile.isFile()) {
			sameFiles = new ArrayList<File>();
			for (File f : files) {
				File same = new File(checkFile.getAbsolutePath() + "/" + f.getName());
				LogUtils.i(same.getAbsolutePath());
				if (same.exists()) {
					sameFiles.add(same);
					LogUtils.i("##############sameFile=" + same.getAbsolutePath());
				}
			}
		} else {
			sameFiles = null;
		}
		return sameFiles;
	}

	/**
	 * 同类型同名文件不存在时返回true
	 */
	private boolean checkFile(File parentFile, String fileName, boolean isFile) {
		File[] files = parentFile.listFiles();
		for (File file : files) {
			if (file.getName().equals(fileName) && file.isFile() == isFile) {
				return false;
			}
		}
		return true;
	}

	private void cacuCopyFileSize(Message message, int sendWhat) {
		if (message.arg1 == 1) {
			LogUtils.i("---------------计算完成");
			excute_cancle.setEnabled(true);
			excute_cancle.setText(Utils.getStr(R.string.cancle));
			copyFileSize = 0;
			copyFile(checkedFiles, parentFile.getAbsolutePath(), handler, sendWhat);// 执行确认拷贝
		} else {
			fileSize = (Long) message.obj;
			LogUtils.i("---------file size=" + fileSize);
			hander_file_size_tv.setText(Utils.getStr(R.string.file_length) + Formatter.formatFileSize(this, fileSize));
		}
	}

	private void createNewFileDialog(boolean createType) {
		View mBaseView = View.inflate(this, R.layout.file_createfile_dialog, null);
		createfile_tv = (EditText) mBaseView.findViewById(R.id.createfile_tv);
		if (createType) {
			createfile_tv.setText(Utils.getStr(R.string.create_new_file));
		} else {
			createfile_tv.setText(Utils.getStr(R.string.create_new_floder));
		}
		mBaseView.findViewById(R.id.createfile_ok).setOnClickListener(dialogClickListener);
		mBaseView.findViewById(R.id.createfile_ok).setTag(createType);
		mBaseView.findViewById(R.id.createfile_cancle).setOnClickListener(dialogClickListener);
		dialogUtils.showMyDialog(mBaseView);
	}

	private void createFileTypeDialog() {
		View mBaseView = View.inflate(this, R.layout.file_createtype_dialog, null);
		mBaseView.findViewById(R.id.create_file).setOnClickListener(dialogClickListener);
		mBaseView.findViewById(R.id.create_floder).setOnClickListener(dialogClickListener);
		dialogUtils.showMyDialog(mBaseView, true);
	}

	private void createRenameDialog(File renameFile) {
		View mBaseView = View.inflate(this, R.layout.file_rename_dialog, null);
		rename_tv = (EditText) mBaseView.findViewById(R.id.rename_tv);
		rename_tv.setText(renameFile.getName());
		mBaseView.findViewById(R.id.rename_ok).setOnClickListener(dialogClickListener);
		mBaseView.findViewById(R.id.rename_ok).setTag(renameFile);
		mBaseView.findViewById(R.id.rename_cancle).setOnClickListener(dialogClickListener);
		dialogUtils.showMyDialog(mBaseView);
	}

	private void createSameFileDialog(int position, List<File> sameFiles) {
		if (position >= sameFiles.size()) {// 同名文件弹框完成则进行剪切拷贝
			pastSameFile(isMove);
		} else {
			View mBaseView = View.inflate(this, R.layout.file_samefile_dialog, null);
			TextView textView = (TextView) mBaseView.findViewById(R.id.sameFile_tv);
			textView.setText(sameFiles.get(position).getName() + Utils.getStr(R.string.overid_file));
			mBaseView.findViewById(R.id.skip_btn).setOnClickListener(dialogClickListener);
			mBaseView.findViewById(R.id.skip_btn).setTag(position);
			mBaseView.findViewById(R.id.cover_btn).setOnClickListener(dialogClickListener);
			mBaseView.findViewById(R.id.cover_btn).setTag(position);
			useAll_ck = (CheckBox) mBaseView.findViewById(R.id.useAll_ck);
			dialogUtils.showMyDialog(mBaseView);
		}

	}

	private void createDeleteDialog() {
		View mBaseView = View.inflate(this, R.layout.file_delete_dialog, null);
		mBaseView.findViewById(R.id.delete_ok).setOnClickListener(dialogClickListener);
		mBaseView.findViewById(R.id.delete_cancle).setOnClickListener(dialogClickListener);
		dialogUtils.showMyDialog(mBaseView);
	}

	private long copyFileSize = 0;
	private long moveFilesize = 0;

	/**
	 * 显示执行进度框
	 */
	private void excuteDialog(List<File> files, int excutedID, int excuteType) {
		if (files != null) {
			View mBaseView = View.inflate(this, R.layout.delete_or_copy_dialog, null);
			TextView textView = (TextView) mBaseView.findViewById(R.id.title);
			switch (excuteType) {
			case ExcutedInfo.ExcuteType.CopyFile:
				textView.setText(Utils.getStr(R.string.copy));
				break;
			case ExcutedInfo.ExcuteType.DeleteFile:
				textView.setText(Utils.getStr(R.string.delete));
				break;
			case ExcutedInfo.ExcuteType.MoveFile:
				textView.setText(Utils.getStr(R.string.move));
				break;
			default:
				break;
			}

			hander_name_tv = (TextView) mBaseView.findViewById(R.id.hander_name_tv);
			hander_name_tv = (TextView) mBaseView.findViewById(R.id.hander_name_tv);
			hander_file_count_tv = (TextView) mBaseView.findViewById(R.id.hander_file_count_tv);
			hander_file_count_tv.setText(Utils.getStr(R.string.file_num) + files.size());
			hander_file_size_tv = (TextView) mBaseView.findViewById(R.id.hander_file_size_tv);
			hander_pro = (ProgressBar) mBaseView.findViewById(R.id.hander_pro);
			excute_cancle = (Button) mBaseView.findViewById(R.id.excute_cancle);
			excute_cancle.setTag(excutedID);
			excute_cancle.setOnClickListener(dialogClickListener);
			mBaseView.findViewById(R.id.excute_hiden).setOnClickListener(dialogClickListener);
			dialogUtils.setCancle(false);
			dialogUtils.showMyDialog(mBaseView);
		}
	}

	private void showMove(Message msg) {
		LogUtils.i("---show move---arg1=" + msg.arg1 + "----obj=" + msg.obj);
		if (msg.arg1 == 1) {
			hander_pro.setProgress(100);
			dialogUtils.dismiss();
			Utils.Toast(Utils.getStr(R.string.file_copy_success));
			fileListAdapter.refresh(sortFileList(parentFile.listFiles()));
		} else {
			BaseFileInfo baseFileInfo = (BaseFileInfo) msg.obj;
			moveFilesize += baseFileInfo.getFileSize();
			if (baseFileInfo.isFile()) {
				if (fileSize == 0) {
					hander_pro.setProgress(100);
				} else {
					hander_pro.setProgress((int) (moveFilesize * 100 / fileSize));
				}
				LogUtils.i("-----max=" + hander_pro.getMax() + "-----progress=" + hander_pro.getProgress());
			}
			hander_name_tv.setText(baseFileInfo.getFileName());
		}
	}

	private void createOpenOtherDialog(File file) {
		View mBaseView = View.inflate(this, R.layout.file_open_other_dialog, null);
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(sensorEventListener);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unRegist();
	}

	BroadcastReceiver localFileReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtils.i("----------local file reveiver action=" + action);
			int excutedID = Integer.parseInt(intent.getStringExtra("excuted_id"));
			if (dialogUtils.isShowIng() && excutedID == LocalFileManagerActivity.this.excuted_id) {
				if ("local_file_caculater".equals(action)) {
					LogUtils.i("---local cacu");
					long allLength = Long.parseLong(intent.getStringExtra("all_length"));
					int fileCount = Integer.parseInt(intent.getStringExtra("file_count"));
					hander_file_size_tv.setText(Utils.getStr(R.string.file_length) + Formatter.formatFileSize(context, allLength));
					hander_file_count_tv.setText(Utils.getStr(R.string.file_num) + fileCount);
				} else if ("local_file_caculater_success".equals(action)) {
					LogUtils.i("---local cacusuccess");
					long allLength = Long.parseLong(intent.getStringExtra("all_length"));
					int fileCount = Integer.parseInt(intent.getStringExtra("file_count"));
					hander_file_size_tv.setText(Utils.getStr(R.string.file_length) + Formatter.formatFileSize(context, allLength));
					hander_file_count_tv.setText(Utils.getStr(R.string.file_num) + fileCount);
				} else if ("local_file_copy".equals(action)) {
					excute_cancle.setEnabled(true);
					excute_cancle.setText(Utils.getStr(R.string.cancle));
					long allLength = Long.parseLong(intent.getStringExtra("all_length"));
					int fileCount = Integer.parseInt(intent.getStringExtra("file_count"));
					long excutedLength = Long.parseLong(intent.getStringExtra("excuted_length"));
					hander_file_size_tv.setText(Utils.getStr(R.string.file_length) + Formatter.formatFileSize(context, allLength));
					hander_file_count_tv.setText(Utils.getStr(R.string.file_num) + fileCount);
					if (allLength != 0 && excutedLength != 0) {
						hander_pro.setProgress((int) (excutedLength * 100 / allLength));
					}
					hander_name_tv.setText(intent.getStringExtra("file_name"));
					LogUtils.i("----local copy alllength=" + allLength + "---excuted=" + excutedLength);
				} else if ("local_file_copy_success".equals(action)) {
					LogUtils.i("----local copy end");
					hander_pro.setProgress(hander_pro.getMax());
					dialogUtils.dismiss();
					excuted_id = 0;
					unregisterReceiver(localFileReceiver);
					intentFilter = null;
					Utils.Toast(Utils.getStr(R.string.file_copy_success));
					refreshLocal();
				} else if ("local_file_delete".equals(action)) {
					excute_cancle.setEnabled(true);
					excute_cancle.setText(Utils.getStr(R.string.cancle));
					long allLength = Long.parseLong(intent.getStringExtra("all_length"));
					int fileCount = Integer.parseInt(intent.getStringExtra("file_count"));
					long excutedLength = Long.parseLong(intent.getStringExtra("excuted_length"));
					hander_file_size_tv.setText(Utils.getStr(R.string.file_length) + Formatter.formatFileSize(context, allLength));
					hander_file_count_tv.setText(Utils.getStr(R.string.file_num) + fileCount);
					if (allLength != 0 && excutedLength != 0) {
						hander_pro.setProgress((int) (excutedLength * 100 / allLength));
					}
					hander_name_tv.setText(intent.getStringExtra("file_name"));
					LogUtils.i("----local delete alllength=" + allLength + "---excuted=" + excutedLength);
				} else if ("local_file_delete_success".equals(action)) {
					LogUtils.i("----local delete end");
					hander_pro.setProgress(hander_pro.getMax());
					dialogUtils.dismiss();
					Utils.Toast(Utils.getStr(R.string.file_deleted_successfully));
					refreshLocal();
					excuted_id = 0;
					unregisterReceiver(localFileReceiver);
					intentFilter = null;
				} else if ("local_file_move".equals(action)) {
					excute_cancle.setEnabled(true);
					excute_cancle.setText(Utils.getStr(R.string.cancle));
					long allLength = Long.parseLong(intent.getStringExtra("all_length"));
					int fileCount = Integer.parseInt(intent.getStringExtra("file_count"));
					long excutedLength = Long.parseLong(intent.getStringExtra("excuted_length"));
					hander_file_size_tv.setText(Utils.getStr(R.string.file_length) + Formatter.formatFileSize(context, allLength));
					hander_file_count_tv.setText(Utils.getStr(R.string.file_num) + fileCount);
					if (allLength != 0 && excutedLength != 0) {
						hander_pro.setProgress((int) (excutedLength * 100 / allLength));
					}
					hander_name_tv.setText(intent.getStringExtra("file_name"));
					LogUtils.i("----local move alllength=" + allLength + "---excuted=" + excutedLength);
				} else if ("local_file_move_success".equals(action)) {
					LogUtils.i("----local move end");
					hander_pro.setProgress(hander_pro.getMax());
					dialogUtils.dismiss();
					Utils.Toast(Utils.getStr(R.string.file_transfer_success));
					refreshLocal();
					excuted_id = 0;
					unregisterReceiver(localFileReceiver);
					intentFilter = null;
				}
			}
		}
	};

}
