package com.tornerio.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tornerio.adapter.ChooseDeviceAdapter;
import com.tornerio.adapter.SearchLocalFileAdapter;
import com.tornerio.cgi.Cgi;
import com.tornerio.common.BaseActivityImpl;
import com.tornerio.common.MyBaseInterface;
import com.tornerio.utils.DialogUtils;
import com.tornerio.utils.FileSort;
import com.tornerio.utils.FileUtils;
import com.tornerio.utils.NotifyManager;
import com.tornerio.utils.Utils;
import com.tornerio.vo.BaseFileInfo;
import com.tornerio.vo.DiskInfo;
import com.tornerio.vo.ExcutedInfo;
import com.tornerio.vo.FileInfo;
import com.tornerio.vo.WifiShd;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchLocalFileActivity extends BaseActivityImpl implements
		MyBaseInterface {
	private File parentFile;
	private File[] files;
	private List<FileInfo> fileInfos;
	private SearchLocalFileAdapter searchFileAdapter;
	private String filePath;
	public static final String ROOT_PATH = "root_path";
	private EditText search_et;
	private ListView search_file_list;
	private LinearLayout menu;
	private LinearLayout back_ll;
	private LinearLayout menu_update_ll;
	private LinearLayout menu_rename_ll;
	private LinearLayout menu_newfile_ll;
	private LinearLayout menu_delete_ll;
	private NotifyManager notifyManager;
	private DialogUtils dialogUtils;
	private List<File> checkedFiles;
	private Cgi cgi;
	private List<DiskInfo> diskInfos;

	private IntentFilter intentFilter;
	private int excuted_id;
	private TextView hander_file_count_tv;
	private TextView hander_file_size_tv;
	private TextView hander_name_tv;
	private ProgressBar hander_pro;
	private Button excute_cancle;
	private Button excute_hiden;
	private long allLength;
	private long fileCount;
	private long excutedLength;
	private long deleteFileSize;
	
	private long fileSize;
	
	private ImageView search_close;
	private ImageView search_img;
	private EditText rename_tv;
	private EditText createfile_tv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_local_file_activity);
		initView();
		initData();
		initEvent();
	}

	@Override
	public void initView() {
		search_et = (EditText) findViewById(R.id.search_et);
		search_close = (ImageView) findViewById(R.id.search_close);
		search_img = (ImageView) findViewById(R.id.search_img);
		search_file_list = (ListView) findViewById(R.id.search_file_list);
		menu = (LinearLayout) findViewById(R.id.menu);
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		menu_update_ll = (LinearLayout) findViewById(R.id.menu_update_ll);
		menu_rename_ll = (LinearLayout) findViewById(R.id.menu_rename_ll);
		menu_newfile_ll = (LinearLayout) findViewById(R.id.menu_newfile_ll);
		menu_delete_ll = (LinearLayout) findViewById(R.id.menu_delete_ll);
	}

	@SuppressLint("NewApi")
	@Override
	public void initData() {
		cgi = new Cgi(handler);
		notifyManager = NotifyManager.instance(this);
		dialogUtils = DialogUtils.instance(this);
		filePath = getIntent().getStringExtra(ROOT_PATH);
		if (filePath != null && !filePath.isEmpty()) {
			parentFile = new File(filePath);
			files = parentFile.listFiles();
			fileInfos = FileSort
					.sortFileInfo(file2FileInfo(files));
			searchFileAdapter = new SearchLocalFileAdapter(SearchLocalFileActivity.this, fileInfos, handler);
			search_file_list.setAdapter(searchFileAdapter);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void initEvent() {
		if (filePath != null && !filePath.isEmpty()) {
			search_et.addTextChangedListener(textWatcher);
			search_file_list.setOnItemClickListener(itemClickListener);
			search_close.setOnClickListener(clickListener);
			back_ll.setOnClickListener(clickListener);
			menu_delete_ll.setOnClickListener(clickListener);
			menu_newfile_ll.setOnClickListener(clickListener);
			menu_rename_ll.setOnClickListener(clickListener);
			menu_update_ll.setOnClickListener(clickListener);
		}
	}

	private File[] sortFileList(File[] refreshFiles) {
		File [] files;
		if (refreshFiles == null || refreshFiles.length == 0) {
			files = new File[0];
		}else{
			List<File> listFiles = FileSort
					.getArrayList(refreshFiles[0].getParentFile(), (byte) 0);
			files = listFileToArrayFile(listFiles);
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

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (menu.getVisibility() == View.VISIBLE) {
				menu.setVisibility(View.GONE);
				searchFileAdapter.setAllChecked(false);
			} else {
				finish();
			}
			break;
		case KeyEvent.KEYCODE_MENU:
			if (menu.getVisibility() == View.VISIBLE) {
				menu.setVisibility(View.GONE);
			} else {
				menu.setVisibility(View.VISIBLE);
			}
			break;
		}
		return false;
	}

	private List<FileInfo> file2FileInfo(File[] files) {
		List<FileInfo> fileInfos;
		if (files == null) {
			fileInfos = null;
		} else {
			fileInfos = new ArrayList<FileInfo>();
			for (File file : files) {
				fileInfos.add(new FileInfo(file.getName(), file
						.getAbsolutePath(), file.lastModified(), file.isFile() ? file
						.length() : 0, file.isFile(), (file.isDirectory() && file
						.listFiles() != null) ? file.listFiles().length : 0,
						file.getParent()));
			}
		}
		return fileInfos;
	}

	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			searchFileAdapter.setPositionClick(position);
		}
	};

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_ll:
				finish();
				break;
			case R.id.search_close:
				search_et.setText("");
				break;
			case R.id.menu_update_ll:
				checkedFiles = fileInfos2Files(searchFileAdapter
						.getCheckFileInfos());
				if (checkedFiles == null || checkedFiles.size() == 0) {
					Utils.Toast(Utils
							.getStr(R.string.select_transfer_files));
				} else {
					dialogUtils.showLoading();
					cgi.get_params(4,
							"wifi_shd", "additional");
					searchFileAdapter.setAllChecked(false);
				}
				break;
			case R.id.menu_rename_ll:
				if (searchFileAdapter.getCheckCount() == 1) {
					FileInfo fileInfo = (FileInfo) searchFileAdapter
							.getCheckFileInfos().get(0);
					createRenameDialog(new File(fileInfo.getFilePath()));
				} else {
					Utils.Toast(Utils.getStr(R.string.rename_fail));
				}
				break;
			case R.id.menu_newfile_ll:
				createFileTypeDialog();
				break;
			case R.id.menu_delete_ll:
				if (searchFileAdapter.getCheckCount() > 0) {
					checkedFiles = fileInfos2Files(searchFileAdapter
							.getCheckFileInfos());
					createDeleteDialog(checkedFiles, excuted_id);
				} else {
					Utils.Toast(Utils
							.getStr(R.string.select_delete_file));
				}
				break;
			}

		}
	};
	
	private void createChooseDeviceDialog(List<DiskInfo> diskInfos) {
		View mBaseView = View.inflate(this, R.layout.choose_update_device, null);
		ListView diskListView = (ListView) mBaseView
				.findViewById(R.id.device_list);
		diskListView.setAdapter(new ChooseDeviceAdapter(diskInfos, this));
		diskListView.setOnItemClickListener(chooseDeviceClick);
		dialogUtils.showMyDialog(mBaseView);
	}

	private void createDeleteDialog(List<File> files, int excutedID) {
		View mBaseView = View.inflate(this, R.layout.file_delete_dialog, null);
		mBaseView.findViewById(R.id.delete_ok).setOnClickListener(
				dialogClickListener);
		mBaseView.findViewById(R.id.delete_ok).setTag(files);

		mBaseView.findViewById(R.id.delete_cancle).setOnClickListener(
				dialogClickListener);
		mBaseView.findViewById(R.id.delete_cancle).setTag(excutedID);
		dialogUtils.showMyDialog(mBaseView);
	}

	private void createRenameDialog(File renameFile) {
		View mBaseView = View.inflate(this, R.layout.file_rename_dialog, null);
		rename_tv = (EditText) mBaseView.findViewById(R.id.rename_tv);
		rename_tv.setText(renameFile.getName());

		mBaseView.findViewById(R.id.rename_ok).setOnClickListener(
				dialogClickListener);
		mBaseView.findViewById(R.id.rename_ok).setTag(renameFile);

		mBaseView.findViewById(R.id.rename_cancle).setOnClickListener(
				dialogClickListener);

		dialogUtils.showMyDialog(mBaseView);
	}

	private void createFileTypeDialog() {
		View mBaseView = View.inflate(this, R.layout.file_createtype_dialog,
				null);
		mBaseView.findViewById(R.id.create_file).setOnClickListener(
				dialogClickListener);
		mBaseView.findViewById(R.id.create_floder).setOnClickListener(
				dialogClickListener);
		dialogUtils.showMyDialog(mBaseView);
	}

	private void createNewFileDialog(boolean createType) {
		View mBaseView = View.inflate(this, R.layout.file_createfile_dialog,
				null);
		createfile_tv = (EditText) mBaseView
				.findViewById(R.id.createfile_tv);
		if (createType) {
			createfile_tv.setText(Utils.getStr(R.string.create_new_file));
		} else {
			createfile_tv.setText(Utils.getStr(R.string.create_new_floder));
		}
		mBaseView.findViewById(R.id.createfile_ok).setOnClickListener(
				dialogClickListener);
		mBaseView.findViewById(R.id.createfile_ok).setTag(createType);

		mBaseView.findViewById(R.id.createfile_cancle).setOnClickListener(
				dialogClickListener);

		dialogUtils.showMyDialog(mBaseView);
	}

	View.OnClickListener dialogClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			searchFileAdapter.setAllChecked(false);
			menu.setVisibility(View.GONE);
			switch (v.getId()) {
			case R.id.create_file:// 创建文件
				dialogUtils.dismiss();
				createNewFileDialog(true);
				break;
			case R.id.create_floder:
				dialogUtils.dismiss();
				createNewFileDialog(false);
				break;
			case R.id.createfile_ok:
				dialogUtils.dismiss();
				boolean createFile = (Boolean) v.getTag();
				createNewFile(createFile);
				break;
			case R.id.createfile_cancle:
				dialogUtils.dismiss();
				break;
			case R.id.rename_cancle:
				dialogUtils.dismiss();
				break;
			case R.id.rename_ok:
				dialogUtils.dismiss();
				File file = (File) v.getTag();
				renameFile(file);
				break;
			case R.id.delete_ok:
				dialogUtils.dismiss();
				intentFilter = new IntentFilter();
				intentFilter.addAction("local_file_caculater");
				intentFilter.addAction("local_file_caculater_success");
				intentFilter.addAction("local_file_delete");
				intentFilter.addAction("local_file_delete_success");
				registerReceiver(broadcastReceiver, intentFilter);
				excuted_id = FileUtils.instance().deleteFilesStart(
						checkedFiles);
				notifyManager.createExcuteNotify(true, excuted_id,
						ExcutedInfo.ExcuteType.DeleteFile);
				excuteDialog(checkedFiles, excuted_id, ExcutedInfo.ExcuteType.DeleteFile);
				break;
			case R.id.delete_cancle:
				dialogUtils.dismiss();
				break;
			case R.id.excute_cancle:
				FileUtils.instance().excuteFilesStop(excuted_id);
				break;
			case R.id.excute_hiden:
				dialogUtils.dismiss();
				unregisterReceiver(broadcastReceiver);
				break;
			default:
				break;
			}

		}
	};

	private void createNewFile(boolean isFile) {
		if (checkCreateFileName(isFile, createfile_tv
				.getText().toString())) {
			if (checkFile(parentFile, createfile_tv.getText().toString(),
					isFile)) {
				dialogUtils.dismiss();
				LogUtils.i(parentFile.getAbsolutePath() + "/"
						+ createfile_tv.getText().toString());
				try {
					File newFile = new File(parentFile.getAbsolutePath(),
							createfile_tv.getText().toString());
					if (isFile) {
						newFile.createNewFile();
					} else {
						newFile.mkdirs();
					}
					Utils.Toast(isFile ? Utils
							.getStr(R.string.file_created_successfully)
							: Utils
									.getStr(R.string.file_created_successfully));
					searchFileAdapter.refreshList(FileSort.sortFileInfo(
							file2FileInfo(parentFile.listFiles())));
				} catch (IOException e) {
					e.printStackTrace();
					dialogUtils.dismiss();
					Utils.Toast(isFile ? Utils
							.getStr(R.string.file_creation_failed)
							: Utils
									.getStr(R.string.file_creation_failed));
				}

			} else {

				Utils
						.Toast(Utils
								.getStr(R.string.file_name_already_exists));
			}
		} else {
			Utils.Toast(Utils.getStr(R.string.file_name_incorrect));
		}
	}

	private void renameFile(File renameFile) {
		if (checkCreateFileName(renameFile.isFile(), rename_tv.getText()
				.toString())) {
			if (checkFile(parentFile, rename_tv.getText().toString(),
					renameFile.isFile())) {
				String filePath = renameFile.getAbsolutePath().substring(0,
						renameFile.getAbsolutePath().lastIndexOf("/"))
						+ "/" + rename_tv.getText();
				if (renameFile.renameTo(new File(filePath))) {
					Utils.Toast(renameFile.isFile() ? Utils
							.getStr(R.string.file_rename_success)
							: Utils
									.getStr(R.string.folder_rename_success));
				} else {
					Utils
							.Toast(renameFile.isFile() ? Utils
									.getStr(R.string.file_rename_failed)
									: Utils
											.getStr(R.string.failed_rename_folders));
				}
				dialogUtils.dismiss();
				searchFileAdapter.refreshList(FileSort
						.sortFileInfo(file2FileInfo(parentFile.listFiles())));
			} else {
				Utils
						.Toast(Utils
								.getStr(R.string.file_name_already_exists));
			}
		} else {
			Utils.Toast(Utils.getStr(R.string.file_name_incorrect));
		}

	}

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
		} else {
			if (fileName.length() > 0) {
				check = true;
			} else {
				check = false;
			}
		}

		if (check) {
			if (fileName
					.matches("^(.*)[\\u005C/:\\u002A\\u003F\"<>'\\u007C\u2019\u2018\u201c\u201d\uff1a\uff1f](.*)$")) {
				check = false;
			} else {
				check = true;
			}
		}
		return check;
	}

	private boolean checkFile(File parentFile, String fileName, boolean isFile) {
		boolean z = false;
		File[] files = parentFile.listFiles();
		for (File file : files) {
			if (file.getName().equals(fileName) && file.isFile() == isFile) {
				z = false;
				return z;
			}
		}
		z = true;
		return z;
	}

	private void excuteDialog(List<File> files, int excuteID, int excuteType) {

		if (files != null) {
			View mBaseView = View.inflate(this,
					R.layout.delete_or_copy_dialog, null);
			TextView textView = ((TextView) mBaseView.findViewById(R.id.title));
			switch (excuteType) {
			case ExcutedInfo.ExcuteType.DeleteFile:
				textView.setText(Utils.getStr(R.string.delete));
				break;
			}
			hander_name_tv = (TextView) mBaseView
					.findViewById(R.id.hander_name_tv);
			hander_name_tv = (TextView) mBaseView
					.findViewById(R.id.hander_name_tv);
			hander_file_count_tv = (TextView) mBaseView
					.findViewById(R.id.hander_file_count_tv);
			hander_file_size_tv = (TextView) mBaseView
					.findViewById(R.id.hander_file_size_tv);
			hander_pro = (ProgressBar) mBaseView.findViewById(R.id.hander_pro);
			hander_file_count_tv.setText(Utils.getStr(R.string.file_num)
					+ files.size());
			excute_cancle = (Button) mBaseView.findViewById(R.id.excute_cancle);
			excute_cancle.setTag(excuteID);
			excute_cancle.setOnClickListener(dialogClickListener);
			excute_hiden = (Button) mBaseView.findViewById(R.id.excute_hiden);
			excute_hiden.setOnClickListener(dialogClickListener);
			dialogUtils.setCancle(false);
			dialogUtils.showMyDialog(mBaseView);
		}
	}

	AdapterView.OnItemClickListener chooseDeviceClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			dialogUtils.dismiss();
			Intent intent = new Intent(SearchLocalFileActivity.this,
					SelectUpdateActivity.class);
			ArrayList<String> paths = new ArrayList<String>();
			for (File file : checkedFiles) {
				paths.add(file.getAbsolutePath());
			}
			intent.putStringArrayListExtra(
					"update_file_paths", paths);
			intent.putExtra(ROOT_PATH,
					diskInfos.get(position).getPath());
			startActivity(intent);
		}
	};

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				dialogUtils.dismiss();
				WifiShd.Additional addi = (WifiShd.Additional) msg.obj;
				diskInfos = getDiskInfos(addi);
				if (diskInfos.size() > 0) {
					createChooseDeviceDialog(diskInfos);
				} else {
					Utils.Toast(Utils.getStr(R.string.not_upload));
				}
				break;
			case 1:
				if (menu.getVisibility() == View.GONE) {
					menu.setVisibility(View.VISIBLE);
				}
				break;
			case 2:
				if (menu.getVisibility() == View.VISIBLE) {
					menu.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}

	};
	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if(TextUtils.isEmpty(s)){
				search_close.setVisibility(View.GONE);
			}else{
				search_close.setVisibility(View.VISIBLE);
			}
			fileInfos.clear();
			// 去特殊字符
			String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
			Pattern p = Pattern.compile(regEx);
			Matcher m = p.matcher(s.toString());
			String regex = m.replaceAll("").trim();
			fileInfos.addAll(FileSort.sortFileInfo(regexFiles(regex)));
			searchFileAdapter.refreshList(FileSort.sortFileInfo(fileInfos));
		}
	};

	@SuppressLint("NewApi")
	private List<FileInfo> regexFiles(String edit) {
		List<FileInfo> fileInfos = new ArrayList<FileInfo>();
		if (edit != null) {
			// The folder as it is now, so files made, renamed or deleted here are filtered too.
			for (File file : parentFile.listFiles()) {
				if (file.getName().toLowerCase()
						.matches("^(.*)" + Pattern.quote(edit.toLowerCase()) + "(.*)$")) {
					fileInfos.add(new FileInfo(file.getName(), file
							.getAbsolutePath(), file.lastModified(), file
							.isFile() ? file.length() : 0, file.isFile(),
							(file.isDirectory() && file.listFiles() != null) ? file
									.listFiles().length
									: 0, file.getParent()));
				}
			}
		}
		return fileInfos;
	}
	
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			int excutedID = Integer.parseInt(intent.getStringExtra("excuted_id"));
			if (dialogUtils.isShowIng()) {
				if (excutedID == excuted_id) {
					if ("local_file_caculater".equals(action)) {
						allLength = Long.parseLong(intent
								.getStringExtra("all_length"));
						fileCount = Long.parseLong(intent
								.getStringExtra("file_count"));
						hander_file_count_tv
								.setText(Utils.getStr(R.string.file_num)
										+ fileCount);
						hander_file_size_tv
								.setText(Utils.getStr(R.string.file_length)
										+ allLength);
					} else if ("local_file_caculater_success"
							.equals(action)) {
						LogUtils.i("---local cacusuccess");
						allLength = Long.parseLong(intent
								.getStringExtra("all_length"));
						fileCount = Integer.parseInt(intent
								.getStringExtra("file_count"));
						hander_file_size_tv
								.setText(Utils.getStr(R.string.file_length)
										+ Formatter.formatFileSize(context,
												allLength));
						hander_file_count_tv
								.setText(Utils.getStr(R.string.file_num)
										+ fileCount);
					} else if ("local_file_delete".equals(action)) {
						excute_cancle.setEnabled(true);
						excute_cancle.setText(Utils.getStr(R.string.cancle));
						allLength = Long.parseLong(intent
								.getStringExtra("all_length"));
						fileCount = Integer.parseInt(intent
								.getStringExtra("file_count"));
						excutedLength = Long.parseLong(intent
								.getStringExtra("excuted_length"));
						hander_file_size_tv
								.setText(Utils.getStr(R.string.file_length)
										+ Formatter.formatFileSize(context,
												allLength));
						hander_file_count_tv
								.setText(Utils.getStr(R.string.file_num)
										+ fileCount);
						if (allLength != 0 && excutedLength != 0) {
							hander_pro.setProgress((int) (excutedLength * 100 / allLength));
						}
						hander_name_tv.setText(intent
								.getStringExtra("file_name"));
						LogUtils.i("----local delete alllength=" + allLength
								+ "---excuted=" + excutedLength);
					} else if ("local_file_delete_success"
							.equals(action)) {
						LogUtils.i("----local delete end");
						hander_pro.setProgress(hander_pro.getMax());
						dialogUtils.dismiss();
						excuted_id = 0;
						unregisterReceiver(broadcastReceiver);
						intentFilter = null;
						Utils.Toast(Utils.getStr(R.string.file_deleted_successfully));
						refreshLocal();
					}
				}
			}
		}
	};

	private void showDelete(Message msg) {
		LogUtils.i("------arg1=" + msg.arg1);
		if (msg.arg1 == 1) {
			hander_pro.setProgress(100);
			dialogUtils.dismiss();
			Utils.Toast(Utils.getStr(R.string.file_deleted_successfully));
			searchFileAdapter.refreshList(
					FileSort.sortFileInfo(file2FileInfo(parentFile.listFiles())));
		} else {
			BaseFileInfo baseFileInfo = (BaseFileInfo) msg.obj;
			deleteFileSize += baseFileInfo.getFileSize();
			if(fileSize == 0){
				hander_pro.setProgress(100);
			}else{
				hander_pro.setProgress((int) (deleteFileSize * 100 / fileSize));
			}
			LogUtils.i("-----max=" + hander_pro.getMax() + "-----progress="
					+ hander_pro.getProgress());
			hander_name_tv.setText(baseFileInfo.getFileName());
		}
	}
	
	private List<File> fileInfos2Files(List<FileInfo> fileInfos) {
		List<File> files;
		if (fileInfos == null) {
			files = null;
		} else {
			files = new ArrayList<File>();
			for (FileInfo fileInfo : fileInfos) {
				files.add(new File(fileInfo.getFilePath()));
			}

		}
		return files;
	}
	
	private List<DiskInfo> getDiskInfos(WifiShd.Additional addi) {
		List<DiskInfo> diskInfos;
		if (addi == null) {
			diskInfos = new ArrayList<DiskInfo>();
		} else {
			diskInfos = new ArrayList<DiskInfo>();
			int[] usbGroup_lenth = new int[2];
			String[][] allinfo;
			if ("1".equals(addi.getUsb_insert())) {
				String[] allusb = addi.getUsb_mount().split("#");
				usbGroup_lenth[0] = allusb.length;
				usbGroup_lenth[1] = 3;
				allinfo = (String[][]) Array.newInstance(String.class,
						usbGroup_lenth);
				for (int i = 0; i < allusb.length; i++) {
					allinfo[i] = allusb[i].split(",");
				}
				for (String[] usbinfo : allinfo) {
					long allm = Long.parseLong(usbinfo[2]);
					long used = allm - Long.parseLong(usbinfo[1]);
					diskInfos.add(new DiskInfo("/mnt/" + usbinfo[0],
							usbinfo[0], allm, used, (int) (100 * used / allm),
							usbinfo[3], addi.getUsb_name(),
							DiskInfo.Usb_Type_USB));
				}
			}
			if ("1".equals(addi.getTf_insert())) {
				String[] alltf = addi.getTf_mount().split("#");
				usbGroup_lenth[0] = alltf.length;
				usbGroup_lenth[1] = 3;
				allinfo = (String[][]) Array.newInstance(String.class,
						usbGroup_lenth);
				for (int i = 0; i < alltf.length; i++) {
					allinfo[i] = alltf[i].split(",");
				}
				for (String[] usbinfo : allinfo) {
					long allm = Long.parseLong(usbinfo[2]);
					long used = allm - Long.parseLong(usbinfo[1]);
					diskInfos.add(new DiskInfo("/mnt/" + usbinfo[0],
							usbinfo[0], allm, used, (int) (100 * used / allm),
							usbinfo[3], addi.getTf_insert(),
							DiskInfo.Usb_Type_TF));
				}
				return diskInfos;
			}
		}
		return diskInfos;
	}
	
	private void refreshLocal() {
		searchFileAdapter.refreshList(FileSort.sortFileInfo(file2FileInfo(parentFile.listFiles())));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
