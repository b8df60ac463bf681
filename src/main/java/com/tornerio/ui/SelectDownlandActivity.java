/*
 * Lets the user browse local storage to choose a folder, then queues SMB downloads of the remote
 * files passed in through the intent. The field parentFile holds the folder being shown. Item
 * clicks, the top-left button and the back key change it, and each change refreshes the adapter.
 * On the download button, checkSameFile splits the selection into downFiles and sameFiles.
 * checkSameTask then moves entries already queued into sameTaskFiles. Dialogs then work through
 * the heads of these lists one at a time, and the click handler pops each answered head before
 * downLand queues whatever is left in downFiles.
 */
package com.tornerio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tornerio.adapter.SelectDownlandFileAdapter;
import com.tornerio.common.BaseActivityImpl;
import com.tornerio.common.BaseFragement;
import com.tornerio.common.MyBaseInterface;
import com.tornerio.samba.transfer.SmbTransferInfo;
import com.tornerio.samba.transfer.SmbTransferManager;
import com.tornerio.utils.DialogUtils;
import com.tornerio.utils.FileSort;
import com.tornerio.utils.FileUtils;
import com.tornerio.utils.Utils;
import com.tornerio.utils.WifiAdmin;
import com.tornerio.vo.FileInfo;
import com.lidroid.xutils.util.LogUtils;
import com.syvatec.client.ClientManager;
import com.syvatec.client.listener.ClientTaskListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SelectDownlandActivity extends BaseActivityImpl implements
		MyBaseInterface {

	/**
	 * Intent extra key under which the caller passes a parcelable ArrayList of FileInfo to
	 * download.
	 */
	public final static String DOWMLAND_FILES = "downland_file_paths";

	/**
	 * Folder currently listed and the download target. It starts at the storage root chosen in
	 * initData and is replaced on every navigation.
	 */
	private File parentFile;
	private BaseFragement.TopBase topBase;
	private ListView file_list;
	private Button dowmland_btn, update_cancle_btn;
	private DialogUtils dialogUtils;
	private EditText createfile_tv;
	private WifiAdmin admin;

	private SelectDownlandFileAdapter fileAdapter;
	private List<FileInfo> fileInfos;

	/**
	 * Selected entries whose name and file/folder kind match an entry already in the target
	 * folder. They wait for an overwrite or skip answer, head first.
	 */
	private List<FileInfo> sameFiles;
	/**
	 * Entries that will be queued. It holds the non-conflicting files plus every conflict the user
	 * chose to overwrite.
	 */
	private List<FileInfo> downFiles;
	/**
	 * Conflicting entries that already have a matching download task. Each one is shown in an
	 * acknowledge-only dialog before sameFiles is handled.
	 */
	private List<FileInfo> sameTaskFiles;

	private ClientManager clientManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_downland_activity);
		initView();
		initData();
		initEvent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the client created in initData, so initData must have run before the activity
		// is destroyed.
		clientManager.deleteClient();
	}

	@Override
	public void initView() {
		topBase = new BaseFragement.TopBase(findViewById(R.id.top));
		topBase.setCenterTitle(Utils.getStr(R.string.please_download_location),
				null);
		topBase.setLeftTitle(R.drawable.back, null, clickListener);
		topBase.setRightTitle(R.drawable.none,
				Utils.getStr(R.string.new_zzs), clickListener);
		// The new-folder action starts hidden. Its click is still routed through clickListener to
		// R.id.top_right.
		topBase.setRightVisivilite(View.GONE);

		file_list = (ListView) findViewById(R.id.file_list);
		dowmland_btn = (Button) findViewById(R.id.dowmland_btn);
		update_cancle_btn = (Button) findViewById(R.id.update_cancle_btn);

	}

	@Override
	public void initData() {

		admin = new WifiAdmin(SelectDownlandActivity.this);

		clientManager = new ClientManager(clientTaskListener);

		// When a second storage path exists, browsing starts at its parent, so both storage roots
		// can be reached from there. Otherwise it starts at the primary external storage
		// directory.
		String secondPath = Utils.getSecondExtrage();

		if(secondPath!=null){
			parentFile=new File(secondPath).getParentFile();
		}else {
			parentFile=Environment.getExternalStorageDirectory().getAbsoluteFile();
		}

		LogUtils.i("-----path=" + Environment.getExternalStorageDirectory().getAbsolutePath());
		LogUtils.i("-----parent path=" + Environment.getExternalStorageDirectory().getParentFile().getAbsolutePath());

		fileInfos = getIntent().getParcelableArrayListExtra(DOWMLAND_FILES);

		// finish() does not return, so the adapter below is still built even when there is nothing
		// to download.
		if (fileInfos == null || fileInfos.size() == 0) {
			com.tornerio.utils.Utils.Toast(Utils
					.getStr(R.string.please_select_download));
			finish();
		}

		dialogUtils = DialogUtils.instance(SelectDownlandActivity.this);

		fileAdapter = new SelectDownlandFileAdapter(
				SelectDownlandActivity.this, sortFileList(parentFile.listFiles()));

		file_list.setAdapter(fileAdapter);

	}

	@Override
	public void initEvent() {

		dowmland_btn.setOnClickListener(clickListener);
		update_cancle_btn.setOnClickListener(clickListener);
		file_list.setOnItemClickListener(itemClickListener);

	}

	 /**
	  * Message 1 shows the downloading toast and closes the screen. Message 2 only shows a failure
	  * toast. Posting through the handler keeps these UI calls on the main thread.
	  */
	 Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Utils.Toast(Utils.getStr(R.string.file_downloading));
				finish();
				break;
			case 2:
				Utils.Toast(Utils.getStr(R.string.downland_faild));
				break;

			default:
				break;
			}
		};
	};

	ClientTaskListener clientTaskListener = new ClientTaskListener() {

		@Override
		public void onMetaData(int resultCode, List<FileInfo> fileInfos) {

		}

		@Override
		public void onDeleteFile(int resultCode) {
			// A delete callback from the client is treated as a signal to close the screen via
			// message 1.
			handler.sendEmptyMessage(1);
		}

		@Override
		public void onRename(int resultCode) {

		}

		@Override
		public void onCreateFloder(int resultCode) {
			
		}

	};

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			File file = (File) fileAdapter.getItem(position);

			// Plain files are ignored. Only folders can be entered. listFiles() returns null for
			// unreadable folders, so an empty list is shown in that case.
			if (file.isDirectory()) {
				parentFile = file;

				if (parentFile.listFiles() == null) {
					fileAdapter.refresh(new ArrayList<File>());
				} else {
					fileAdapter.refresh(sortFileList(parentFile.listFiles()));
				}

			}
		}
	};

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_right:
				// On API 19, a folder on the second storage shows an explanation dialog instead of
				// the new-folder dialog.
				if (Utils.getAndroidVersion() == 19
						&& Utils.getSecondExtrage() != null
						&& parentFile.getAbsolutePath().startsWith(
								Utils.getSecondExtrage())) {
					createExplainDialog();
				} else {
					createNewFileDialog();
				}
				break;
			case R.id.top_left:

				// The filesystem root has no parent. In that case the code shows a toast instead
				// of moving up.
				if (parentFile.getParentFile() == null) {
					Utils.Toast(Utils
							.getStr(R.string.root_directory));
				} else {
					fileAdapter.refresh(sortFileList(parentFile
							.getParentFile().listFiles()));
					parentFile = parentFile.getParentFile();
				}
				break;
			case R.id.dowmland_btn:
				LogUtils.i("=============无法写入="
						+ (!parentFile.canWrite()));

				// Write permission on the target folder is checked before any conflict handling
				// starts.
				if (!parentFile.canWrite()) {
					Utils.Toast(Utils.getStr(R.string.not_write));
				} else {
					if (Utils.getAndroidVersion() == 19
							&& Utils.getSecondExtrage() != null
							&& parentFile.getAbsolutePath().startsWith(
									Utils.getSecondExtrage())) {
						createExplainDialog();
					} else {
						checkSameFile(fileInfos, parentFile);
					}
				}
				break;
			case R.id.update_cancle_btn:
				finish();
				break;
			// createfile_tv is assigned only in createNewFileDialog, so this branch relies on that
			// dialog having been shown first.
			case R.id.createfile_ok:
				dialogUtils.dismiss();
				if (FileUtils
						.instance()
						.checkCreateFileName(false,
								createfile_tv.getText().toString())) {

					File file = new File(parentFile.getAbsolutePath() + "/"
							+ createfile_tv.getText().toString());
					file.mkdirs();
					fileAdapter.refresh(sortFileList(parentFile.listFiles()));
					Utils.Toast(Utils
							.getStr(R.string.folder_created_successfully));
				} else {
					Utils.Toast(Utils
							.getStr(R.string.file_name_incorrect));
				}

				break;

			case R.id.createfile_cancle:
				dialogUtils.dismiss();
				break;

			case R.id.ok:
				dialogUtils.dismiss();
				// Overwrite chosen: the local file with the same name is deleted, and the head
				// entry is moved from sameFiles to downFiles. The next conflict is shown if one
				// remains; otherwise downFiles is queued, or the screen closes if it is empty.
				File sameFile = new File(parentFile + "/"
						+ sameFiles.get(0).getFileName());
				sameFile.delete();
				downFiles.add(sameFiles.get(0));
				sameFiles.remove(0);

				if (sameFiles.size() > 0) {
					createSameFileDialog(sameFiles.get(0));
				} else {
					if (downFiles.size() > 0) {
						downLand(downFiles, parentFile.getAbsolutePath());
						goDownLand();
					} else {
						finish();
					}
				}
				break;
			case R.id.cancle:
				dialogUtils.dismiss();
				// Skip chosen: the head conflict is dropped without being queued. If no conflicts
				// remain and downFiles is empty, the dialog just closes and the activity stays
				// open.
				sameFiles.remove(0);

				if (sameFiles.size() > 0) {
					createSameFileDialog(sameFiles.get(0));
				} else {
					if (downFiles.size() > 0) {
						downLand(downFiles, parentFile.getAbsolutePath());
						goDownLand();
					}
				}
				break;
			case R.id.explain_ok:
				dialogUtils.dismiss();
				break;
			case R.id.exit_ok:

				dialogUtils.dismiss();
				// Acknowledges one already-queued file. Once sameTaskFiles is exhausted, the flow
				// moves on to the overwrite dialogs, then to queueing.
				sameTaskFiles.remove(0);

				if (sameTaskFiles.size() > 0) {
					createSameTaskDialog(sameTaskFiles.get(0));
				} else {
					if (sameFiles.size() > 0) {
						createSameFileDialog(sameFiles.get(0));
					} else {
						if (downFiles.size() > 0) {
							downLand(downFiles, parentFile.getAbsolutePath());
							goDownLand();
						} else {
							finish();
						}
					}
				}

				break;
			default:
				break;
			}
		}
	};

	// 新建文件夹
	private void createNewFileDialog() {
		View mBaseView = View.inflate(SelectDownlandActivity.this,
				R.layout.file_createfile_dialog, null);
		createfile_tv = (EditText) mBaseView.findViewById(R.id.createfile_tv);
		createfile_tv.setText(Utils
				.getStr(R.string.create_new_floder));
		mBaseView.findViewById(R.id.createfile_ok).setOnClickListener(
				clickListener);
		mBaseView.findViewById(R.id.createfile_cancle).setOnClickListener(
				clickListener);
		dialogUtils.showMyDialog(mBaseView);
	}

	/**
	 * Only the parent of the first element is used. The folder is listed again through FileSort
	 * with mode 0, and the entries of the passed array are discarded. An empty or null array
	 * yields an empty array.
	 */
	private File[] sortFileList(File[] refreshFiles) {

		File[] sortFiles;
		if (refreshFiles == null || refreshFiles.length == 0) {
			sortFiles = new File[0];
		} else {
			File parent = refreshFiles[0].getParentFile();
			List<File> sortList = FileSort.getArrayList(parent, (byte) 0);
			File[] sorted = listFileToArrayFile(sortList);
			sortFiles = sorted;
		}
		return sortFiles;
	}

	private File[] listFileToArrayFile(List<File> sortFiles) {
		File[] sorted = new File[sortFiles.size()];
		for (int i = 0; i < sorted.length; i++) {
			sorted[i] = sortFiles.get(i);
		}
		return sorted;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back moves up one folder, the same way as the top-left button, and the method returns
		// false so the key is reported as unhandled.
		boolean intercept = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (parentFile.getParentFile() == null) {
				Utils.Toast(Utils
						.getStr(R.string.root_directory));

			} else {
				fileAdapter.refresh(sortFileList(parentFile.getParentFile()
						.listFiles()));
				parentFile = parentFile.getParentFile();
			}
			break;
		default:
			break;
		}
		return intercept;
	}

	private void checkSameFile(List<FileInfo> fileInfos, File parentFile) {

		// The selection is copied, so removeAll below does not alter the list received from the
		// intent.
		List<FileInfo> dlFileInfos = new ArrayList<FileInfo>();
		sameFiles = new ArrayList<FileInfo>();
		downFiles = new ArrayList<FileInfo>();
		dlFileInfos.addAll(fileInfos);
		File[] downFile = parentFile.listFiles();

		// An empty or unreadable target has no conflicts, so the whole selection is queued at
		// once.
		if (downFile == null || downFile.length == 0) {
			downFiles.addAll(fileInfos);
			downLand(downFiles, parentFile.getAbsolutePath());
			goDownLand();
		} else {
			for (FileInfo fileInfo : dlFileInfos) {
				for (File file : downFile) {
					if (fileInfo.getFileName().equals(file.getName())) {
						// A name match counts only when both sides are files or both are folders.
						// For example, a remote file "a" next to a local folder "a" is not a
						// conflict.
						if (fileInfo.isFile() == file.isFile()) {
							sameFiles.add(fileInfo);
							break;
						}
					}
				}
			}

			// FileInfo is removed by equals, and these are the same instances, so exactly the
			// matched entries leave dlFileInfos.
			dlFileInfos.removeAll(sameFiles);
			downFiles.addAll(dlFileInfos);

			if (sameFiles.size() > 0) {
				checkSameTask(sameFiles, parentFile.getAbsolutePath());
			} else {
				downLand(downFiles, parentFile.getAbsolutePath());
				goDownLand();
			}
		}
	}

	/**
	 * Closes this screen and opens TransferManagerActivity with show_type "show_downland".
	 */
	private void goDownLand() {
		Utils.Toast(Utils.getStr(R.string.file_downloading));
		finish();

		Intent intent = new Intent(SelectDownlandActivity.this,
				TransferManagerActivity.class);
		intent.putExtra("show_type", "show_downland");
		startActivity(intent);

	}

	/**
	 * An entry counts as already queued when its SMB source path and the target folder both equal
	 * those of an existing download task. The first matching task ends the inner loop.
	 */
	private void checkSameTask(List<FileInfo> sameFiles, String toPath) {
		sameTaskFiles = new ArrayList<FileInfo>();

		SmbTransferManager intance = SmbTransferManager.getInstance();
		List<SmbTransferInfo> downLandList = intance.getDownLandTransferList();

		// 已在下载队列中的文件移出覆盖列表；遍历副本以便安全删除
		for (FileInfo file : new ArrayList<FileInfo>(sameFiles)) {
			for (SmbTransferInfo transferInfo : downLandList) {
				if (getSmbPath(file).equals(transferInfo.getFromPath())
						&& toPath.equals(transferInfo.getToPath())) {
					sameTaskFiles.add(file);
					// Also removes from the field list every entry with the same file path, so a
					// queued entry never reaches the overwrite dialog.
					Iterator<FileInfo> iterator = this.sameFiles.iterator();
					while (iterator.hasNext()) {
						if (iterator.next().getFilePath().equals(file.getFilePath())) {
							iterator.remove();
						}
					}
					break;
				}
			}
		}

		// Already-queued notices come first, then overwrite prompts, then queueing.
		if (sameTaskFiles.size() > 0) {
			createSameTaskDialog(sameTaskFiles.get(0));
		} else {
			if (sameFiles.size() > 0) {
				createSameFileDialog(sameFiles.get(0));
			} else {
				downLand(downFiles, parentFile.getAbsolutePath());
				goDownLand();
			}
		}
	}

	private void createSameTaskDialog(FileInfo dblFileInfo) {
		// This dialog is set non-cancelable, so exit_ok is the only way forward.
		dialogUtils.setCancle(false);
		dialogUtils.setCancleAble(false);

		View mBaseView = View.inflate(SelectDownlandActivity.this,
				R.layout.black_dialog, null);
		TextView title = (TextView) mBaseView.findViewById(R.id.title);
		title.setText(Utils.getStr(R.string.tips));
		TextView title1 = (TextView) mBaseView.findViewById(R.id.message);
		title1.setText(dblFileInfo.getFileName()
				+ Utils.getStr(R.string.aleady_exists));
		Button confirm = (Button) mBaseView.findViewById(R.id.exit_ok);
		confirm.setText(Utils.getStr(R.string.confirm));
		confirm.setOnClickListener(clickListener);
		dialogUtils.showMyDialog(mBaseView, false);
	}

	private void createSameFileDialog(FileInfo fileInfo) {
		// Its ok and cancel buttons fire R.id.ok and R.id.cancle, which overwrite or skip the head
		// of sameFiles.
		dialogUtils
				.setTitle(Utils.getStr(R.string.tips))
				.setMessage(
						fileInfo.getFileName()
								+ Utils.getStr(R.string.is_covered))
				.setOk_str(Utils.getStr(R.string.covery))
				.setCancle_str(Utils.getStr(R.string.cancle))
				.setOk_onClickListener(clickListener)
				.setCancle_onClickListener(clickListener).show();
	}

	// 安卓4.4下目标路径位于外置存储卡时弹出提示窗
	private void createExplainDialog() {
		View mbaseView = View.inflate(SelectDownlandActivity.this,
				R.layout.explain_dialog, null);
		TextView title = (TextView) mbaseView.findViewById(R.id.title);
		title.setText(Utils.getStr(R.string.warning));
		TextView message = (TextView) mbaseView.findViewById(R.id.message);
		message.setText(Utils.getStr(R.string.sd_message));
		Button button = (Button) mbaseView.findViewById(R.id.explain_ok);
		button.setText(Utils.getStr(R.string.iknow));
		button.setOnClickListener(clickListener);
		dialogUtils.showMyDialog(mbaseView);
	}

	private void downLand(List<FileInfo> downFiles, String toPath) {
		SmbTransferManager intance = SmbTransferManager.getInstance();

		// Each entry gets its own task, which starts as soon as it is added. The destination is
		// the parentFile field's path.
		for (FileInfo info : downFiles) {
			long id = intance.addDownland(getSmbPath(info),
					parentFile.getAbsolutePath());
			intance.startDownLand(id);
		}
	}

	private String getSmbPath(FileInfo fileInfo) {
		String smbPath = fileInfo.getFilePath().replaceFirst("^/mnt", "");
		return "smb://" + admin.getDeviceIP() + smbPath;
	}
}
