/*
 * Wraps each device CGI endpoint, plus a few remote text files, in a method that sends one HTTP
 * request through MyHttpUtils and reports the outcome to the Handler passed in. Every request
 * method builds a string key from its own name and the caller's what code, stores key to what in
 * whatMaps, and passes the same key to MyHttpUtils together with the shared httpListner. When the
 * listener is called back with that key, it picks a parser by the key's prefix, looks the what
 * code up again in whatMaps, and posts the parsed object to the handler. Failures arrive as what
 * -1 or -2, with the original code in arg1.
 */
package com.tornerio.cgi;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tornerio.cgi.MyHttpUtils.HttpListner;
import com.tornerio.utils.Constants.CGI_URL;
import com.tornerio.vo.Dhcp;
import com.tornerio.vo.Propertie;
import com.lidroid.xutils.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 该类封装了所有cgi的get回调
 */
public class Cgi {
    /**
     * Maps each request key to the what code it was issued with, so the listener can post results
     * under that code; entries are never removed, and a repeat request with the same key simply
     * overwrites its entry with the same value.
     */
    private Map<String, Integer> whatMaps = new HashMap<String, Integer>();
    /**
     * Holds the query map for the request being built; each method assigns a fresh HashMap here
     * before filling it and handing it to MyHttpUtils, and methods that send no parameters pass
     * null instead.
     */
    private Map<String, String> data;
    /**
     * Receives every result, success or failure, as a Message; the caller of this class owns it
     * and decides what each what code means.
     */
    private Handler handler;

    /**
     * The handler given here is used for every message posted by httpListner, so all results
     * arrive wherever that handler dispatches.
     */
    public Cgi(Handler handler) {
        this.handler = handler;
    }

    /**
     * The key prefix get_localAddress selects the branch in onSuccess that strips the script
     * wrapper from the response before parsing it.
     */
    public void get_localAddress(int what) {
        whatMaps.put("get_localAddress_" + what, what);
        MyHttpUtils.httpGet("get_localAddress_" + what, "http://pv.sohu.com/cityjson", null, httpListner);
    }

    /**
     * cgi get_properties
     *
     * @param what
     */
    @SuppressLint("NewApi")
    public void get_properties(int what) {
        // Sends no parameters, so the device returns its default property set; the plain
        // get_properties branch in onSuccess parses it with analizePropertie.
        whatMaps.put("get_properties_" + what, what);
        MyHttpUtils.httpGet("get_properties_" + what, CGI_URL.GET_PROPERTITES_CGI, null, httpListner);
    }

    /**
     * cgi get_properties?name=all 或 get_properties?name=plugin
     *
     * @param what
     * @param name
     */
    public void get_properties(int what, String name) {
        // The name is compared case-insensitively, but it is sent exactly as given; any value
        // other than all or plugin registers nothing and sends no request.
        if ("all".equals(name.toLowerCase())) {
            whatMaps.put("get_properties_all_what_" + what, what);
            data = new HashMap<String, String>();
            data.put("name", name);
            MyHttpUtils.httpGet("get_properties_all_what_" + what, CGI_URL.GET_PROPERTITES_CGI, data, httpListner);
        } else if ("plugin".equals(name.toLowerCase())) {
            whatMaps.put("get_properties_plugin_what_" + what, what);
            data = new HashMap<String, String>();
            data.put("name", name);
            MyHttpUtils.httpGet("get_properties_plugin_what_" + what, CGI_URL.GET_PROPERTITES_CGI, data, httpListner);
        }
    }

    /**
     * cgi get_params
     *
     * @param what
     * @param serviceName
     */
    public void get_params(int what, String serviceName) {
        // The service name is placed inside the key so reciverParams can choose a parser by
        // service; for example, what 3 with service dhcp gives the key get_params_dhcp_3.
        whatMaps.put("get_params_" + serviceName + "_" + what, what);
        data = new HashMap<String, String>();
        data.put("service", serviceName);
        MyHttpUtils.httpGet("get_params_" + serviceName + "_" + what, CGI_URL.GET_PARAMS_CGI, data, httpListner);
    }

