/*
 * Sends a one-time launch report. doReport reads PackCfg.json from assets, builds a URL and a JSON
 * body from it, and posts them through tryReport unless a Report.txt marker file already exists.
 * An HTTP 200 response writes that marker, so later launches skip reporting, while other responses
 * are retried. Every method depends on MainActivity.Instance being set beforehand.
 */
package com.yang.androidaar;

import android.util.Log;

import com.yang.androidaar.tool.HttpHelper;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchReport {
    private final String TAG = "LaunchReport";
    static LaunchReport instance;
    private int failTryTotal = 3;
    /**
     * Counts retries already made. It is never reset, so all report attempts of the single
     * instance share it.
     */
    private int failTryCnt = 0;

    public static LaunchReport getIns(){
        if( instance == null ){
            instance = new LaunchReport();
        }

        return instance;
    }

    public void doReport(){                 //执行
        try{
            String content = Tools.getAssetsFileStr(MainActivity.Instance, "PackCfg.json");
            if( "".equals(content) ){
                return;
            }

            // The marker is written only after a 200 response, so its presence means a report
            // already succeeded.
            File f = Tools.getFile(MainActivity.Instance, "Report.txt");
            if( f.exists() ){
                Log.d(TAG, "--- is already report.");
                return;
            }

            Log.d(TAG, "--- loadCfg, content:\n"+content);
            JSONObject jo = new JSONObject(content);

            String url = getReportUrl(jo);
            String report = getReport(jo);

            // An empty string from either helper means a JSONException was caught, so nothing is
            // sent.
            if( !"".equals(url) && !"".equals(report) ){
                tryReport(url, report);
            }
        }catch (Exception e){
            Log.e(TAG, "--- doReport, err:"+e.getMessage());
        }
    }

    public void tryReport(final String url, final String report){       //尝试上报
        HttpHelper.postJson(url, report, new HttpHelper.HttpRunnable() {
            @Override
            public void run(HttpHelper.SHttp sh) {
                if( sh.code == HttpURLConnection.HTTP_OK ){
                    Log.d(TAG, String.format("--- tryReport success, failTryCnt:%d", failTryCnt));
                    //---上报成功写入标识文件
                    try {
                        Tools.writeFile(MainActivity.Instance, "Report.txt", "Nice to meet you.");
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                }else{
                    Log.d(TAG, String.format("--- tryReport fail, failTryCnt:%d, failTryTotal:%d", failTryCnt, failTryTotal));
                    //---失败后再次上报
                    if( failTryCnt < failTryTotal ){
                        // With failTryTotal at 3, one first post plus three retries gives four
                        // posts at most. Later doReport calls still post once but no longer retry.
                        failTryCnt++;

                        tryReport(url, report);
                    }
                }
            }
        });
    }

    public String getReport(JSONObject jo){         //上报格式
        String androidId = Tools.getDeviceId(MainActivity.Instance);

        String report = "";
        try {
            JSONObject joNew = new JSONObject();
            // getInt throws if Plat, Os or Appid is missing or not numeric, which leaves the
            // report empty.
            joNew.put("Plat", jo.getInt("Plat"));
            joNew.put("Os", jo.getInt("Os"));
            joNew.put("Appid", jo.getInt("Appid"));
            joNew.put("Deviceid", androidId);

            report = joNew.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return report;
    }

    public String getReportUrl(JSONObject jo){       //上报url
        String url = "";
        try{
            // getString throws when ReportUrl is absent, so the caller gets an empty url.
            url = jo.getString("ReportUrl");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return url;
    }
}
