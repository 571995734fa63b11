/*
 * Sends a JSON body by HTTP POST on a new background thread per call and reports the outcome
 * through an optional callback. The callback runs on that worker thread. It receives the HTTP
 * status code on success, or -1 when an IOException occurs. Other exceptions are only logged, and
 * the callback is not invoked. Once a connection has been opened, it is disconnected in the
 * finally block.
 */
package com.yang.androidaar.tool;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpHelper {
    
    private static final String TAG = "--- HttpHelper";
    
    public static class SHttp {
        public int code;            // -1:异常, 其他:http协议code
        public String msg;            // 消息
    }
    
    /**
     * 将java对象返回到HttpRunnable中，由用户自己解析
     * */
    public interface HttpRunnable {
        /**
         * Called on the request's worker thread, not on the thread that called postJson.
         */
        void run(SHttp sh);
    }
    
    public static void postJson(final String reqUrl, final String json, final HttpRunnable cb) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    URL url = new URL(reqUrl);
                    // 添加HTTP请求头信息
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    conn.setRequestProperty("Accept", "application/json");
                    conn.setRequestMethod("POST");
                    // Connect and read each time out after 10 seconds, which surfaces as an
                    // IOException and so as code -1.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setUseCaches(false);
                    // 添加请求数据
                    OutputStream out = conn.getOutputStream();
                    DataOutputStream dos = new DataOutputStream (out);
                    dos.write(json.getBytes(StandardCharsets.UTF_8));
                    dos.flush();
                    dos.close();
                    out.close();
                    // 发送请求 获取服务器返回信息
                    conn.connect();
    
                    if (cb != null) {
                        SHttp sh = new SHttp();
                        // Only code is filled in on this path; msg stays null.
                        sh.code = conn.getResponseCode();
                        if (conn.getResponseCode()==HttpURLConnection.HTTP_OK){
                            Log.d(TAG, "--- conn.getResponseCode() == 200");
                        }
                        cb.run(sh);
                    }
                }
                catch (IOException err) {
                    Log.e(TAG, "---  IOException err:"+err.getMessage());
                    if (cb != null) {
                        SHttp sh = new SHttp();
                        sh.code = -1;
                        // Callback errors here are caught so they do not escape the thread; a
                        // RuntimeException from the success-path callback instead reaches the
                        // generic catch below and is only logged.
                        try {
                            cb.run(sh);
                        }
                        catch (Exception cbErr) {
                            Log.e(TAG, "---  cbErr:"+cbErr.getMessage());
                        }
                    }
                    
                }
                catch (Exception err) {
                    Log.e(TAG, "--- Exception err:"+err.getMessage());
                }
                finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }
}
