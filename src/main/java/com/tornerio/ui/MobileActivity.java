/*
 * Screen for setting up and starting a 3G/4G dial-up link through a Cgi object, in either a
 * default mode or a custom mode with device, device type, APN, PIN, dial number and credentials.
 * onCreate binds views, sends two startup queries (saved dial parameters and current link status)
 * and attaches the click listeners. Cgi is built around handler, and handler's switch on msg.what
 * uses the same numbers passed as the first argument of each cgi call. Choosing a mode flips two
 * mutually exclusive check boxes and swaps the connect_rl and set_rl panels. A dial click resets
 * connect_time and clears showRestart, and handler then polls the link status every two seconds
 * until it reports ok, the retry budget runs out or no card is found.
 */
package com.tornerio.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tornerio.adapter.SpinnerAdapter;
import com.tornerio.cgi.Cgi;
import com.tornerio.common.BaseActivityImpl;
import com.tornerio.common.BaseFragement;
import com.tornerio.common.MyBaseInterface;
import com.tornerio.utils.DialogUtils;
import com.tornerio.utils.Utils;
import com.tornerio.view.SpinnerPopWindow;
import com.tornerio.vo.PPPD3G;
import com.tornerio.vo.WifiShd;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 3G4G设置
 */
public class MobileActivity extends BaseActivityImpl implements MyBaseInterface {

    private EditText pwd_et; //密码
    private EditText name_et; //用户名

    /**
     * pppoe_ll is the tappable row that flips pppoe_rb, and pppoe_set_ll is shown only while
     * pppoe_rb is checked.
     */
    private LinearLayout pppoe_ll;
    private LinearLayout pppoe_set_ll;//预编辑栏

    /**
     * mac_ll flips mac_rb, and mac_set_ll is shown only while mac_rb is checked.
     */
    private LinearLayout mac_ll;
    private LinearLayout mac_set_ll;//预编辑栏

    private Button connect_ppp_btn; //拨号连接

    private RadioButton pppoe_rb;
    private RadioButton mac_rb;

    //PPPOE的输入框
    private EditText service_name_et; //服务器名
    private EditText mac_et;  //MAC地址

    //3G设置的
    private RelativeLayout set_rl;
    /**
     * set_ck (custom mode) and normal_set_ck (default mode) are kept opposite by the click
     * handler, and refreshData sets both from the saved flag.
     */
    private CheckBox set_ck;
    private EditText dailnumber_et;
    private EditText apn_et;
    private EditText pin_et;
    private LinearLayout device_type_ll; //设备类型
    private LinearLayout device_ll; //选择设备
    private RadioButton device_rb; // 设备选择按钮
    private RadioButton device_type_rb; // 设备类型
    private TextView device_tv;  //选中具体的设备
    private TextView device_type_tv; // 选中设备类型
    private TextView connect_tv;
    private ImageView connect_img;
    private RelativeLayout connect_rl;
    private Button normal_connect_ppp_btn; //默认拨号连接
    private CheckBox normal_set_ck;
    private BaseFragement.TopBase topBase;

    /**
     * Custom dial settings keyed by field name, rebuilt from the current field texts on each
     * custom dial click and set to null when handler case 3 sees a failure.
     */
    private Map<String, String> datas;

    private List<String> device; //设备
    private List<String> deviceTypes; //设备类型
    private SpinnerAdapter deviceAdapter; //设备适配器
    private SpinnerAdapter deviceTypeAdapter; // 设备类型适配器
    /**
     * Both popups are created on the first tap of their row, sized to that row's width at that
     * moment, and reused afterwards.
     */
    private SpinnerPopWindow devicePopWindow;
    private SpinnerPopWindow deviceTypePopWindow;
    private WifiShd.Network network; //网络wifi基础数据类

    /**
     * Last saved dial parameters, replaced by each reply to the code 1 or code 4 query.
     */
    private PPPD3G pppd3g;
    private Cgi cgi;
    private DialogUtils dialogUtils;
    private boolean isRun = true;
    /**
     * Returned from createApplicationDialog; cleared when either dial button sends a request, and
     * set back to true only when polling or error retries give up.
     */
    private boolean showRestart = true;
    /**
     * Remaining status re-polls after a dial: set to 20 before each dial, decremented on each
     * retry, reset to 5 after success or give-up, and set to 0 by a "3ging" or "no_card" poll
     * result.
     */
    private int connect_time = 20;

