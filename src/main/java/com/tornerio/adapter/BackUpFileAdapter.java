/*
 * Lists backup entries, showing each one's type icon resource and name in a recycled row whose
 * views are cached in a ViewHolder tag. The list is used as given and never changed here, so
 * callers must call notifyDataSetChanged after altering it.
 */
package com.tornerio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornerio.ui.R;
import com.tornerio.vo.BackUp;

import java.util.List;

public class BackUpFileAdapter extends BaseAdapter {

    private Context context;

    private List<BackUp> backUps;

    public BackUpFileAdapter(Context context, List<BackUp> backUps) {
        this.context = context;
        this.backUps = backUps;
    }

    @Override
    public int getCount() {
        return backUps.size();
    }

    @Override
    public Object getItem(int position) {
        return backUps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.backup_type_item, null);
            ViewHolder holder = new ViewHolder();
            holder.file_type_img = (ImageView) convertView.findViewById(R.id.file_type_img);
            holder.file_type_name = (TextView) convertView.findViewById(R.id.file_type_name);
            convertView.setTag(holder);
        }
        // The holder is set only when a row is first inflated; a recycled view already carries it.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // getType_img is used directly as a drawable resource id.
        holder.file_type_img.setImageResource(backUps.get(position).getType_img());
        holder.file_type_name.setText(backUps.get(position).getBackUpName());
        return convertView;
    }

    private static class ViewHolder {
        ImageView file_type_img;
        TextView file_type_name;
    }
}
