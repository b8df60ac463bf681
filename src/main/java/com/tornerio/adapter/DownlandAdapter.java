/*
 * Shows a list of transfers, each row with name, size, date, progress, speed, pause/resume and
 * delete controls, and sends the user's actions to the client's transfer manager. getView binds a
 * TransferInfo to a recycled row and tags the row's clickable views with the list position. One
 * shared click listener reads that tag back to pick the transfer. Deleting goes through a dialog
 * built by createDeleteDialog, whose check box is kept in a field so that the later OK click can
 * decide whether local files go too. The caller's list is used directly and shrunk in place on
 * delete.
 */
package com.tornerio.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.View;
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

public class DownlandAdapter extends BaseAdapter {
	private List<TransferInfo> datas;
	/**
	 * One Calendar is shared by every bind, and each getView resets its time before reading the
	 * date fields.
	 */
	private Calendar calendar;
	private Context context;
	private DialogUtils dialogUtils;
	/**
	 * Check box of the most recently built delete dialog; the delete_file_ll and ok clicks read
	 * it, so they rely on createDeleteDialog having run first.
	 */
	private CheckBox checkBox;
	public static class ViewHoder{
		public TextView update_fileName;
		public TextView update_fileSzie_tv;
		public TextView update_predict;
		public ProgressBar update_pro;
		public CheckBox update_state_cb;
		public TextView update_time_tv;
		public LinearLayout stop_ll;
		public LinearLayout delete_ll;
		public LinearLayout contral_ll;
	}
	private Map<Integer,ViewHoder> holderMap = new HashMap<Integer, DownlandAdapter.ViewHoder>();
	public DownlandAdapter(Context context,List<TransferInfo> list) {
		this.context = context;
		datas = list;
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
			viewHoder.update_fileName = (TextView) convertView.findViewById(R.id.update_fileName);
			viewHoder.update_fileSzie_tv = (TextView) convertView.findViewById(R.id.update_fileSzie_tv);
			viewHoder.update_predict = (TextView) convertView.findViewById(R.id.update_predict);
			viewHoder.update_pro = (ProgressBar) convertView.findViewById(R.id.update_pro);
			viewHoder.update_state_cb = (CheckBox) convertView.findViewById(R.id.update_state_cb);
			viewHoder.update_time_tv = (TextView) convertView.findViewById(R.id.update_time_tv);
			viewHoder.stop_ll = (LinearLayout) convertView.findViewById(R.id.stop_ll);
			viewHoder.delete_ll = (LinearLayout) convertView.findViewById(R.id.delete_ll);
			viewHoder.contral_ll = (LinearLayout) convertView.findViewById(R.id.contral_ll);
			convertView.setTag(viewHoder);
		}
		ViewHoder viewHoder = (ViewHoder) convertView.getTag();
		TransferInfo transferInfo = datas.get(position);
		holderMap.put(transferInfo.getTransferID(),viewHoder);
		calendar.setTimeInMillis(transferInfo.getTime());
		// Tags hold the position at bind time, and the listener turns them back into an index into
		// datas, so a recycled row has them rewritten on every bind.
		viewHoder.stop_ll.setOnClickListener(clickListener);
		viewHoder.stop_ll.setTag(position);
		viewHoder.update_state_cb.setOnClickListener(clickListener);
		viewHoder.update_state_cb.setTag(position);
		viewHoder.update_fileSzie_tv.setText(Utils.getStr(R.string.file_length)+android.text.format.Formatter.formatFileSize(context, transferInfo.getAllLength()));
		viewHoder.delete_ll.setOnClickListener(clickListener);
		// Calendar.MONTH counts from zero, hence the +1: a time in the third month prints its
		// month as 3, with no zero padding on month or day.
		viewHoder.update_time_tv.setText(calendar.get(Calendar.YEAR)+"."+(calendar.get(Calendar.MONTH)+1)+"."+calendar.get(Calendar.DATE));
		// Status 1 is checked here and again below, and status 2 is cleared below, so only status
		// 2 ends up unchecked; every other status leaves the box ticked.
		viewHoder.update_state_cb.setChecked(transferInfo.getStatus() !=1);
		viewHoder.delete_ll.setOnClickListener(clickListener);
		viewHoder.delete_ll.setTag(position);
		viewHoder.update_fileName.setText(transferInfo.getTrnsferName());
		//计算下载完成的百分比
		if(transferInfo.getAllLength() !=0 && transferInfo.getTransferLength()!=0){
			viewHoder.update_pro.setProgress((int)((transferInfo.getTransferLength()*100)/transferInfo.getAllLength()));
			viewHoder.update_predict.setText(Utils.getStr(R.string.speed)+transferInfo.getSpeed());
		}
		// Status 1 and 2 keep the control layout visible, 3 replaces the size text and hides the
		// controls, and 4 hides them and shows the finished text; any other value keeps the
		// visibility from the previous bind.
		if(transferInfo.getStatus() == 1){
			viewHoder.update_state_cb.setChecked(true);
			viewHoder.contral_ll.setVisibility(View.VISIBLE);
		}else if(transferInfo.getStatus() == 3){
			viewHoder.update_fileSzie_tv.setText(Utils.getStr(R.string.cacu_ing));
			viewHoder.contral_ll.setVisibility(View.GONE);
		}else if(transferInfo.getStatus() == 2){
			viewHoder.update_state_cb.setChecked(false);
			viewHoder.contral_ll.setVisibility(View.VISIBLE);
		}else if(transferInfo.getStatus() == 4){
			viewHoder.contral_ll.setVisibility(View.GONE);
			viewHoder.update_predict.setText(Utils.getStr(R.string.downland_end));
		}
		return convertView;
	}
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// A click on the surrounding layout is forwarded to the state check box looked up
			// among its descendants, so both routes share the pause/resume branch below.
			case R.id.stop_ll:
				v.findViewById(R.id.update_state_cb).performClick();
				break;
			case R.id.update_state_cb://下载暂停/继续
				int position = (Integer) v.getTag();
				CheckBox cb = (CheckBox) v;
				// A CheckBox flips its state before calling the listener, so a box that is now
				// checked means stop, and an unchecked one means continue.
				if(cb.isChecked()){
					ClientManager.getTransferManager().stopDownland(datas.get(position).getTransferID());
				}else{
					ClientManager.getTransferManager().continutDownland(datas.get(position).getTransferID());
				}
				break;
			case R.id.delete_ll:
				int pos = (Integer) v.getTag();
				createDeleteDialog(pos);
				break;
			case R.id.delete_file_ll:
				checkBox.setChecked(!checkBox.isChecked());
				break;
			// The position comes from the tag that createDeleteDialog put on OK, and the list
			// shrinks here, so later rows move up one index and are re-tagged on redraw.
			case R.id.ok:
				dialogUtils.dismiss();
				pos = (Integer) v.getTag();
				TransferInfo transferInfo = datas.get(pos);
				//delete file
				ClientManager.getTransferManager().deleteDownland(transferInfo.getTransferID());
				datas.remove(pos);
				DownlandAdapter.this.notifyDataSetChanged();
				// Local files go only when the dialog's box is ticked: first the companion
				// ".syvatec" file, then the file at the source path.
				if(checkBox.isChecked()){
					File file = new File(getExcuteFilePath(transferInfo.getFromPath()));
					file.delete();
					file = new File(transferInfo.getFromPath());
					file.delete();
				}
				break;
			// Cancel only closes the dialog and then falls through to the default break.
			case R.id.cancle:
				dialogUtils.dismiss();
			default:
				break;
			}
		}
	};
	//删除传输数据
	private void createDeleteDialog(int position) {
		// A fresh dialog view is inflated for each request, and only OK carries the position; the
		// checkBox field is replaced, so it refers to this dialog.
		View mbaseView = View.inflate(context, R.layout.delete_transfer_dialog, null);
		mbaseView.findViewById(R.id.ok).setOnClickListener(clickListener);
		mbaseView.findViewById(R.id.ok).setTag(position);
		mbaseView.findViewById(R.id.cancle).setOnClickListener(clickListener);
		mbaseView.findViewById(R.id.delete_file_ll).setOnClickListener(clickListener);
		checkBox = (CheckBox) mbaseView.findViewById(R.id.delete_file);
		dialogUtils.showMyDialog(mbaseView);
	}
	/**
	 * Swaps the last extension for ".syvatec", e.g. "/a/b.mp4" gives "/a/b.syvatec". A path with no
	 * dot, or only a leading one, is returned unchanged.
	 */
	public String getExcuteFilePath(String excutePath){
		// The last dot is searched over the whole path, so a dot in a directory name counts too:
		// "/a.d/file" gives "/a.syvatec".
		if(excutePath.lastIndexOf(".")>0){
			excutePath=excutePath.substring(0,excutePath.lastIndexOf(".")) + ".syvatec";
		}
		return excutePath;
	}
}
