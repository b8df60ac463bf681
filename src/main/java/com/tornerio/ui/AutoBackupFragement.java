/*
 * Manages the automatic-backup settings and the list of backup folders for the value returned by
 * WifiAdmin.getBSSID(), which scopes both the stored preferences and the database rows. initData
 * restores three checkboxes from preference keys built from a prefix plus that BSSID, and loads
 * the BackUp rows whose Mac column matches it into backUps. Tapping auto_add_ll opens a dialog of
 * preset folders; a preset with a path is appended directly, and the one with a null path starts
 * BackUpFileActivity, whose returned paths onActivityResult appends. backUps is shared by the
 * adapter, both handlers and onDestroy, which writes the whole list back to the database.
 */
package com.tornerio.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.tornerio.adapter.BackUpFileAdapter;
import com.tornerio.adapter.BackupAdapter;
import com.tornerio.common.BaseFragement;
import com.tornerio.common.FragementInterface;
import com.tornerio.db.DBHelper;
import com.tornerio.utils.DialogUtils;
import com.tornerio.utils.Utils;
import com.tornerio.utils.WifiAdmin;
import com.tornerio.vo.BackUp;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AutoBackupFragement extends BaseFragement implements FragementInterface {

	private View mBaseView;
	private CheckBox sms_set;
	private CheckBox phone_number_set;
	private RelativeLayout auto_ll;
	private LinearLayout auto_add_ll;
	private CheckBox auto_set;
	private ListView selected_list, backup_file_list;
	private BackupAdapter backupAdapter;
	private BackUpFileAdapter backUpFileAdapter;
	private WifiAdmin admin;
	private DialogUtils dialogUtils;
	/**
	 * The same list instance is handed to BackupAdapter, so the handlers only add to it and call
	 * notifyDataSetChanged to refresh selected_list.
	 */
	private List<BackUp> backUps;
	private DbUtils dbUtils;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView must run first because initData and initEvent both use the views it finds.
		mBaseView = View.inflate(getActivity(), R.layout.auto_backup_fragment, null);
		initView(mBaseView);
		initData();
		initEvent();
		return mBaseView;
	}

	@Override
	public void initView(View view) {
		sms_set = (CheckBox) view.findViewById(R.id.sms_set);
		phone_number_set = (CheckBox) view.findViewById(R.id.phone_number_set);
		auto_ll = (RelativeLayout) view.findViewById(R.id.auto_ll);
		auto_add_ll = (LinearLayout) view.findViewById(R.id.auto_add_ll);
		auto_set = (CheckBox) view.findViewById(R.id.auto_set);
		selected_list = (ListView) view.findViewById(R.id.selected_list);
	}

	@Override
	public void initData() {
		admin = new WifiAdmin(getActivity());
		// Values are stored as the strings "true" or "false", and the default "false" leaves a box
		// unchecked when no setting exists yet. Boxes are checked here before initEvent attaches
		// the listeners, so restoring the state does not write it back.
		if (Utils.shareGet("sms_ck_" + admin.getBSSID(), "false").equals("true")) {
			sms_set.setChecked(true);
		}
		if (Utils.shareGet("automatic_ck_" + admin.getBSSID(), "false").equals("true")) {
			auto_set.setChecked(true);
			auto_ll.setVisibility(View.VISIBLE);
		} else {
			auto_ll.setVisibility(View.GONE);
		}
		if (Utils.shareGet("custom_ck_" + admin.getBSSID(), "false").equals("true")) {
			phone_number_set.setChecked(true);
		}
		dialogUtils = DialogUtils.instance(getActivity());
		dbUtils = Utils.getDbUtils();
		try {
			// Only rows whose Mac equals the current BSSID are shown. A null result becomes an
			// empty list so the add and save loops can run on it.
			backUps = dbUtils.findAll(Selector.from(BackUp.class).where(DBHelper.BackUp.Mac, "=", admin.getBSSID()));
			if (backUps == null)
				backUps = new ArrayList<BackUp>();
			backupAdapter = new BackupAdapter(getActivity(), backUps);
			selected_list.setAdapter(backupAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initEvent() {
		sms_set.setOnCheckedChangeListener(changeListener);
		phone_number_set.setOnCheckedChangeListener(changeListener);
		auto_set.setOnCheckedChangeListener(changeListener);
		auto_add_ll.setOnClickListener(clickListener);
	}

	@SuppressLint("NewApi")
	private List<BackUp> initBackup() {
		// Builds a new list every time the dialog opens: four public media directories plus one
		// entry with no path. None of them has a Mac until it is picked.
		List<BackUp> backUps = new ArrayList<BackUp>();
		BackUp backUp = new BackUp();
		backUp.setBackUpName(Utils.getStr(R.string.album));
		backUp.setType_img(R.drawable.pic_img);
		backUp.setIsBackup(1);
		backUp.setBackUpPath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath());
		backUps.add(backUp);

		BackUp backUp2 = new BackUp();
		backUp2.setBackUpName(Utils.getStr(R.string.film));
		backUp2.setType_img(R.drawable.vedio_pic);
		backUp2.setIsBackup(1);
		backUp2.setBackUpPath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getPath());
		backUps.add(backUp2);

		BackUp backUp3 = new BackUp();
		backUp3.setBackUpName(Utils.getStr(R.string.music));
		backUp3.setType_img(R.drawable.music_pic);
		backUp3.setIsBackup(1);
		backUp3.setBackUpPath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getPath());
		backUps.add(backUp3);

		BackUp backUp4 = new BackUp();
		backUp4.setBackUpName(Utils.getStr(R.string.picture));
		backUp4.setType_img(R.drawable.pic_img);
		backUp4.setIsBackup(1);
		backUp4.setBackUpPath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath());
		backUps.add(backUp4);
		
		// A null path marks the entry that opens the file picker
		BackUp backUp5 = new BackUp();
		backUp5.setBackUpName(Utils.getStr(R.string.miscellaneous));
		backUp5.setType_img(R.drawable.file_pic);
		backUp5.setIsBackup(1);
		backUp5.setBackUpPath(null);
		backUps.add(backUp5);
		return backUps;
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.auto_add_ll:
				createAddBackUpDialog();
				break;

			default:
				break;
			}

		}
	};

	CheckBox.OnCheckedChangeListener changeListener = new CheckBox.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.auto_set:
				// isChecked + "" produces "true" or "false", the same strings initData compares
				// against.
				auto_ll.setVisibility(isChecked ? View.VISIBLE : View.GONE);
				Utils.shareEdit("automatic_ck_" + admin.getBSSID(), isChecked + "");
				break;
			case R.id.sms_set:
				Utils.shareEdit("sms_ck_" + admin.getBSSID(), isChecked + "");
				break;
			case R.id.phone_number_set:
				Utils.shareEdit("custom_ck_" + admin.getBSSID(), isChecked + "");
				break;

			default:
				break;
			}
		}
	};

	private void createAddBackUpDialog() {
		// Each call inflates a new dialog view and adapter. This local variable hides the field of
		// the same name.
		View mBaseView = View.inflate(getActivity(), R.layout.file_backuptype_dialog, null);
		backup_file_list = (ListView) mBaseView.findViewById(R.id.backup_file_list);
		backUpFileAdapter = new BackUpFileAdapter(getActivity(), initBackup());
		backup_file_list.setAdapter(backUpFileAdapter);
		backup_file_list.setOnItemClickListener(file_ItemClickListener);
		dialogUtils.showMyDialog(mBaseView);
	}

	AdapterView.OnItemClickListener file_ItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			BackUp checkBackUp = (BackUp) backUpFileAdapter.getItem(position);
			// Duplicates are found by comparing paths. For example, picking the DCIM preset a
			// second time matches the existing entry, so the dialog closes with a toast and the
			// list is unchanged.
			if(checkBackUp.getBackUpPath()!=null){
			for (BackUp backUp : backUps) {
				if (checkBackUp.getBackUpPath().equals(backUp.getBackUpPath())) {
					dialogUtils.dismiss();
					Utils.Toast( "该文件已在自定义目录");
					return;
				}
			}
			// The Mac is set only at this point, so onDestroy saves the picked entry under the
			// current BSSID.
			checkBackUp.setMac(admin.getBSSID());
			backUps.add(checkBackUp);
			backupAdapter.notifyDataSetChanged();
			dialogUtils.dismiss();
			} else {
				// Request code 100 is the one onActivityResult checks.
				startActivityForResult(new Intent(getActivity(),BackUpFileActivity.class),100);
				dialogUtils.dismiss();
			} 
			
		}
	};

	/**
	 * The folders picked in BackUpFileActivity (result 100, "checkFilePaths"), listed for this
	 * device; onDestroy saves them.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must be 100. BackUpFileActivity sets result 100 only after at least one item
		// is checked, so leaving that screen any other way adds nothing.
		if (requestCode == 100 && resultCode == 100) {
			for (String path : data.getStringArrayListExtra("checkFilePaths")) {
				File file = new File(path);
				BackUp backUp = new BackUp();
				backUp.setBackUpName(file.getName());
				backUp.setBackUpPath(file.getAbsolutePath());
				backUp.setIsBackup(1);
				// Files get the unknown icon and directories the folder icon. The name is the last
				// path segment.
				backUp.setType_img(file.isFile() ? R.drawable.unknown : R.drawable.floder_img);
				backUp.setMac(admin.getBSSID());
				backUps.add(backUp);
			}
			backupAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			for (BackUp backUp : backUps) {
				
				LogUtils.i("mac="+backUp.getMac());
				
				// A positive _id marks a row loaded from the database, so only its name, path,
				// backup flag and Mac columns are updated. Entries added in this session are
				// inserted instead. Nothing is written until the fragment is destroyed.
				if (backUp.get_id() > 0)
					dbUtils.update(backUp, DBHelper.BackUp.BackUpName, DBHelper.BackUp.BackUpPath, DBHelper.BackUp.IsBackUp, DBHelper.BackUp.Mac);
				else{
					dbUtils.save(backUp);
					File file =new File(backUp.getBackUpPath());
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		} 

	}

}
