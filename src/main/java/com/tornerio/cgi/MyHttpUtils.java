/*
 * Sends HTTP POST and GET requests on background threads and reports each outcome to a
 * caller-supplied listener. The static httpPost and httpGet helpers take the shared instance from
 * instances() and start a Post or Get thread on it. Each thread reads encoderType and both
 * timeouts from that shared instance when it runs, so settings changed on the singleton affect
 * later requests. Each thread builds its own DefaultHttpClient, treats status 200 as success, and
 * sends any other status or an exception to the listener's other callbacks, all on the worker
 * thread.
 */
package com.tornerio.cgi;

import android.annotation.SuppressLint;

import com.lidroid.xutils.util.LogUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 * @category 项目中的封装的httpUtils
 *
 */
public class MyHttpUtils {

    /**
     * Created lazily by instances() and never replaced, so every static helper shares one encoding
     * and one pair of timeouts.
     */
    private static MyHttpUtils myHttpUtils = null;
    /**
     * HttpClient reads both timeouts as milliseconds, so 30000 means 30 seconds. SO_TIMEOUT limits
     * each wait for response data; CONNECTION_TIMEOUT limits connection setup.
     */
    public int configSoTimeout = 30000;
    public int configTimeout = 30000;
    
    public MyHttpUtils() {

    }

    public static MyHttpUtils instances() {

        if (myHttpUtils == null)
            myHttpUtils = new MyHttpUtils();

        return myHttpUtils;
    }

    public final String UTF8 = "UTF-8";
    public final String GBK = "GBK";
    public final String GB2312 = "GB2312";

    /**
     * Charset for the POST form body and for decoding every response body. GET query values are
     * always encoded as UTF-8, whatever this holds.
     */
    private String encoderType = UTF8;

    /**
     * 设置HTTP的编码格式,默认的是utf-8
     *
     * @param encoderType
     */
    @SuppressLint("NewApi")
    public void setEncoderType(String encoderType) {
        // A null or empty name keeps the previous charset. An unknown name is not rejected here;
        // it only fails when a request uses it, and that failure reaches onError.
        if (encoderType == null || encoderType.isEmpty())
            return;

        this.encoderType = encoderType;
    }
    
    public void setConfigSoTimeout(int configSoTimeout) {
        this.configSoTimeout = configSoTimeout;
    }
    
    public void setConfigTimeout(int configTimeout) {
        this.configTimeout = configTimeout;
    }

    /**
     * Returns at once; the request runs on a new thread, so listener callbacks never arrive on the
     * caller's thread.
     */
    public static void httpPost(String key, String url, Map<String, String> map, HttpListner listner) {
        instances().new Post(key, url, map, listner).start();
    }

    public static void httpGet(String key, String url, Map<String, String> map, HttpListner listner) {
        instances().new Get(key, url, map, listner).start();
    }


    public void xutilsPost() {

    }

    class Post extends Thread {

        private HttpListner httpListner;
        private String url;
        private Map<String, String> data;
        private String key;

        public Post(String key, String url, Map<String, String> data,
                    HttpListner httpListner) {
            this.url = url;
            this.data = data;
            this.httpListner = httpListner;
            this.key = key;
        }

        @Override
        public void run() {
            super.run();
            myPost(url, data, httpListner);
        }

        /**
         * With a null or empty url or a null listener the request is dropped silently and no
         * callback fires.
         */
        public void myPost(String url, Map<String, String> data, HttpListner httpListner) {
            if (url == null || url.equals("") || httpListner == null) {
                return;
            }

            List<NameValuePair> params = new ArrayList<NameValuePair>();

            try {
                // A null or empty map still sends a POST, just with an empty form body. Pair order
                // follows the map's iteration order.
                if (data != null && !data.isEmpty()) {
                    Iterator<Entry<String, String>> iterator = data.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Entry<String, String> entry = iterator.next();
                        NameValuePair nameValuePair = new BasicNameValuePair(entry.getKey(), entry.getValue());
                        params.add(nameValuePair);
                    }
                }

                HttpPost httpPost = new HttpPost(url);

                // Form-encodes the pairs with encoderType; for example {name: "a b"} becomes the
                // body "name=a+b".
                HttpEntity httpEntity = new UrlEncodedFormEntity(params, encoderType);
                httpPost.setEntity(httpEntity);

                /**
                 *  网络请求的配置
                 *
                 */
                HttpClient httpClient = new DefaultHttpClient();
                httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, configTimeout);
                httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, configSoTimeout);

