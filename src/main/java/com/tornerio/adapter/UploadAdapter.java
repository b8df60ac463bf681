/*
 * Shows upload transfers in a ListView, one row per TransferInfo with name, size, date, progress
 * bar, speed and a pause checkbox. getView fills each recycled row from the transfer's status code
 * and lengths, and one shared click listener handles clicks from both the rows and the delete
 * dialog. The row checkbox tells the transfer manager to stop or continue an upload, while the
 * delete button opens a confirmation dialog whose OK removes the transfer, drops it from the list
 * and can delete files from disk. The dialog's checkbox is kept in a field between
 * createDeleteDialog and the OK click, so each new dialog replaces the one the OK handler reads.
 */
package com.tornerio.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tornerio.ui.R;
import com.tornerio.utils.DialogUtils;
import com.tornerio.utils.Utils;
import com.syvatec.client.ClientManager;
import com.syvatec.client.vo.TransferInfo;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadAdapter extends BaseAdapter {

	private Context context;
	private List<TransferInfo> datas;
	/**
	 * One Calendar is reused for every row; getView sets its time before reading the date fields.
	 */
	private Calendar calendar;
	/**
	 * Maps each transfer ID to the holder of the row that last showed it.
	 */
	private Map<Integer, ViewHoder> holderMap = new HashMap<Integer, UploadAdapter.ViewHoder>();
	private DialogUtils dialogUtils;
	
	public UploadAdapter(Context context, List<TransferInfo> datas) {
		this.context = context;
		this.datas = datas;
		calendar = Calendar.getInstance();
		dialogUtils = DialogUtils.instance(context);
	}
	
	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			ViewHoder viewHoder = new ViewHoder();
			convertView = View.inflate(context, R.layout.update_file_item, null);
			viewHoder.update_fileName = (TextView)convertView.findViewById(R.id.update_fileName);
			viewHoder.update_fileSzie_tv = (TextView)convertView.findViewById(R.id.update_fileSzie_tv);
			viewHoder.update_predict = (TextView)convertView.findViewById(R.id.update_predict);
			viewHoder.update_pro = (ProgressBar)convertView.findViewById(R.id.update_pro);
			viewHoder.update_state_cb = (CheckBox)convertView.findViewById(R.id.update_state_cb);
			viewHoder.update_time_tv = (TextView)convertView.findViewById(R.id.update_time_tv);
			viewHoder.stop_ll = (LinearLayout)convertView.findViewById(R.id.stop_ll);
			viewHoder.delete_ll = (LinearLayout)convertView.findViewById(R.id.delete_ll);
			viewHoder.contral_ll = (LinearLayout)convertView.findViewById(R.id.contral_ll);
			convertView.setTag(viewHoder);
		}
		ViewHoder viewHoder = (ViewHoder) convertView.getTag();
		TransferInfo transferInfo = datas.get(position);
		holderMap.put(transferInfo.getTransferID(), viewHoder);
		calendar.setTimeInMillis(transferInfo.getTime());
		viewHoder.stop_ll.setOnClickListener(clickListener);
		// Positions are stored as tags on the clickable views so the shared listener can find the
		// item, and they are refreshed on every bind because rows are recycled.
		viewHoder.stop_ll.setTag(position);
		viewHoder.update_state_cb.setOnClickListener(clickListener);
		viewHoder.update_state_cb.setTag(position);
		viewHoder.update_fileSzie_tv.setText(Utils.getStr(R.string.file_length)+Formatter.formatFileSize(context, transferInfo.getAllLength()));
		viewHoder.delete_ll.setOnClickListener(clickListener);
		// Calendar.MONTH counts from 0, hence the +1; the parts are not zero-padded.
		viewHoder.update_time_tv.setText(calendar.get(Calendar.YEAR)+"."+(calendar.get(Calendar.MONTH)+1)+"."+calendar.get(Calendar.DATE));
		viewHoder.update_state_cb.setChecked(transferInfo.getStatus()!=1);
		viewHoder.delete_ll.setOnClickListener(clickListener);
		viewHoder.delete_ll.setTag(position);
		viewHoder.update_fileName.setText(transferInfo.getTrnsferName());
		// Both lengths must be non-zero: the total is the divisor, and a zero transferred length
		// leaves the bar and speed text as they were. For example 512 of 2048 bytes gives
		// 512*100/2048 = 25.
		if(transferInfo.getAllLength() != 0 && transferInfo.getTransferLength() != 0){
			viewHoder.update_pro.setProgress((int)(transferInfo.getTransferLength()*100/transferInfo.getAllLength()));
			viewHoder.update_predict.setText(Utils.getStr(R.string.speed)+transferInfo.getSpeed());
		}
		// Status 1 and 2 show the control row and tick or untick the checkbox; 3 replaces the size
		// text and hides the controls; 4 hides the controls and replaces the speed text. Other
		// codes keep the tick set from status != 1 above.
		if(transferInfo.getStatus() == 1){
			viewHoder.update_state_cb.setChecked(true);
			viewHoder.contral_ll.setVisibility(View.VISIBLE);
		}else if(transferInfo.getStatus() == 3){
			viewHoder.update_fileSzie_tv.setText(Utils.getStr(R.string.cacu_ing));
			viewHoder.contral_ll.setVisibility(View.GONE);
		}else if(transferInfo.getStatus()== 2){
			viewHoder.update_state_cb.setChecked(false);
			viewHoder.contral_ll.setVisibility(View.VISIBLE);
		}else if(transferInfo.getStatus() == 4){
			viewHoder.contral_ll.setVisibility(View.GONE);
			viewHoder.update_predict.setText(Utils.getStr(R.string.downland_end));
		}
		return convertView;
	}
	
	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.stop_ll:
				// findViewById searches only stop_ll and its children; performClick toggles the
				// checkbox and routes the click through the update_state_cb case below.
				v.findViewById(R.id.update_state_cb).performClick();
				break;
			case R.id.delete_ll:
				int position = (Integer)v.getTag();
				createDeleteDialog(position);
				break;	
			case R.id.update_state_cb:
				int pos = (Integer)v.getTag();
				CheckBox  chkBox = (CheckBox) v;
				// The CheckBox has already toggled: ticked stops the upload and unticked continues
				// it, both by transfer ID.
				if(chkBox.isChecked()){
					ClientManager.getTransferManager().stopUpload(datas.get(pos).getTransferID());
				}else{
					ClientManager.getTransferManager().continueUpload(datas.get(pos).getTransferID());
				}
				break;
			case R.id.cancle:
				dialogUtils.dismiss();
				break;
			case R.id.ok:
				dialogUtils.dismiss();
				// createDeleteDialog stored the position on the OK button.
				int deletePosition = (Integer) v.getTag();
				// keep the removed entry so its files can still be deleted
				TransferInfo deleted = datas.get(deletePosition);
				ClientManager.getTransferManager().deleteUpload(deleted.getTransferID());
				// remove(int) shifts later items down, so row tags set earlier are stale until
				// notifyDataSetChanged rebinds the rows.
				datas.remove(deletePosition);
				notifyDataSetChanged();
				// This is the dialog's delete-file box. When ticked, both the .syvatec companion and
				// the source file are removed from disk.
				if(checkBox.isChecked()){
					// The companion path comes from getExcuteFilePath; File.delete returns false
					// instead of throwing when a file is missing, and the result is ignored.
					new File(getExcuteFilePath(deleted.getFromPath())).delete();
					new File(deleted.getFromPath()).delete();
				}
				break;
			case R.id.delete_file_ll:
				// Tapping the row around the delete-file box flips the box as well.
				checkBox.setChecked(!checkBox.isChecked());
				break;
			default:
				break;
			}
		}
	};
	
	public static class ViewHoder{
		public TextView update_fileName;
		public TextView update_fileSzie_tv;
		public TextView update_predict;
		public ProgressBar update_pro;
		public CheckBox update_state_cb;
		public TextView update_time_tv;
		public LinearLayout stop_ll;
		public LinearLayout contral_ll;
		public LinearLayout delete_ll;
	}
	
	/**
	 * Set by each createDeleteDialog and read by the OK case, so it refers to the most recently
	 * built dialog.
	 */
	private CheckBox checkBox;
	/**
	 * Builds a fresh dialog view on every call and wires its OK, cancel and delete-file row to the
	 * shared listener.
	 */
	private void createDeleteDialog(int position){
		View mbaseView = View.inflate(context, R.layout.delete_transfer_dialog, null);
		mbaseView.findViewById(R.id.ok).setOnClickListener(clickListener);
		mbaseView.findViewById(R.id.ok).setTag(position);
		mbaseView.findViewById(R.id.cancle).setOnClickListener(clickListener);
		mbaseView.findViewById(R.id.delete_file_ll).setOnClickListener(clickListener);
		checkBox = (CheckBox) mbaseView.findViewById(R.id.delete_file);
		dialogUtils.showMyDialog(mbaseView);
	}
	
	/**
	 * Replaces everything after the last dot in the path with ".syvatec", for example "/a/b.mp4"
	 * becomes "/a/b.syvatec". A path with no dot, or a dot only at index 0, is returned unchanged.
	 */
	public String getExcuteFilePath(String excutePath){
		if(excutePath.lastIndexOf(".") > 0){
			excutePath = excutePath.substring(0, excutePath.lastIndexOf("."))+".syvatec";
			return excutePath;
		}
		return excutePath;
	}
}
