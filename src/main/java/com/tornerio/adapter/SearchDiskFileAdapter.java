/*
 * Turns a list of FileInfo records into rows that show an icon, a name, a date, a child count and
 * a checkbox, and keeps each row's checked state in a map keyed by list index. getView draws each
 * row from that map and stores the row's CheckBox in boxs. The shared click listener updates the
 * map and a running count, then sends a message to the given Handler. setAllCheck,
 * getCheckFileInfos and refreshList read or reset the same map. The map's keys line up with datas
 * only after initData has run for the current list.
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

public class SearchDiskFileAdapter extends BaseAdapter {

    private Context context;
    private List<FileInfo> datas;
    /**
     * Scratch field that getView reuses for the item it is drawing; it has no meaning between
     * calls.
     */
    private FileInfo file;
    /**
     * One Calendar, created once, that every getView call reuses to split a timestamp into year,
     * month and day.
     */
    private Calendar calendar;
    private int childFileCount;
    /**
     * Index to checked state, with one entry per position in datas; getView unboxes these values,
     * so each shown position needs an entry.
     */
    private Map<Integer, Boolean> checked;
    /**
     * The CheckBox last bound to each position by getView, looked up by setPositionClick.
     */
    private Map<Integer, CheckBox> boxs;
    private Handler handler;

	private boolean showCheck = true;

    /**
     * Running number of checked rows: the click listener moves it up or down, and setAllCheck and
     * refreshList reset it.
     */
    private int checkCount = 0;
    public SearchDiskFileAdapter(Context context,List<FileInfo> datas,Handler handler){
        this.context = context;
        this.datas = datas;
        this.calendar = Calendar.getInstance();
        this.handler = handler;
        initData();
    }

    /**
     * Clears the existing maps rather than replacing them, then seeds false for indices 0 to
     * size-1; an empty list leaves checked empty.
     */
    private void initData() {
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row layout is inflated and its ViewHolder built only for a new view; a recycled
        // convertView already carries its holder as a tag.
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
        // Calendar.MONTH is zero-based, so a day in March gives 2 and is printed as 3; no zero
        // padding is added.
        calendar.setTime(new Date(file.getFileDate()));
        holder.file_date.setText(new StringBuilder().append(calendar.get(Calendar.YEAR))
                .append("-").append(calendar.get(Calendar.MONTH)+1).append("-")
                .append(calendar.get(Calendar.DAY_OF_MONTH)).toString());
        // Plain files always count 0, so the count label is hidden for them and for empty folders.
        childFileCount = file.isFile()?0:file.getChildFileCount();
        holder.child_file_count.setVisibility(childFileCount>0?View.VISIBLE:View.GONE);
        holder.child_file_count.setText(new StringBuilder().append(childFileCount)
                .append(Utils.getStr(R.string.files)).toString());
        // setChecked does not fire the OnClickListener, so restoring state here leaves checkCount
        // unchanged.
        holder.file_check.setChecked(checked.get(position));
        holder.file_check.setVisibility(showCheck?View.VISIBLE:View.GONE);
        // The position goes into the tag so that one shared listener can tell which row was
        // tapped.
        holder.file_check.setTag(position);
        holder.file_check.setOnClickListener(clickListener);
        boxs.put(position, holder.file_check);
        return convertView;
    }

    /**
     * When onClick runs the CheckBox has already toggled, so isChecked() is the new state. For
     * example, checking two rows and then unchecking one leaves the count at 1 and sends 1; a
     * count of 0 sends 2.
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
    /**
     * 全选和反选
     * @param isAllCheck
     */
    public void setAllCheck(boolean isAllCheck){
        // put on keys that already exist is not a structural change, so the entrySet iterator
        // stays valid. The count ends equal to the map size for true and 0 for false, and
        // notifyDataSetChanged makes getView reapply the states.
        checkCount = 0;
        Iterator<Entry<Integer, Boolean>> iterator = checked.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<Integer, Boolean> entry = iterator.next();
            checked.put(entry.getKey(), isAllCheck);
            if (isAllCheck) {
                checkCount ++;
            }
        }
        notifyDataSetChanged();
    }

    public int getCheckCount(){return checkCount;}

    /**
     * 获取选中的FileInfo集合
     * @return
     */
    public List<FileInfo> getCheckFileInfos(){
        // Results follow HashMap iteration order, which need not match list order.
        List<FileInfo> checkFileInfos;
        checkFileInfos = new ArrayList<FileInfo>();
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
     * A null list is ignored and the current data kept. Otherwise the list is replaced, every
     * position reseeded to false and the count reset before the redraw.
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
        // performClick toggles the box and runs clickListener as a tap would; positions not yet
        // bound by getView are not in boxs, so nothing happens for them.
        if (boxs.containsKey(position)) {
            boxs.get(position).performClick();
        }
    }

    private static class ViewHolder{
        private ImageView file_img;
        private TextView file_name;
        private TextView file_date;
        private TextView child_file_count;
        private CheckBox file_check;
    }

}
