/*
 * Shows blacklisted devices with a 1-based number, a name, a MAC address and an icon picked from
 * the name. Remove requests are passed to the RefreshInterface given at construction. Removal is
 * not done here: tapping a row's remove text sends a message with what 2 and that row's IP address
 * as obj, and the receiver decides how to update the list.
 */
package com.tornerio.adapter;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornerio.common.RefreshInterface;
import com.tornerio.ui.R;
import com.tornerio.vo.ListBlack;

import java.util.List;

public class BlackListAdapter extends BaseAdapter {

    private Context context;

    private List<ListBlack> datas;

    /**
     * May be null, in which case remove taps do nothing.
     */
    private RefreshInterface refreshInterface;

    public BlackListAdapter(Context context, List<ListBlack> datas,
            RefreshInterface refreshInterface) {
        this.context = context;
        this.datas = datas;
        this.refreshInterface = refreshInterface;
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
        if (convertView == null) {
            ViewHolder viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.blacklist_item, null);
            viewHolder.balcklist_mac_tv = (TextView) convertView
                    .findViewById(R.id.balcklist_mac_tv);
            viewHolder.blacklist_derive_name_tv = (TextView) convertView
                    .findViewById(R.id.blacklist_derive_name_tv);
            viewHolder.blacklist_driver_ico = (ImageView) convertView
                    .findViewById(R.id.blacklist_driver_ico);
            viewHolder.blacklist_renove_tv = (TextView) convertView
                    .findViewById(R.id.blacklist_renove_tv);
            viewHolder.position_tv = (TextView) convertView
                    .findViewById(R.id.position_tv);
            convertView.setTag(viewHolder);
        }
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.blacklist_derive_name_tv
                .setText(datas.get(position).getBlack_name());
        viewHolder.balcklist_mac_tv.setText(datas.get(position).getBlack_mac());
        // The remove view carries the IP rather than the position, so the receiver can identify
        // the entry without relying on its index.
        viewHolder.blacklist_renove_tv
                .setTag(datas.get(position).getBlack_ip());
        viewHolder.blacklist_renove_tv.setOnClickListener(clickListener);
        // Positions are shown from 1, so position 0 gets the label "1.".
        viewHolder.position_tv.setText((position + 1) + ".");

        // The name is upper-cased before matching, so any name containing android in any case,
        // such as Galaxy-Android, gets the Android icon. ANDROID is checked first, so it wins when
        // both words appear, and any other name gets the PC icon.
        if (datas.get(position).getBlack_name().toUpperCase()
                .matches("^(.*)ANDROID(.*)$")) {
            viewHolder.blacklist_driver_ico.setImageResource(R.drawable.android_ico);
        } else if (datas.get(position).getBlack_name().toUpperCase()
                .matches("^(.*)IPHONE(.*)$")) {
            viewHolder.blacklist_driver_ico.setImageResource(R.drawable.ios_ico);
        } else {
            viewHolder.blacklist_driver_ico.setImageResource(R.drawable.pc_ico);
        }

        return convertView;
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.blacklist_renove_tv:
                    if (refreshInterface != null) {
                        // The message only carries the code 2 and the IP string handed to
                        // refreshInterface.refresh.
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = v.getTag().toString();
                        refreshInterface.refresh(msg);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    static class ViewHolder {
        TextView position_tv;
        TextView balcklist_mac_tv;
        TextView blacklist_derive_name_tv;
        TextView blacklist_renove_tv;
        ImageView blacklist_driver_ico;
    }
}
