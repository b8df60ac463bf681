/*
 * Shows FileInfo entries as checkable rows with an icon, a name, a date and a child count, and
 * tracks which list positions are selected. Selection lives in a position-to-Boolean map that
 * initData fills with false. getView draws from that map, while the shared OnClickListener writes
 * to it, keeps a running count and sends 1 or 2 to the caller's Handler. setAllChecked,
 * refreshList and setPositionClick all work on the same map. getCheckFileInfos turns the true
 * entries back into FileInfo objects.
 */
package com.tornerio.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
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
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class SearchLocalFileAdapter extends BaseAdapter {

    private Context context;
    private List<FileInfo> datas;
    /**
     * Reused by every getView call for the item currently being bound; it holds nothing meaningful
     * between calls.
     */
    private FileInfo file;
    /**
     * Created once in the constructor and reused to split each file timestamp into year, month and
     * day.
     */
    private Calendar calendar;
    private int childFileCount;
    /**
     * Checked state keyed by position; getView unboxes it, so every position in datas must have an
     * entry from initData.
     */
    private Map<Integer, Boolean> checked;
    //用来保存checkBox控件
    private Map<Integer, CheckBox> boxs;
    //选中的数量
    private int checkCount = 0;
    //时候显示复选框
    private boolean showCheck = true;

    private Handler handler;

    /**
     * initData runs last because it sizes the checked map from datas.
     */
    public SearchLocalFileAdapter(Context context,List<FileInfo> datas,Handler handler){
        this.context = context;
        this.datas = datas;
        this.handler = handler;
        this.calendar = Calendar.getInstance();
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Reuses the maps if present and clears them, then marks each position from 0 to size-1 as
        // unchecked.
        if (checked == null) {
            checked = new HashMap<Integer, Boolean>();
        }else
            checked.clear();
        if (boxs == null) {
            boxs = new HashMap<Integer, CheckBox>();
        }else
            boxs.clear();
        for (int i = 0; i < datas.size(); i++) {
            checked.put(i, false);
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

    //获取视图
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView==null) {
            convertView = View.inflate(context, R.layout.select_update_file_list_item, null);
            ViewHolder holder = new ViewHolder();
            holder.file_img = (ImageView)convertView.findViewById(R.id.file_img);
            holder.file_name = (TextView)convertView.findViewById(R.id.file_name);
            holder.file_date = (TextView)convertView.findViewById(R.id.file_date);
            holder.child_file_count = (TextView)convertView.findViewById(R.id.child_file_count);
            holder.file_check = (CheckBox)convertView.findViewById(R.id.file_check);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder)convertView.getTag();

        file = datas.get(position);
        holder.file_name.setText(file.getFileName());
        holder.file_img.setImageResource(FileUtils.instance().getFileIcon(file.getFileName(),file.isFile()));
        // Month is zero-based in Calendar, so +1 turns a January value of 0 into 1; fields are not
        // padded.
        calendar.setTime(new Date(file.getFileDate()));
        holder.file_date.setText(new StringBuilder().append(calendar.get(Calendar.YEAR))
                .append("-").append(calendar.get(Calendar.MONTH)+1).append("-")
                .append(calendar.get(Calendar.DAY_OF_MONTH)).toString());
        // Plain files are given 0, so the count text is hidden for them, as it is for directories
        // with no children.
        childFileCount = file.isFile()?0:file.getChildFileCount();
        holder.child_file_count.setVisibility(childFileCount>0?View.VISIBLE:View.GONE);
        holder.child_file_count.setText(new StringBuilder().append(childFileCount)
                .append(Utils.getStr(R.string.files)).toString());
        // Setting the state here does not call the OnClickListener, so checkCount changes only
        // through a click.
        holder.file_check.setChecked(checked.get(position));
        holder.file_check.setVisibility(showCheck?View.VISIBLE:View.GONE);
        // The tag carries the position so that the shared listener knows which entry to update.
        holder.file_check.setTag(position);
        holder.file_check.setOnClickListener(clickListener);
        //将每一个CheckBox对象保存在map中
        boxs.put(position, holder.file_check);
        return convertView;
    }

    /**
     * The box has already toggled when this runs, so its isChecked() is the new value. A count
     * above 0 sends message 1 and a count of 0 sends 2; for example, one check then one uncheck
     * returns the count to 0 and sends 2.
     */
    OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer)v.getTag();
            CheckBox box = (CheckBox)v;
            checked.put(position, box.isChecked());
            if (box.isChecked()) {
                checkCount++;
            }else
                checkCount--;
            handler.sendEmptyMessage(checkCount>0?1:2);
        }
    };

    public int getCheckCount(){return checkCount;}

    /**
     * 获取选中的FileInfo集合
     * @return
     */
    public List<FileInfo> getCheckFileInfos(){
        List<FileInfo> checkFileInfos;
        checkFileInfos = new ArrayList<FileInfo>();
        // The order follows HashMap iteration over the position keys rather than list order.
        Iterator<Entry<Integer, Boolean>> iterator = checked.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<Integer, Boolean> entry = iterator.next();
            if (entry.getValue()) {
                checkFileInfos.add(datas.get(entry.getKey()));
            }
        }
        return checkFileInfos;
    }

    /**
     * 全选和反选
     * @param check
     */
    public void setAllChecked(boolean check){
        // Overwriting existing keys does not change the map's structure, so iterating while
        // calling put is allowed. With check true the count becomes the number of entries, with
        // false it becomes 0, and the redraw reapplies every box.
        checkCount = 0;
        Iterator<Entry<Integer, Boolean>> iterator = checked.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<Integer, Boolean> entry = iterator.next();
            checked.put(entry.getKey(), check);
            if (check) {
                checkCount ++;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * A null argument is ignored. Otherwise datas is swapped, the map is reseeded and the count
     * set to 0, so old selections never carry over to the new list.
     */
    public void refreshList(List<FileInfo> data){
        if (data != null){
            datas = data;
            initData();
            checkCount = 0;
            notifyDataSetChanged();
        }
    }

    /**
     * 设置某一个Item的点击事件
     * @param position
     */
    public void setPositionClick(int position){
        // Only positions already bound by getView are present; performClick toggles the box and
        // goes through clickListener just like a user tap.
        if (boxs.containsKey(position)) {
            boxs.get(position).performClick();
        }
    }

    @SuppressWarnings("all")
    private static class ViewHolder{
        private ImageView file_img;
        private TextView file_name;
        private TextView file_date;
        private TextView child_file_count;
        private CheckBox file_check;
    }

}
