/*
 * Shows the entries of a file array as a checkable list and tracks which positions are checked and
 * how many. The check state lives in a position-keyed map that initData rebuilds whenever the
 * array changes. It is updated from two sides: taps on a row's checkbox go through changeListener,
 * and setItemCheck lets callers toggle a row from outside the checkbox. getCheckFile then turns
 * the checked positions back into files.
 */
package com.tornerio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornerio.ui.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BackUpShowFileAdapter extends BaseAdapter {

    private Context context;

    private File[] files;

    /**
     * Has one entry per position, all false after initData. Its keys are valid only for the
     * current files array.
     */
    private Map<Integer, Boolean> checked;

    private Map<Integer, CheckBox> boxs;

    /**
     * Running count of checked rows, kept in step with checked by each toggle and reset to 0 by
     * initData.
     */
    private int checkCount;

    public BackUpShowFileAdapter(Context context, File[] files) {
        this.context = context;
        this.files = files;
        initData();
    }

    private void initData() {
        checkCount = 0;
        this.checked = new HashMap<Integer, Boolean>();
        this.boxs = new HashMap<Integer, CheckBox>();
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
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.show_file_item, null);
            ViewHolder holder = new ViewHolder();
            holder.file_img = (ImageView) convertView.findViewById(R.id.file_img);
            holder.file_name = (TextView) convertView.findViewById(R.id.file_name);
            holder.file_check = (CheckBox) convertView.findViewById(R.id.file_check);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.file_name.setText(files[position].getName());
        // Detaching the listener first stops setChecked on a recycled box from counting as a user
        // change for the old position, which would skew checkCount.
        holder.file_check.setOnCheckedChangeListener(null);
        holder.file_check.setChecked(checked.get(position));
        holder.file_check.setTag(position);
        holder.file_check.setOnCheckedChangeListener(changeListener);
        holder.file_img
                .setImageResource(files[position].isDirectory() ? R.drawable.floder_img
                        : R.drawable.unknown);
        // Keeps the last checkbox bound to each position.
        boxs.put(position, holder.file_check);
        return convertView;
    }

    /**
     * Returns null, not an empty list, when nothing is checked. The order follows HashMap
     * iteration, which is not defined.
     */
    public List<File> getCheckFile() {
        List<File> fs = null;
        Iterator<Map.Entry<Integer, Boolean>> iterator = checked.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, Boolean> en = iterator.next();
            if (en.getValue()) {
                if (fs == null) {
                    fs = new ArrayList<File>();
                }
                fs.add(files[en.getKey()]);
            }
        }
        return fs;
    }

    public int getCheckCount() {
        return checkCount;
    }

    /**
     * A null array is treated as empty, so getCount returns 0, and all checks and the count are
     * reset.
     */
    public void refresh(File[] files) {
        if (files == null) {
            this.files = new File[0];
        } else {
            this.files = files;
        }
        initData();
        notifyDataSetChanged();
    }

    /**
     * Out-of-range positions and directories are ignored. The checked state and checkCount are
     * toggled directly, and the list is redrawn to show the new state.
     */
    public void setItemCheck(int position) {
        if (position < files.length && position >= 0) {
            if (files[position].isFile()) {
                boolean now = !checked.get(position);
                checked.put(position, now);
                checkCount += now ? 1 : -1;
                notifyDataSetChanged();
            }
        }
    }

    CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // getView set this tag to the row's position before it attached the listener.
            int p = (Integer) buttonView.getTag();
            checked.put(p, isChecked);
            if (isChecked) {
                checkCount++;
            } else {
                checkCount--;
            }
        }
    };

    private static class ViewHolder {
        ImageView file_img;
        TextView file_name;
        CheckBox file_check;
    }
}
