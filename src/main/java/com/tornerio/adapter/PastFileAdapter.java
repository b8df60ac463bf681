/*
 * Binds a list of FileInfo records to rows showing an icon, a name, a year-month-day date, and a
 * size for files only. Views come from the file_past_item layout. The Viewholder fields are filled
 * by xUtils from their annotations when a row is first inflated, and the holder is then reused
 * through the view tag.
 */
package com.tornerio.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornerio.ui.R;
import com.tornerio.utils.FileUtils;
import com.tornerio.vo.FileInfo;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Calendar;
import java.util.List;

public class PastFileAdapter extends BaseAdapter {

    private Context context;
    private Calendar calendar;
    private List<FileInfo> fileInfos;

    public PastFileAdapter(List<FileInfo> fileInfos, Context context) {
        this.context = context;
        this.fileInfos = fileInfos;
        calendar = Calendar.getInstance();
    }

    @Override
    public int getCount() {
        return fileInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return fileInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Viewholder viewholder;
        if (convertView == null) {
            viewholder = new Viewholder();
            convertView = View.inflate(context, R.layout.file_past_item, null);
            // xUtils finds each @ViewInject id inside convertView and assigns the view to the
            // matching Viewholder field.
            ViewUtils.inject(viewholder, convertView);
            convertView.setTag(viewholder);
        }
        viewholder = (Viewholder) convertView.getTag();

        FileInfo info = fileInfos.get(position);

        // FileInfo stores its date as epoch milliseconds. A single Calendar is reused for every
        // row to avoid allocating one per bind.
        calendar.setTimeInMillis(info.getFileDate());
        viewholder.file_name.setText(info.getFileName());
        viewholder.file_img.setImageResource(FileUtils.instance().getFileIcon(info.getFileName(), info.isFile()));
        // MONTH is zero-based, hence the +1. The output has no zero padding.
        viewholder.file_date.setText(new StringBuilder().append(calendar.get(Calendar.YEAR)).append("-").append(calendar.get(Calendar.MONTH) + 1).append("-").append(calendar.get(Calendar.DAY_OF_MONTH)).toString());

        // A folder hides the size view explicitly, so a recycled row that last showed a file does
        // not keep its old size.
        if (info.isFile()) {
            viewholder.file_size.setVisibility(View.VISIBLE);
            viewholder.file_size.setText(Formatter.formatFileSize(context, info.getFileLength()));
        } else {
            viewholder.file_size.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class Viewholder {
        @ViewInject(R.id.file_img)
        public ImageView file_img;

        @ViewInject(R.id.file_name)
        public TextView file_name;

        @ViewInject(R.id.file_date)
        public TextView file_date;

        @ViewInject(R.id.file_size)
        public TextView file_size;


    }
}