    /**
     * cgi get_params
     *
     * @param what
     * @param serviceName
     * @param module
     */
    public void get_params(int what, String serviceName, String module) {
        // The key carries both service and module, e.g. service wifi_shd, module network and what
        // 7 give get_params_wifi_shd_network_7, which reciverParams routes to
        // analizeWifiShdNetwork.
        whatMaps.put("get_params_" + serviceName + "_" + module + "_" + what, what);
        data = new HashMap<String, String>();
        data.put("service", serviceName);
        data.put("module", module);
        MyHttpUtils.httpGet("get_params_" + serviceName + "_" + module + "_" + what, CGI_URL.GET_PARAMS_CGI, data, httpListner);
    }

    /**
     * cgi get_status
     *
     * @param what
     */
    public void get_status(int what) {
        whatMaps.put("get_status_" + what, what);
        MyHttpUtils.httpGet("get_status_" + what, CGI_URL.GET_STATUS_CGI, null, httpListner);
    }

    /**
     * cgi get_status?status=:status…
     *
     * @param what
     * @param status
     */
    public void get_status(int what, String status) {
        // Here the key is built from the status string instead of the what code, so two calls for
        // the same status share one whatMaps entry and the later what code wins; a status starting
        // with upgrade_status is delivered as raw text rather than parsed.
        whatMaps.put("get_status_status_" + status, what);
        data = new HashMap<String, String>();
        data.put("status", status);
        MyHttpUtils.httpGet("get_status_status_" + status, CGI_URL.GET_STATUS_CGI, data, httpListner);
    }

    /**
     * cgi get_log
     *
     * @param what
     */
    public void get_log(int what) {
        whatMaps.put("get_log_" + what, what);
        MyHttpUtils.httpGet("get_log_" + what, CGI_URL.GET_LOG_CGI, null, httpListner);
    }

    /**
     * cgi set_params
     *
     * @param what
     * @param serviceName
     * @param module
     * @param set
     */
    public void set_params(int what, String serviceName, String module, Map<String, String> set) {
        // Every set_params call uses the same key shape, so only the what code tells concurrent
        // set requests apart; onSuccess posts the raw response text.
        whatMaps.put("set_params_" + what, what);
        data = new HashMap<String, String>();
        data.put("service", serviceName);
        data.put("module", module);
        // Entries from the caller's map are copied after service and module, so a key named
        // service or module in that map replaces the value set just above.
        for (Map.Entry<String, String> entry : set.entrySet()) {
            data.put(entry.getKey(), entry.getValue());
        }
        MyHttpUtils.httpGet("set_params_" + what, CGI_URL.SET_PARAMS_CGI, data, httpListner);
    }

    /**
     * cgi set_params
     *
     * @param what
     * @param serviceName
     * @param module
     * @param key
     * @param value
     */
    public void set_params(int what, String serviceName, String module, String key, String value) {
        whatMaps.put("set_params_" + what, what);
        data = new HashMap<String, String>();
        data.put("service", serviceName);
        data.put("module", module);
        // The single key and value go into the same map as service and module, so a key of service
        // or module would overwrite those fields.
        data.put(key, value);
        MyHttpUtils.httpGet("set_params_" + what, CGI_URL.SET_PARAMS_CGI, data, httpListner);
    }

    /**
     * cgi control
     *
     * @param what
     * @param command
     * @param param
     */
    public void control(int what, String command, String param) {
        // A successful control call posts an empty message carrying only the what code; the
        // response body is not forwarded.
        whatMaps.put("control_" + what, what);
        data = new HashMap<String, String>();
        data.put("command", command);
        data.put("param", param);
        MyHttpUtils.httpGet("control_" + what, CGI_URL.CONTROL_CGI, data, httpListner);
    }

    /**
     * cgi set_password
     *
     * @param what
     * @param pw1
     * @param pw2
     */
    public void set_password(int what, String pw1, String pw2) {
        whatMaps.put("set_password_" + what, what);
        data = new HashMap<String, String>();
        data.put("pw1", pw1);
        data.put("pw2", pw2);
        // Sent as POST rather than GET, unlike most requests here; on success only an empty
        // message is posted.
        MyHttpUtils.httpPost("set_password_" + what, CGI_URL.SET_PASSWORD_CGI, data, httpListner);
    }

    /**
     * cgi backup
     *
     * @param what
     * @param filename
     */
    public void backup(int what, String filename) {
        whatMaps.put("backup_" + what, what);
        data = new HashMap<String, String>();
        data.put("filename", filename);
        // Backup and restore target the same BACK_UP_CGI endpoint and differ in HTTP method (GET
        // here, POST in restore) and in key prefix, which is what keeps their callbacks apart.
        MyHttpUtils.httpGet("backup_" + what, CGI_URL.BACK_UP_CGI, data, httpListner);
    }

