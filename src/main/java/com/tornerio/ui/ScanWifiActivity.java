/*
 * Runs the device search screen: a spinning image marks an active search, results come from
 * repeated Wi-Fi scans, and found devices are drawn on a radar-like view. onCreate calls initView,
 * initData, initEvent and setData in that order, because each step reads fields set by the one
 * before it. The scan button toggles between firstScanWifi and cancleScanWifi. A search then runs
 * through scanWifiRunnable and the shared handler until scanCount reaches five. The same
 * DialogUtils instance shows the Wi-Fi check dialog, the enable-Wi-Fi prompt and the settings
 * prompt, so each new dialog replaces the one before it.
 */
package com.tornerio.ui;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornerio.adapter.ScanWifiAdapter;
import com.tornerio.broad.WifiStateBroadCast;
import com.tornerio.common.BaseActivityImpl;
import com.tornerio.common.BaseFragement;
import com.tornerio.common.MyBaseInterface;
import com.tornerio.utils.DialogUtils;
import com.tornerio.utils.Utils;
import com.tornerio.utils.WifiAdmin;
import com.tornerio.view.ScanView;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;

/**
 * 扫描设备
 *
 */
public class ScanWifiActivity extends BaseActivityImpl implements MyBaseInterface {

    private ImageView scan_img;
    private Button scan_btn;
    private LinearLayout third_prompt;
    private TextView first_prompt, help_tv, netc_web;

    private ScanView scanView;
    private BaseFragement.TopBase topBase;
    private WifiAdmin wifiAdmin;
    private WifiStateBroadCast wifiStateBroadCast;
    private ScanWifiAdapter scanWifiAdapter;
    private TextView change_wifi;
    private Animation animation;
    private AbsoluteLayout scan_abs;
    /**
     * Button and status labels read by index: the code uses index 2 when a search stops or is
     * cancelled and index 3 while a search runs.
     */
    private String[] scanStrs = {Utils.getStr(R.string.finddevice), Utils.getStr(R.string.scanning), Utils.getStr(R.string.restartscan),
            Utils.getStr(R.string.Canclescan)};

    private List<ScanResult> scanResults;
    private DialogUtils dialogUtils;
    private int scanType = 0;

    /**
     * Delay in milliseconds between a scan and the next run of scanWifiRunnable.
     */
    private int waitTime = 3 * 1000;
    /**
     * Counts runnable firings in the current search; reset to 0 when a search ends or is
     * cancelled.
     */
    private int scanCount = 0;

