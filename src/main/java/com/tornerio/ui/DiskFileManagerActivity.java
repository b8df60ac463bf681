/*
 * Browses a directory tree on a connected device, shows its entries with per-type counters, and
 * lets the user open, download, share, copy, move, delete, rename and create entries. Listings are
 * requested through ClientManager.metaData; results come back on clientTaskListener, are forwarded
 * to handler as numbered messages, and message 3 rebuilds fileInfos and the per-type lists through
 * refreshCount. Music and video become HTTP URLs built from FileUtil.ip and FileUtil.port, images
 * open in DragImageActivity, and other files are downloaded with SmbFileUtils and opened once the
 * download finishes. Copy, move and delete run as background jobs whose progress arrives as
 * broadcasts, which are matched against excuted_id by one shared receiver that is re-registered
 * for each operation. filePaths (the breadcrumb stack) and parentPath (the current directory) must
 * always be changed together.
 */
package com.tornerio.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tornerio.adapter.DiskFileListAdapter;
import com.tornerio.adapter.FileMenuAdapter;
import com.tornerio.adapter.FilePathListAdapter;
import com.tornerio.adapter.MenuAdapter;
import com.tornerio.cgi.Cgi;
import com.tornerio.common.BaseActivityImpl;
import com.tornerio.common.BaseFragement;
import com.tornerio.common.MyBaseInterface;
import com.tornerio.samba.file.SmbFileExcuteManager;
import com.tornerio.samba.utils.FileServer;
import com.tornerio.samba.utils.FileUtil;
import com.tornerio.samba.utils.LocalDeviceBean;
import com.tornerio.utils.DialogUtils;
import com.tornerio.utils.FileSort;
import com.tornerio.utils.FileUtils;
import com.tornerio.utils.NotifyManager;
import com.tornerio.utils.SmbFileUtils;
import com.tornerio.utils.Utils;
import com.tornerio.utils.WifiAdmin;
import com.tornerio.view.GridMenuPopWindow;
import com.tornerio.view.HorizontalListView;
import com.tornerio.view.SearchPopWindow;
import com.tornerio.vo.ExcutedInfo;
import com.tornerio.vo.FileInfo;
import com.tornerio.vo.FileMenu;
import com.tornerio.vo.FloderPath;
import com.tornerio.vo.MenuData;
import com.tornerio.vo.WifiShd;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.syvatec.client.ClientManager;
import com.syvatec.client.FileExcuteManager;
import com.syvatec.client.listener.ClientTaskListener;
import com.syvatec.client.vo.FileExcuteInfo;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import jcifs.smb.SmbFile;

