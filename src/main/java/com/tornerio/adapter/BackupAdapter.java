/*
 * Lists backup entries with a remove icon on each row. On confirmation it deletes the entry from
 * the list and its records from the xUtils database. One click listener serves both the row icons
 * and the dialog buttons and tells them apart by view id. A tap on a row icon stores the position
 * in deletePosition and opens a confirmation dialog. ok then uses that stored position, so it must
 * follow an icon tap; cancle only closes the dialog.
 */
package com.tornerio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornerio.db.DBHelper;
import com.tornerio.ui.R;
import com.tornerio.utils.DialogUtils;
import com.tornerio.utils.Utils;
import com.tornerio.vo.BackUp;
import com.tornerio.vo.BackUpFileInfo;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.util.List;

public class BackupAdapter extends BaseAdapter {

    private Context context;
    private List<BackUp> backUps;
    /**
     * Stays -1 until a remove icon is tapped, and is read by the ok branch.
     */
    private int deletePosition;

    public BackupAdapter(Context context, List<BackUp> backUps) {
        this.deletePosition = -1;
        this.context = context;
        this.backUps = backUps;
        this.dialogUtils = DialogUtils.instance(context);
        this.dbUtils = Utils.getDbUtils();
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
            ViewHolder holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.backup_item, null);
            holder.file_name = (TextView) convertView.findViewById(R.id.file_name);
            holder.cancle_backup_img = (ImageView) convertView
                    .findViewById(R.id.cancle_backup_img);
            holder.backup_img = (ImageView) convertView.findViewById(R.id.backup_img);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.file_name.setText(backUps.get(position).getBackUpName());
        holder.cancle_backup_img.setTag(position);
        holder.cancle_backup_img.setOnClickListener(clickListener);
        holder.backup_img.setImageResource(backUps.get(position).getType_img());
        return convertView;
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cancle_backup_img:
                    deletePosition = (Integer) v.getTag();
                    createDialog(backUps.get(deletePosition).getBackUpName());
                    break;
                case R.id.ok:
                    dialogUtils.dismiss();
                    BackUp backUp = backUps.get(deletePosition);
                    // Entries with an id of 0 or less are taken as never stored, so only the
                    // in-memory list changes.
                    if (backUp.get_id() > 0) {
                        try {
                            dbUtils.delete(BackUp.class, WhereBuilder.b(DBHelper.BackUp._ID, "=",
                                   backUp.get_id()));
                            // File info rows are matched by the last path segment of the backup
                            // path. For example, a path ending in /photos matches ParentFileName
                            // photos.
                            File file = new File(backUp.getBackUpPath());
                            dbUtils.delete(BackUpFileInfo.class,
                                    WhereBuilder.b(DBHelper.BackUpFileInfo.ParentFileName, "=",
                                            file.getName()));
                        } catch (DbException e) {
                            // A database exception is only printed; the entry is still removed
                            // from the list below.
                            e.printStackTrace();
                        }
                    }
                    backUps.remove(backUp);
                    notifyDataSetChanged();
                    break;
                case R.id.cancle:
                    dialogUtils.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    private DialogUtils dialogUtils;

    /**
     * Inflates a fresh dialog layout each time and wires its ok and cancle buttons to the shared
     * listener.
     */
    private void createDialog(String backUpName) {
        View baseView = View.inflate(context, R.layout.dialog, null);
        TextView textView = (TextView) baseView.findViewById(R.id.message);
        textView.setText("确认取消" + backUpName + "文件的自动备份？");
        TextView textView2 = (TextView) baseView.findViewById(R.id.title);
        textView2.setText("备份");
        baseView.findViewById(R.id.ok).setOnClickListener(clickListener);
        baseView.findViewById(R.id.cancle).setOnClickListener(clickListener);
        dialogUtils.showMyDialog(baseView);
    }

    /**
     * Sets the backup's isBackup flag to 1 or 0 from the checkbox state, using the position stored
     * in the checkbox tag.
     */
    CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int tag = (Integer) buttonView.getTag();
            backUps.get(tag).setIsBackup(isChecked ? 1 : 0);
        }
    };

    private DbUtils dbUtils;

    public static class ViewHolder {

        TextView file_name;

        ImageView cancle_backup_img;

        ImageView backup_img;

    }
}
