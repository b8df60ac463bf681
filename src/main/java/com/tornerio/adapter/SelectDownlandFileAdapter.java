/*
 * Shows java.io.File objects as rows with an icon, a name, a last-modified date and, for
 * directories, the number of entries, with no selection state. Each constructor and each refresh
 * overload takes either a List or an array. getView reads the file system directly for every row
 * it binds.
 */
package com.tornerio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornerio.ui.R;
import com.tornerio.utils.FileUtils;
import com.tornerio.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SelectDownlandFileAdapter extends BaseAdapter{

    private Context context;
    private List<File> datas;
    private File file;
    private Calendar calendar;
    private int childFileCount;

    /**
     * Keeps the caller's list by reference, so later changes to it, including clearing by
     * refresh(File[]), are shared.
     */
    public SelectDownlandFileAdapter(Context context,List<File> datas){
        this.context = context;
        this.datas = datas;
        this.calendar = Calendar.getInstance();
    }

    /**
     * Copies the array into a new ArrayList; the for-each loop needs a non-null array.
     */
    public SelectDownlandFileAdapter(Context context,File[] files){
        this.calendar = Calendar.getInstance();
        this.context = context;
        datas = new ArrayList<File>();
        for (File file : files) {
            datas.add(file);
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
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder)convertView.getTag();

        file = datas.get(position);
        holder.file_name.setText(file.getName());
        holder.file_img.setImageResource(FileUtils.instance().getFileIcon(file.getName(),file.isFile()));
        // Calendar.MONTH is zero-based, hence the +1 below; a February date prints month 2.
        calendar.setTime(new Date(file.lastModified()));
        holder.file_date.setText(new StringBuilder().append(calendar.get(Calendar.YEAR))
                .append("-").append(calendar.get(Calendar.MONTH)+1).append("-")
                .append(calendar.get(Calendar.DAY_OF_MONTH)).toString());
        // listFiles() returns null when a directory cannot be listed, and that case counts as 0,
        // which hides the label. A directory with 3 entries shows 3 followed by the files string.
        childFileCount = file.isFile()?0:file.listFiles()==null?0:file.listFiles().length;
        holder.child_file_count.setVisibility(childFileCount>0?View.VISIBLE:View.GONE);
        holder.child_file_count.setText(new StringBuilder().append(childFileCount)
                .append(Utils.getStr(R.string.files)).toString());
        return convertView;
    }

    /**
     * A null list is ignored; otherwise only the reference is replaced before the redraw.
     */
    public void refresh(List<File> data){
        if (data != null){
            datas = data;
            notifyDataSetChanged();
        }
    }

    /**
     * Empties the current list in place and then fills it, so a null array leaves the adapter
     * empty rather than unchanged.
     */
    public void refresh(File[] files){
        datas.clear();
        if (files != null) {
            for (File file : files) {
                datas.add(file);
            }
        }
        notifyDataSetChanged();
    }

    @SuppressWarnings("all")
    private static class ViewHolder{
        private ImageView file_img;
        private TextView file_name;
        private TextView file_date;
        private TextView child_file_count;
    }

}
