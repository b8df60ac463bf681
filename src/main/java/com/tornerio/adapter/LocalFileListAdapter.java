/*
 * Shows an array of files and folders as list rows and tracks which rows are checked in a
 * selection mode. The array passed to the constructor or to refresh is the data source. initData
 * rebuilds the per-position check state and the checked count whenever the data or the mode
 * changes. Each checkbox click updates that state and sends message 1 to the handler when at least
 * one item is checked, or message 2 otherwise. The caller turns selection mode on with
 * setCheckVisibility and reads the result back with getCheckedFile.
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

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LocalFileListAdapter extends BaseAdapter {

    private File[] datas;
    private Context context;
    /**
     * Holds the file of the row currently being bound, so it is only meaningful inside getView.
     */
    private File file;
    /**
     * Maps each position to the CheckBox last bound for it since the most recent initData;
     * setPositionCheck can only reach rows that have been displayed in that time.
     */
    private Map<Integer, CheckBox> boxs;
    /**
     * Has one entry for every index of datas after each initData, so unboxing the value in getView
     * never sees a missing key.
     */
    private Map<Integer, Boolean> isChecks;
    private boolean checkVisibility = false;
    /**
     * Counts checked rows; clicks change it by one at a time, and initData resets it to 0 or to
     * datas.length.
     */
    private int checkNum = 0;
    private Calendar calendar;
    private Handler handler;
    private int childFileCount;


    public LocalFileListAdapter(Context context, File[] datas, Handler handler) {
        this.context = context;
        this.datas = datas;
        this.handler = handler;
        calendar = Calendar.getInstance();
        initData(false);
    }

    /**
     * Sets every position to the same checked value and sets checkNum to match, so the count and
     * the map agree. For example, 5 files with flage true give checkNum 5 and five true entries.
     * It also drops the stored CheckBox references, which the next getView calls refill.
     */
    private void initData(boolean flage) {
        checkNum = flage ? datas.length : 0;
        if (boxs == null)
            boxs = new HashMap<Integer, CheckBox>();
        if (isChecks == null)
            isChecks = new HashMap<Integer, Boolean>();

        isChecks.clear();
        boxs.clear();

        for (int i = 0; i < datas.length; i++) {
            isChecks.put(i, flage);
        }
    }

    @Override
    public int getCount() {
        return datas.length;
    }

    @Override
    public Object getItem(int position) {
        return datas[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.file_list_item, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.file_img = (ImageView) convertView.findViewById(R.id.file_img);
            viewHolder.file_name = (TextView) convertView.findViewById(R.id.file_name);
            viewHolder.file_date = (TextView) convertView.findViewById(R.id.file_date);
            viewHolder.file_check = (CheckBox) convertView.findViewById(R.id.file_check);
            viewHolder.child_file_count = (TextView) convertView.findViewById(R.id.child_file_count);
            viewHolder.child_file_size = (TextView) convertView.findViewById(R.id.child_file_size);
            convertView.setTag(viewHolder);
        }
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        this.file = datas[position];
        viewHolder.file_name.setText(file.getName());
        // The listener and the position tag are reset on every bind because a recycled CheckBox
        // may now stand for a different position.
        viewHolder.file_check.setOnClickListener(clickListener);
        viewHolder.file_check.setTag(position);
        viewHolder.file_check.setEnabled(checkVisibility);
        viewHolder.file_check.setVisibility(checkVisibility ? View.VISIBLE : View.GONE);
        viewHolder.file_check.setChecked(isChecks.get(position));
        boxs.put(position, viewHolder.file_check);
        viewHolder.file_img.setImageResource(FileUtils.instance().getFileIcon(file.getName(), file.isFile()));
        calendar.setTime(new Date(file.lastModified()));
        // Calendar.MONTH counts from 0, so 1 is added. Day and month are not zero-padded.
        viewHolder.file_date.setText(new StringBuilder().append(calendar.get(Calendar.YEAR)).append("-").append(calendar.get(Calendar.MONTH)+1).append("-").append(calendar.get(Calendar.DAY_OF_MONTH)).toString());
        // listFiles returns null for a folder that cannot be read, and that case counts as 0
        // children.
        childFileCount = file.isDirectory() && file.listFiles() != null ? file.listFiles().length : 0;
        viewHolder.child_file_count.setVisibility(childFileCount <= 0 ? View.GONE : View.VISIBLE);
        viewHolder.child_file_count.setText(new StringBuilder().append(childFileCount).append("").append(Utils.getStr(R.string.files)).toString());

        // This branch has the last word on visibility. Files show their size and hide the child
        // count, and folders do the reverse.
        if (file.isFile()) {
            viewHolder.child_file_size.setVisibility(View.VISIBLE);
            viewHolder.child_file_count.setVisibility(View.GONE);
            viewHolder.child_file_size.setText(Formatter.formatFileSize(context, file.length()));
        } else {
            viewHolder.child_file_size.setVisibility(View.GONE);
            viewHolder.child_file_count.setVisibility(View.VISIBLE);
        }


        return convertView;
    }

    static class ViewHolder{
        ImageView file_img;
        TextView file_name;
        TextView file_date;
        CheckBox file_check;
        TextView child_file_count , child_file_size;
    }

    /**
     * A null array is ignored. Otherwise it clears every check, leaves selection mode, and sends
     * message 2 so the handler sees that nothing is checked.
     */
    public void refresh(File[] datas) {
        if (datas != null) {
            checkNum = 0;
            this.datas = datas;
            this.initData(false);
            this.checkVisibility = false;
            handler.sendEmptyMessage(2);
            notifyDataSetChanged();
        }
    }

    /**
     * Copies the list into an array and delegates to the array overload.
     */
    public void refresh(List<File> dFiles) {
        if (dFiles != null) {
            File[] files = new File[dFiles.size()];
            for (int i = 0; i < dFiles.size(); i++)
                files[i] = dFiles.get(i);
            refresh(files);
        }
    }

    private List<File> arrayFileToListFile(File[] files) {
        List<File> list_file = new ArrayList<File>();
        for (File file : files) {
            list_file.add(file);
        }
        return list_file;
    }

    /**
     * performClick toggles the box and runs clickListener, so the count and the handler message
     * update as if the user had tapped it.
     */
    public void setPositionCheck(int position) {
        if (boxs.containsKey(position)) {
            boxs.get(position).performClick();
        }
    }

    /**
     * Reads the new checked state after the toggle and adds or subtracts one. The position comes
     * from the tag set in getView.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CheckBox checkBox = (CheckBox) v;
            int position = (Integer) v.getTag();
            checkNum = checkNum + (checkBox.isChecked() ? 1 : -1);
            isChecks.put(position, checkBox.isChecked());
            if (checkNum > 0) {
                handler.sendEmptyMessage(1);
            } else
                handler.sendEmptyMessage(2);
        }
    };

    public int getCheckNum() {
        return this.checkNum;
    }

    /**
     * The order follows HashMap iteration over the positions, not necessarily list order.
     */
    public List<File> getCheckedFile() {
        List<File> list = new ArrayList<File>();
        Iterator<Map.Entry<Integer, Boolean>> it = isChecks.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Boolean> entry = it.next();
            if (entry.getValue()) {
                list.add(datas[entry.getKey()]);
            }
        }
        return list;
    }

    /**
     * Switching the mode either way clears all checks.
     */
    public void setCheckVisibility(boolean visibility) {
        this.checkVisibility = visibility;
        initData(false);
        notifyDataSetChanged();
    }

    public boolean getCheckVisibility() {
        return this.checkVisibility;
    }

    /**
     * Checks or unchecks every row. No handler message is sent here.
     */
    public void setAllCheck(boolean b) {
        initData(b);
        notifyDataSetChanged();
    }

}