    /**
     * Set by the scan methods to show whether devices were found; when false at the end of a
     * search, the handler shows the help prompt.
     */
    private boolean scanSyvatec = false;
    private boolean isReconnect = false;
    /**
     * Cleared in onDestroy so a pending scanWifiRunnable posts nothing after the activity is gone.
     */
    private boolean isRun = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_wifi_activity);
        initView();
        initData();
        initEvent();
        setData();
    }

    @Override
    public void initView() {
        topBase = new BaseFragement.TopBase(findViewById(R.id.top));
        scanView = (ScanView) findViewById(R.id.scan_view);
        change_wifi = (TextView) findViewById(R.id.change_wifi);
        first_prompt = (TextView) findViewById(R.id.first_prompt);
        help_tv = (TextView) findViewById(R.id.help_tv);
        scan_img = (ImageView) findViewById(R.id.scan_img);
        scan_btn = (Button) findViewById(R.id.scan_btn);
        third_prompt = (LinearLayout) findViewById(R.id.third_prompt);
        netc_web = (TextView) findViewById(R.id.netc_web);
        scan_abs = (AbsoluteLayout) findViewById(R.id.scan_abs);
        // The adapter gets the absolute layout, the scan view and scanItemClickListener, so it can
        // place device views over the circles and route taps on them back here.
        scanWifiAdapter = new ScanWifiAdapter(this, scan_abs, scanItemClickListener, scanView);
    }

    @Override
    public void initEvent() {

        scan_btn.setOnClickListener(clickListener);
        change_wifi.setOnClickListener(clickListener);
        netc_web.setOnClickListener(clickListener);
        help_tv.setOnClickListener(clickListener);

    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(ScanWifiActivity.this, TestWifiActivity.class);
            intent.putExtra("mac", scanResults.get(position).BSSID);
            startActivity(intent);
        }
    };

    @Override
    public void initData() {

        dialogUtils = DialogUtils.instance(this);
        // Read from the "isReconnect" intent extra and defaults to false when the extra is absent.
        isReconnect = getIntent().getBooleanExtra("isReconnect", false);
        topBase.setCenterTitle(Utils.getStr(R.string.deviceisnotconnected), null);
        wifiAdmin = new WifiAdmin(ScanWifiActivity.this);
        animation = AnimationUtils.loadAnimation(ScanWifiActivity.this, R.anim.scan_wifi_rotate);
        animation.setInterpolator(new LinearInterpolator());
        // A linear interpolator keeps the rotation at a steady speed, with no easing at each turn.
        scan_img.setAnimation(animation);

        netc_web.setText(Html.fromHtml(getResources().getString(R.string.scan_str)));
        // The receiver reports Wi-Fi state changes to the handler with message code 2, which the
        // handler's case 2 expects.
        wifiStateBroadCast = new WifiStateBroadCast(this, handler, 2);

        // Shows the non-cancelable "checking Wi-Fi" dialog; setData, which runs right after,
        // either dismisses it or replaces it with the enable prompt.
        createWifiDialog();
    }

    @Override
    public boolean createApplicationDialog() {
        return false;
    }

    /**
     * Decides what happens at startup. If Wi-Fi is off, it asks the user to turn it on. If the
     * current access point's BSSID passes Utils.isSyvatecDriver and the Wi-Fi network is
     * connected, it opens BaseActivity and finishes this screen. Otherwise it just closes the
     * check dialog.
     */
    private void setData() {
        if (wifiAdmin.checkState() != WifiManager.WIFI_STATE_ENABLED) {
            createDialog();
        } else {

            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (Utils.isSyvatecDriver(wifiAdmin.getBSSID()) && wifiNetworkInfo.isConnected()) {
                dialogUtils.dismiss();
                startActivity(new Intent(ScanWifiActivity.this, BaseActivity.class));
                finish();

            } else {
                dialogUtils.dismiss();
            }
        }
    }

    /**
     * 打开检测wifi状态弹框
     */
    private void createWifiDialog() {
        View mBaseView = View.inflate(this, R.layout.connection_wif_dialog, null);
        TextView textView = (TextView) mBaseView.findViewById(R.id.dialog_tv);
        textView.setText(Utils.getStr(R.string.checkingthecurrentWiFienvironment));
        // Both flags are set to false so the user cannot dismiss the dialog before setData decides
        // what to show next.
        dialogUtils.setCancle(false);
        dialogUtils.setCancleAble(false);
        dialogUtils.showMyDialog(mBaseView);
    }

    /**
     * 打开wifi弹框
     */
    public void createDialog() {
        dialogUtils.setTitle(Utils.getStr(R.string.tips))
                .setMessage(
                        Utils.getStr(R.string.useofthisproductyouneedtoopenthewifithewifihasnotyetopenedwhethertostartwifi))
                .setOk_onClickListener(clickListener).setCancle_onClickListener(clickListener).show();
    }

    /**
     * Created on the thread that builds the activity, so every case runs on the UI thread and can
     * change views. Code 1 runs one more scan, code 2 carries a Wi-Fi state from the receiver, and
     * code 3 ends a search.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    scanWifi();
                    break;

                case 2:
                    WifiStateBroadCast.WifiState state = (WifiStateBroadCast.WifiState) msg.obj;
                    if (state == WifiStateBroadCast.WifiState.ENABLED) {

                        if (dialogUtils != null) {
                            dialogUtils.dismiss();
                        }

                        // The receiver is only needed until Wi-Fi is on, so it unregisters as soon
                        // as the ENABLED state arrives.
                        wifiStateBroadCast.unRegister();
                    }
                    break;
                case 3:
                    // Ends a search: the count is reset for the next one, and isScan is set to
                    // true so the next button press starts a new search instead of cancelling.
                    scanCount = 0;
                    isScan = true;
                    scan_btn.setEnabled(true);
                    scan_btn.setText(scanStrs[2]);
                    scan_img.clearAnimation();
                    // When the last scan found nothing, the shaking help link and the third prompt
                    // appear in place of the first prompt.
                    if (!scanSyvatec) {
                        help_tv.setVisibility(View.VISIBLE);
                        help_tv.startAnimation(AnimationUtils.loadAnimation(ScanWifiActivity.this, R.anim.shake));
                        first_prompt.setVisibility(View.GONE);
                        third_prompt.setVisibility(View.VISIBLE);
                    }

                    break;
                default:

                    break;
            }
        }
    };

    View.OnClickListener scanItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(ScanWifiActivity.this, TestWifiActivity.class);
            // Each device view carries its MAC address as its tag, and the address is passed on
            // under "mac".
            intent.putExtra("mac", v.getTag().toString());
            intent.putExtra("isScan", true);
            startActivityForResult(intent, 100);
        }
    };

    /**
     * Tracks what the scan button does next: true starts a search, false cancels the running one.
     * It is flipped after every press.
     */
    private boolean isScan = true;
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.cancle:
                    dialogUtils.dismiss();
                    break;
                case R.id.ok:
                    dialogUtils.dismiss();
                    wifiAdmin.openWifi();
                    // The receiver is registered only after openWifi is requested, so the handler
                    // hears when the radio reaches ENABLED.
                    wifiStateBroadCast.register();
                    break;

                case R.id.change_wifi:
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(intent);
                    break;
                case R.id.scan_btn:
                    help_tv.clearAnimation();
                    help_tv.setVisibility(View.GONE);
                    wifiAdmin.startScan();
                    // A scan is started and the list read before the branch, on both start and
                    // cancel presses.
                    scanResults = wifiAdmin.getWifiList();
                    LogUtils.i("-----size=" + scanResults.size());
                    if (isScan) {
                        firstScanWifi();
                    } else {
                        cancleScanWifi();
                    }
                    isScan = !isScan;
                    break;
                case R.id.help_tv:
                    Intent helpIntent = new Intent(ScanWifiActivity.this, WebActivity.class);
                    helpIntent.putExtra("top_title", Utils.getStr(R.string.help));
                    // The help page is a bundled asset, and Utils.isChinese chooses between the
                    // Chinese and English versions.
                    if (Utils.isChinese()) {
                        helpIntent.putExtra("web_url", "file:///android_asset/help_zh.html");
                    } else {
                        helpIntent.putExtra("web_url", "file:///android_asset/help_en.html");
                    }

                    startActivity(helpIntent);

                    break;
                case R.id.netc_web:
                    Intent viewintent = new Intent("android.intent.action.VIEW");
                    Uri uri = Uri.parse("http://syvatec.m.tmall.com/");
                    viewintent.setData(uri);
                    startActivity(viewintent);
                    break;
            }
        }
    };
    /**
     * Handles the permission dialog: ok opens the general system settings screen, not the Wi-Fi
     * screen.
     */
    View.OnClickListener dialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.cancle:
                    dialogUtils.dismiss();
                    break;
                case R.id.ok:
                    dialogUtils.dismiss();
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * 首次扫描设备
     */
    public void firstScanWifi() {
        WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        int wifiState = wifiAdmin.checkState();

        // Any state other than enabled, including enabling and unknown, shows the enable-Wi-Fi
        // prompt and does not start a search.
        switch (wifiState) {
            case WifiManager.WIFI_STATE_ENABLED:
                // 更新UI，WIFI打开
                first_prompt.setVisibility(View.GONE);
                third_prompt.setVisibility(View.GONE);
                scan_btn.setText(scanStrs[3]);
                imageScanStart();
                // 扫描wifi
                wifiAdmin.startScan();
                scanResults = wifiAdmin.getWifiList();
                if (scanResults != null && scanResults.size() > 0) {
                    // Here the flag reflects the unfiltered list, because it is set before
                    // Utils.getSyvatecWifiTest narrows the results. The adapter is refreshed only
                    // when that list is not empty.
                    scanSyvatec = true;
                    scanResults = Utils.getSyvatecWifiTest(scanResults);
                    scanWifiAdapter.refresh(scanResults);

                } else {
                    scanSyvatec = false;
                }
                // Starts the polling cycle. Runnable firings at 3, 6, 9 and 12 s each trigger a
                // rescan, and the fifth firing at 15 s sends code 3, so one search makes five
                // scans in total.
                handler.postDelayed(scanWifiRunnable, waitTime);

                break;
            default:
                createDialog();
                break;
        }
    }

    /**
     * 取消扫描设备
     */
    public void cancleScanWifi() {

        int wifiState = wifiAdmin.checkState();
        switch (wifiState) {
            case WifiManager.WIFI_STATE_ENABLED:
                scan_btn.setText(scanStrs[2]);
                first_prompt.setVisibility(View.GONE);
                third_prompt.setVisibility(View.GONE);
                scan_img.clearAnimation();
                scanCount = 0;
                // Removing the pending runnable stops the cycle. A code 1 message already queued
                // would still run one more scan.
                handler.removeCallbacks(scanWifiRunnable);
                break;
            default:
                createDialog();
                break;
        }
    }

    /**
     * 扫描wifi
     */
    public void scanWifi() {

        wifiAdmin.startScan();
        scanResults = wifiAdmin.getWifiList();
        LogUtils.i("----scanresult.size=" + scanResults.size());
        // The list is filtered first, so unlike firstScanWifi, the flag and the adapter reflect
        // only the filtered devices.
        scanResults = Utils.getSyvatecWifiTest(scanResults);
        if (scanResults != null && scanResults.size() > 0) {
            scanSyvatec = true;
        } else {
            scanSyvatec = false;
        }
        scanWifiAdapter.refresh(scanResults);
        // Each scan posts the next runnable, which keeps the cycle going until scanCount reaches
        // five or the search is cancelled.
        handler.postDelayed(scanWifiRunnable, waitTime);
    }

    Runnable scanWifiRunnable = new Runnable() {
        @Override
        public void run() {
            if (isRun) {

                scanCount++;
                // With scanCount reset to 0 at the start of a search, the fifth firing ends it,
                // and earlier firings request another scan.
                if (scanCount >= 5) {
                    handler.sendEmptyMessage(3);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }
        }
    };

    /**
     * 扫描图片动画效果
     */
    public void imageScanStart() {

        ScanView.Circle circle = scanView.getThirdCircle();
        // The return value is not used here.
        scanView.getCircleCenterPoint();

        View parentView = (View) scan_img.getParent();

        scan_img.setVisibility(View.VISIBLE);
        // The image is sized as a square with sides equal to the third circle's radius, and its
        // top-left corner is placed at that circle's center coordinates.
        scan_img.setLayoutParams(new AbsoluteLayout.LayoutParams(circle.getmRadius(), circle.getmRadius(), circle
                .getCenterPoint().getX(), circle.getCenterPoint().getY()));
        scan_img.startAnimation(animation);
    }

    /**
     * 创建权限弹框
     */
    private void createWiFiPerssionDialog() {
        // The OK and cancel labels and the message are literal strings, not resources, and both
        // buttons use dialogClickListener.
        dialogUtils.setTitle(Utils.getStr(R.string.tips))
                .setMessage("您没给wifi的权限，无法搜索设备，请到设置中给予权限！").setOk_str("去设置")
                .setOk_onClickListener(dialogClickListener).setCancle_str("知道了")
                .setCancle_onClickListener(dialogClickListener).show();
    }

    /**
     * 连接wifi弹框
     */
    private void createConnnectWifiDialog() {
        View mbaseView = View.inflate(this, R.layout.connection_wif_dialog, null);
        TextView textView = (TextView) mbaseView.findViewById(R.id.dialog_tv);
        textView.setText(Utils.getStr(R.string.openningwifi));
        // Reuses the Wi-Fi check layout with the "opening Wi-Fi" text, through the shared dialog
        // instance.
        dialogUtils.showMyDialog(mbaseView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the runnable from sending any more scan messages. The receiver is unregistered
        // here too, in case Wi-Fi never reached ENABLED.
        isRun = false;
        wifiStateBroadCast.unRegister();
    }

}