@SuppressLint("ValidFragment")
public class DiskFileManagerActivity extends BaseActivityImpl implements
		MyBaseInterface {

	/**
	 * Intent extra keys read in initData: ROOT_PATH gives the first directory listed, and
	 * ROOT_NAME labels its breadcrumb entry.
	 */
	public static final String ROOT_PATH = "root_path";
	public static final String ROOT_NAME = "root_name";
	/**
	 * Used once in initData to request the wifi_shd normal parameters; the reply arrives as
	 * handler message 13 and renames the first breadcrumb.
	 */
	private Cgi cgi;
	/**
	 * SmbFileUtils singleton used for media type checks on paths and for starting the download
	 * threads that open or share a file.
	 */
	private SmbFileUtils utils_Open;

	/**
	 * Created in initData with clientTaskListener; it serves listing, rename, folder creation and
	 * delete requests, and is released in onDestroy.
	 */
	private ClientManager clientManager;
	/**
	 * Static job manager that runs copy and move jobs and returns the id that broadcasts carry
	 * back; delete jobs go through SmbFileExcuteManager instead.
	 */
	private FileExcuteManager fileExcuteManager = ClientManager
			.getExcuteManager();

	/**
	 * Holds the intent's path only until initData replaces it with "/mnt"; after that
	 * getParentPath stops climbing at "/mnt".
	 */
	private String rootPath; // 根目录
	/**
	 * Current directory: it is the destination for paste, rename and folder creation and the path
	 * reloaded after each of them finishes.
	 */
	private String parentPath; // 当前要打开的目录
	/**
	 * Set on every tap in the list, including taps made in selection mode.
	 */
	private FileInfo clickFile; // 当前点击的文件或目录

	private BaseFragement.TopBase topBase; // 标题

	private HorizontalListView file_path_list; // 目录列表
	private ListView file_list; // 文件列表

	private TextView file_count_tv; // 文档数量
	private TextView apk_count_tv; // 应用数量
	private TextView img_count_tv; // 图片数量
	private TextView vedio_count_tv; // 视频数量
	private TextView music_count_tv; // 音频数量
	private TextView file_isnull_tv; // 文件夹为空提示
	private TextView menu_bottom_more_tv; // 更多
	private FrameLayout apk_fl; // 应用点击
	private FrameLayout pic_fl; // 图片点击
	private FrameLayout vedio_fl; // 视频点击
	private FrameLayout music_fl; // 音乐点击
	private FrameLayout file_fl; // 文档点击
	private FrameLayout all_file_fl; // 所有文件点击
	private LinearLayout menu_copy; // 粘贴菜单
	private LinearLayout menu_copy_ll; // 确定
	private LinearLayout menu_cancle_ll; // 取消
	private LinearLayout file_operation_ll; // 文件操作
	private LinearLayout file_type_ll; // 文件类型
	private LinearLayout file_menu_ll; // 操作、类型栏

	private CheckBox file_operation_ck; // 操作
	private CheckBox file_type_ck; // 类型

	private FilePathListAdapter filePathListAdapter;
	private DiskFileListAdapter fileListAdapter;
	private FileMenuAdapter fileMenuAdapter;
	private FileMenuAdapter shareFileMenuAdapter;
	private DialogUtils dialogUtils;
	private WifiAdmin admin;

	private IntentFilter intentFilter;

	private NotifyManager notifyManager;

	private Vibrator vibrator;
	private SensorManager mSensorManager;
	private LocalDeviceBean ldb;
	private SmbFileUtils.DownSmbFileThread downSmbFileThread;

	/**
	 * The same list object is handed to DiskFileListAdapter in initData and is refilled with
	 * clear/addAll, so it must never be replaced by another list.
	 */
	private List<FileInfo> fileInfos; // 所有文件列表
	/**
	 * This and the four lists below are cleared and refilled by refreshCount from fileInfos; they
	 * back the type filters and the image gallery.
	 */
	private List<FileInfo> appFileInfos; // 应用列表
	private List<FileInfo> imgFileInfos; // 图片列表
	private List<FileInfo> vedioFileInfos; // 视频列表
	private List<FileInfo> musicFileInfo; // 音频列表
	private List<FileInfo> otherFileInfos; // 其他文档列表

	/**
	 * Breadcrumb stack: index 0 is the "/mnt" entry, index 1 the intent's root, and the last entry
	 * always matches parentPath.
	 */
	private List<FloderPath> filePaths; // 文件路径
	/**
	 * Items the pending action applies to; set by a long click (one item) or by the operation menu
	 * (checked items), and set to null by showUpdateFile.
	 */
	private List<FileInfo> checkFileInfos; // 选中的文件

	private GridMenuPopWindow gridMenuPopWindow1;
	private GridMenuPopWindow gridMenuPopWindow2;
	private MenuAdapter menuAdapter1;
	private MenuAdapter menuAdapter2;
	private List<MenuData> menuDatas1;
	private List<MenuData> menuDatas2;
	private List<FileMenu> fileMenus;
	private List<FileMenu> shareMenus;
	private SearchPopWindow searchPopWindow;
	private EditText createfile_tv;
	private EditText rename_tv;
	private CheckBox useAll_ck;

	/**
	 * True while the list shows one type subset; the back action first returns to the full listing
	 * before leaving the directory.
	 */
	private boolean showPartFile;
	/**
	 * Read from the menu_copy tag when paste is confirmed and reused by excuteSameFile after the
	 * conflict dialogs finish.
	 */
	private boolean isMove; // 是否是移动开关
	/**
	 * Adapter position of the last long-clicked row; menu entry 0 replays a normal tap on it.
	 */
	private int longClickPosition; // 长点击位置

	/**
	 * Shake state: sendShake turns false on a shake and back to true only when setShakeRunnable
	 * finds no newer shake; isShake tracks the latest reading; isSetShakeEnd stops a second
	 * delayed check from being posted while one is pending.
	 */
	private boolean sendShake = true;
	private boolean isShake = false;
	private boolean isSetShakeEnd = true;
	/**
	 * Filled by getSameFile with selected items whose name and kind already exist in the
	 * destination listing; consumed one by one by the conflict dialog.
	 */
	private List<FileInfo> sameFileInfos; // 同名文件列表
	/**
	 * Selected items with no name clash; they are pasted without asking.
	 */
	private List<FileInfo> excuteFileInfos; // 需要执行的文件列表（去除同名文件后）
	/**
	 * Conflicting items the user chose to overwrite; pastFile deletes them at the destination
	 * before copying them again.
	 */
	private List<FileInfo> converFiles; // 覆盖文件列表
	private View fileTypePositionView;

	private WifiShd.Normal normal;
	/**
	 * First back press at the top level sets this and posts existsRunnable to clear it after 3000
	 * ms; a second press while it is set finishes the activity.
	 */
	private boolean isExists = false;
	/**
	 * Marks a running open download, so closing the loading dialog through downlandDismissListener
	 * stops it.
	 */
	private boolean isDownland = false;
	private boolean isBlack = false;

	private int app_count; // 应用数量
	private int img_count; // 图片数量
	private int vedio_count; // 视频数量
	private int music_count; // 音频数量
	private int file_count; // 文档数量

	/**
	 * Id of the running copy, move or delete job; the receiver drops broadcasts carrying any other
	 * id, and unRegist resets it to 0.
	 */
	private int excuted_id;

	/**
	 * Registered in onStart only when the shake setting is "1" and unregistered in onStop.
	 */
	SensorEventListener sensorEventListener = new SensorEventListener() {
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			// 加速度
			if (fileListAdapter != null
					&& !fileListAdapter.getCheckVisibility()) {
				return;
			}
			if (dialogUtils.isShowIng()) {
				return;
			}
			float[] values = event.values;
			int sensorType = event.sensor.getType();
			if (sensorType == Sensor.TYPE_ACCELEROMETER) {
				// A reading beyond 14 on any single axis counts as a shake: it vibrates for 500 ms
				// and blocks the confirmation until movement stops.
				if ((Math.abs(values[0]) > 14) || (Math.abs(values[1]) > 14)
						|| (Math.abs(values[2]) > 14)) {
					sendShake = false;
					isShake = true;
					LogUtils.i("#############摇一摇##############");
					// 触发震动
					vibrator.vibrate(500);
				} else {
					// The first calm reading after a shake posts setShakeRunnable 2000 ms later;
					// isSetShakeEnd keeps only one such check pending at a time.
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
	};

	/**
	 * Runs 2000 ms after movement stopped: if no reading crossed the threshold since then (isShake
	 * is false), it re-arms sendShake and sends message 9, which opens the download-confirmation
	 * dialog.
	 */
	Runnable setShakeRunnable = new Runnable() {

		@Override
		public void run() {
			LogUtils.i("-----------setShakeRunnable--------");
			if (!isShake) {
				sendShake = true;
				handler.sendEmptyMessage(9);
			}
			isSetShakeEnd = true;
		}
	};

	/**
	 * A long press replaces any selection with the pressed item alone and records its position
	 * before opening the context menu.
	 */
	AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			longClickPosition = position;
			checkFileInfos = new ArrayList<FileInfo>();
			checkFileInfos.add((FileInfo) fileListAdapter.getItem(position));
			createMenuDialog((FileInfo) fileListAdapter.getItem(position));
			return true;
		}
	};

	/**
	 * Tapping a breadcrumb lists that directory and drops every crumb after it; tapping the last
	 * crumb does nothing because it is already the current directory.
	 */
	AdapterView.OnItemClickListener filePathItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (position == filePaths.size() - 1) {
				return;
			}
			clientManager.metaData(filePaths.get(position).getFileInfo()
					.getFilePath());
			// Removes from the end down to position + 1 so indexes stay valid; with crumbs [A, B,
			// C, D] and position 1, indexes 3 and 2 go and [A, B] remains.
			for (int i = filePaths.size() - 1; i > position; i--) {
				filePaths.remove(i);
			}
			filePathListAdapter.notifyDataSetChanged();
			showPartFile = false;
			// parentPath is taken from the new last crumb so it stays in step with filePaths.
			parentPath = filePaths.get(filePaths.size() - 1).getFileInfo()
					.getFilePath();
			dialogUtils.showLoading(false);
		}
	};

	/**
	 * In selection mode a tap only toggles the row's check; otherwise files open by type and a
	 * folder tap descends into it.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			clickFile = (FileInfo) fileListAdapter.getItem(position);
			if (fileListAdapter.getCheckVisibility()) {
				fileListAdapter.setPositionCheck(position);
			} else {
				if (clickFile.isFile()) {
					if (utils_Open.isMusic(clickFile.getFilePath())) {
						loadMusic(path2SmbPath(clickFile.getFilePath()));
					} else if (utils_Open.isVedio(clickFile.getFilePath())) {
						loadVedio(path2SmbPath(clickFile.getFilePath()));
					} else if(utils_Open.isImage(clickFile.getFilePath())){
						// Passes every image of the current listing to the viewer and finds the
						// tapped one's index; if no path matches, the index stays 0.
						int position1 = 0;
						ArrayList<String> imgs = new ArrayList<>();
						Intent intent = new Intent(DiskFileManagerActivity.this,
								DragImageActivity.class);
						for (int i = 0; i < imgFileInfos.size(); i++) {
							if (clickFile.getFilePath().equals(
									imgFileInfos.get(i).getFilePath())) {
								position1 = i;
							}
							imgs.add(imgFileInfos.get(i).getFilePath());
						}
						intent.putStringArrayListExtra("image_paths", imgs);
						intent.putExtra("image_type", DragImageActivity.IMAGE_TYPE_DEVICE);
						intent.putExtra("img_position", position1);
						startActivity(intent);
						overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
					} else {
						// Only one open download runs at a time: any earlier thread is stopped
						// before a new one starts.
						if (downSmbFileThread != null) {
							downSmbFileThread.stopDown();
						}
						// Set before showing the loading dialog so that dismissing it cancels this
						// download through downlandDismissListener.
						isDownland = true;
						dialogUtils.showLoading(Utils.getStr(R.string.open_file));
						downSmbFileThread = utils_Open.downSmbFile(
								DiskFileManagerActivity.this, (String) Utils
										.shareGet("connect_bssid", ""),
								path2SmbPath(clickFile.getFilePath()),
								downSmbFile);
					}
				} else {
					isBlack = false;
					// Scrolls the breadcrumb bar to its end so the crumb added below is visible.
					file_path_list.scrollTo(Integer.MAX_VALUE);
					parentPath = clickFile.getFilePath();
					// The listing is requested before the crumb is pushed; the reply is handled
					// later on the main thread as message 3.
					clientManager.metaData(clickFile.getFilePath());
					dialogUtils.showLoading(false);
					filePaths.add(new FloderPath(clickFile.getFileName(),
							clickFile));
					filePathListAdapter.notifyDataSetChanged();
				}
			}

		}
	};
	/**
	 * Cancels an open or share download when its dialog is closed; the download callbacks clear
	 * isDownland first, so a dismissal after completion stops nothing.
	 */
	DialogInterface.OnDismissListener downlandDismissListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			if (isDownland && downSmbFileThread != null) {
				LogUtils.i("=====on dismiss");
				downSmbFileThread.stopDown();
				downSmbFileThread = null;
				isDownland = false;
			}

		}
	};

	/**
	 * Positions follow the fileMenus and shareMenus order built in initData: open, download,
	 * delete, and share (share exists only in shareMenus).
	 */
	AdapterView.OnItemClickListener menuItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			dialogUtils.dismiss();
			switch (position) {
			// Replays a normal tap on the long-pressed row through performItemClick so opening
			// follows the same path as a tap.
			case 0:
				file_list.performItemClick(
						file_list.getChildAt(longClickPosition),
						longClickPosition,
						file_list.getItemIdAtPosition(longClickPosition));
				break;
			case 1:
				fileListAdapter.setCheckVisibility(false);
				showMenu(false);
				goDownLand(checkFileInfos);
				break;
			case 2:
				createDeleteDialog();
				break;
			// The share dialog is shown before the download starts because shareDownFile writes
			// progress into the downland_pro bar that this dialog creates.
			case 3:
				if (checkFileInfos.size() > 0) {
					createShareDiaolog(checkFileInfos.get(0));
					if (downSmbFileThread != null) {
						downSmbFileThread.stopDown();
					}
					downSmbFileThread = utils_Open.downSmbFile(
							DiskFileManagerActivity.this, (String) Utils
									.shareGet("connect_bssid", ""),
							path2SmbPath(checkFileInfos.get(0).getFilePath()),
							shareDownFile);
					LogUtils.i("=====smb  downland");
				}

				break;
			default:
				break;
			}

		}
	};

	private ProgressBar downland_pro;

	/**
	 * Share download: on success the file is handed to FileUtils.shareFile; progress drives the
	 * share dialog's bar.
	 */
	SmbFileUtils.DownSmbFileListener shareDownFile = new SmbFileUtils.DownSmbFileListener() {

		@Override
		public void onSuccess(String url, File file) {
			LogUtils.i("====smb down success");
			downSmbFileThread = null;
			isDownland = false;
			dialogUtils.dismiss();
			FileUtils.instance().shareFile(file, DiskFileManagerActivity.this);
		}

		@Override
		public void onStart(String url) {

		}

		@Override
		public void onLoading(String url, long allLength, long writeLength) {
			LogUtils.i("====load all=" + allLength + "===write=" + writeLength);
			// Percentage is writeLength * 100 / allLength in long arithmetic, e.g. 512 of 2048
			// bytes gives 25; the allLength check avoids dividing by zero when the size is
			// unknown.
			if (allLength > 0) {
				downland_pro
						.setProgress((int) (writeLength * 100 / allLength));
			}

		}

		@Override
		public void onFaild(String url, Exception e) {
			LogUtils.i("====smb down faild");
			downSmbFileThread = null;
			isDownland = false;
			dialogUtils.dismiss();
			// The failure toast is posted through handler so it runs on handler's thread.
			handler.post(new Runnable() {
				@Override
				public void run() {
					Utils.Toast(Utils.getStr(R.string.share_error));
				}
			});
		}
	};

	/**
	 * Open download: success posts the file as message 5, which opens it; failure posts message 4,
	 * which shows an error.
	 */
	SmbFileUtils.DownSmbFileListener downSmbFile = new SmbFileUtils.DownSmbFileListener() {

		@Override
		public void onSuccess(String url, File file) {
			downSmbFileThread = null;
			isDownland = false;
			handler.sendMessage(handler.obtainMessage(5, file));
		}

		@Override
		public void onStart(String url) {

		}

		@Override
		public void onLoading(String url, long allLength, long writeLength) {

		}

		@Override
		public void onFaild(String url, Exception e) {
			downSmbFileThread = null;
			isDownland = false;
			handler.sendEmptyMessage(4);
		}
	};

	/**
	 * xUtils download callback: on success it opens the fetched file, on failure it shows a toast;
	 * both close the dialog first.
	 */
	RequestCallBack<File> requestCallBack = new RequestCallBack<File>() {
		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			dialogUtils.dismiss();
			File file = responseInfo.result;
			FileUtils.instance().openFile(file, DiskFileManagerActivity.this);
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			dialogUtils.dismiss();
			Utils.Toast(Utils.getStr(R.string.open_file_failed));
		}
	};

	View.OnClickListener clickListener = new View.OnClickListener() {

		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The paste bar's tag tells the action: true for move, false for copy. The selection
			// is checked against the current listing, and any clash is asked about one item at a
			// time before anything is pasted.
			case R.id.menu_copy_ll: // 确定
				menu_copy.setVisibility(View.GONE);
				isMove = (Boolean) menu_copy.getTag();
				getSameFile(checkFileInfos, fileInfos);
				if (sameFileInfos.size() > 0) {
					createSameFileDialog(sameFileInfos.get(0));
				} else {
					pastFile(isMove, excuteFileInfos, sameFileInfos, parentPath);
				}
				break;
			case R.id.menu_cancle_ll: // 取消
				menu_copy.setVisibility(View.GONE);
				break;
			case R.id.close:
				finish();
				break;
			// Each type button shows the matching list sorted by FileSort; all buttons except
			// all_file_fl set showPartFile so back returns to the full listing.
			case R.id.all_file_fl:
				showPartFile = false;
				fileTypePositionView = v;
				fileListAdapter.refresh(FileSort.sortFileInfo(fileInfos));
				break;
			case R.id.apk_fl:
				showPartFile = true;
				fileTypePositionView = v;
				fileListAdapter.refresh(FileSort.sortFileInfo(appFileInfos));
				break;
			case R.id.pic_fl:
				showPartFile = true;
				fileTypePositionView = v;
				fileListAdapter.refresh(FileSort.sortFileInfo(imgFileInfos));
				break;
			case R.id.vedio_fl:
				showPartFile = true;
				fileTypePositionView = v;
				fileListAdapter.refresh(FileSort.sortFileInfo(vedioFileInfos));
				break;
			case R.id.music_fl:
				showPartFile = true;
				fileTypePositionView = v;
				fileListAdapter.refresh(FileSort.sortFileInfo(musicFileInfo));
				break;
			case R.id.file_fl:
				showPartFile = true;
				fileTypePositionView = v;
				fileListAdapter.refresh(FileSort.sortFileInfo(otherFileInfos));
				break;
			case R.id.file_type_ll: // 文件类型
				file_type_ck.performClick();
				// Both popups are built on first use and reused afterwards; the checkbox click
				// keeps the toggle's checked state in step with the popup.
				if (gridMenuPopWindow1 == null) {
					menuAdapter1 = new MenuAdapter(DiskFileManagerActivity.this,
							menuDatas1);
					gridMenuPopWindow1 = new GridMenuPopWindow(
							DiskFileManagerActivity.this, menuAdapter1,
							file_menu_ll, fileTypeClickListener,
							dismissListener);
				}

				gridMenuPopWindow1
						.setAnimationStyle(R.style.style_pop_gridview_brower);
				gridMenuPopWindow1.showAtUp();
				break;
			case R.id.file_operation_ll: // 文件操作
				file_operation_ck.performClick();
				// Opening the operation menu also turns on selection mode so items can be checked
				// before choosing an action.
				if (!fileListAdapter.getCheckVisibility()) {
					fileListAdapter.setCheckVisibility(true);
				}
				if (gridMenuPopWindow2 == null) {
					menuAdapter2 = new MenuAdapter(DiskFileManagerActivity.this,
							menuDatas2);
					gridMenuPopWindow2 = new GridMenuPopWindow(
							DiskFileManagerActivity.this, menuAdapter2,
							file_menu_ll, fileOperationClickListener,
							dismissListener);
				}
				gridMenuPopWindow2
						.setAnimationStyle(R.style.style_pop_gridview_fileaction);
				gridMenuPopWindow2.showAtUp();
				break;
			// Back from the title bar follows the same order as onKeyDown: leave selection mode,
			// then leave a type filter, then go up one directory, then at the top exit on a second
			// press within 3000 ms.
			case R.id.top_left:
				if (fileListAdapter != null
						&& fileListAdapter.getCheckVisibility()) {
					fileListAdapter.setCheckVisibility(false);
					showMenu(false);
					break;
				}

				if (showPartFile) {
					showPartFile = false;
					fileListAdapter.refresh(fileInfos);
					refreshCount(fileInfos);

					break;
				}
				// The bottom crumb is never popped; at the intent's root two crumbs remain, so one
				// more back goes up to "/mnt" before the exit prompt.
				if (filePaths.size() > 1) {
					filePaths.remove(filePaths.size() - 1);
					filePathListAdapter.notifyDataSetChanged();

					// Example: parentPath "/mnt/sda1/music" becomes "/mnt/sda1", and the reply to
					// metaData refreshes the list.
					parentPath = getParentPath(parentPath);
					clientManager.metaData(parentPath);
					dialogUtils.showLoading(false);
					isBlack = true;
				} else {
					if (isExists) {
						finish();
					} else {
						isExists = true;
						Utils.Toast(Utils.getStr(R.string.root_dir));
						handler.postDelayed(existsRunnable, 3000);
					}
				}

				break;
			case R.id.top_right:
				// The search popup is created once; each text change filters the full listing
				// through edittextChange.
				if (searchPopWindow == null) {
					searchPopWindow = new SearchPopWindow(
							DiskFileManagerActivity.this,
							findViewById(R.id.top), null, edittextChange);
				}
				searchPopWindow.show();
				break;

			default:
				break;
			}
		}
	};

	SearchPopWindow.EdittextChange edittextChange = new SearchPopWindow.EdittextChange() {

		@Override
		public void afterTextChange(String regex) {
			// Searches the whole current listing, not the type subset on screen, and shows the
			// matches sorted.
			List<FileInfo> tempInfos = regexFiles(regex, fileInfos);
			fileListAdapter.refresh(FileSort.sortFileInfo(tempInfos));
		}
	};
	/**
	 * Positions follow the menuDatas1 order: video, music, picture, document, app, all files; only
	 * the last clears showPartFile.
	 */
	AdapterView.OnItemClickListener fileTypeClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			showPartFile = true;
			fileTypePositionView = view;
			switch (position) {
			case 0:
				// 视频
				fileListAdapter
						.refresh(FileSort.sortFileInfo(vedioFileInfos));
				break;
			case 1:
				// 音乐
				fileListAdapter
						.refresh(FileSort.sortFileInfo(musicFileInfo));
				break;
			case 2:
				// 图片
				fileListAdapter
						.refresh(FileSort.sortFileInfo(imgFileInfos));
				break;
			case 3:
				// 文档
				fileListAdapter
						.refresh(FileSort.sortFileInfo(otherFileInfos));
				break;
			case 4:
				// 应用
				fileListAdapter
						.refresh(FileSort.sortFileInfo(appFileInfos));
				break;
			case 5:
				// 所有文件
				showPartFile = false;
				fileListAdapter.refresh(FileSort.sortFileInfo(fileInfos));
				break;
			default:
				break;
			}

		}
	};
	/**
	 * Positions follow the menuDatas2 order: download, copy, delete, move, rename, new.
	 */
	AdapterView.OnItemClickListener fileOperationClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			switch (position) {
			case 0:// 保存
				if (fileListAdapter.getCheckNum() <= 0) {
					Utils.Toast(Utils.getStr(R.string.select_downloaded_file));
					break;
				}
				// After the check above, getCheckNum() <= 1 means exactly one item; it is accepted
				// only if it is a file, not a folder.
				if (fileListAdapter.getCheckNum() <= 1
						&& fileListAdapter.getCheckedFile().get(0).isFile()) {
					checkFileInfos = fileListAdapter.getCheckedFile();
					fileListAdapter.setCheckVisibility(false);
					showMenu(false);
					goDownLand(checkFileInfos);
				} else {
					Utils.Toast(Utils.getStr(R.string.select_downloaded_file));
				}

				break;
			// Copy only stores the selection and shows the paste bar tagged false; the copy starts
			// when the user confirms in the destination directory.
			case 1:// 复制
				if (fileListAdapter.getCheckNum() <= 0) {
					Utils.Toast(Utils.getStr(R.string.select_files_copied));
					break;
				}
				checkFileInfos = fileListAdapter.getCheckedFile();
				fileListAdapter.setCheckVisibility(false);
				showMenu(false);

				if (checkFileInfos == null || checkFileInfos.size() == 0) {
					Utils.Toast(Utils.getStr(R.string.select_files_copied));
				} else {
					menu_copy.setVisibility(View.VISIBLE);
					menu_copy.setTag(false);
				}
				break;
			case 2:// 删除
				if (fileListAdapter.getCheckNum() <= 0) {
					Utils.Toast(Utils.getStr(R.string.select_delete_file));
					break;
				}
				if (fileListAdapter.getCheckNum() <= 0) {
					Utils.Toast(Utils.getStr(R.string.select_delete_file));
					break;
				}
				checkFileInfos = fileListAdapter.getCheckedFile();
				fileListAdapter.setCheckVisibility(false);
				showMenu(false);
				createDeleteDialog();
				break;
			// Move works like copy, but tags the paste bar true so the confirm step starts a move
			// job.
			case 3:// 移动
				if (fileListAdapter.getCheckNum() <= 0) {
					Utils.Toast(Utils.getStr(R.string.select_move_file));
					break;
				}
				checkFileInfos = fileListAdapter.getCheckedFile();

				showMenu(false);
				fileListAdapter.setCheckVisibility(false);
				if (checkFileInfos == null || checkFileInfos.size() == 0) {
					Utils.Toast(Utils.getStr(R.string.select_move_file));
				} else {
					menu_copy.setVisibility(View.VISIBLE);
					menu_copy.setTag(true);
				}
				break;
			// Rename needs exactly one checked item; any other count shows a failure toast.
			case 4:// 重命名
				checkFileInfos = fileListAdapter.getCheckedFile();
				fileListAdapter.setCheckVisibility(false);
				showMenu(false);
				if (checkFileInfos == null || checkFileInfos.size() != 1) {
					Utils.Toast(Utils.getStr(R.string.rename_fail));
				} else {
					createRenameDialog(checkFileInfos.get(0));
				}
				break;
			// Always opens the dialog in folder mode (false).
			case 5:// 新建
				showMenu(false);
				fileListAdapter.setCheckVisibility(false);
				createNewFileDialog(false);
				break;
			default:
				break;

			}
		}
	};
	/**
	 * Shared by both grid popups: closing either one unchecks both toggles.
	 */
	PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {

		@Override
		public void onDismiss() {
			file_type_ck.setChecked(false);
			file_operation_ck.setChecked(false);
		}
	};

	/**
	 * initView must run before initData and initEvent because both use the views it looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disk_file_manager_fragement);
		initView();
		initData();
		initEvent();
	}

	/**
	 * The top bar's back and search buttons get clickListener here; the other buttons get it in
	 * initEvent.
	 */
	@Override
	public void initView() {
		topBase = new BaseFragement.TopBase(findViewById(R.id.top));
		topBase.setLeftTitle(R.drawable.back, null, clickListener);
		topBase.setCenterTitle(Utils.getStr(R.string.equipmentfilemanagement), null);
		topBase.setRightTitle(R.drawable.search, null, clickListener);

		file_path_list = (HorizontalListView) findViewById(R.id.file_path_list);
		file_list = (ListView) findViewById(R.id.file_list);

		file_count_tv = (TextView) findViewById(R.id.file_count_tv); // 文档数量
		apk_count_tv = (TextView) findViewById(R.id.apk_count_tv); // 应用数量
		img_count_tv = (TextView) findViewById(R.id.img_count_tv); // 图片数量
		vedio_count_tv = (TextView) findViewById(R.id.vedio_count_tv); // 视频数量
		music_count_tv = (TextView) findViewById(R.id.music_count_tv); // 音频数量
		file_isnull_tv = (TextView) findViewById(R.id.file_isnull_tv); // 文件夹为空提示
		menu_bottom_more_tv = (TextView) findViewById(R.id.menu_bottom_more_tv); // 更多
		apk_fl = (FrameLayout) findViewById(R.id.apk_fl); // 应用点击
		pic_fl = (FrameLayout) findViewById(R.id.pic_fl); // 图片点击
		vedio_fl = (FrameLayout) findViewById(R.id.vedio_fl); // 视频点击
		music_fl = (FrameLayout) findViewById(R.id.music_fl); // 音乐点击
		file_fl = (FrameLayout) findViewById(R.id.file_fl); // 文档点击
		all_file_fl = (FrameLayout) findViewById(R.id.all_file_fl); // 所有文件点击
		menu_copy = (LinearLayout) findViewById(R.id.menu_copy); // 粘贴菜单
		menu_copy_ll = (LinearLayout) findViewById(R.id.menu_copy_ll); // 确定
		menu_cancle_ll = (LinearLayout) findViewById(R.id.menu_cancle_ll); // 取消
		file_operation_ll = (LinearLayout) findViewById(R.id.file_operation_ll); // 文件操作
		file_type_ll = (LinearLayout) findViewById(R.id.file_type_ll); // 文件类型
		file_operation_ck = (CheckBox) findViewById(R.id.file_operation_ck);
		file_type_ck = (CheckBox) findViewById(R.id.file_type_ck);
		file_menu_ll = (LinearLayout) findViewById(R.id.file_menu_ll);
	}

	@Override
	@SuppressLint("NewApi")
	public void initData() {
		LogUtils.i("--------------initData meta data");

		fileTypePositionView = all_file_fl;
		// Starts a local FileServer when the screen opens.
		fileServer = new FileServer();
		fileServer.start();
		admin = new WifiAdmin(DiskFileManagerActivity.this);
		ldb = new LocalDeviceBean();
		// The device IP is taken from the DHCP server address of the current Wi-Fi link; user name
		// and password are left empty.
		ldb.setIp(admin.intToIp(admin.getDhcpInfo().serverAddress));
		ldb.setUserName("");
		ldb.setPassWord("");
		utils_Open = SmbFileUtils.instance();
		clientManager = new ClientManager(clientTaskListener);

		notifyManager = NotifyManager.instance(DiskFileManagerActivity.this);
		dialogUtils = DialogUtils.instance(DiskFileManagerActivity.this);
		// Lets closing the loading dialog cancel a running open download.
		dialogUtils.setDismissListener(downlandDismissListener);
		vibrator = (Vibrator) DiskFileManagerActivity.this
				.getSystemService(Context.VIBRATOR_SERVICE);

		fileInfos = new ArrayList<FileInfo>();
		appFileInfos = new ArrayList<FileInfo>();
		imgFileInfos = new ArrayList<FileInfo>();
		vedioFileInfos = new ArrayList<FileInfo>();
		musicFileInfo = new ArrayList<FileInfo>();
		otherFileInfos = new ArrayList<FileInfo>();

		// The adapter shares fileInfos with this class, so handler message 3 updates the list in
		// place and then calls refresh.
		fileListAdapter = new DiskFileListAdapter(DiskFileManagerActivity.this,
				fileInfos, handler);
		file_list.setAdapter(fileListAdapter);
		filePaths = new ArrayList<FloderPath>();
		rootPath = getIntent().getStringExtra(ROOT_PATH);
		String rootName = getIntent().getStringExtra(ROOT_NAME);
		parentPath = rootPath;
		// The first listing is requested before the crumbs and menus exist; its reply is processed
		// by handler only after initData returns, because both run on the main thread.
		dialogUtils.showLoading(false);
		clientManager.metaData(parentPath);
		// Crumb 0 points at "/mnt" with a fixed label that message 13 later replaces with the
		// device alias.
		filePaths.add(new FloderPath("i370", new FileInfo("i370", "/mnt", 0L, 0L,
				false, 0, null)));
		filePaths.add(new FloderPath(rootName, new FileInfo(rootName, rootPath,
				0L, 0L, false, 0, null)));
		// rootPath becomes "/mnt" only after the crumbs are built, so back navigation can climb
		// from the intent's root up to "/mnt" and no further.
		rootPath = "/mnt";
		filePathListAdapter = new FilePathListAdapter(
				DiskFileManagerActivity.this, filePaths);
		file_path_list.setAdapter(filePathListAdapter);
		cgi = new Cgi(handler);
		cgi.get_params(13, "wifi_shd", "normal");

		// The order of these entries fixes the positions handled by fileTypeClickListener.
		menuDatas1 = new ArrayList<MenuData>();
		menuDatas1.add(new MenuData(R.drawable.sortmovie, Utils.getStr(R.string.video_zzs)));
		menuDatas1.add(new MenuData(R.drawable.sortmusic, Utils.getStr(R.string.music_zzs)));
		menuDatas1.add(new MenuData(R.drawable.sortimage, Utils.getStr(R.string.picture_zzs)));
		menuDatas1.add(new MenuData(R.drawable.sortfile, Utils.getStr(R.string.document)));
		menuDatas1.add(new MenuData(R.drawable.app_file, Utils.getStr(R.string.app)));
		menuDatas1.add(new MenuData(R.drawable.sortother, Utils.getStr(R.string.allfile)));

		// The order of these entries fixes the positions handled by fileOperationClickListener.
		menuDatas2 = new ArrayList<MenuData>();
		menuDatas2.add(new MenuData(R.drawable.menu_down, Utils.getStr(R.string.download)));
		menuDatas2.add(new MenuData(R.drawable.menu_copy, Utils.getStr(R.string.copy)));
		menuDatas2.add(new MenuData(R.drawable.menu_delete, Utils.getStr(R.string.delete)));
		menuDatas2.add(new MenuData(R.drawable.menu_move, Utils.getStr(R.string.move)));
		menuDatas2.add(new MenuData(R.drawable.menu_rename, Utils.getStr(R.string.rename)));
		menuDatas2.add(new MenuData(R.drawable.menu_newfile, Utils.getStr(R.string.new_zzs)));

		// Three-entry long-press menu for folders and empty files; shareMenus adds a fourth share
		// entry for files with content.
		fileMenus = new ArrayList<FileMenu>();
		fileMenus.add(new FileMenu(R.drawable.file_open, Utils.getStr(R.string.open_files)));
		fileMenus.add(new FileMenu(R.drawable.menu_down, Utils.getStr(R.string.download)));
		fileMenus.add(new FileMenu(R.drawable.menu_delete, Utils.getStr(R.string.delete)));
		fileMenuAdapter = new FileMenuAdapter(DiskFileManagerActivity.this,
				fileMenus);

		shareMenus = new ArrayList<FileMenu>();
		shareMenus.add(new FileMenu(R.drawable.file_open, Utils.getStr(R.string.open_files)));
		shareMenus.add(new FileMenu(R.drawable.menu_down, Utils.getStr(R.string.download)));
		shareMenus.add(new FileMenu(R.drawable.menu_delete, Utils.getStr(R.string.delete)));
		shareMenus.add(new FileMenu(R.drawable.file_share, Utils.getStr(R.string.share)));
		shareFileMenuAdapter = new FileMenuAdapter(DiskFileManagerActivity.this,
				shareMenus);

	}

	/**
	 * Wires list taps, breadcrumb taps and the bottom bar buttons to the shared listeners.
	 */
	@Override
	public void initEvent() {
		file_list.setOnItemLongClickListener(itemLongClickListener);
		file_list.setOnItemClickListener(itemClickListener);
		file_path_list.setOnItemClickListener(filePathItemClickListener);
		apk_fl.setOnClickListener(clickListener);
		pic_fl.setOnClickListener(clickListener);
		vedio_fl.setOnClickListener(clickListener);
		music_fl.setOnClickListener(clickListener);
		file_fl.setOnClickListener(clickListener);
		all_file_fl.setOnClickListener(clickListener);
		menu_copy_ll.setOnClickListener(clickListener);
		menu_cancle_ll.setOnClickListener(clickListener);
		file_operation_ll.setOnClickListener(clickListener);
		file_type_ll.setOnClickListener(clickListener);
		findViewById(R.id.close).setOnClickListener(clickListener);
	}

	/**
	 * Registers the shared receiver for the connect_device and un_connect_device actions.
	 */
	private void registConnectDevice() {
		IntentFilter filters = new IntentFilter();
		filters.addAction("connect_device");
		filters.addAction("un_connect_device");
		DiskFileManagerActivity.this.registerReceiver(broadcastReceiver,
				filters);

	}

	/**
	 * Every operation reuses one receiver, so any earlier registration is dropped first; a
	 * non-null intentFilter means the receiver is registered.
	 */
	private void registDelete() {
		if (intentFilter != null) {
			DiskFileManagerActivity.this.unregisterReceiver(broadcastReceiver);
		}

		// The action set also tells excute_cancle which manager to stop: a filter holding
		// device_file_delete routes the cancel to SmbFileExcuteManager.
		intentFilter = new IntentFilter();
		intentFilter.addAction("device_file_caculater");
		intentFilter.addAction("device_file_caculater_success");
		intentFilter.addAction("device_file_delete");
		intentFilter.addAction("device_file_delete_faild");
		intentFilter.addAction("device_file_delete_sucess");
		DiskFileManagerActivity.this.registerReceiver(broadcastReceiver,
				intentFilter);
	}

	private void registMove() {
		if (intentFilter != null) {
			DiskFileManagerActivity.this.unregisterReceiver(broadcastReceiver);
		}

		intentFilter = new IntentFilter();
		intentFilter.addAction("device_file_caculater");
		intentFilter.addAction("device_file_caculater_success");
		intentFilter.addAction("device_file_move");
		intentFilter.addAction("device_file_move_faild");
		intentFilter.addAction("device_file_move_sucess");
		DiskFileManagerActivity.this.registerReceiver(broadcastReceiver,
				intentFilter);
	}

	private void registCopy() {
		if (intentFilter != null) {

			DiskFileManagerActivity.this.unregisterReceiver(broadcastReceiver);
		}

		intentFilter = new IntentFilter();
		intentFilter.addAction("device_file_caculater");
		intentFilter.addAction("device_file_caculater_success");
		intentFilter.addAction("device_file_copy");
		intentFilter.addAction("device_file_copy_faild");
		intentFilter.addAction("device_file_copy_sucess");
		DiskFileManagerActivity.this.registerReceiver(broadcastReceiver,
				intentFilter);
	}

	/**
	 * Unregisters only when registered, so extra calls (from onDestroy, the hide button and each
	 * finished job) do nothing; excuted_id goes back to 0 so late broadcasts are ignored.
	 */
	private void unRegist() {
		if (intentFilter != null) {
			DiskFileManagerActivity.this.unregisterReceiver(broadcastReceiver);
			intentFilter = null;
			excuted_id = 0;
		}
	}

	/**
	 * Turns job broadcasts into updates of the progress dialog views that excuteDialog stored in
	 * the hander_* fields.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The job id travels as a string extra and is parsed to int; a broadcast from any
			// other job returns here before its payload is read.
			int excutedID = Integer.parseInt(intent
					.getStringExtra("excuted_id"));

			if (excuted_id != excutedID) {
				return;
			}

			FileExcuteInfo excuteInfo = (FileExcuteInfo) intent
					.getParcelableExtra("file_excute_info");
			// While a job is counting its input, the file count and total size are shown; the
			// success action also enables the cancel button.
			if ("device_file_caculater".equals(action)) {
				LogUtils.i("----b-正在计算  allength="
						+ excuteInfo.getAllLength());
				hander_file_count_tv.setText(Utils.getStr(R.string.file_num)
						+ excuteInfo.getFileCount());
				hander_file_size_tv
						.setText(Utils.getStr(R.string.file_length)
								+ Formatter.formatFileSize(context,
										excuteInfo.getAllLength()));

			} else if ("device_file_caculater_success".equals(action)) {
				LogUtils.i("----b-计算完成  allength="
						+ excuteInfo.getAllLength());
				excute_cancle.setText(Utils.getStr(R.string.cancle));
				excute_cancle.setEnabled(true);
				hander_file_count_tv.setText(Utils.getStr(R.string.file_num)
						+ excuteInfo.getFileCount());
				hander_file_size_tv
						.setText(Utils.getStr(R.string.file_length)
								+ Formatter.formatFileSize(context,
										excuteInfo.getAllLength()));

			} else if ("device_file_delete".equals(action)) {
				LogUtils.i("----b-正在删除  length=" + excuteInfo.getExcutedLength());
				hander_name_tv.setText(excuteInfo.getName());
				// The bar is scaled to the total only when both lengths are positive; otherwise it
				// resets to 0. Both lengths are cast to int for the ProgressBar.
				if (excuteInfo.getExcutedLength() > 0
						&& excuteInfo.getAllLength() > 0) {
					hander_pro.setMax((int) excuteInfo.getAllLength());
					hander_pro.setProgress((int) excuteInfo.getExcutedLength());
				} else {
					hander_pro.setProgress(0);
				}
			} else if ("device_file_delete_sucess".equals(action)) {
				// Each terminal action removes the job from its manager, unregisters, closes the
				// dialog, shows a toast and reloads parentPath; delete jobs live in
				// SmbFileExcuteManager, copy and move jobs in fileExcuteManager.
				SmbFileExcuteManager.getInstance().deleteExcute(excuted_id);
				unRegist();
				hander_pro.setProgress(hander_pro.getMax());
				dialogUtils.dismiss();
				Utils.Toast(Utils.getStr(R.string.file_deleted_successfully));
				clientManager.metaData(parentPath);
			} else if ("device_file_delete_faild".equals(action)) {
				SmbFileExcuteManager.getInstance().deleteExcute(excuted_id);
				unRegist();
				dialogUtils.dismiss();
				Utils.Toast(Utils.getStr(R.string.delete_faild));
				clientManager.metaData(parentPath);
				dialogUtils.showLoading();
			} else if ("device_file_copy".equals(action)) {
				LogUtils.i("----b-正在复制  allLength=" + excuteInfo.getAllLength()
						+ "-------length=" + excuteInfo.getExcutedLength());
				hander_name_tv.setText(excuteInfo.getName());
				if (excuteInfo.getExcutedLength() > 0
						&& excuteInfo.getAllLength() > 0) {
					hander_pro.setMax((int) excuteInfo.getAllLength());
					hander_pro.setProgress((int) excuteInfo.getExcutedLength());
				} else {
					LogUtils.i("----setprogress=0");
					hander_pro.setProgress(0);
				}
			} else if ("device_file_copy_faild".equals(action)) {
				fileExcuteManager.deleteExcute(excuted_id);
				unRegist();
				dialogUtils.dismiss();
				Utils.Toast(Utils.getStr(R.string.file_copy_faild));
				clientManager.metaData(parentPath);
				dialogUtils.showLoading();
			} else if ("device_file_copy_sucess".equals(action)) {
				LogUtils.i("-----复制完成");
				fileExcuteManager.deleteExcute(excuted_id);
				unRegist();
				hander_pro.setProgress(hander_pro.getMax());
				dialogUtils.dismiss();
				Utils.Toast(Utils.getStr(R.string.file_copy_success));
				clientManager.metaData(parentPath);
				dialogUtils.showLoading();
			} else if ("device_file_move".equals(action)) {
				LogUtils.i("----b-正在移动  length=" + excuteInfo.getExcutedLength());
				hander_name_tv.setText(excuteInfo.getName());
				if (excuteInfo.getExcutedLength() > 0
						&& excuteInfo.getAllLength() > 0) {
					hander_pro.setMax((int) excuteInfo.getAllLength());
					hander_pro.setProgress((int) excuteInfo.getExcutedLength());
				} else {
					hander_pro.setProgress(0);
				}
			} else if ("device_file_move_faild".equals(action)) {
				fileExcuteManager.deleteExcute(excuted_id);
				unRegist();
				dialogUtils.dismiss();
				Utils.Toast(Utils.getStr(R.string.move_faild));
				clientManager.metaData(parentPath);
				dialogUtils.showLoading();
			} else if ("device_file_move_sucess".equals(action)) {
				LogUtils.i("-----移动完成");
				fileExcuteManager.deleteExcute(excuted_id);
				unRegist();
				hander_pro.setProgress(hander_pro.getMax());
				dialogUtils.dismiss();
				Utils.Toast(Utils.getStr(R.string.move_success));
				clientManager.metaData(parentPath);
				dialogUtils.showLoading();
			}

		}
	};

	/**
	 * The shake setting is stored per connected network under "shake_" plus the saved
	 * connect_bssid, and defaults to "1" (on).
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LogUtils.i("==================onStart");
		String shakeStr = (String) Utils.shareGet(
				"shake_" + Utils.shareGet("connect_bssid", ""), "1");
		if ("1".equals(shakeStr)) {
			mSensorManager = (SensorManager) DiskFileManagerActivity.this
					.getSystemService(Context.SENSOR_SERVICE);
			// 加速度
			mSensorManager.registerListener(sensorEventListener,
					mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	/**
	 * Stops accelerometer updates while the screen is not visible; onStart registers them again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(sensorEventListener);
		}
	}

	/**
	 * Chooses by the type of the given name: apps and documents download and then open through
	 * message 5, while pictures, video and music open through HTTP URLs; the path used is always
	 * clickFile's.
	 */
	private void openSmbFile(final FileInfo openFile) {
		switch (utils_Open.getFileType(openFile.getFileName())) {
		case App:
			if (downSmbFileThread != null) {
				downSmbFileThread.stopDown();
			}
			dialogUtils.showLoading(Utils.getStr(R.string.open_file));
			downSmbFileThread = utils_Open.downSmbFile(
					DiskFileManagerActivity.this, (String) Utils.shareGet(
							"connect_bssid", ""),
					path2SmbPath(clickFile.getFilePath()), downSmbFile);
			break;
		case Img:
			loadPic(path2SmbPath(clickFile.getFilePath()));
			break;
		case Vedio:
			loadVedio(path2SmbPath(clickFile.getFilePath()));
			break;
		case Music:
			loadMusic(path2SmbPath(clickFile.getFilePath()));
			break;
		case File:
			if (downSmbFileThread != null) {
				downSmbFileThread.stopDown();
			}
			dialogUtils.showLoading(Utils.getStr(R.string.open_file));
			downSmbFileThread = utils_Open.downSmbFile(
					DiskFileManagerActivity.this, (String) Utils.shareGet(
							"connect_bssid", ""),
					path2SmbPath(clickFile.getFilePath()), downSmbFile);
			break;
		default:
			break;
		}
	}

	/**
	 * Handles a finished download: APKs go to the installer, and any other type that FileUtils
	 * cannot open brings up a dialog to open it as text, audio, video or image.
	 */
	private void openFile(File file) {
		switch (FileUtils.instance().getFileType(file.getName())) {
		case App:
			Utils.installApk(this, file.getAbsolutePath());
			break;
		case Img:
			if (!FileUtils.instance().openFile(file, this)) {
				createOpenOtherDialog(file);
			}
			break;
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

	/**
	 * 加载图片
	 *
	 * @param smbFilePath
	 */
	@SuppressLint("NewApi")
	private void loadPic(String smbFilePath) {
		String ipVal = FileUtil.ip;
		int portVal = FileUtil.port;
		String loadUrl = "http://" + ipVal + ":" + portVal + "/smb=";
		LogUtils.i("---smbpath=" + smbFilePath);
		smbFilePath = smbFilePath.substring(6);
		LogUtils.i("--sub-smbpath=" + smbFilePath);
		String url = "";
		try {
			url = loadUrl + URLEncoder.encode(smbFilePath, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		LogUtils.d("url: =-------------- " + url);

		Intent viewIntent = new Intent("android.intent.action.VIEW");
		Uri causeUri = Uri.parse(url);
		String type = FileUtil.getMIMEType(causeUri.getPath());
		if (type == null || (type.isEmpty()))
			type = "image/*";
		LogUtils.d("type: =-------------- " + type);
		viewIntent.setDataAndType(causeUri, type);
		try {
			// startActivity throws when no installed app handles the URL and type; that case
			// becomes an error toast.
			startActivity(viewIntent);
		} catch (Exception e) {
			Utils.Toast(Utils.getStr(R.string.error_opening_file));
		}
	}
	/**
	 * Builds the same "/smb=" URL as loadPic without launching anything.
	 */
	private String getFile2HttpUrl(String smbFilePath){
		String ipVal = FileUtil.ip;
		int portVal = FileUtil.port;
		String loadUrl = "http://" + ipVal + ":" + portVal + "/smb=";
		LogUtils.i("---smbpath=" + smbFilePath);
		smbFilePath = smbFilePath.substring(6);
		LogUtils.i("--sub-smbpath=" + smbFilePath);
		String url = "";
		try {
			url = loadUrl + URLEncoder.encode(smbFilePath, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return url;
	}
	/**
	 * 加载音频
	 *
	 * @param smbFilePath
	 */
	@SuppressLint("NewApi")
	private void loadMusic(String smbFilePath) {
		String ipVal = FileUtil.ip;
		int portVal = FileUtil.port;
		String loadUrl = "http://" + ipVal + ":" + portVal + "/smb=";
		LogUtils.i("---smbpath=" + smbFilePath);
		smbFilePath = smbFilePath.substring(6);
		LogUtils.i("--sub-smbpath=" + smbFilePath);
		String url = "";
		try {
			url = loadUrl + URLEncoder.encode(smbFilePath, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		LogUtils.d("url: =-------------- " + url);

		Intent viewIntent = new Intent("android.intent.action.VIEW");
		Uri causeUri = Uri.parse(url);

		String type = FileUtil.getMIMEType(causeUri.getPath());
		if (type == null || (type.isEmpty()))
			type = "audio/*";
		LogUtils.d("type: =-------------- " + type);
		viewIntent.setDataAndType(causeUri, type);
		try {
			startActivity(viewIntent);
		} catch (Exception e) {
			Utils.Toast(Utils.getStr(R.string.error_opening_file));
		}
	}

	/**
	 * 加载视频
	 *
	 * @param vedioPath
	 */
	private void loadVedio(String vedioPath) {
		String ipVal = FileUtil.ip;
		int portVal = FileUtil.port;
		String smbFilePath = vedioPath;
		String url = "";
		try {

			LogUtils.i("----str=" + smbFilePath.substring(6));
			String path = URLEncoder.encode("smb/"
					+ smbFilePath.substring(6), "UTF-8");
			url = "http://" + ipVal + ":" + portVal + "/" + path;
			LogUtils.i("url=" + url);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		LogUtils.d("url: =-------------- " + url);

		// 通过本地文件服务的地址交给视频播放器播放
		Intent viewIntent = new Intent("android.intent.action.VIEW");
		Uri causeUri = Uri.parse(url);

		String type = FileUtil.getMIMEType(causeUri.getPath());
		if (type == null || (TextUtils.isEmpty(type)))
			type = "video/*";
		LogUtils.d("type: =-------------- " + type);
		viewIntent.setDataAndType(causeUri, type);
		try {
			startActivity(viewIntent);
		} catch (Exception e) {

			Utils.Toast(Utils.getStr(R.string.error_opening_file));
		}

	}

	/**
	 * Case-insensitive substring match on names; Pattern.quote makes characters such as "." or "*"
	 * literal. A null input returns an empty list, and empty text matches every entry.
	 */
	private List<FileInfo> regexFiles(String edit, List<FileInfo> files) {
		List<FileInfo> fileInfos = new ArrayList<FileInfo>();
		if (files == null || edit == null) {
			return fileInfos;
		}
		for (FileInfo file : files) {
			if (file.getFileName().toLowerCase()
					.matches("^(.*)" + Pattern.quote(edit.toLowerCase()) + "(.*)$")) {
				fileInfos.add(file);
			}
		}
		return fileInfos;
	}

	/**
	 * 检查是否有同名文件
	 *
	 * @param name
	 * @param isFile
	 * @param infos
	 * @return
	 */
	private boolean checkSameFile(String name, boolean isFile,
			List<FileInfo> infos) {
		boolean same = false;
		for (FileInfo info : infos) {
			if (name.equals(info.getFileName()) && isFile == info.isFile()) {
				same = true;
			}
		}
		return same;
	}

	/**
	 * 获取有相同名字的文件列表和没有相同名字的文件列表
	 *
	 * @param checkFiles
	 * @param allFiles
	 */
	private void getSameFile(List<FileInfo> checkFiles, List<FileInfo> allFiles) {
		sameFileInfos = new ArrayList<FileInfo>();
		excuteFileInfos = new ArrayList<FileInfo>();
		converFiles = new ArrayList<FileInfo>();
		for (FileInfo ck : checkFiles) {
			boolean isSame = false;
			for (FileInfo all : allFiles) {
				if (ck.getFileName().equals(all.getFileName())
						&& ck.isFile() == all.isFile()) {
					sameFileInfos.add(ck);

					isSame = true;
				}
			}

			if (!isSame) {
				excuteFileInfos.add(ck);
			}
		}
	}

	/**
	 * 移动/复制文件
	 *
	 * @param isMove
	 * @param checkFiles
	 * @param sameFiles
	 * @param toPath
	 */
	private void pastFile(boolean isMove, List<FileInfo> checkFiles,
			List<FileInfo> sameFiles, String toPath) {
		// Refuses when the destination is a selected folder or lies inside one, or when the first
		// item's parent directory is already the destination.
		if (checkFiles.size() > 0 && (!checkPast(checkFiles, toPath)
				|| parentPath.equals(checkFiles.get(0).getParentPath()))) {
			Utils.Toast(isMove ? Utils.getStr(R.string.move_faild)
					: Utils.getStr(R.string.file_copy_faild));
			return;
		}
		// Items chosen for overwrite are deleted at the destination first, so the job that follows
		// can write them again.
		if (sameFiles.size() > 0) {
			for (FileInfo info : sameFiles) {
				LogUtils.i("-----删除重复文件  path=" + toPath + "/"
						+ info.getFileName());
				clientManager.deleteFile(toPath + "/" + info.getFileName());
			}
		}
		// When every item was skipped, nothing remains to paste after the deletions.
		if (checkFiles.size() == 0) {
			return;
		}

		// The receiver is registered before the job starts; broadcasts are handled on the main
		// thread, so excuted_id is assigned before any of them is checked against it.
		if (isMove) {
			registMove();
			excuted_id = fileExcuteManager.moveFiles(checkFiles, toPath);

			notifyManager.createExcuteNotify(false, excuted_id, ExcutedInfo.ExcuteType.MoveFile);
			excuteDialog(checkFiles, excuted_id, ExcutedInfo.ExcuteType.MoveFile);
		} else {
			registCopy();
			excuted_id = fileExcuteManager.copyFiles(checkFiles, toPath);

			notifyManager.createExcuteNotify(false, excuted_id, ExcutedInfo.ExcuteType.CopyFile);
			excuteDialog(checkFiles, excuted_id, ExcutedInfo.ExcuteType.CopyFile);
		}

	}

	/**
	 * 检查要复制的目标文件夹路径是否含有原文件夹路径
	 *
	 * @param infos
	 * @param toPath
	 * @return
	 */
	private boolean checkPast(List<FileInfo> infos, String toPath) {
		boolean result = true;
		for (FileInfo fileInfo : infos) {
			if (toPath.equals(fileInfo.getFilePath())
					|| toPath.startsWith(fileInfo.getFilePath() + "/")) {
				result = false;
				break;
			}
		}
		return result;
	}

	/**
	 * 设置菜单显示
	 *
	 * @param isShow
	 */
	private void showMenu(boolean isShow) {
		if (isShow) {
			file_operation_ll.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 分享对话框
	 *
	 * @param file
	 */
	private void createShareDiaolog(FileInfo file) {
		View mBaseView = View.inflate(DiskFileManagerActivity.this,
				R.layout.share_device_file_dialog, null);
		TextView share_name_tv = (TextView) mBaseView
				.findViewById(R.id.share_name_tv);
		share_name_tv.setText(file.getFileName());
		downland_pro = (ProgressBar) mBaseView.findViewById(R.id.downland_pro);

		Button share_cancle_btn = (Button) mBaseView.findViewById(R.id.share_cancle_btn);
		share_cancle_btn.setOnClickListener(dialogClickListener);

		dialogUtils.showMyDialog(mBaseView, false, false);
	}

	/**
	 * 长按时显示的对话框
	 *
	 * @param file
	 */
	private void createMenuDialog(FileInfo file) {
		View mbaseView = View.inflate(DiskFileManagerActivity.this,
				R.layout.file_menu_dialog, null);
		ListView menu_list = (ListView) mbaseView.findViewById(R.id.menu_list);
		if (file.isFile() && file.getFileLength() > 0) {
			menu_list.setAdapter(shareFileMenuAdapter);
		} else {
			menu_list.setAdapter(fileMenuAdapter);
		}
		menu_list.setOnItemClickListener(menuItemClickListener);
		dialogUtils.showMyDialog(mbaseView);
	}

	/**
	 * 显示摇一摇的对话框
	 */
	private void createShakeDialog() {
		if (fileListAdapter.getCheckNum() > 0) {
			dialogUtils.setCancle(false)
					.setTitle(Utils.getStr(
							R.string.filedownload))
					.setMessage(
							Utils.getStr(R.string.sure_downland))
					.setOk_onClickListener(dialogClickListener)
					.setCancle_onClickListener(dialogClickListener).show();
		} else {
			Utils.Toast(Utils.getStr(R.string.select_backup_file));
		}
	}

	/**
	 * 打开其他界面
	 *
	 * @param file
	 */
	private void createOpenOtherDialog(File file) {
		View mBaseView = View.inflate(DiskFileManagerActivity.this,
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

	/**
	 * Pre-fills the current name; rename_ok reads the item from checkFileInfos.get(0), not from
	 * this tag.
	 */
	private void createRenameDialog(FileInfo renameFile) {
		View mBaseView = View.inflate(DiskFileManagerActivity.this,
				R.layout.file_rename_dialog, null);

		rename_tv = (EditText) mBaseView.findViewById(R.id.rename_tv);
		rename_tv.setText(renameFile.getFileName());
		mBaseView.findViewById(R.id.rename_ok)
				.setOnClickListener(dialogClickListener);
		mBaseView.findViewById(R.id.rename_ok).setTag(renameFile);
		mBaseView.findViewById(R.id.rename_cancle).setOnClickListener(
				dialogClickListener);
		dialogUtils.showMyDialog(mBaseView);
	}

	/**
	 * 跳转到下载选择界面
	 */
	private void goDownLand(List<FileInfo> fileInfos) {
		if (fileInfos == null || fileInfos.size() == 0) {
			Utils.Toast(Utils.getStr(R.string.select_downloaded_file));
			return;
		}
		Intent intent = new Intent(DiskFileManagerActivity.this,
				SelectDownlandActivity.class);
		ArrayList<FileInfo> arrayList = new ArrayList<FileInfo>();
		arrayList.addAll(fileInfos);
		intent.putParcelableArrayListExtra("downland_file_paths", arrayList);
		startActivity(intent);

		fileListAdapter.setAllCheck(false);
		fileListAdapter.setCheckVisibility(false);

	}

	/**
	 * Offers a choice of new file or new folder; each choice reopens createNewFileDialog in that
	 * mode.
	 */
	private void createFileTypeDialog() {
		View mBaseView = View.inflate(DiskFileManagerActivity.this,
				R.layout.file_createtype_dialog, null);
		mBaseView.findViewById(R.id.create_file).setOnClickListener(
				dialogClickListener);
		mBaseView.findViewById(R.id.create_floder).setOnClickListener(
				dialogClickListener);
		dialogUtils.showMyDialog(mBaseView);
	}

	/**
	 * createType true means file, false means folder; the flag is stored as the ok button's tag
	 * and read back in createfile_ok.
	 */
	private void createNewFileDialog(boolean createType) {
		View mBaseView = View.inflate(DiskFileManagerActivity.this,
				R.layout.file_createfile_dialog, null);

		createfile_tv = (EditText) mBaseView.findViewById(R.id.createfile_tv);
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

	private void createDeleteDialog() {
		View mBaseView = View.inflate(DiskFileManagerActivity.this,
				R.layout.file_delete_dialog, null);
		mBaseView.findViewById(R.id.delete_ok).setOnClickListener(
				dialogClickListener);
		mBaseView.findViewById(R.id.delete_cancle).setOnClickListener(
				dialogClickListener);
		dialogUtils.showMyDialog(mBaseView);
	}

	/**
	 * One progress dialog serves copy, move and delete; its views are kept in fields so the
	 * receiver can update them, and the cancel button's tag holds the job id.
	 */
	private void excuteDialog(List<FileInfo> files, int excutedID,
			int excuteType) {
		if (files == null) {
			return;
		}
		View mBaseView = View.inflate(DiskFileManagerActivity.this,
				R.layout.delete_or_copy_dialog, null);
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
		case ExcutedInfo.ExcuteType.CoveryFile:
			textView.setText(Utils.getStr(R.string.covery));
			break;
		default:
			break;
		}

		hander_name_tv = (TextView) mBaseView.findViewById(R.id.hander_name_tv);
		hander_name_tv.setVisibility(View.VISIBLE);
		// Callers always pass a list with at least one item: pastFile returns before this when
		// nothing is left, and delete_ok runs on the current selection.
		hander_name_tv.setText(files.get(0).getFileName());
		hander_file_count_tv = (TextView) mBaseView
				.findViewById(R.id.hander_file_count_tv);
		hander_file_size_tv = (TextView) mBaseView
				.findViewById(R.id.hander_file_size_tv);
		hander_pro = (ProgressBar) mBaseView.findViewById(R.id.hander_pro);
		hander_file_count_tv.setText(Utils.getStr(R.string.file_num)
				+ files.size());

		excute_cancle = (Button) mBaseView.findViewById(R.id.excute_cancle);
		excute_cancle.setTag(excutedID);
		excute_cancle.setOnClickListener(dialogClickListener);
		excute_hiden = (Button) mBaseView.findViewById(R.id.excute_hiden);
		excute_hiden.setOnClickListener(dialogClickListener);

		// Made non-cancelable so the dialog closes only through the cancel or hide buttons or when
		// the job ends.
		dialogUtils.setCancle(false);
		dialogUtils.showMyDialog(mBaseView);
	}

	private Button excute_cancle;
	private Button excute_hiden;

	private TextView hander_name_tv;
	private TextView hander_file_count_tv;
	private TextView hander_file_size_tv;
	private ProgressBar hander_pro;

	/**
	 * useAll_ck lets the chosen action apply to all remaining conflicts at once.
	 */
	private void createSameFileDialog(FileInfo sameFiles) {
		View mBaseView = View.inflate(DiskFileManagerActivity.this,
				R.layout.file_samefile_dialog, null);
		TextView textView = (TextView) mBaseView.findViewById(R.id.sameFile_tv);
		textView.setText(sameFiles.getFileName() + Utils.getStr(R.string.overid_file));
		mBaseView.findViewById(R.id.skip_btn).setOnClickListener(
				dialogClickListener);
		mBaseView.findViewById(R.id.cover_btn).setOnClickListener(
				dialogClickListener);
		useAll_ck = (CheckBox) mBaseView.findViewById(R.id.useAll_ck);
		dialogUtils.showMyDialog(mBaseView);
	}

	/**
	 * Copies an array into a new list, keeping order.
	 */
	private List<FileInfo> infos2List(FileInfo[] fileInfos) {
		List<FileInfo> infos = new ArrayList<FileInfo>();
		for (FileInfo fileInfo : fileInfos) {
			infos.add(fileInfo);
		}
		return infos;
	}

	View.OnClickListener dialogClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The receiver's current action set shows which manager owns the job: a delete filter
			// means SmbFileExcuteManager, otherwise fileExcuteManager.
			case R.id.excute_cancle:
				if (intentFilter != null && intentFilter.hasAction("device_file_delete")) {
					SmbFileExcuteManager.getInstance().stopExcute(excuted_id);
				} else {
					fileExcuteManager.stopExcute(excuted_id);
				}
				dialogUtils.dismiss();
				checkFileInfos.clear();
				break;
			// Hide only stops listening and closes the dialog; it does not stop the job.
			case R.id.excute_hiden:
				unRegist();
				dialogUtils.dismiss();
				break;
			case R.id.cancle:
				dialogUtils.dismiss();
				break;
			case R.id.ok:
				checkFileInfos = fileListAdapter.getCheckedFile();
				fileListAdapter.setCheckVisibility(false);

				showMenu(false);
				goDownLand(checkFileInfos);

				break;
			case R.id.createfile_cancle:
				dialogUtils.dismiss();
				break;
			// The name is checked for validity and then for a clash with the current listing;
			// createFloder is called with parentPath and the name joined by "/", and the result
			// arrives as message 10.
			case R.id.createfile_ok:
				boolean isFile = (Boolean) v.getTag();
				dialogUtils.dismiss();
				if (FileUtils.instance()
						.checkCreateFileName(isFile,
								createfile_tv.getText().toString())) {
					if (checkSameFile(createfile_tv.getText().toString(),
							isFile, fileInfos)) {
						Utils.Toast(Utils.getStr(R.string.file_name_already_exists));
					} else {
						clientManager.createFloder(parentPath + "/"
								+ createfile_tv.getText().toString());
					}
				} else {
					Utils.Toast(Utils.getStr(R.string.file_name_incorrect));
				}
				break;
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
			// Paths are converted to smb form; if any is already part of a running job, the whole
			// delete is abandoned with a toast.
			case R.id.delete_ok:
				dialogUtils.dismiss();
				List<String> paths = new ArrayList<String>();
				for (FileInfo fileInfo : checkFileInfos) {
					paths.add(path2SmbPath(fileInfo.getFilePath()));
				}
				for (String path : paths) {
					if (SmbFileExcuteManager.getInstance().pathIsExcuted(path,
							null)) {
						Utils.Toast(Utils.getStr(R.string.file_is_operated));
						return;
					}
				}

				// Registers for delete broadcasts before the job starts, then stores the job id it
				// returns so matching broadcasts are accepted.
				registDelete();
				excuted_id = SmbFileExcuteManager.getInstance()
						.deleteSmbFile(paths);
				LogUtils.i("file delete id=" + excuted_id);

				notifyManager.createExcuteNotify(false, excuted_id, ExcutedInfo.ExcuteType.DeleteFile);
				excuteDialog(checkFileInfos, excuted_id, ExcutedInfo.ExcuteType.DeleteFile);

				break;
			case R.id.file:
				dialogUtils.dismiss();

				File file = (File) v.getTag();
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "text/plain");
				startActivity(intent);
				break;
			case R.id.music:
				dialogUtils.dismiss();

				file = (File) v.getTag();
				intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "audio/*");
				startActivity(intent);
				break;
			case R.id.vedio:
				dialogUtils.dismiss();

				file = (File) v.getTag();
				intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "video/*");
				startActivity(intent);
				break;
			case R.id.pic:
				dialogUtils.dismiss();

				file = (File) v.getTag();
				intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "image/*");
				startActivity(intent);
				break;
			case R.id.rename_cancle:
				dialogUtils.dismiss();
				break;
			// After validation and a clash check, renameFile sends parentPath, the old name and
			// the new name; the result comes back as message 8.
			case R.id.rename_ok:
				dialogUtils.dismiss();
				if (FileUtils.instance().checkCreateFileName(
						checkFileInfos.get(0).isFile(),
						rename_tv.getText().toString())) {
					if (checkSameFile(rename_tv.getText().toString(),
							checkFileInfos.get(0).isFile(), fileInfos)) {
						Utils.Toast(Utils.getStr(R.string.file_name_already_exists));
					} else {
						clientManager.renameFile(parentPath, checkFileInfos
								.get(0).getFileName(),
								rename_tv.getText().toString());
						dialogUtils.showLoading(Utils.getStr(R.string.renameing));
					}
				} else {
					Utils.Toast(Utils.getStr(R.string.file_name_incorrect));
				}
				break;
			// Cover passes false and skip passes true to excuteSameFile, which decides whether
			// another conflict dialog follows.
			case R.id.cover_btn:
				dialogUtils.dismiss();
				excuteSameFile(false);

				break;
			case R.id.skip_btn:
				dialogUtils.dismiss();
				excuteSameFile(true);

				break;
			// Closing the share dialog stops its download and clears the download state.
			case R.id.share_cancle_btn:
				dialogUtils.dismiss();
				if (downSmbFileThread != null) {
					downSmbFileThread.stopDown();
					isDownland = false;
					downSmbFileThread = null;
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Settles the first conflict and either shows the next one or pastes; e.g. conflicts [a, b,
	 * c]: covering a alone gives converFiles [a] and the next dialog for b, while skip with useAll
	 * clears the rest and pastes at once.
	 */
	private void excuteSameFile(boolean isSkip) {
		if (!isSkip) {
			if (useAll_ck.isChecked()) {
				converFiles.addAll(sameFileInfos);
				sameFileInfos.clear();

			} else {
				converFiles.add(sameFileInfos.get(0));

			}
		} else {
			if (useAll_ck.isChecked()) {
				sameFileInfos.clear();
			}
		}
		// The settled conflict is removed here; after a clear with useAll, the list is already
		// empty and nothing is removed.
		if (sameFileInfos.size() > 0) {
			sameFileInfos.remove(0);
		}

		if (sameFileInfos.size() > 0) {
			createSameFileDialog(sameFileInfos.get(0));
		} else {
			// Overwritten items rejoin the paste list and are also passed as sameFiles, so
			// pastFile deletes their old copies at the destination first.
			excuteFileInfos.addAll(converFiles);
			pastFile(isMove, excuteFileInfos, converFiles, parentPath);
		}
	}

	/**
	 * Resets the selection UI and the empty-folder hint and drops checkFileInfos.
	 */
	private void showUpdateFile() {
		dialogUtils.dismiss();

		fileListAdapter.setCheckVisibility(false);
		fileListAdapter.setAllCheck(false);
		file_isnull_tv.setVisibility(View.GONE);
		file_list.setEnabled(true);
		checkFileInfos = null;
	}

	/**
	 * 刷新文件数量
	 *
	 * @param fileInfos
	 */
	private void refreshCount(List<FileInfo> fileInfos) {
		app_count = 0;
		img_count = 0;
		file_count = 0;
		vedio_count = 0;
		music_count = 0;
		appFileInfos.clear();
		imgFileInfos.clear();
		vedioFileInfos.clear();
		musicFileInfo.clear();
		otherFileInfos.clear();
		for (FileInfo file : fileInfos) {
			if (file.isFile()) {
				switch (FileUtils.instance().getFileType(file.getFileName())) {
				case App:
					app_count++;
					appFileInfos.add(file);
					break;
				case Img:
					img_count++;
					imgFileInfos.add(file);
					break;
				case Vedio:
					vedio_count++;
					vedioFileInfos.add(file);
					break;
				case Music:
					music_count++;
					musicFileInfo.add(file);
					break;
				case File:
					file_count++;
					otherFileInfos.add(file);
					break;
				default:
					break;
				}
			}
		}
		LogUtils.i("----vedio.length=" + vedioFileInfos.size());
		apk_count_tv.setVisibility(app_count > 0 ? View.VISIBLE : View.GONE);
		apk_count_tv.setText(app_count + "");
		img_count_tv.setVisibility(img_count > 0 ? View.VISIBLE : View.GONE);
		img_count_tv.setText(img_count + "");
		vedio_count_tv.setVisibility(vedio_count > 0 ? View.VISIBLE : View.GONE);
		vedio_count_tv.setText(vedio_count + "");
		music_count_tv.setVisibility(music_count > 0 ? View.VISIBLE : View.GONE);
		music_count_tv.setText(music_count + "");
		file_count_tv.setVisibility(file_count > 0 ? View.VISIBLE : View.GONE);
		file_count_tv.setText(file_count + "");
	}

	/**
	 * 手机返回键动作
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent key) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			break;
		case KeyEvent.KEYCODE_BACK: // 手机返回键退出
			if (fileListAdapter != null && fileListAdapter.getCheckVisibility()) {
				fileListAdapter.setCheckVisibility(false);
				showMenu(false);
			} else if (showPartFile) {
				showPartFile = false;
				fileListAdapter.refresh(fileInfos);
				fileTypePositionView = all_file_fl;
				refreshCount(fileInfos);
			} else {
				if (filePaths.size() > 1) {
					filePaths.remove(filePaths.size() - 1);
					filePathListAdapter.notifyDataSetChanged();
					LogUtils.i("---------par1=" + parentPath);
					parentPath = getParentPath(parentPath);
					LogUtils.i("---------par2=" + parentPath);

					clientManager.metaData(parentPath);
					dialogUtils.showLoading(false);
					isBlack = true;
				} else {
					if (isExists) {
						finish();
					} else {
						isExists = true;
						Utils.Toast(Utils.getStr(R.string.root_dir));
						handler.postDelayed(existsRunnable, 3000);
					}

				}

			}
			break;

		}
		return true;
	}

	/**
	 * Drops the last path segment unless the path already equals rootPath ("/mnt"); e.g.
	 * "/mnt/sda1" gives "/mnt", and "/mnt" stays "/mnt".
	 */
	private String getParentPath(String path) {
		return !path.equals(rootPath) ? path.substring(0,
				path.lastIndexOf("/")) : path;
	}

	/**
	 * True above 20 × 1024 × 1024 = 20971520 bytes; the 20L literal keeps the product in long
	 * arithmetic.
	 */
	private boolean isLargeFile(long fileLength) {
		return fileLength > 20L * 1024 * 1024;
	}

	/**
	 * Ends the 3000 ms window in which a second back press at the top level exits.
	 */
	Runnable existsRunnable = new Runnable() {

		@Override
		public void run() {
			isExists = false;

		}
	};
	private FileServer fileServer;

	/**
	 * 将本地路径转换为smb协议访问的路径
	 *
	 * @param filePath
	 * @return
	 */
	private String path2SmbPath(String filePath) {
		LogUtils.i("----filepath=" + filePath);
		String relativePath = filePath.replaceFirst("^/mnt", "");
		String smbPath = "smb://" + admin.getDeviceIP() + relativePath;
		LogUtils.i("----smbpath=" + smbPath);
		return smbPath;
	}

	/**
	 * Forwards ClientManager results to handler so the UI is updated on the main thread; a
	 * non-zero listing result becomes message 12.
	 */
	private ClientTaskListener clientTaskListener = new ClientTaskListener() {

		@Override
		public void onMetaData(int resultCode, List<FileInfo> fileInfos) {
			if (resultCode != 0) {
				handler.sendEmptyMessage(12);
			} else {
				handler.sendMessage(handler.obtainMessage(3, fileInfos));
			}

		}

		@Override
		public void onRename(int resultCode) {
			handler.sendMessage(handler.obtainMessage(8, resultCode));
		}

		@Override
		public void onCreateFloder(int resultCode) {
			handler.sendMessage(handler.obtainMessage(10, resultCode));

		}

		@Override
		public void onDeleteFile(int resultCode) {

		}

	};

	/**
	 * Drops any job receiver and releases the client when the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegist();
		clientManager.deleteClient();
		LogUtils.i("------------Disk File onDestory");
	}

	/**
	 * Message codes: -2/-1 errors, 1/2 show or hide the menu, 3 new listing, 4/5 open-download
	 * result, 7 delete failed, 8 rename result, 9 shake confirmed, 10 folder creation result, 12
	 * listing failed, 13 device alias.
	 */
	Handler handler = new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case -2: // 网络异常
				dialogUtils.dismiss();
				Utils.Toast(Utils.getStr(R.string.net_error));
				break;
			case -1: // 逻辑异常.
				dialogUtils.dismiss();

				Utils.Toast(Utils.getStr(R.string.bugeili));
				break;
			case 1: // 显示菜单
				showMenu(true);
				break;
			case 2: // 隐藏菜单
				showMenu(false);
				fileListAdapter.setCheckVisibility(false);
				break;
			case 3: // 刷新文件列表
				long start = System.currentTimeMillis();
				LogUtils.i("parent=" + parentPath + "-----is mnt="
						+ "/mnt".equals(parentPath));
				List<FileInfo> list = (List<FileInfo>) msg.obj;

				// At "/mnt" the first entry named mtdblock5, in any letter case, is removed before
				// sorting; other levels show every entry.
				if ("/mnt".equals(parentPath)) {
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).getFileName().toLowerCase()
								.equals("mtdblock5")) {
							list.remove(i);
							break;
						}
					}
				}

				// Refills the shared list in place rather than replacing it, then rebuilds the
				// type lists and counters from it.
				fileInfos.clear();
				fileInfos.addAll(FileSort.sortFileInfo(list));
				fileListAdapter.refresh(fileInfos);
				refreshCount(fileInfos);
				long end = System.currentTimeMillis();
				dialogUtils.dismiss();
				LogUtils.i("-----end=" + end);
				LogUtils.i("-----time=" + (end - start));
				break;
			case 4: // 下载文件错误
				dialogUtils.dismiss();
				Utils.Toast(Utils.getStr(R.string.open_file_failed));
				break;

			case 5: // 下载完成打开文件
				dialogUtils.dismiss();
				openFile((File) msg.obj);

				break;
			case 7:
				dialogUtils.dismiss();
				Utils.Toast(Utils.getStr(R.string.delete_faild));
				break;
			case 8:
				dialogUtils.dismiss();
				// obj carries the Integer result code from onRename.
				int result = (Integer) msg.obj;
				LogUtils.i("---onrename result=" + result);
				// 4表示重命名成功
				Utils.Toast(result == 4 ? Utils.getStr(R.string.file_rename_success)
						: Utils.getStr(R.string.file_rename_failed));
				clientManager.metaData(parentPath);
				dialogUtils.showLoading();
				break;
			case 9: // 摇一摇
				LogUtils.i("------------停止摇一摇--------------");
				createShakeDialog();
				break;
			case 10:
				// 0 means the folder was created; any other code shows the failure toast, and the
				// listing is reloaded either way.
				int result1 = (Integer) msg.obj;
				dialogUtils.dismiss();
				Utils.Toast(result1 == 0 ? Utils.getStr(R.string.folder_created_successfully)
						: Utils.getStr(R.string.folder_creation_failed));
				clientManager.metaData(parentPath);
				dialogUtils.showLoading();
				break;
			case 12:
				dialogUtils.dismiss();
				Utils.Toast(Utils.getStr(R.string.floder_exists));
				break;
			case 13:
				// Replaces the fixed label of the "/mnt" crumb with the alias from the wifi_shd
				// normal parameters.
				normal = (WifiShd.Normal) msg.obj;

				filePaths.get(0).setFileName(normal.getAlias());
				filePathListAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

}