    /**
     * cgi restore
     *
     * @param what
     * @param md5
     */
    public void restore(int what, String md5) {
        whatMaps.put("restore_" + what, what);
        data = new HashMap<String, String>();
        data.put("md5", md5);
        // Success is reported as an empty message under the restore prefix.
        MyHttpUtils.httpPost("restore_" + what, CGI_URL.BACK_UP_CGI, data, httpListner);
    }

    /**
     * cgi upgrade
     *
     * @param what
     * @param mode
     * @param config
     * @param md5
     */
    public void upgrade(int what, String mode, String md5, int config) {
        whatMaps.put("upgrade_" + what, what);
        data = new HashMap<String, String>();
        data.put("mode", mode);
        // The int config is sent as its decimal string, e.g. 1 becomes "1".
        data.put("config", String.valueOf(config));
        // A null md5 is sent as an empty value so the parameter is always present.
        data.put("md5", md5 == null ? "" : md5);
        MyHttpUtils.httpGet("upgrade_" + what, CGI_URL.UPGRADE_CGI, data, httpListner);
    }

    /**
     * cgi wifi_scan
     *
     * @param what
     */
    public void wifi_scan(int what) {
        whatMaps.put("wifi_scan_" + what, what);
        MyHttpUtils.httpGet("wifi_scan_" + what, CGI_URL.WIFI_SCAN_CGI, null, httpListner);
    }

    /**
     * cgi wifi_join
     *
     * @param what
     * @param bssid
     * @param key
     * @param channel
     * @param authmode
     * @param encryptype
     * @param rssi
     * @param ssid
     */
    public void wifi_join(int what, String bssid, String key, String channel, String authmode, String encryptype, String rssi, String ssid) {
        whatMaps.put("wifi_join_" + what, what);
        data = new HashMap<String, String>();
        // All seven connection fields are always sent; only key is replaced by an empty string
        // when null.
        data.put("ssid", ssid);
        data.put("channel", channel);
        data.put("authmode", authmode);
        data.put("encryptype", encryptype);
        data.put("rssi", rssi);
        data.put("bssid", bssid);
        data.put("key", key == null ? "" : key);
        MyHttpUtils.httpGet("wifi_join_" + what, CGI_URL.WIFI_JOIN_CGI, data, httpListner);
    }

    /**
     * cgi test_internet_connected
     */
    @SuppressLint("NewApi")
    public void test_internet_connected(int what, String testType) {
        whatMaps.put("test_internet_connected_" + what, what);
        // A null or empty test type sends the request with no parameters; otherwise the type is
        // passed as the type parameter.
        if (testType == null || TextUtils.isEmpty(testType)) {
            MyHttpUtils.httpGet("test_internet_connected_" + what, CGI_URL.TEST_INTERNET_CONNECTED_CGI, null, httpListner);
        } else {
            data = new HashMap<String, String>();
            data.put("type", testType);
            MyHttpUtils.httpGet("test_internet_connected_" + what, CGI_URL.TEST_INTERNET_CONNECTED_CGI, data, httpListner);
        }
    }

    public void get_Allplugin(int what) {
        whatMaps.put("get_Allplugin_" + what, what);
        // Fetches a fixed remote text file rather than a device CGI; the result is parsed with
        // analizePlugins, the same parser used for get_web_list_plugin.
        MyHttpUtils.httpGet("get_Allplugin_" + what, "http://www.vendor.example/wifi/I370/plugin.txt", null, httpListner);
    }

    public void get_apk_version(int what) {
        whatMaps.put("get_apk_version_" + what, what);
        // Fetches a fixed remote version file; onSuccess parses it with analizeApkVersion.
        MyHttpUtils.httpGet("get_apk_version_" + what, "http://www.vendor.example/wifi/I370/APK/version.txt", null, httpListner);
    }

    public void get_fw_version(int what) {
        whatMaps.put("get_fw_version_" + what, what);
        // Fetches a fixed remote firmware version file; onSuccess parses it with analizeFwVersion.
        MyHttpUtils.httpGet("get_fw_version_" + what, "http://www.vendor.example/wifi/I370/FW/version.txt", null, httpListner);
    }