    /**
     * initView must run first, because initEvent attaches listeners to the views it binds and
     * handler results write into them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_fragment);
        initView();
        initData();
        initEvent();
    }

    /**
     * One listener serves the back button and every tappable row, button and check box, branching
     * on the view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.top_left:
                    finish();
                    break;
                case R.id.pppoe_ll:
                    // Each tap flips the PPPoE choice and also clears the service name, unchecks
                    // mac_rb and clears the MAC text; turning PPPoE off hides the MAC panel as
                    // well.
                    pppoe_rb.setChecked(!pppoe_rb.isChecked());
                    pppoe_set_ll.setVisibility(pppoe_rb.isChecked() ? View.VISIBLE : View.GONE);
                    if (!pppoe_rb.isChecked()) {
                        mac_set_ll.setVisibility(View.GONE);
                    }
                    service_name_et.setText(null);
                    mac_rb.setChecked(false);
                    mac_et.setText(null);
                    break;
                case R.id.mac_ll:
                    // The MAC panel follows mac_rb, and its text is cleared on every toggle.
                    mac_rb.setChecked(!mac_rb.isChecked());
                    mac_et.setText(null);
                    mac_set_ll.setVisibility(mac_rb.isChecked() ? View.VISIBLE : View.GONE);
                    break;
                case R.id.connect_ppp_btn: //连接拨号
                    // A fresh map is built on every click from the texts currently in the fields;
                    // the service name and MAC fields do not go into it.
                    datas = new HashMap<>();
                    datas.put("username", name_et.getText().toString());
                    datas.put("password", pwd_et.getText().toString());
                    datas.put("APN", apn_et.getText().toString());
                    datas.put("PIN", pin_et.getText().toString());
                    datas.put("device", device_tv.getText().toString());
                    // The device type label decides the service value: "3G" gives "evdo", and any
                    // other text, such as the list's "4G" or a blank label, gives "umts";
                    // refreshData and refreshSetData map "umts" back to 4G.
                    datas.put("service", device_type_tv.getText().toString().equals("3G") ? "evdo" : "umts");
                    datas.put("dailnumber", dailnumber_et.getText().toString());
                    // With connect_time at 20, handler case 7 and the error cases can re-poll up
                    // to 20 times; the loading dialog stays up until handler dismisses it.
                    connect_time = 20;
                    cgi.pppd_3g(6, "custom", datas);
                    showRestart = false;
                    dialogUtils.showLoading(Utils.getStr(R.string.connecting), false);

                    break;
                case R.id.device_type_ll: //设备类型选择
                    // performClick checks the row's radio indicator, and dismissListener unchecks
                    // it when the popup closes. The first tap creates and shows the popup below
                    // the row; later taps close it if it is open or show it again if not.
                    device_type_rb.performClick();
                    if (deviceTypePopWindow == null) {
                        deviceTypePopWindow = new SpinnerPopWindow(MobileActivity.this, device_type_ll.getWidth(), deviceTypeAdapter, deviceTypeItemClickListener);
                        deviceTypePopWindow.showAsDropDown(device_type_ll, 0, 0);
                        deviceTypePopWindow.setOnDismissListener(dismissListener);
                    } else
                        if (deviceTypePopWindow.isShowing()) {
                            deviceTypePopWindow.close();
                        } else {
                            deviceTypePopWindow.showAsDropDown(device_type_ll, 0, 0);
                        }
                    break;
                case R.id.device_ll: //设备选择
                    // Same lazy popup and indicator handling as the device type row, using the
                    // device list.
                    device_rb.performClick();
                    if (devicePopWindow == null) {
                        devicePopWindow = new SpinnerPopWindow(MobileActivity.this, device_ll.getWidth(), deviceAdapter, deviceItemClickListener);
                        devicePopWindow.showAsDropDown(device_ll, 0, 0);
                        devicePopWindow.setOnDismissListener(dismissListener);
                    } else
                        if (devicePopWindow.isShowing()) {
                            devicePopWindow.close();
                        } else {
                            devicePopWindow.showAsDropDown(device_ll, 0, 0);
                        }
                    break;
                case R.id.set_ck: //设置3G
                    // A CheckBox has already flipped its own state when onClick runs, so the other
                    // box is set to the opposite and exactly one mode stays selected. connect_rl
                    // shows for default mode and set_rl for custom; choosing custom fetches the
                    // saved parameters under code 4, and the handler case for that code fills the
                    // form and dismisses the loading dialog.
                    normal_set_ck.setChecked(!set_ck.isChecked()); //默认设置
                    connect_rl.setVisibility(normal_set_ck.isChecked() ? View.VISIBLE : View.GONE); //默认设置页面
                    set_rl.setVisibility(!set_ck.isChecked() ? View.GONE : View.VISIBLE);//拨号页面
                    if (set_ck.isChecked()) {
                        cgi.get_params(4, "pppd_3g");
                        dialogUtils.showLoading();
                    }
                    break;
                case R.id.normal_set_ck: //默认设置
                    // Mirrors the custom box from the default one; any loading dialog is dismissed
                    // first, and the code 4 fetch here runs without showing one.
                    dialogUtils.dismiss();
                    set_ck.setChecked(!normal_set_ck.isChecked()); //3G自定义设置
                    connect_rl.setVisibility(normal_set_ck.isChecked() ? View.VISIBLE : View.GONE); //默认设置页面
                    set_rl.setVisibility(!set_ck.isChecked() ? View.GONE : View.VISIBLE);//拨号页面

                    if (set_ck.isChecked()) {
                        cgi.get_params(4, "pppd_3g");
                    }
                    break;
                case R.id.normal_connect_ppp_btn: //默认拨号连接
                    // A default dial sends only the "default" mode under code 6, with no parameter
                    // map; connect_time and showRestart are set as they are for a custom dial.
                    showRestart = false;
                    connect_time = 20;
                    cgi.pppd_3g(6, "default", null);
                    dialogUtils.showLoading(Utils.getStr(R.string.connecting), false);
                    break;
            }
        }
    };

    /**
     * Shared by both popups, so closing either one unchecks both radio indicators.
     */
    PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            device_type_rb.setChecked(false);
            device_rb.setChecked(false);
        }
    };

    //设备选择
    AdapterView.OnItemClickListener deviceItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes the fixed device list built in initData, which is the same list the
            // adapter displays.
            device_tv.setText(device.get(position));
        }
    };
    //设备类型选择
    AdapterView.OnItemClickListener deviceTypeItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes the fixed "3G"/"4G" list given to deviceTypeAdapter.
            device_type_tv.setText(deviceTypes.get(position));
        }
    };

    @Override
    public void initView() {
        topBase = new BaseFragement.TopBase(findViewById(R.id.top));
        topBase.setLeftTitle(R.drawable.back, null, clickListener);
        topBase.setCenterTitle(Utils.getStr(R.string.conn_tips), null);

        pwd_et = (EditText) findViewById(R.id.pwd_et);
        name_et = (EditText) findViewById(R.id.name_et);
        pppoe_ll = (LinearLayout) findViewById(R.id.pppoe_ll);
        pppoe_set_ll = (LinearLayout) findViewById(R.id.pppoe_set_ll);
        mac_ll = (LinearLayout) findViewById(R.id.mac_ll);
        mac_set_ll = (LinearLayout) findViewById(R.id.mac_set_ll);
        connect_ppp_btn = (Button) findViewById(R.id.connect_ppp_btn);

        pppoe_rb = (RadioButton) findViewById(R.id.pppoe_rb);
        mac_rb = (RadioButton) findViewById(R.id.mac_rb);
        service_name_et = (EditText) findViewById(R.id.service_name_et);
        mac_et = (EditText) findViewById(R.id.mac_et);
        set_rl = (RelativeLayout) findViewById(R.id.set_rl);
        set_ck = (CheckBox) findViewById(R.id.set_ck);
        dailnumber_et = (EditText) findViewById(R.id.dailnumber_et);
        apn_et = (EditText) findViewById(R.id.apn_et);
        pin_et = (EditText) findViewById(R.id.pin_et);
        device_type_ll = (LinearLayout) findViewById(R.id.device_type_ll);
        device_ll = (LinearLayout) findViewById(R.id.device_ll);
        device_rb = (RadioButton) findViewById(R.id.device_rb);
        device_type_rb = (RadioButton) findViewById(R.id.device_type_rb);
        device_tv = (TextView) findViewById(R.id.device_tv);
        device_type_tv = (TextView) findViewById(R.id.device_type_tv);
        connect_tv = (TextView) findViewById(R.id.connect_tv);
        connect_img = (ImageView) findViewById(R.id.connect_img);
        connect_rl = (RelativeLayout) findViewById(R.id.connect_rl);
        normal_connect_ppp_btn = (Button) findViewById(R.id.normal_connect_ppp_btn);
        normal_set_ck = (CheckBox) findViewById(R.id.normal_set_ck);
    }

    @Override
    public void initData() {
        // The numbers 1 and 5 match handler's cases: 1 loads the saved dial settings into the form
        // and 5 shows the current link status. A single loading dialog covers both, and either
        // reply dismisses it.
        cgi = new Cgi(handler);
        cgi.get_params(1, "pppd_3g"); //普通方式获取3G参数
        cgi.get_params(5, "wifi_shd", "network"); //查询当前3G/4G信号状态
        dialogUtils = DialogUtils.instance(this);
        dialogUtils.showLoading();
        // Fixed option lists for the two popups; the type texts must stay "3G" and "4G", because
        // the dial click and the refresh methods compare against or write these exact strings.
        deviceTypes = new ArrayList<String>();
        device = new ArrayList<String>();
        deviceTypes.add("3G");
        deviceTypes.add("4G");
        device.add("dev/ttyUSB0");
        device.add("dev/ttyUSB1");
        device.add("dev/ttyUSB2");
        device.add("dev/ttyUSB3");

        deviceAdapter = new SpinnerAdapter(this, device);
        deviceTypeAdapter = new SpinnerAdapter(this, deviceTypes);
    }

    @Override
    public void initEvent() {
        // Every view gets the shared clickListener; the back button is given it in initView.
        pppoe_ll.setOnClickListener(clickListener);
        mac_ll.setOnClickListener(clickListener);
        connect_ppp_btn.setOnClickListener(clickListener);
        device_type_ll.setOnClickListener(clickListener);
        device_ll.setOnClickListener(clickListener);
        set_ck.setOnClickListener(clickListener);
        normal_set_ck.setOnClickListener(clickListener);
        normal_connect_ppp_btn.setOnClickListener(clickListener);
    }

    /**
     * Hands showRestart to the base class hook, so it is false from a dial click until the retries
     * give up.
     */
    @Override
    public boolean createApplicationDialog() {
        return showRestart;
    }

    /**
     * Made with the no-argument constructor during field initialization on the activity's thread,
     * so its cases can update views directly. Cases cast msg.obj to PPPD3G or WifiShd.Network
     * depending on which query they answer.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Reply to the startup code 1 query: stores the saved parameters and lets
                // refreshData choose the mode and fill the form.
                case 1:
                    dialogUtils.dismiss();
                    pppd3g = (PPPD3G) msg.obj;

                    refreshData(pppd3g);
                    break;
                // Reply to the code 4 query sent when custom mode is chosen; refreshSetData fills
                // the form without a null check.
                case 4:
                    dialogUtils.dismiss();
                    pppd3g = (PPPD3G) msg.obj;
                    refreshSetData(pppd3g);
                    break;
                case 2:
                    // Asks for the saved parameters again under code 1, so the form is refreshed
                    // through case 1.
                    cgi.get_params(1, "pppd_3g"); //重新获取3G参数
                    break;
                case 3:

                    // Status branches: "no_card" shows a hint, "3ging" schedules testConnecy one
                    // second later, "ok" reports success and closes the screen, and "failure"
                    // reports it and drops the dial map; any other status only dismisses the
                    // dialog.
                    network = (WifiShd.Network) msg.obj;
                    dialogUtils.dismiss();
                    String status = network.getSet_ppp_status();
                    LogUtils.i("---------get status=" + status);
                    if (status.equals("no_card")) {
                        Utils.Toast(Utils.getStr(R.string.insert_card));
                    } else
                        if (status.equals("3ging")) { //拨号中
                            handler.postDelayed(testConnecy, 1000);
                        } else
                            if (status.equals("ok")) {
                                dialogUtils.dismiss();
                                Utils.Toast(Utils.getStr(R.string.net_conn_success));
                                finish();
                            } else
                                if (status.equals("failure")) {
                                    dialogUtils.dismiss();
                                    Utils.Toast(Utils.getStr(R.string.net_conn_faild));
                                    datas = null;
                                }

                    break;
                case -1:
                    // Error reply: only a failed status poll (arg1 7) is retried, two seconds
                    // later, while connect_time is above zero; otherwise retries stop,
                    // connect_time becomes 5, showRestart goes back to true and an error toast
                    // appears. Right after a dial (connect_time 20), 20 error replies are retried
                    // and the 21st ends the polling.
                    if (msg.arg1 == 7 && connect_time > 0) {
                        LogUtils.i("==================刷新次数=" + connect_time);
                        handler.postDelayed(testConnectIng, 2000);
                        connect_time = connect_time - 1;
                    } else {
                        connect_time = 5;
                        showRestart = true;
                        dialogUtils.dismiss();
                        Utils.Toast(Utils.getStr(R.string.bugeili));
                    }

                    return;
                case -2:
                    // Same retry rule as case -1, with a different toast text.
                    if (msg.arg1 == 7 && connect_time > 0) {
                        LogUtils.i("==================刷新次数=" + connect_time);
                        handler.postDelayed(testConnectIng, 2000);
                        connect_time = connect_time - 1;
                    } else {
                        connect_time = 5;
                        showRestart = true;
                        dialogUtils.dismiss();
                        Utils.Toast(Utils.getStr(R.string.net_error));
                    }

                    return;
                case 5: //获取connent状态
                    // Reply to the startup code 5 query: sets the link icon and text, hides the
                    // default dial button when already connected, and disables and greys out both
                    // dial buttons when no card is present.
                    dialogUtils.dismiss();
                    network = (WifiShd.Network) msg.obj;
                    if (network.getSet_ppp_status().equals("ok")) {
                        connect_img.setImageResource(R.drawable.net_connected_success);
                        connect_tv.setText(Utils.getStr(R.string.connected_3g));
                        normal_connect_ppp_btn.setVisibility(View.GONE);
                    } else {
                        connect_img.setImageResource(R.drawable.net_connected_faild);
                        connect_tv.setText(Utils.getStr(R.string.not_connected_3g));
                    }
                    if ("no_card".equals(network.getSet_ppp_status())) {
                        normal_connect_ppp_btn.setEnabled(false);
                        normal_connect_ppp_btn.setBackgroundColor(getResources().getColor(R.color.normal_font_color));
                        connect_ppp_btn.setEnabled(false);
                        connect_ppp_btn.setBackgroundColor(getResources().getColor(R.color.normal_font_color));
                    }
                    break;
                case 6:
                    // Reply to a dial request (code 6): starts status polling at once under code
                    // 7.
                    cgi.get_params(7, "wifi_shd", "network");
                    break;
                case 7:
                    // Polling step. After a dial, connect_time is 20, and each "failure" or
                    // "disconnect" re-polls two seconds later and decrements it, so the 21st
                    // failure in a row gives up and sets showRestart back to true. A "3ging"
                    // result re-polls and zeroes connect_time, so the first failure after it ends
                    // the polling; "ok" ends polling and resets connect_time to 5.
                    network = (WifiShd.Network) msg.obj;
                    LogUtils.i("==================刷新次数=" + connect_time);
                    if (network.getSet_ppp_status().equals("ok")) {
                        dialogUtils.dismiss();
                        Utils.Toast(Utils.getStr(R.string.connected_3g));
                        connect_img.setImageResource(R.drawable.net_connected_success);
                        connect_tv.setText(Utils.getStr(R.string.connected_3g));
                        normal_connect_ppp_btn.setVisibility(View.GONE);
                        connect_time = 5;
                    } else
                        if (network.getSet_ppp_status().equals("failure") || network.getSet_ppp_status().equals("disconnect")) {
                            if (connect_time > 0) {
                                handler.postDelayed(testConnectIng, 2000);
                                connect_time = connect_time - 1;
                            } else {
                                dialogUtils.dismiss();
                                Utils.Toast("3G/4G网络连接失败");
                                connect_time = 5;
                                showRestart = true;
                            }

                            // The failed icon and text are set on every failure, whether or not
                            // another poll is scheduled.
                            connect_img.setImageResource(R.drawable.net_connected_faild);
                            connect_tv.setText(Utils.getStr(R.string.not_connected_3g));
                        } else
                            if (network.getSet_ppp_status().equals("3ging")) { //正在拨号
                                LogUtils.i("=====3ging 接着刷");
                                handler.postDelayed(testConnectIng, 2000);
                                connect_time = 0;
                            } else //未插卡
                                if (network.getSet_ppp_status().equals("no_card")) {
                                    dialogUtils.dismiss();
                                    connect_time = 0;
                                    Utils.Toast("未插入3G/4G网卡");
                                }
                    break;
            }
        }
    };

    /**
     * 延时重新处理拨号状态
     */
    Runnable testConnecy = new Runnable() {
        @Override
        public void run() {
            // Run by handler case 3 after a one second delay when the status is "3ging", and sends
            // message 3 back to the handler.
            handler.sendEmptyMessage(3);
        }
    };

    /**
     * Posted by case 7 and the error cases; it repeats the status query under code 7, so the reply
     * returns to the polling step.
     */
    Runnable testConnectIng = new Runnable() {
        @Override
        public void run() {
            cgi.get_params(7, "wifi_shd", "network");
        }
    };

    /**
     * 拨号设置内容刷新
     *
     * @param pppd3g
     */
    private void refreshSetData(PPPD3G pppd3g) {
        // Copies every saved field into the form and switches to the custom panel. The raw service
        // value also goes into service_name_et; "umts" is shown as 4G, and any other value,
        // including null, as 3G.
        device_tv.setText(pppd3g.getDevice());
        name_et.setText(pppd3g.getUsername());
        pwd_et.setText(pppd3g.getPassword());
        service_name_et.setText(pppd3g.getService());
        dailnumber_et.setText(pppd3g.getDailnumber());
        apn_et.setText(pppd3g.getAPN());
        pin_et.setText(pppd3g.getPIN());
        if ("umts".equals(pppd3g.getService())) {
            device_type_tv.setText("4G");
        } else {
            device_type_tv.setText("3G");
        }
        connect_rl.setVisibility(View.GONE);
        set_rl.setVisibility(View.VISIBLE);
    }

    /**
     * 页面刷新
     *
     * @param pppd3g
     */
    private void refreshData(PPPD3G pppd3g) {
        LogUtils.i("-----refreshData");
        // A null result leaves the check boxes and panels as the layout set them.
        if (pppd3g != null) {
            // Any flag other than "default", including null, counts as custom mode; both boxes are
            // set from it, so exactly one is checked.
            boolean isChecked = !"default".equals(pppd3g.getFlag());
            set_ck.setChecked(isChecked); //设置
            normal_set_ck.setChecked(!isChecked); //默认

            if (!isChecked) { //默认
                LogUtils.i("-----默认");
                connect_rl.setVisibility(View.VISIBLE);
                set_rl.setVisibility(View.GONE);
            } else {
                LogUtils.i("-----自定义");
                // Same field filling and service-to-type mapping as refreshSetData.
                device_tv.setText(pppd3g.getDevice());
                name_et.setText(pppd3g.getUsername());
                pwd_et.setText(pppd3g.getPassword());
                service_name_et.setText(pppd3g.getService());
                dailnumber_et.setText(pppd3g.getDailnumber());
                apn_et.setText(pppd3g.getAPN());
                pin_et.setText(pppd3g.getPIN());
                if ("umts".equals(pppd3g.getService())) {
                    device_type_tv.setText("4G");
                } else {
                    device_type_tv.setText("3G");
                }
                connect_rl.setVisibility(View.GONE);
                set_rl.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isRun = false;
    }
}
