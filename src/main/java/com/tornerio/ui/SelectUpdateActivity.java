/*
 * Lets the user browse folders on the connected device, starting at the path passed in the intent,
 * and upload the local files whose paths were passed in to the folder on show. Listings and folder
 * creations come back through clientTaskListener and go to handler, which refills fileInfos and
 * the list. Pressing upload runs checkSame, then checkSameTask, then one dialog per clash, taking
 * entry 0 of sameTaskFiles, then of sameFiles and sameInfos, which stay index-parallel. Each
 * overwrite starts a delete whose id goes into deleteIDs, and the queued uploads start only once
 * the broadcasts for all of those deletes have arrived.
 */
package com.tornerio.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tornerio.adapter.SelectUpdateFileAdapter;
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
import com.syvatec.client.ClientManager;
import com.syvatec.client.listener.ClientTaskListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectUpdateActivity extends BaseActivityImpl implements
		MyBaseInterface {

	private final String ROOT_PATH = "root_path";
	/**
	 * Top folder of the browser: Back stops here, its listing drops the mtdblock5 entry, and
	 * getSmbPath strips it to form share paths.
	 */
	private final String SELECT_ROOT_PATH = "/mnt";
	private List<String> paths;
	public static final String FILE_PATHS = "update_file_paths";// 上传文件路径
	private ListView file_list;
	private SelectUpdateFileAdapter fileAdapter;
	private Button update_btn;
	private Button update_cancle_btn;
	private ClientManager clientManager;
	/**
	 * Folder on show and the upload target; item clicks and Back change it before the new listing
	 * arrives.
	 */
	private String parentPath;
	/**
	 * The adapter holds this same list, so it is cleared and refilled in place rather than
	 * replaced.
	 */
	private List<FileInfo> fileInfos;
	private DialogUtils dialogUtils;
	private EditText createfile_tv;
	private WifiAdmin admin;
	/**
	 * Local files to upload: those without a clash, plus each clash the user chose to overwrite.
	 */
	private List<File> downlandFiles;
	private BaseFragement.TopBase topBase;

	/**
	 * Local files whose name and kind match an entry in the listing; sameInfos holds that entry at
	 * the same index.
	 */
	private List<File> sameFiles;

	private List<FileInfo> sameInfos;
	/**
	 * Clashes that already have an upload task from the same path to the same share folder; they
	 * are only reported and never queued again.
	 */
	private List<File> sameTaskFiles;
	/** Device-library deletes of overwritten entries that have not ended yet. */
	private List<String> deleteIDs = new ArrayList<String>();
	/** Listens for the ends of the deletes in deleteIDs; registered before the first one starts. */
	private BroadcastReceiver deleteReceiver;
	/** Uploads that are queued and wait for the deletes in deleteIDs to end. */
	private List<Long> pendingUpIds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.select_update_activity);

		initView();

		initData();

		initEvent();

	}

	@Override
	public void initView() {
		topBase = new BaseFragement.TopBase(findViewById(R.id.top));
		topBase.setCenterTitle(Utils.getStr(R.string.please_upload_location), null);

		topBase.setLeftTitle(R.drawable.back,null ,clickListener);
		topBase.setRightTitle(R.drawable.none,  Utils.getStr(R.string.new_zzs), clickListener);
		topBase.setRightVisivilite(View.GONE);


		file_list = (ListView) findViewById(R.id.file_list);
		update_btn = (Button) findViewById(R.id.update_btn);
		update_cancle_btn = (Button) findViewById(R.id.update_cancle_btn);
		
	}

	@Override
	public void initData() {
		admin = new WifiAdmin(this);
		parentPath = getIntent().getStringExtra(ROOT_PATH);
		clientManager = new ClientManager(clientTaskListener);
		clientManager.metaData(parentPath);
		paths = getIntent().getStringArrayListExtra(FILE_PATHS);
		if (paths == null || paths.size() == 0) {
			Utils.Toast(Utils.getStr(R.string.please_select_update));
			finish();
		}
		dialogUtils = DialogUtils.instance(this);
		fileInfos = new ArrayList<FileInfo>();
	}

	@Override
	public void initEvent() {
		update_btn.setOnClickListener(clickListener);
		update_cancle_btn.setOnClickListener(clickListener);
		file_list.setOnItemClickListener(itemClickListener);
	}

	/**
	 * Created as an activity field on the main thread, so it runs on the main looper and listener
	 * results reach the views only through it; message 1 carries a listing, message 2 a
	 * folder-creation result code.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				dialogUtils.dismiss();
				List<FileInfo> infos = (List<FileInfo>) msg.obj;
				fileInfos.clear();
				fileInfos.addAll(FileSort.sortFileInfo(infos));
				if (SELECT_ROOT_PATH.equals(parentPath)) {
					removeMtk();
				}
				// 适配器刷新或创建
				if (fileAdapter == null) {
					fileAdapter = new SelectUpdateFileAdapter(
							SelectUpdateActivity.this, fileInfos);
					file_list.setAdapter(fileAdapter);
				} else {

					// 适配器刷新
					fileAdapter.notifyDataSetChanged();
				}

				break;
			case 2:
				int resultCode = (Integer) msg.obj;
				dialogUtils.dismiss();
				// Codes 0 and 1 both count as success; either way the folder is listed again to
				// show the outcome.
				if (resultCode == 0 || resultCode == 1) {
					Utils.Toast(Utils.getStr(R.string.folder_created_successfully));
				} else {
					Utils.Toast(Utils.getStr(R.string.folder_creation_failed));
				}
				clientManager.metaData(parentPath);
				dialogUtils.showLoading();
				break;
			}
		};
	};

	ClientTaskListener clientTaskListener = new ClientTaskListener() {
		public void onDeleteFile(int resultCode) {
		}
		public void onRename(int resultCode) {
		}
		@Override
		public void onMetaData(int resultCode, List<FileInfo> fileInfos) {
			handler.sendMessage(handler.obtainMessage(1, fileInfos));
		}
		@Override
		public void onCreateFloder(int resultCode) {
			handler.sendMessage(handler.obtainMessage(2, resultCode));
		}
	};

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.update_btn:
				checkSame(paths,fileInfos);
				break;
			case R.id.update_cancle_btn:
				finish();
				break;
			// Confirming an already-queued task moves to the next such task, then to the overwrite
			// questions, and uploads once both queues are empty; this path finishes without
			// opening the transfer screen.
			case R.id.exit_ok:
				dialogUtils.dismiss();
				sameTaskFiles.remove(0);
				if(sameTaskFiles.size() > 0 ){
					createSameTaskDialog(sameTaskFiles.get(0));
				}else if(sameFiles.size() > 0){
					createSameFileDialog(sameFiles.get(0));
				}else{
					upload(downlandFiles);
					Utils.Toast(Utils.getStr(R.string.file_uploading));
					finish();
				}
				break;
			// Declining skips that file; the rest in downlandFiles is then uploaded, and if
			// nothing is left the screen stays open.
			case R.id.cancle:
				dialogUtils.dismiss();
				sameFiles.remove(0);
				sameInfos.remove(0);
				if(sameFiles.size() > 0 ){
					createSameFileDialog(sameFiles.get(0));
				}else if(downlandFiles.size() > 0){
					upload(downlandFiles);
					goUpload();
				}else{
					dialogUtils.dismiss();
				}
				break;
			case R.id.ok:
				dialogUtils.dismiss();
				List<FileInfo> infos=new ArrayList<FileInfo>();
				infos.add(sameInfos.get(0));
				
				// 删除已存在的同名文件
				if (deleteReceiver == null) {
					registerDeleteReceiver();
				}
				// deleteFiles returns the delete's id, kept as text because the end broadcast
				// carries it as the string extra excuted_id.
				deleteIDs.add(String.valueOf(ClientManager.getExcuteManager().deleteFiles(infos)));
				
				// The overwritten file rejoins the upload list; its upload waits for this delete.
				downlandFiles.add(sameFiles.get(0));
				sameFiles.remove(0);
				sameInfos.remove(0);
				if(sameFiles.size() > 0 ){
					createSameFileDialog(sameFiles.get(0));
				}else{
					upload(downlandFiles);
					goUpload();
				}
				break;
			case R.id.createfile_cancle:
				dialogUtils.dismiss();
				break;
			case R.id.createfile_ok:
				dialogUtils.dismiss();
				
				createFloder(createfile_tv.getText().toString(),false);
				
				break;
			// Same as the Back key: go one folder up unless already at /mnt.
			case R.id.top_left:
				if (parentPath.equals(SELECT_ROOT_PATH)) {
					Utils.Toast(Utils.getStr(R.string.root_directory));
				} else {
					parentPath = getParentPath(parentPath);
					clientManager.metaData(parentPath);
				}
				break;
			case R.id.top_right:
				createNewFileDialog();
				break;
			}
		}
	};
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Files cannot be targets, so only folders open.
			FileInfo fileInfo = (FileInfo) fileAdapter.getItem(position);
			if (fileInfo.isFile()) {
				return;
			} else {
				parentPath = fileInfo.getFilePath();
				clientManager.metaData(fileInfo.getFilePath());
			}
		}

	};

	private void createNewFileDialog() {
		View mBaseView = View.inflate(this, R.layout.file_createfile_dialog,
				null);
		createfile_tv = (EditText) mBaseView.findViewById(R.id.createfile_tv);
		mBaseView.findViewById(R.id.createfile_ok).setOnClickListener(
				clickListener);
		mBaseView.findViewById(R.id.createfile_cancle).setOnClickListener(
				clickListener);
		dialogUtils.showMyDialog(mBaseView);
	}

	/**
	 * Only the last entry named mtdblock5 is removed, since the loop keeps the latest match; with
	 * none the list is unchanged.
	 */
	private void removeMtk() {
		FileInfo remove = null;
		for (FileInfo fileInfo : fileInfos) {
			if ("mtdblock5".equals(fileInfo.getFileName())) {
				remove = fileInfo;
			}
		}
		if (remove != null) {
			fileInfos.remove(remove);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (parentPath.equals(SELECT_ROOT_PATH)) {
				Utils.Toast(Utils.getStr(R.string.root_directory));
			} else {
				parentPath = getParentPath(parentPath);
				clientManager.metaData(parentPath);
			}
			break;

		}
		return false;
	}

	/**
	 * Cuts the path at its last slash, e.g. /mnt/sda1/Music gives /mnt/sda1; a path with no slash
	 * makes substring throw, as lastIndexOf returns -1.
	 */
	private String getParentPath(String path) {
		String parentPath = "";
		if (path.equals(ROOT_PATH)) {
			parentPath = path;
		} else {
			parentPath = path.substring(0, path.lastIndexOf("/"));
		}
		return parentPath;
	}

	private void upload(List<File> downLands) {
		// addUpland only queues each transfer and returns its id; none starts until
		// startUpLandsOnceDeleted finds no delete pending, which is at once when nothing was
		// overwritten.
		final List<Long> ids = new ArrayList<Long>();
		for (File file : downLands) {
			long id=SmbTransferManager.getInstance().addUpland(file.getAbsolutePath(),
					getSmbPath(parentPath));
			ids.add(id);
		}
		// The overwritten entries are deleted through the device library first; the uploads
		// start once each of those deletes has ended, so a late delete cannot hit a new file.
		pendingUpIds = ids;
		startUpLandsOnceDeleted();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clientManager.deleteClient();
		// Left without uploading: no upload waits for the deletes any more.
		if (pendingUpIds == null) {
			releaseDeleteReceiver();
		}
	}

	private void registerDeleteReceiver() {
		// Registered on the application context so it keeps working after goUpload finishes this
		// activity while deletes are pending; a success and a failure both end a delete.
		final Context app = getApplicationContext();
		IntentFilter filter = new IntentFilter("device_file_delete_sucess");
		filter.addAction("device_file_delete_faild");
		deleteReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// An id that is not in the list leaves it unchanged.
				deleteIDs.remove(intent.getStringExtra("excuted_id"));
				startUpLandsOnceDeleted();
			}
		};
		app.registerReceiver(deleteReceiver, filter);
	}

	/** Starts the queued uploads once no delete of an overwritten entry is pending. */
	private void startUpLandsOnceDeleted() {
		// Nulling pendingUpIds after the start keeps any later call from starting the same uploads
		// twice.
		if (deleteIDs.size() == 0 && pendingUpIds != null) {
			releaseDeleteReceiver();
			startUpLands(pendingUpIds);
			pendingUpIds = null;
		}
	}

	private void releaseDeleteReceiver() {
		if (deleteReceiver != null) {
			getApplicationContext().unregisterReceiver(deleteReceiver);
			deleteReceiver = null;
		}
	}

	private void startUpLands(List<Long> ids) {
		for (long id : ids) {
			SmbTransferManager.getInstance().startUpLand(id);
		}
	}

	private String getSmbPath(String filePath) {
		String path = filePath.replaceAll(SELECT_ROOT_PATH, "");
		String ip = admin.getDeviceIP();
		return "smb://"+ip+path;
	}

	private void createSameFileDialog(File sameFile) {
		dialogUtils.setTitle(Utils.getStr(R.string.tips))
						.setMessage(sameFile.getName()+ Utils.getStr(R.string.is_covered))
						.setOk_str(Utils.getStr(R.string.covery)).
						setCancle_str(Utils.getStr(R.string.cancle)).setOk_onClickListener(clickListener)
						.setCancle_onClickListener(clickListener).show();
		}

	private void createSameTaskDialog(File sameTask) {
		// The dialog cannot be cancelled, so only exit_ok, which advances the sameTaskFiles queue,
		// closes it.
		dialogUtils.setCancle(false);
		dialogUtils.setCancleAble(false);
		View mBaseView = View.inflate(this, R.layout.black_dialog,
				null);
		TextView title = (TextView) mBaseView.findViewById(R.id.title);
		title.setText(Utils.getStr(R.string.tips));

		TextView title1 = (TextView) mBaseView.findViewById(R.id.message);
		title1.setText(sameTask.getName()+ Utils.getStr(R.string.aleady_exists));

		Button confirm = (Button) mBaseView.findViewById(R.id.exit_ok);
		confirm.setText(Utils.getStr(R.string.confirm));
		confirm.setOnClickListener(clickListener);

		dialogUtils.showMyDialog(mBaseView, false);
	}

	private void goUpload() {
		Utils.Toast(Utils.getStr(R.string.file_uploading));
		finish();
		Intent datas = new Intent(this,
				TransferManagerActivity.class);
		datas.putExtra("show_type", "show_upload");
		startActivity(datas);
	}

	/**
	 * Example: with paths a.txt and b.txt and a listing holding the file a.txt, sameFiles ends as
	 * [a.txt] and downlandFiles as [b.txt]; a folder named a.txt would not count, as kinds must
	 * match.
	 */
	private void checkSame(List<String> downLands, List<FileInfo> fileInfos) {
		sameFiles= new ArrayList<File>();
		sameInfos=new ArrayList<FileInfo>();
		downlandFiles=new ArrayList<File>();
		for (String path : downLands) {
			File file=new File(path);
			downlandFiles.add(file);
			for (FileInfo fileInfo : fileInfos) {
				if (fileInfo.getFileName().equals(file.getName())
						&& file.isFile() == fileInfo.isFile()) {
					sameFiles.add(file);
					sameInfos.add(fileInfo);
					// Stopping at the first match gives each local file at most one entry in
					// sameInfos, keeping the lists index-parallel.
					break;
				}
			}
		}
		downlandFiles.removeAll(sameFiles);
		if(sameFiles.size() > 0){
			checkSameTask();
		}else{
			upload(downlandFiles);
			goUpload();
		}
	}

	private void checkSameTask() {
		sameTaskFiles=new ArrayList<File>();
		// A clash counts as an existing task only when both the local path and the share folder of
		// the current target match.
		List<SmbTransferInfo> infos=SmbTransferManager.getInstance().getUpLandTransferList();
		for(int i=0;i<sameFiles.size();i++){
			for(SmbTransferInfo info : infos ){
				if(sameFiles.get(i).getAbsolutePath().equals(info.getFromPath()) && getSmbPath(parentPath).equals(info.getToPath())){
					sameTaskFiles.add(sameFiles.get(i));
					sameFiles.remove(i);
					sameInfos.remove(i);
					// 删除后下一个元素移到当前位置，需重新检查
					i--;
					break;
				}
			}
		}
		if(sameTaskFiles.size() > 0 ){
			createSameTaskDialog(sameTaskFiles.get(0));
		}else if(sameFiles.size() > 0){
			createSameFileDialog(sameFiles.get(0));
		}else{
			upload(downlandFiles);
			goUpload();
		}
	}
	
	/**
	 * The name is validated as a folder name, then refused if the listing already holds a folder
	 * of that name; the result comes back as message 2.
	 */
	private void createFloder(String fileName, boolean isFile) {
		if (FileUtils.instance().checkCreateFileName(isFile, fileName)) {
			if(!checkSameFile(fileName,isFile,fileInfos)){
				clientManager.createFloder(parentPath + "/"
						+ createfile_tv.getText().toString());
				dialogUtils.showLoading(Utils.getStr(R.string.creating));
			}else{
				Utils.Toast(Utils.getStr(R.string.file_name_already_exists));
			}
		} else {
			Utils.Toast(Utils.getStr(R.string.file_name_incorrect));
		}
	}
	
	/**
	 * Checks every entry; true if any matches both the name and the file-or-folder kind.
	 */
	private boolean checkSameFile(String fileName, boolean isFile,
			List<FileInfo> fileInfos) {
		boolean same=false;
		for(FileInfo fileInfo:fileInfos){
			if(fileName.equals(fileInfo.getFileName())&&isFile==fileInfo.isFile()){
				same= true;
			}
		}
		return same;
	}
}
