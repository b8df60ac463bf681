/*
 * Lets the user browse external storage and pick entries to back up, then returns their absolute
 * paths to the caller. parentFile holds the directory being shown, and its listFiles() feeds the
 * adapter. Tapping a directory moves down into it, tapping a file toggles its check, and Back
 * moves up one level. The confirm button packs the checked paths into "checkFilePaths" and
 * finishes with result code 100.
 */
package com.tornerio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.tornerio.adapter.BackUpShowFileAdapter;
import com.tornerio.common.BaseActivityImpl;
import com.tornerio.common.BaseFragement;
import com.tornerio.common.MyBaseInterface;
import com.tornerio.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BackUpFileActivity extends BaseActivityImpl implements
		MyBaseInterface {

	private BaseFragement.TopBase topBase;
	private ListView show_file_list;
	private BackUpShowFileAdapter backUpShowFileAdapter;
	private Button backup_btn;
	/**
	 * The current directory. It starts at the external storage root and is changed by item taps
	 * and by Back.
	 */
	private File parentFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_activity);
		initView();
		initData();
		initEvent();
	}

	@Override
	public void initView() {
		topBase = new BaseFragement.TopBase(findViewById(R.id.top));
		backup_btn = (Button) findViewById(R.id.update_btn);
		show_file_list = (ListView) findViewById(R.id.show_file_list);
	}

	@Override
	public void initData() {
		topBase.setLeftTitle(R.drawable.back, null, clickListener);
		topBase.setCenterTitle("选择备份文件", null);
		backup_btn.setText("备份文件");
		parentFile = Environment.getExternalStorageDirectory()
				.getAbsoluteFile();
		backUpShowFileAdapter = new BackUpShowFileAdapter(this,
				parentFile.listFiles());
		show_file_list.setAdapter(backUpShowFileAdapter);
	}

	@Override
	public void initEvent() {
		backup_btn.setOnClickListener(clickListener);
		show_file_list.setOnItemClickListener(itemClickListener);
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The position indexes a fresh listFiles() call, which assumes the same order as the
			// array handed to the adapter.
			if (parentFile.listFiles()[arg2].isDirectory()) {
				parentFile = parentFile.listFiles()[arg2];
				backUpShowFileAdapter.refresh(parentFile.listFiles());
			} else {
				// Only files are toggled. The adapter keeps the checked set that backUp later
				// reads.
				backUpShowFileAdapter.setItemCheck(arg2);
			}
		}
	};

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.top_left:
				BackUpFileActivity.this.finish();
				break;
			case R.id.update_btn:
				backUp();
				break;
			default:
				break;
			}
		}
	};

	// Back moves up one directory instead of leaving the screen
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// At the storage root getParentFile() is null, so a toast is shown and false is
			// returned, leaving the key unconsumed.
			if (parentFile.getParentFile() != null) {
				parentFile = parentFile.getParentFile();
				backUpShowFileAdapter.refresh(parentFile.listFiles());
				return true;
			} else {
				Utils.Toast(Utils.getStr(R.string.root_dir));
			}
		default:
			break;
		}
		return false;
	}
	
	private void backUp(){
		// With nothing checked the screen stays open with a prompt.
		if(backUpShowFileAdapter.getCheckCount()>0){
			Intent intent = new Intent();
			  List<File> checkedFiles = backUpShowFileAdapter.getCheckFile();
			  ArrayList<String> checkFilePaths = new ArrayList<String>();
			  for(int i=0;i<checkedFiles.size();i++){
				  checkFilePaths.add(checkedFiles.get(i).getAbsolutePath());
				}
			  intent.putStringArrayListExtra("checkFilePaths", checkFilePaths);
			  // 100 is the result code AutoBackupFragement requires before it reads
			  // "checkFilePaths".
			  setResult(100, intent);
			    finish();
		}
		else{
			Utils.Toast(Utils.getStr(R.string.select_backup_file));
		}
		
	}

}