    public void get_web_list_plugin(int what) {
        whatMaps.put("get_web_list_plugin_" + what, what);
        MyHttpUtils.httpGet("get_web_list_plugin_" + what, CGI_URL.GET_WEB_LIST_PLUGIN_CGI, null, httpListner);
    }

    public long install_plugin(int what, String app_name) {
        whatMaps.put("install_plugin_" + what, what);
        data = new HashMap<String, String>();
        data.put("app_name", app_name);
        // The returned value is the clock time taken right after the request is handed to
        // MyHttpUtils, giving callers a start time for the install.
        MyHttpUtils.httpGet("install_plugin_" + what, CGI_URL.INSTALL_PLUGIN_CGI, data, httpListner);
        return System.currentTimeMillis();
    }

    public void cancle_plugin_down(int what) {
        whatMaps.put("cancle_plugin_down_" + what, what);
        MyHttpUtils.httpGet("cancle_plugin_down_" + what, CGI_URL.CANCEL_PLUGIN_DOWNLOAD_CGI, null, httpListner);
    }

    public void get_install_plugin_status(int what, String app_name) {
        whatMaps.put("get_install_plugin_status_" + what, what);
        data = new HashMap<String, String>();
        data.put("app_name", app_name);
        MyHttpUtils.httpGet("get_install_plugin_status_" + what, CGI_URL.GET_INSTALL_PLUGIN_STATUS_CGI, data, httpListner);
    }

    public long remove_plugin(int what, String app_name) {
        whatMaps.put("remove_plugin_" + what, what);
        data = new HashMap<String, String>();
        data.put("app_name", app_name);
        MyHttpUtils.httpGet("remove_plugin_" + what, CGI_URL.REMOVE_PLUGIN_CGI, data, httpListner);
        // Returns the time taken just after the request is handed over, in the same way as
        // install_plugin.
        return System.currentTimeMillis();
    }

    public void get_ssid_pw(int what, String bsid) {
        whatMaps.put("get_ssid_pw_" + what, what);
        data = new HashMap<String, String>();
        // The argument is sent under the parameter name bssid.
        data.put("bssid", bsid);
        MyHttpUtils.httpGet("get_ssid_pw_" + what, CGI_URL.GET_SSID_PW, data, httpListner);
    }

    public void cancle_connect(int what, String mode) {
        whatMaps.put("cancle_connect_" + what, what);
        data = new HashMap<String, String>();
        data.put("mode", mode);
        MyHttpUtils.httpGet("cancle_connect_" + what, CGI_URL.CANCEL_CONNECT, data, httpListner);
    }

    /**
     * Always sends flag plus seven connection fields, so the device receives a complete set even
     * when the caller supplies none.
     */
    public void pppd_3g(int what, String flag, Map<String, String> datas) {
        whatMaps.put("pppd_3g_" + what, what);
        data = new HashMap<String, String>();
        data.put("flag", flag);
        // With no map, every field is sent as an empty string.
        if (datas == null) {
            data.put("device", "");
            data.put("username", "");
            data.put("password", "");
            data.put("service", "");
            data.put("dailnumber", "");
            data.put("APN", "");
            data.put("PIN", "");
        } else {
            // Each field missing from the caller's map is sent as an empty string; other keys in
            // the map are ignored.
            data.put("device", datas.containsKey("device") ? datas.get("device") : "");
            data.put("username", datas.containsKey("username") ? datas.get("username") : "");
            data.put("password", datas.containsKey("password") ? datas.get("password") : "");
            data.put("service", datas.containsKey("service") ? datas.get("service") : "");
            data.put("dailnumber", datas.containsKey("dailnumber") ? datas.get("dailnumber") : "");
            data.put("APN", datas.containsKey("APN") ? datas.get("APN") : "");
            data.put("PIN", datas.containsKey("PIN") ? datas.get("PIN") : "");
        }
        MyHttpUtils.httpGet("pppd_3g_" + what, CGI_URL.PPPD_3G, data, httpListner);
    }

