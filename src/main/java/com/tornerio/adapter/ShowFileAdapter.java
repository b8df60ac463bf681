/*
 * A single-choice file picker over a File array: directories get no checkbox, and checking one
 * file clears every other check. State is a position-to-Boolean map plus a hasCheck flag, both
 * reset by initData. getView binds rows from the map, changeListener rewrites the map and redraws,
 * and getCheckFile reads the chosen file back. setItemCheck lets the caller toggle a row as if it
 * were tapped.
 */
package com.tornerio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornerio.ui.R;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class ShowFileAdapter extends BaseAdapter{

    private Context context;
    private File[] files;

    /**
     * True right after a box is checked, and false after an uncheck or a refresh.
     */
    private boolean hasCheck = false;

    public boolean isHasCheck() {
        return hasCheck;
    }

    /**
     * At most one value is true once changeListener has run, because checking one box sets every
     * other entry to false.
     */
    private Map<Integer, Boolean> checked;
    private Map<Integer, CheckBox> boxs;

    public ShowFileAdapter(Context context,File[] files){
        this.context = context;
        this.files = files;
        initData();
    }

    /**
     * Builds new maps instead of clearing the old ones and seeds false for each index of files.
     */
    private void initData() {
        hasCheck = false;
        checked = new HashMap<Integer, Boolean>();
        boxs = new HashMap<Integer, CheckBox>();
        for (int i = 0; i < files.length; i++) {
            checked.put(i, false);
        }
    }

    @Override
    public int getCount() {
        return files.length;
    }

    @Override
    public Object getItem(int position) {
        return files[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView==null) {
            convertView = View.inflate(context, R.layout.show_file_item, null);
            ViewHolder holder = new ViewHolder();
            holder.file_img = (ImageView)convertView.findViewById(R.id.file_img);
            holder.file_name = (TextView)convertView.findViewById(R.id.file_name);
            holder.file_check = (CheckBox)convertView.findViewById(R.id.file_check);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder)convertView.getTag();

        holder.file_name.setText(files[position].getName());
        // The listener is detached while the recycled box is rebound, so setChecked here does
        // not run changeListener; it is attached again afterwards.
        holder.file_check.setOnCheckedChangeListener(null);
        holder.file_check.setTag(position);
        // Directories hide the checkbox, so only plain files can be selected from the row.
        holder.file_check.setVisibility(files[position].isDirectory()?View.GONE:View.VISIBLE);
        holder.file_check.setChecked(checked.get(position));
        holder.file_check.setOnCheckedChangeListener(changeListener);
        holder.file_img.setImageResource( files[position].isDirectory()?R.drawable.floder_img:R.drawable.unknown);
        // Keeps the CheckBox for this position so setItemCheck can click it.
        boxs.put(position, holder.file_check);
        return convertView;
    }

    /**
     * On check, every entry is set to false except this position, through setValue, which is
     * allowed during iteration. For example, with position 2 checked, checking 5 leaves only 5
     * true. notifyDataSetChanged then redraws the other boxes unchecked without firing this
     * listener, since getView detaches it while binding.
     */
    OnCheckedChangeListener changeListener = new OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            int position = (Integer)buttonView.getTag();
            if (isChecked) {
                Iterator<Entry<Integer, Boolean>> iterator = checked.entrySet().iterator();
                while (iterator.hasNext()) {
                    Entry<Integer, Boolean> entry = iterator.next();
                    if (position == entry.getKey()) {
                        entry.setValue(true);
                    }else
                        entry.setValue(false);
                }
                hasCheck = true;
            }else{
                checked.put(position, false);
                hasCheck = false;
            }
            notifyDataSetChanged();
        }
    };

    /**
     * Returns the file of the last true entry found, or null when nothing is checked.
     */
    public File getCheckFile(){
        File file = null;
        Iterator<Entry<Integer, Boolean>> iterator = checked.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<Integer, Boolean> entry = iterator.next();
            if (entry.getValue()) {
                file = files[entry.getKey()];
            }
        }
        return file;
    }

    public void setItemCheck(int position,boolean isCheck){
        // The index must be in range and point at a plain file. performClick flips the box and
        // reaches changeListener through the checked-state change.
        if (position < files.length
                && position >= 0
                && files[position].isFile()) {		//文件夹不让点击
            boxs.get(position).performClick();
        }
    }

    /**
     * A null array becomes an empty one so that getCount and initData can read its length;
     * selection is then cleared.
     */
    public void refresh(File[] files){
        if (files == null) {
            this.files = new File[0];
        }else
            this.files = files;
        initData();
        notifyDataSetChanged();
    }

    @SuppressWarnings("all")
    private static class ViewHolder{
        private ImageView file_img;
        private TextView file_name;
        private CheckBox file_check;
    }

}
