/*
 * Lists Wi-Fi networks, each row showing the SSID, a connected label when its BSSID matches the
 * stored bsid, and a signal icon. getWiFiIco picks the icon from the auth mode and a signal number
 * on a 0 to 100 scale. refresh replaces the contents of the list held since construction and
 * redraws.
 */
package com.tornerio.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornerio.ui.R;
import com.tornerio.utils.Utils;
import com.tornerio.vo.WifiScanInfo;

import java.util.List;

public class ScanWifiCgiAdapter extends BaseAdapter {

    private Context context;
    private List<WifiScanInfo> wifiScanInfos;
    private String bsid;

    public ScanWifiCgiAdapter(Context context, List<WifiScanInfo> wifiScanInfos, String bsid) {
        this.context = context;
        this.wifiScanInfos = wifiScanInfos;
        this.bsid = bsid;
    }

    @Override
    public int getCount() {
        return wifiScanInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return wifiScanInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.scan_wifi_cgi_item, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.ssid = (TextView) convertView.findViewById(R.id.ssid);
            viewHolder.encryption = (TextView) convertView.findViewById(R.id.encryption);
            viewHolder.authmode = (ImageView) convertView.findViewById(R.id.authmode);
            convertView.setTag(viewHolder);
        }
        WifiScanInfo wifiScanInfo = wifiScanInfos.get(position);
        final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.ssid.setText(wifiScanInfo.getSsid());
        // The BSSID comparison ignores case. With no bsid set, no row is marked connected.
        if (bsid != null) {
            boolean same = bsid.toLowerCase().equals(wifiScanInfos.get(position).getBssid().toLowerCase());
            viewHolder.encryption.setText(same ? Utils.getStr(R.string.connected) : "");
        } else
            viewHolder.encryption.setText("");

        // Only an all-digit rssi string is passed through. Anything else, including a negative
        // value such as "-60", becomes "0" and so gets the weakest icon.
        int wifiIco = getWiFiIco(wifiScanInfo.getAuthmode(), wifiScanInfo.getRssi().matches("^[0-9]{1,}$") ? wifiScanInfo.getRssi() : "0");
        viewHolder.authmode.setImageResource(wifiIco);

        return convertView;
    }

    static class ViewHolder {
        TextView ssid;
        TextView encryption;
        ImageView authmode;
    }

    /**
     * Null or empty input returns 0 instead of a drawable id. OPEN in any letter case selects the
     * unlocked icons, and any other mode selects the locked ones. The bands are below 30, 30 to
     * 49, 50 to 79, and 80 or more; for example, "wpa2psk" with "65" gives wifi_70_locked. A digit
     * string too large for an int makes parseInt throw.
     */
    private int getWiFiIco(String authmode, String rssi) {
        if (authmode == null || rssi == null || TextUtils.isEmpty(rssi) || TextUtils.isEmpty(authmode))
            return 0;
        authmode = authmode.toUpperCase();
        int level = Integer.parseInt(rssi);
        int resourceNum = 0;
        if (authmode.equals("OPEN")) {
            if (level < 30)
                resourceNum = R.drawable.wifi_10;
            else if (level >= 30 && level < 50)
                resourceNum = R.drawable.wifi_40;
            else if (level >= 50 && level < 80)
                resourceNum = R.drawable.wifi_70;
            else resourceNum = R.drawable.wifi_full;
        } else {
            if (level < 30)
                resourceNum = R.drawable.wifi_10_locked;
            else if (level >= 30 && level < 50)
                resourceNum = R.drawable.wifi_40_locked;
            else if (level >= 50 && level < 80)
                resourceNum = R.drawable.wifi_70_locked;
            else resourceNum = R.drawable.wifi_full_locked;
        }

        return resourceNum;
    }

    /**
     * This clears the held list and copies the new items into it. If the caller passes the same
     * list object, clear empties it first and nothing is added.
     */
    public void refresh(List<WifiScanInfo> wifiScanInfos, String bsid) {
        this.bsid = bsid;
        this.wifiScanInfos.clear();
        this.wifiScanInfos.addAll(wifiScanInfos);
        notifyDataSetChanged();
    }
}
