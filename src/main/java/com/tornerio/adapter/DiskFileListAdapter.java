/*
 * Shows FileInfo rows with an icon, a name and a size, plus a selection mode in which file rows
 * get checkboxes. Per-row state lives in isChecks, keyed by position, with checkNum counting
 * checks and boxs holding the CheckBox last bound at each position. initData rebuilds this state
 * whenever the list or the mode changes, so keys follow current positions. Clicking a box runs
 * clickListener, which updates the state and sends message 1 to the handler while anything is
 * checked, and 2 otherwise.
 */
package com.tornerio.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornerio.ui.R;
import com.tornerio.utils.FileUtils;
import com.tornerio.utils.Utils;
import com.tornerio.vo.FileInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DiskFileListAdapter extends BaseAdapter {

	private Context context;
	private Handler handler;
	private List<FileInfo> datas;
	private boolean checkVisibility = false;
	private Map<Integer, Boolean> isChecks;
	/**
	 * Filled during getView, so only rows that have been drawn are present; setPositionCheck
	 * relies on this.
	 */
	private Map<Integer, CheckBox> boxs;
	private int checkNum = 0, childFileCount;
	private Calendar calendar;
	private FileInfo file;
	
	public DiskFileListAdapter(Context context, List<FileInfo> file, Handler handler){
		this.context = context;
		this.handler = handler;
		// Copies the items into a list the adapter owns, so later changes to the caller's list
		// have no effect until refresh.
		this.datas = new ArrayList<FileInfo>();
		datas.addAll(file);
		calendar = Calendar.getInstance();
		initData(false);
	}
	
	/**
	 * true marks every row checked and sets checkNum to the row count; false clears both. boxs is
	 * only emptied here and refills as rows are drawn.
	 */
	private void initData(boolean flage) {
		checkNum = (flage ? datas.size() : 0);
		if(boxs == null){
			boxs = new HashMap<Integer, CheckBox>();
		}
		if(isChecks == null){
			this.isChecks = new HashMap<Integer, Boolean>();
		}
		isChecks.clear();
		boxs.clear();
		for(int i = 0; i < datas.size(); i++){
			isChecks.put(i, flage);
        }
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

	static class ViewHolder{
		CheckBox file_check;
		TextView child_file_count;
		TextView child_file_size;
		TextView file_date;
		TextView file_name;
		ImageView file_img;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = View.inflate(context, R.layout.disk_file_list_item, null); 
			ViewHolder holder = new ViewHolder();
			holder.file_img = (ImageView) convertView.findViewById(R.id.file_img);
			holder.file_name = (TextView) convertView.findViewById(R.id.file_name);
			holder.file_date = (TextView) convertView.findViewById(R.id.file_date);
			holder.file_check = (CheckBox) convertView.findViewById(R.id.file_check);
			holder.child_file_count = (TextView) convertView.findViewById(R.id.child_file_count);
			holder.child_file_size = (TextView) convertView.findViewById(R.id.child_file_size);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		file = datas.get(position);
		holder.file_name.setText(file.getFileName());
		holder.file_check.setOnClickListener(clickListener);
		// The position tag lets the shared clickListener know which row was clicked.
		holder.file_check.setTag(position);
		holder.file_check.setEnabled(checkVisibility);
		holder.file_check.setVisibility(checkVisibility ? View.VISIBLE: View.GONE);
		if(checkVisibility){
			// In selection mode folders still hide their box, so only files can be checked.
			holder.file_check.setVisibility(file.isFile() ? View.VISIBLE: View.GONE);
		}
		// The state comes from isChecks, not from the recycled box, so a reused view shows the
		// right mark.
		holder.file_check.setChecked(isChecks.get(position));
		boxs.put(position, holder.file_check);
		//file icon
		holder.file_img.setImageResource(FileUtils.instance().getFileIcon(file.getFileName(), file.isFile()));
		//file info
		childFileCount = (!file.isFile())? file.getChildFileCount() : 0;
		
		holder.child_file_count.setVisibility(childFileCount > 0? View.VISIBLE: View.GONE);
		holder.child_file_count.setText(childFileCount+Utils.getStr(R.string.files));
		if(file.isFile()){
			holder.child_file_size.setVisibility(View.VISIBLE);
			holder.child_file_count.setVisibility(View.GONE);
			holder.child_file_size.setText(Formatter.formatFileSize(context, file.getFileLength()));
		}else{
			holder.child_file_size.setVisibility(View.GONE);
			holder.child_file_count.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	public void refresh(List<FileInfo> file){
		if(file != null){
			this.datas.clear();
			this.datas.addAll(file);
			initData(false);
			this.notifyDataSetChanged();
		}
	}
	
	/**
	 * Toggles a file row as if its box were clicked: performClick runs clickListener. Folders and
	 * rows not yet drawn are ignored.
	 */
	public void setPositionCheck(int position){
		if(datas.get(position).isFile()){
			if(boxs.containsValue(true)){
				initData(false);
			}
			if(boxs.containsKey(position)){
				boxs.get(position).performClick();
			}
			notifyDataSetChanged();
		}
	}
	
	public int getCheckNum(){
		return checkNum;
	}
	
	/**
	 * The order follows the HashMap's iteration, which is not guaranteed to be list order.
	 */
	public List<FileInfo> getCheckedFile(){
		List<FileInfo> checkedFile = new ArrayList<FileInfo>();
		Iterator<Map.Entry<Integer, Boolean>> iterator = isChecks.entrySet().iterator();
		while(iterator.hasNext()){
			Map.Entry<Integer, Boolean> entry = iterator.next();
			if(entry.getValue()){
				checkedFile.add(datas.get(entry.getKey()));
			}
		}
		return checkedFile;
	}
	
	/**
	 * Switching the mode in either direction drops all checks and resets checkNum to 0.
	 */
	public void setCheckVisibility(boolean isVisibility){
		this.checkVisibility = isVisibility;
		initData(false);
		notifyDataSetChanged();
	}
	
	public boolean getCheckVisibility(){
		return this.checkVisibility;
	}
	
	public void setAllCheck(boolean isCheck){
		initData(isCheck);
		notifyDataSetChanged();
	}
	
	View.OnClickListener clickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			CheckBox boxTmp = (CheckBox) v;
			int position = (Integer) v.getTag();
			// Checking a box while others are marked resets everything first. checkNum then goes
			// to 0 and back to 1, and only the new row stays marked. Unchecking just takes one off
			// the count.
			if(isChecks.containsValue(true)){
				if(boxTmp.isChecked()){
					initData(false);
				}
			}
			checkNum += boxTmp.isChecked()? 1:-1;
			isChecks.put(position, boxTmp.isChecked());
			if(checkNum > 0){
				handler.sendEmptyMessage(1);
			}else{
				handler.sendEmptyMessage(2);
			}
			notifyDataSetChanged();
		}
	};
}