    /**
     * Shared callback for every request; it works only from the key string, so each key prefix
     * must be matched by exactly one branch below.
     */
    HttpListner httpListner = new HttpListner() {

        @Override
        public void onSuccess(String key, String result) {
            // the ssid password response is not written to the log
            LogUtils.i("key=" + key + "---result=" + (key.startsWith("get_ssid_pw") ? "***" : result));
            // Order matters: the all and plugin variants must be tested before the plain
            // get_properties prefix, because their keys also start with get_properties.
            if (key.startsWith("get_properties_all")) {
                Propertie.All all = AnalyzeJson.instance().analizePropertieAll(result);
                if (all != null) {
                    // If parsing returns null, no message is posted and the caller receives
                    // nothing for this request.
                    handler.sendMessage(handler.obtainMessage(whatMaps.get(key), all));
                }
            } else if (key.startsWith("get_properties_plugin")) {
                Map<String, String> map = AnalyzeJson.instance().analizePropertiePlugin(result);
                if (map != null) {
                    handler.sendMessage(handler.obtainMessage(whatMaps.get(key), map));
                }
            } else if (key.startsWith("get_properties")) {
                Propertie propertie = AnalyzeJson.instance().analizePropertie(result);
                if (propertie != null) {
                    handler.sendMessage(handler.obtainMessage(whatMaps.get(key), propertie));
                }
            } else if (key.startsWith("get_params")) {
                reciverParams(key, result);
            } else if (key.startsWith("get_status_status_upgrade_status")) {
                handler.sendMessage(handler.obtainMessage(whatMaps.get(key), result));
            } else if (key.startsWith("get_status")) {
                handler.sendMessage(handler.obtainMessage(whatMaps.get(key), AnalyzeJson.instance().analizeAllProductState(result)));
            } else if (key.startsWith("get_log")) {
                handler.sendMessage(handler.obtainMessage(whatMaps.get(key), result));
            } else if (key.startsWith("set_params")) {
                handler.sendMessage(handler.obtainMessage(whatMaps.get(key), result));
            } else if (key.startsWith("control")) {
                // Control, set_password, backup and restore post only the what code, with no
                // payload.
                handler.sendEmptyMessage(whatMaps.get(key));
            } else if (key.startsWith("set_password")) {
                handler.sendEmptyMessage(whatMaps.get(key));
            } else if (key.startsWith("backup")) {
                handler.sendEmptyMessage(whatMaps.get(key));
            } else if (key.startsWith("restore")) {
                handler.sendEmptyMessage(whatMaps.get(key));
            } else if (key.startsWith("upgrade")) {
                handler.sendMessage(handler.obtainMessage(whatMaps.get(key), result));
            } else if (key.startsWith("wifi_scan")) {
                handler.sendMessage(handler.obtainMessage(whatMaps.get(key), AnalyzeJson.instance().analizeWifiScanInfo(result)));
            } else if (key.startsWith("wifi_join")) {
                LogUtils.i("----------wifi_join="+result);
                handler.sendMessage(handler.obtainMessage(whatMaps.get(key), result));
            } else if (key.startsWith("test_internet_connected")) {
                handler.sendMessage(handler.obtainMessage(whatMaps.get(key), AnalyzeJson.instance().analizeTestInternetConnected(result)));
            } else if (key.startsWith("get_Allplugin")) {
                handler.sendMessage(handler.obtainMessage(whatMaps.get(key), AnalyzeJson.instance().analizePlugins(result)));
            } else if (key.startsWith("get_apk_version")) {
                handler.sendMessage(handler.obtainMessage(whatMaps.get(key), AnalyzeJson.instance().analizeApkVersion(result)));
            } else if (key.startsWith("get_fw_version")) {
                handler.sendMessage(handler.obtainMessage(whatMaps.get(key), AnalyzeJson.instance().analizeFwVersion(result)));
            } else if (key.startsWith("get_web_list_plugin")) {
                handler.sendMessage(handler.obtainMessage(whatMaps.get(key), AnalyzeJson.instance().analizePlugins(result)));
            } else if (key.startsWith("install_plugin")) {
                handler.sendMessage(handler.obtainMessage(whatMaps.get(key), result));
            } else if (key.startsWith("cancle_plugin_down")) {
                handler.sendMessage(handler.obtainMessage(whatMaps.get(key), result));
            } else if (key.startsWith("get_install_plugin_status")) {
                handler.sendMessage(handler.obtainMessage(whatMaps.get(key), result));
            } else if (key.startsWith("remove_plugin")) {
                handler.sendMessage(handler.obtainMessage(whatMaps.get(key), result));
            } else if (key.startsWith("get_ssid_pw")) {
                handler.sendMessage(handler.obtainMessage(whatMaps.get(key), result));
            } else if (key.startsWith("cancle_connect")) {
                handler.sendMessage(handler.obtainMessage(whatMaps.get(key), result));
            } else if (key.startsWith("pppd_3g")) {
                // Like control, a successful pppd_3g call posts only the what code.
                handler.sendEmptyMessage(whatMaps.get(key));
            } else if (key.startsWith("get_localAddress")) {
                // the response wraps a JSON object in script text; keep only the object
                result = result.substring(result.indexOf("{"), result.lastIndexOf("}") + 1);
                // The trimmed text runs from the first opening brace to the last closing brace
                // inclusive, e.g. a response of var x = {"a":1}; becomes {"a":1}.
                handler.sendMessage(handler.obtainMessage(whatMaps.get(key), AnalyzeJson.instance().analizeLocalAddress(result)));
            }
        }

        // Routes get_params responses by service and module prefix; more specific prefixes must be
        // tested first, e.g. get_params_wifi_shd_network before get_params_wifi_shd, and
        // get_params_pppd_3g before get_params_ppp, which would otherwise also match it.
        public void reciverParams(String key, String result) {
            if (key.startsWith("get_params_wifi_shd_network")) {
                handler.sendMessage(handler.obtainMessage(whatMaps.get(key), AnalyzeJson.instance().analizeWifiShdNetwork(result)));
            } else if (key.startsWith("get_params_wifi_shd_normal")) {
                handler.sendMessage(handler.obtainMessage(whatMaps.get(key), AnalyzeJson.instance().analizeWifiShdNormal(result)));
            } else if (key.startsWith("get_params_wifi_shd_additional")) {
                handler.sendMessage(handler.obtainMessage(whatMaps.get(key), AnalyzeJson.instance().analizeWifiShdAdditional(result)));
            } else if (key.startsWith("get_params_wifi_shd")) {
                handler.sendMessage(handler.obtainMessage(whatMaps.get(key), AnalyzeJson.instance().analizeWifiShd(result)));
            } else if (key.startsWith("get_params_pppd_3g")) {
                handler.sendMessage(handler.obtainMessage(whatMaps.get(key), AnalyzeJson.instance().analizePPP3G(result)));
            } else if (key.startsWith("get_params_plugin")) {
                handler.sendMessage(handler.obtainMessage(whatMaps.get(key), AnalyzeJson.instance().analizeParamsPlugin(result)));
            } else if (key.startsWith("get_params_dhcp")) {
                // As with properties, a null parse result means no message is posted.
                Dhcp dhcp = AnalyzeJson.instance().analizeDhcp(result);
                if (dhcp != null) {
                    handler.sendMessage(handler.obtainMessage(whatMaps.get(key), dhcp));
                }
            } else if (key.startsWith("get_params_timeserver") || key.startsWith("get_params_ppp")) {
                // no message is sent for these responses
            } else if (key.startsWith("get_params_wireless")) {
                handler.sendMessage(handler.obtainMessage(whatMaps.get(key), AnalyzeJson.instance().analizeWireless(result)));
            } else if (key.startsWith("get_params_list_white")) {
                handler.sendMessage(handler.obtainMessage(whatMaps.get(key), AnalyzeJson.instance().analizeWhiteList(result)));
            } else if (key.startsWith("get_params_list_black")) {
                handler.sendMessage(handler.obtainMessage(whatMaps.get(key), AnalyzeJson.instance().analizeBlackList(result)));
            }
        }

        // Failures share one what value, -1, for all requests; arg1 carries the original what
        // code, so handlers must check arg1 to know which request failed.
        @Override
        public void onFaild(String key, int error) {
            Message message = handler.obtainMessage();
            message.what = -1;
            message.arg1 = whatMaps.get(key);
            // The int error code is autoboxed into an Integer object for obj.
            message.obj = error;
            handler.sendMessage(message);
        }

        @Override
        public void onError(String key, Exception error, String errorInfo) {
            // Logs the exception message, or unknow when no exception object was supplied;
            // errorInfo is not logged.
            LogUtils.i("key=" + key + "---errorInfo=" + (error == null ? "unknow" : error.getMessage()));
            Message message = handler.obtainMessage();
            // Exceptions are posted as what -2, with the original code in arg1 and the exception,
            // which may be null, in obj.
            message.what = -2;
            message.arg1 = whatMaps.get(key);
            message.obj = error;
            handler.sendMessage(message);
        }
    };

}