                HttpResponse httpResponse = httpClient.execute(httpPost);

                // Only 200 counts as success. Any other code, 201 or 204 included, goes to
                // onFaild, and the response body is not read.
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    String content = EntityUtils.toString(httpResponse.getEntity(), encoderType);
                    httpListner.onSuccess(key, content);
                } else {
                 
                    httpListner.onFaild(key, httpResponse.getStatusLine().getStatusCode());
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                httpListner.onError(key, e, e.getMessage());
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                httpListner.onError(key, e, e.getMessage());
            } catch (ParseException e) {
                e.printStackTrace();
                httpListner.onError(key, e, e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
                httpListner.onError(key, e, e.getMessage());
            }
        }
    }

    class Get extends Thread {

        private HttpListner httpListner;
        private String url;
        private Map<String, String> data;
        private String key;

        public Get(String key, String url, Map<String, String> data,
                   HttpListner httpListner) {
            this.url = url;
            this.data = data;
            this.httpListner = httpListner;
            this.key = key;
        }

        @Override
        public void run() {
            super.run();
            myGet(url, data, httpListner);
        }

        public void myGet(String url, Map<String, String> data, HttpListner httpListner) {
            // Applies the same guard as Post: a bad url or a null listener means no request and no
            // callback.
            if (url != null && !url.equals("") && httpListner != null) {
                String Url = url;
                String addData = null;
                try {
                    if (data != null && !data.isEmpty()) {
                        Iterator<Entry<String, String>> iterator = data.entrySet().iterator();

                        while (iterator.hasNext()) {
                            Entry<String, String> entry = iterator.next();
                            if (addData == null) {
                                addData = "?" + entry.getKey() + "=" + URLEncoder.encode(entry.getValue(), "UTF-8");
                            } else {
                                addData += "&" + entry.getKey() + "=" + URLEncoder.encode(entry.getValue(), "UTF-8");
                            }
                        }

                        // The query is appended only for a non-empty map; otherwise the url is
                        // requested unchanged.
                        Url += addData;
                    }

                    // The logged URL includes every query value.
                    LogUtils.i("-----get=" + Url);
                    HttpGet httpGet = new HttpGet(Url);

                    /**
                     *  网络请求的配置
                     *
                     */
                    HttpClient httpClient = new DefaultHttpClient();
                    httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, configTimeout);
                    httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, configSoTimeout);

                    HttpResponse httpResponse = httpClient.execute(httpGet);
                    // Uses the same status rule as Post, and the body is decoded with encoderType.
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        String content = EntityUtils.toString(httpResponse.getEntity(), encoderType);
                        httpListner.onSuccess(key, content);
                    } else {
                       
                        httpListner.onFaild(key,httpResponse.getStatusLine().getStatusCode());
                        
                    }

                } catch (Exception e) {

                    // Every Exception, runtime ones included, becomes onError here, with no stack
                    // trace printed.
                    httpListner.onError(key, e, e == null ? "" : e.getMessage());

                }
            }
        }
    }

    /**
     * The key passed to httpPost or httpGet comes back unchanged in each callback, so one listener
     * can tell concurrent requests apart. Callbacks run on the worker thread.
     */
    public static interface HttpListner {
        public void onFaild(String key, int statuscode);

        public void onError(String key, Exception exception, String message);

        public void onSuccess(String key, String content);
    }



}
