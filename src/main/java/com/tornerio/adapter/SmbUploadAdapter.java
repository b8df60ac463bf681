/*
 * Binds each upload record in a shared list to a reusable row showing its icon, name, size, start
 * date, progress, speed and state-dependent controls, and turns taps on those rows into calls on
 * the transfer manager. getView writes the list position into the tags of the row's checkbox, stop
 * area and delete area, and the single clickListener reads them back to index the list. A delete
 * tap builds a confirmation dialog through createDeleteDialog, whose checkbox is kept in a field
 * that the confirm branch reads later, so a dialog must be built before its buttons can be
 * handled. Confirming sends a broadcast, removes the upload and posts the transfer ID to the
 * owner's Handler.
 */
package com.tornerio.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tornerio.samba.transfer.SmbTransferInfo;
import com.tornerio.samba.transfer.SmbTransferManager;
import com.tornerio.ui.R;
import com.tornerio.utils.BroadUtils;
import com.tornerio.utils.DialogUtils;
import com.tornerio.utils.FileUtils;
import com.tornerio.utils.Utils;
import com.lidroid.xutils.util.LogUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmbUploadAdapter extends BaseAdapter {

	private Context context;
	private List<SmbTransferInfo> datas;
	/**
	 * Filled in getView with the holder last bound to each transfer ID; because rows are recycled,
	 * one holder can end up stored under several IDs.
	 */
	private Map<Long, ViewHoder> holderMap = new HashMap<Long, ViewHoder>();
	private DialogUtils dialogUtils;
	/**
	 * One Calendar is reused for every row and is reset from the record's time before its fields
	 * are read.
	 */
	private Calendar calendar;
	private Handler handler;
	/**
	 * Message code the owner's handler receives when an upload is removed.
	 */
	private int what;
	/**
	 * Checkbox of the most recently built delete dialog; null until createDeleteDialog first runs.
	 */
	private CheckBox checkBox;
	public SmbUploadAdapter(Context context, List<SmbTransferInfo> datas,Handler handler,int what) {
		super();
		this.context = context;
		this.datas = datas;
		this.handler=handler;
		this.what=what;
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
		// The position serves as the ID, so IDs shift when earlier entries are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHoder viewHoder;
		// Child views are looked up once per inflated row and kept in a holder stored as the row's
		// tag; recycled rows skip the lookups.
		if (convertView == null) {
			viewHoder = new ViewHoder();
			convertView = View.inflate(context, R.layout.transfer_item, null);
			viewHoder.update_fileName = (TextView) convertView.findViewById(R.id.update_fileName);
			viewHoder.update_fileSzie_tv = (TextView) convertView.findViewById(R.id.update_fileSzie_tv);
			viewHoder.update_predict = (TextView) convertView.findViewById(R.id.update_predict);
			viewHoder.update_pro = (ProgressBar) convertView.findViewById(R.id.update_pro);
			viewHoder.update_state_cb = (CheckBox) convertView.findViewById(R.id.update_state_cb);
			viewHoder.update_time_tv = (TextView) convertView.findViewById(R.id.update_time_tv);
			viewHoder.stop_ll = (LinearLayout) convertView.findViewById(R.id.stop_ll);
			viewHoder.delete_ll = (LinearLayout) convertView.findViewById(R.id.delete_ll);
			viewHoder.contral_ll = (LinearLayout) convertView.findViewById(R.id.contral_ll);
			viewHoder.file_ico = (ImageView) convertView.findViewById(R.id.file_ico);
			viewHoder.show_msg = (LinearLayout) convertView.findViewById(R.id.show_msg);
			convertView.setTag(viewHoder);
		}
		viewHoder = (ViewHoder) convertView.getTag();
		SmbTransferInfo transferInfo = datas.get(position);
		holderMap.put(transferInfo.getTransferID(), viewHoder);
		calendar.setTimeInMillis(transferInfo.getTime());
		viewHoder.file_ico.setImageResource(FileUtils.instance().getFileIcon(transferInfo.getCurrentName(),true));
		viewHoder.stop_ll.setOnClickListener(clickListener);
		// Tags are rewritten on every bind because a recycled row may now show another position;
		// the click listener uses them to index datas.
		viewHoder.stop_ll.setTag(position);
		viewHoder.update_state_cb.setOnClickListener(clickListener);
		viewHoder.update_state_cb.setTag(position);
		viewHoder.update_fileSzie_tv.setText(Utils.getStr(R.string.file_length) + Formatter.formatFileSize(context, transferInfo.getAllLength()));
		viewHoder.delete_ll.setOnClickListener(clickListener);
		calendar.setTimeInMillis(transferInfo.getTime());
		// Calendar.MONTH is zero-based, hence the +1; parts are not zero-padded, so month index 0
		// prints as 1.
		viewHoder.update_time_tv.setText(calendar.get(Calendar.YEAR) + "." + (calendar.get(Calendar.MONTH) + 1) + "." + (calendar.get(Calendar.DAY_OF_MONTH)));
		// Preset to checked for every status except 1; the status branches below may override it.
		viewHoder.update_state_cb.setChecked(transferInfo.getStatus() != 1);
		viewHoder.delete_ll.setOnClickListener(clickListener);
		viewHoder.delete_ll.setTag(position);
		viewHoder.update_fileName.setText(transferInfo.getTrnsferName());
		LogUtils.i("--up-position="+position+"----status="+transferInfo.getStatus()+"----allLength="+transferInfo.getAllLength()+"---transferLength="+transferInfo.getTransferLength());
		// Percent uses long arithmetic and truncates, so 250 of 1000 bytes gives 25; when nothing
		// has moved yet against a known total, the bar keeps the value the view already held.
		if(transferInfo.getAllLength()!=0&&transferInfo.getTransferLength()!=0){
			viewHoder.update_pro.setProgress((int) (transferInfo.getTransferLength() * 100 /  transferInfo.getAllLength()));
			viewHoder.update_predict.setText(Utils.getStr(R.string.speed)+transferInfo.getSpeed());
		}else if(transferInfo.getAllLength()==0){
			viewHoder.update_pro.setProgress(viewHoder.update_pro.getMax());
		}
		// A null or empty speed replaces the text with a fixed zero-speed label, overwriting
		// whatever the progress branch just set.
		if(transferInfo.getSpeed()==null||TextUtils.isEmpty(transferInfo.getSpeed())){
			viewHoder.update_predict.setText("网速：0KB/s");
		}
		// Statuses 1, 0, 2 and 4 each set the visibility of the speed text, stop area and message
		// area; any other status leaves them as the recycled row had them.
		if(transferInfo.getStatus()==1){
			viewHoder.update_state_cb.setChecked(true);
			viewHoder.stop_ll.setVisibility(View.VISIBLE);
			viewHoder.show_msg.setVisibility(View.GONE);
			viewHoder.update_predict.setVisibility(View.VISIBLE);
		}else if(transferInfo.getStatus()==0){
			// Status 0 shows the speed label in the size field and empties the bar.
			viewHoder.update_fileSzie_tv.setText(Utils.getStr(R.string.speed));
			viewHoder.update_pro.setProgress(0);
			viewHoder.update_predict.setVisibility(View.GONE);
			viewHoder.stop_ll.setVisibility(View.VISIBLE);
			viewHoder.show_msg.setVisibility(View.GONE);
		}else if(transferInfo.getStatus()==2){
			viewHoder.update_state_cb.setChecked(false);
			viewHoder.stop_ll.setVisibility(View.VISIBLE);
			viewHoder.show_msg.setVisibility(View.GONE);
			viewHoder.update_predict.setVisibility(View.VISIBLE);
		}else if(transferInfo.getStatus()==4){
			viewHoder.update_predict.setText(Utils.getStr(R.string.downland_end));
			viewHoder.update_predict.setVisibility(View.GONE);
			viewHoder.update_pro.setProgress(viewHoder.update_pro.getMax());
			viewHoder.stop_ll.setVisibility(View.GONE);
			viewHoder.show_msg.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	public static class ViewHoder{
		public TextView update_fileName; //文件名
		public TextView update_fileSzie_tv; //文件大小
		public TextView update_predict; //预计时间或者网速
		public TextView update_time_tv; //传输开始时间
		public ProgressBar update_pro; //进度条
		public CheckBox update_state_cb; //状态控制
		public ImageView file_ico;
		public LinearLayout delete_ll;
		public LinearLayout stop_ll;
		public LinearLayout contral_ll;
		public LinearLayout show_msg;
	}
	
	/**
	 * One listener is shared by the row controls and the dialog buttons, and it dispatches on the
	 * clicked view's ID.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			// A CheckBox toggles its checked state before its click listener runs, so this branch
			// reads the new state: checked calls stopUpland, unchecked calls restartUpland, both
			// keyed by the record's transfer ID.
			case R.id.update_state_cb:
				int position = (Integer)v.getTag();
				CheckBox box = (CheckBox)v;
				if(box.isChecked()){
					SmbTransferManager.getInstance().stopUpland(datas.get(position).getTransferID());
				}else{
					SmbTransferManager.getInstance().restartUpland(datas.get(position).getTransferID());
				}
				break;
			case R.id.delete_ll:
				int delete_position = (Integer)v.getTag();
				createDeleteDialog(delete_position);
				break;
			// The dialog is dismissed first; the upload is then removed, with the dialog
			// checkbox's state as the second argument. The message carries only what and the
			// transfer ID as obj, so arg1 stays 0 and the owner does not receive the position.
			case R.id.ok:
				dialogUtils.dismiss();
				int ok_position = (Integer)v.getTag();
				BroadUtils.getBroadUtils().sendBroadCast("remove_transfer");
				SmbTransferManager.getInstance().removeUplandList(datas.get(ok_position).getTransferID(),checkBox.isChecked());
				handler.sendMessage(handler.obtainMessage(what, datas.get(ok_position).getTransferID()));
				break;
			case R.id.cancle:
				dialogUtils.dismiss();
				break;
			case R.id.delete_file_ll:
				// Tapping the area around the dialog checkbox toggles the checkbox as well.
				checkBox.setChecked(!checkBox.isChecked());
				break;
			case R.id.stop_ll:
				// findViewById searches the stop area and its children, so the row's checkbox must
				// sit inside stop_ll; performClick toggles it and re-enters this listener through
				// the update_state_cb branch.
				v.findViewById(R.id.update_state_cb).performClick();
				break;

			default:
				break;
			}
		
		}
	};
	
	/**
	 * Builds a new dialog view on each request; only ok carries the position tag, and the
	 * delete-file checkbox is kept in checkBox for the ok branch.
	 */
	private void createDeleteDialog(int position){
		View mbaseView = View.inflate(context, R.layout.delete_transfer_dialog, null);
		mbaseView.findViewById(R.id.ok).setOnClickListener(clickListener);
		mbaseView.findViewById(R.id.ok).setTag(position);
		mbaseView.findViewById(R.id.cancle).setOnClickListener(clickListener);
		mbaseView.findViewById(R.id.delete_file_ll).setOnClickListener(clickListener);
		checkBox = (CheckBox)mbaseView.findViewById(R.id.delete_file);
		dialogUtils.showMyDialog(mbaseView);
	}
	
	/**
	 * Everything after the last dot is replaced with ".syvatec", so "dir/a.mp4" becomes
	 * "dir/a.syvatec". A path with no dot, or whose last dot is at index 0, is returned unchanged.
	 */
	public String getExcuteFilePath(String excutePath) {
		if(excutePath.lastIndexOf(".") > 0){
			return excutePath.substring(0,excutePath.lastIndexOf(".")) + ".syvatec";
		}else{
			return excutePath;
		}
	}
	
}
