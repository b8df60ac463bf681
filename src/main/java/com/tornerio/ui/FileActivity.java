/*
 * Lets the user browse external storage and pick a firmware image, then returns that file's MD5 to
 * the calling activity. The list adapter shows the children of parentFile. Tapping a directory
 * descends into it, tapping a file marks it checked, and the back key climbs one level. The update
 * button accepts only a checked file whose name matches the expected firmware pattern, hashes it
 * and finishes with result code 100. A properties request is sent at start and its reply is stored
 * in propertie.
 */
package com.tornerio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.tornerio.adapter.ShowFileAdapter;
import com.tornerio.cgi.Cgi;
import com.tornerio.common.BaseActivityImpl;
import com.tornerio.common.BaseFragement;
import com.tornerio.common.MyBaseInterface;
import com.tornerio.utils.FileUtils;
import com.tornerio.utils.Utils;
import com.tornerio.vo.Propertie;

import java.io.File;
import java.io.IOException;

public class FileActivity extends BaseActivityImpl implements MyBaseInterface {

	private ListView show_file_list;
	private Button update_btn;
	private BaseFragement.TopBase topBase;
	/**
	 * The directory currently listed; item clicks and the back key both replace it and refresh the
	 * adapter with its children.
	 */
	private File parentFile;
	private ShowFileAdapter showFileAdapter;

	private Cgi cgi;

	private Propertie propertie;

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
		show_file_list = (ListView) findViewById(R.id.show_file_list);
		update_btn = (Button) findViewById(R.id.update_btn);
		topBase = new BaseFragement.TopBase(findViewById(R.id.top));
	}

	@Override
	public void initData() {
		parentFile = Environment.getExternalStorageDirectory().getAbsoluteFile();
		// Item positions are later looked up in a fresh listFiles call on the same directory, so
		// that call must list files in the same order as this array.
		showFileAdapter = new ShowFileAdapter(this, parentFile.listFiles());
		show_file_list.setAdapter(showFileAdapter);
		topBase.setLeftTitle(R.drawable.back, null, clickListener);
		topBase.setCenterTitle(Utils.getStr(R.string.firm_update), null);
		cgi = new Cgi(handler);
		cgi.get_properties(1); //获取设备版本信息
	}

	@Override
	public void initEvent() {
		show_file_list.setOnItemClickListener(itemClickListener);
		update_btn.setOnClickListener(clickListener);
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions index a new listFiles result, not the array the adapter holds.
			if (parentFile.listFiles()[position].isDirectory()) {
				parentFile = parentFile.listFiles()[position];
				showFileAdapter.refresh(parentFile.listFiles());
			} else {
				// Files are only marked here; nothing is hashed until the update button is
				// pressed.
				showFileAdapter.setItemCheck(position, true);
			}
		}
	};

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.update_btn:
				if (showFileAdapter.getCheckFile() != null) {
					File checkFile = showFileAdapter.getCheckFile();
					// Both conditions must hold, a ".bin" suffix and the fixed name prefix; any
					// other checked file only shows an error toast.
					if (checkFile.getName().endsWith(".bin")
							&& checkFile.getName().startsWith("WiFi_FW_硬件版本号的值_V")) {

						FileUtils fileUtils;
						String md5;
						Intent data;
						try {
							fileUtils = FileUtils.instance();
							md5 = fileUtils.getFileMD5String(checkFile);
							data = new Intent();
							data.putExtra("md5", md5);
							// The caller reads the hash from the "md5" extra of a result with code
							// 100. If hashing throws IOException, no result is set and the screen
							// stays open.
							setResult(100, data);
							finish();
						} catch (IOException e) {
						}
					} else {
						Utils.Toast(Utils
								.getStr(R.string.fir_select_file_error));
					}
				} else {
					Utils.Toast(Utils.getStr(R.string.fir_select_file));
				}

				break;
			case R.id.top_left:
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back moves up one directory until getParentFile returns null at the filesystem root,
			// where only a toast is shown; this method never calls finish.
			if (parentFile.getParentFile() != null) {
				parentFile = parentFile.getParentFile();
				showFileAdapter.refresh(parentFile.listFiles());
			} else {
				Utils.Toast(Utils.getStr(R.string.fir_local_dir));
			}
			break;
		default:
			break;
		}
		return false;
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Stores the device properties from the request made in initData with what 1.
			case 1:
				propertie = (Propertie) msg.obj;
				break;

			default:
				break;
			}
		};
	};
}
