/*
 * Backs a list of plugins with one install button per row, and tracks each row's install state by
 * list position. The constructor and refresh derive that state from the installed map. getView
 * turns the state into button text and enablement. A tap on a row in the install state sends a
 * request through Cgi. Results come back to the handler field, which checks that the request is
 * still pending and that the row still holds the same plugin before it updates state, records a
 * success in the installed map and notifies the fragment.
 */
package com.tornerio.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornerio.cgi.Cgi;
import com.tornerio.common.FragementInterface;
import com.tornerio.ui.R;
import com.tornerio.utils.LoadImgUtils;
import com.tornerio.utils.Utils;
import com.tornerio.vo.Plugin;
import com.lidroid.xutils.util.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllPluginAdapter extends BaseAdapter {

    private Context context;

    private List<Plugin> datas;

    /**
     * Maps a plugin name to an install flag. Only the value "1" counts as installed; any other
     * value, or a missing name, leaves the row installable.
     */
    private Map<String, String> installed;

    private Cgi cgi;

    private FragementInterface fragementInterface;

    /**
     * Holds the last button bound to each position by getView, so the handler can update a visible
     * row at once. It is cleared whenever the states are rebuilt.
     */
    private Map<Integer, Button> map;

    /** The plugin each pending install request was sent for, by request position. */
    private Map<Integer, Plugin> requested = new HashMap<Integer, Plugin>();

    /**
     * Holds the install state for each list position. initData rebuilds it from installed, clicks
     * and install results change it, and getView reads it on every bind.
     */
    private Map<Integer, InstallStatus> isInstalled;

    public AllPluginAdapter(Context context, List<Plugin> datas, Map<String, String> installed,
            FragementInterface fragementInterface) {
        this.datas = datas;
        this.context = context;
        this.installed = installed;
        this.fragementInterface = fragementInterface;

        // The handler field initializer has already run here, because field initializers execute
        // before the constructor body, so Cgi receives a non-null handler.
        this.cgi = new Cgi(handler);
        this.map = new HashMap<Integer, Button>();
        this.isInstalled = new HashMap<Integer, InstallStatus>();
        initData();
    }

    /**
     * Always returns true; nothing in this adapter blocks going back.
     */
    public boolean canBack() {
        return true;
    }

    /**
     * Replaces both the list and the installed map and recomputes every state. An install still in
     * flight therefore shows as installable again unless the new map marks it "1".
     */
    public void refresh(List<Plugin> datas, Map<String, String> isInstalled) {
        this.datas = datas;
        this.installed = isInstalled;
        LogUtils.i("------------refresh");
        initData();
        notifyDataSetChanged();

    }

    /**
     * Example: with datas [A, B, C] and installed {A:"1", B:"0"}, positions 0, 1 and 2 become
     * install_ok, install and install.
     */
    private void initData() {
        map.clear();
        isInstalled.clear();
        for (int i = 0; i < datas.size(); i++) {
            if (!installed.containsKey(datas.get(i).getName())) {

                isInstalled.put(i, InstallStatus.install);

            } else {
                if (installed.get(datas.get(i).getName()).equals("1")) {
                    isInstalled.put(i, InstallStatus.install_ok);
                } else {
                    isInstalled.put(i, InstallStatus.install);
                }
            }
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
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.all_app_item,
                    null);
            ViewHolder holder = new ViewHolder();
            holder.app_ico = (ImageView) convertView.findViewById(R.id.app_ico);
            holder.appName = (TextView) convertView.findViewById(R.id.appName);
            holder.app_name = (TextView) convertView.findViewById(R.id.app_name);
            holder.app_author = (TextView) convertView.findViewById(R.id.app_author);
            holder.app_version = (TextView) convertView.findViewById(R.id.app_version);
            holder.installed_btn = (Button) convertView.findViewById(R.id.installed_btn);
            convertView.setTag(holder);

        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        final Plugin plugin = datas.get(position);
        holder.app_name.setText(plugin.getName());
        holder.appName.setText(Utils.isChinese() ? plugin.getContent_chn() : plugin
                .getContent_eng());
        holder.app_name.setText(plugin.getName());
        holder.app_version.setText(Utils.getStr(R.string.plugin_version)
                + (TextUtils.isEmpty(plugin.getVersion()) ? "UnKnow" : plugin.getVersion()));
        holder.app_author.setText(Utils.getStr(R.string.auther)
                + (TextUtils.isEmpty(plugin.getAuthor()) ? "UnKnow" : plugin.getAuthor()));

        // The position tag lets the shared click listener find this row's state. It is reset on
        // every bind because recycled views move between positions.
        holder.installed_btn.setTag(position);
        holder.installed_btn.setOnClickListener(clickListener);
        LoadImgUtils.loadImage(datas.get(position).getIcon(), holder.app_ico, context);
        map.put(position, holder.installed_btn);
        // Each state sets both the text and the enabled flag, so a recycled button never keeps the
        // previous row's look.
        if (isInstalled.containsKey(position)) {
            switch (isInstalled.get(position)) {
                case install:
                    holder.installed_btn.setText(Utils.getStr(R.string.installed));
                    holder.installed_btn.setEnabled(true);
                    break;
                case install_ok:
                    holder.installed_btn.setEnabled(false);
                    holder.installed_btn.setText(Utils.getStr(R.string.already_installed));
                    break;
                case install_ing:
                    holder.installed_btn.setEnabled(false);
                    holder.installed_btn.setText(Utils.getStr(R.string.being_installed));
                    break;
                case dwonload_ing:
                    holder.installed_btn.setEnabled(true);
                    holder.installed_btn.setText(Utils.getStr(R.string.downloading));
                    break;
                case install_again:
                    holder.installed_btn.setEnabled(true);
                    holder.installed_btn.setText(Utils.getStr(R.string.re_installed));
                    break;
                case unload_ing:
                    holder.installed_btn.setEnabled(false);
                    holder.installed_btn.setText("正在卸载");
                default:
                    break;
            }
        }

        return convertView;
    }

    /**
     * Only install makes a tap send a request. Every other state, including dwonload_ing and
     * install_again, is shown by getView but ignored by the click listener.
     */
    public enum InstallStatus {
        install_ing, install_ok, install, dwonload_ing, install_again, unload_ing
    };

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The state moves to install_ing before the request goes out, so a second tap does
            // nothing until the handler reports back.
            final int position = Integer.parseInt(v.getTag().toString());
            InstallStatus installType = isInstalled.get(position);
            switch (installType) {
                case install:
                    Button button = (Button) v;
                    button.setText(Utils.getStr(R.string.being_installed));
                    button.setEnabled(false);
                    LogUtils.i("------------send position=" + position);
                    isInstalled.put(position, InstallStatus.install_ing);
                    // Remembering the plugin lets the handler detect results for positions whose
                    // content was replaced by refresh in the meantime.
                    requested.put(position, datas.get(position));
                    cgi.install_plugin(position, datas.get(position).getName());
                    break;

                default:
                    break;
            }
        }
    };

    // Receives the install result; msg.what is the list position of the plugin.
    android.os.Handler handler = new android.os.Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // A failed request arrives as what -1 or -2 with the position in arg1: an install
            // that did not succeed.
            if (msg.what < 0) {
                msg.what = msg.arg1;
                msg.obj = "";
            }
            LogUtils.i("----------receiver position=" + msg.what);
            // May be null if the position was never bound. The handler then relies on
            // notifyDataSetChanged alone.
            Button view = map.get(msg.what);
            Plugin plugin = requested.remove(msg.what);
            // A result with no pending request, such as a repeated reply for the same position, is
            // dropped.
            if (plugin == null) {
                return;
            }
            // The row is updated only while its position still shows the requested plugin.
            boolean current = msg.what < datas.size()
                    && TextUtils.equals(datas.get(msg.what).getName(), plugin.getName());
            // Success means the result text has a "0" at an index above 0. A "0" that appears only
            // as the first character counts as failure. On success the fragment is told which
            // plugin was installed, and the installed map the page is rebuilt from records it. On
            // failure the state returns to install, so the button works again.
            if (msg.obj.toString().indexOf("0") > 0) {
                if (current) {
                    if (view != null)
                        view.setText(Utils.getStr(R.string.already_installed));
                    isInstalled.put(msg.what, InstallStatus.install_ok);
                }
                // Recorded by name even when the row has moved, so the next refresh marks this
                // plugin installed.
                installed.put(plugin.getName(), "1");
                fragementInterface.onRefresh(handler.obtainMessage(1, plugin));
            } else if (current) {
                if (view != null) {
                    view.setText(Utils.getStr(R.string.re_installed));
                    view.setEnabled(true);
                }
                isInstalled.put(msg.what, InstallStatus.install);
            }
            // Rebinding all rows applies the new isInstalled values to whichever buttons are
            // currently visible.
            notifyDataSetChanged();
            // Drops any other queued messages with the same what value, that is, for the same
            // position.
            removeMessages(msg.what);
        };
    };

    static class ViewHolder {
        ImageView app_ico;
        TextView appName;
        TextView app_name;
        TextView app_author;
        TextView app_version;
        Button installed_btn;
    }
}
