/*
 * Requests a location fix from Android's network and GPS providers on behalf of Unity and sends
 * the outcome back as JSON through MainActivity.callUnityFunc, tagged with the GoogleLoc function
 * name. startLoc checks Google support and location permission, asking for permission if needed,
 * then init clears the previous request, starts a timeout timer and builds two listeners, and each
 * provider that exists and is enabled is subscribed. A listener fix or the timer's
 * last-known-location fallback goes to onLoc, which reports and then calls stopLoc to unregister
 * both listeners, cancel the timer and drop the point list. onPause cancels a request still in
 * progress.
 */
package com.yang.androidaar;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationHelper2 {
    private final String TAG = "--- LocationHelper";
    /**
     * Shared instance created on the first getIns call; MainActivity reaches this class only
     * through getIns.
     */
    static LocationHelper2 instance ;
    /**
     * Function name sent with every result, set to GoogleLoc in the constructor.
     */
    private String mJavaFunc = "";
    /**
     * Fixes for the current request; init creates it and stopLoc nulls it, and onLoc treats null
     * as no active request and reports failure.
     */
    private List<Location> mPointList = null;

    public static LocationHelper2 getIns(){
        if(instance == null){
            instance =  new LocationHelper2();
        }
        return instance;
    }

    public LocationHelper2() {
        mJavaFunc = MainActivity.NativeFunc_GoogleLoc;
    }

    private LocationListener mGpsLocationListener = null;
    private LocationListener mNetworkLocationListener = null;
    private Timer mTimer = null;

    /**
     * mGpsLocationListener is non-null only between init and stopLoc, so Cancel is reported only
     * when a request is in progress.
     */
    public void onPause(){
        if(mGpsLocationListener != null){
            Log.d(TAG, "onPause");
            stopLoc();
            onAction(MyCode.ECode.Cancel, mJavaFunc, "--- 取消定位");
        }
    }

    /**
     * Builds {"code":..,"msg":..}, and callUnityFunc wraps that string again as the msg of
     * {"func":..,"msg":..}, so Unity receives JSON nested as a string; on JSONException nothing is
     * sent.
     */
    protected void onAction(@MyCode.ECode int code, String javaFunc, String msg) {
        try {
            JSONObject rst = new JSONObject();
            rst.put("code", code);
            rst.put("msg", msg);
            MainActivity.callUnityFunc(javaFunc, rst.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * msg is JSON that may carry "timeout" in seconds and is handed unchanged to init.
     */
    public void startLoc(String msg){
        if(!Tools.checkIsSupportGoogle()){
            onAction(MyCode.ECode.NoGoogle, mJavaFunc, "--- 不支持 Google 服务");
            return ;
        }

        // The Runnable may run at once or after the permission dialog, so it checks the
        // permissions again before doing anything.
        checkPermission(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "startLoc 111");
                // Both fine and coarse location must be granted; otherwise NoPermission is
                // reported.
                if(MainActivity.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)&& MainActivity.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION)){
                    if(!isLocationServiceEnable()){
                        Log.d(TAG, "startLoc: locationService is not ok");
                        stopLoc();
                        onAction(MyCode.ECode.LocationFail, mJavaFunc, "--- startLoc, 未开启定位服务");
                    }else {
                        // init calls stopLoc first, so a request already running is torn down
                        // before the new one starts.
                        init(msg);
                        if (mNetworkLocationListener != null && mGpsLocationListener!=null) {
                            Log.d(TAG, "startLoc init ok");
                            LocationManager locationManager = (LocationManager) MainActivity.Instance.getSystemService(Context.LOCATION_SERVICE);// 得到定位管理器对象
                            // A provider is subscribed only if the device has it and it is
                            // enabled; minTime 0 and minDistance 0 ask for every update it
                            // produces.
                            if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
                                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mNetworkLocationListener);
                                }
                            }
                            if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
                                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mGpsLocationListener);
                                }
                            }
                        } else {
                            stopLoc();
                            onAction(MyCode.ECode.LocationFail, mJavaFunc, "--- startLoc, 初始化失败");
                        }
                    }
                }else {
                    Log.d(TAG, "startLoc: permission is not ok");
                    stopLoc();
                    onAction(MyCode.ECode.NoPermission, mJavaFunc, "--- startLoc, 定位授权失败");
                }
            }
        });
    }

    /**
     * Prefers the GPS last-known fix and falls back to the network one; returns null when neither
     * exists. Without permission it reports NoPermission and returns null, so the timeout path
     * then also reports LocationFail from onLoc.
     */
    private Location getLastLocation(){
        Location location = null;
        if(MainActivity.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)&& MainActivity.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION)){
            LocationManager locationManager = (LocationManager) MainActivity.Instance.getSystemService(Context.LOCATION_SERVICE);// 得到定位管理器对象
            // 通过GPS获取位置
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                // 通过WLAN或移动网络(3G/2G)确定的位置（也称作AGPS，辅助GPS定位。主要用于在室内或遮盖物（建筑群或茂密的深林等）密集的地方定位）
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        }else{
            Log.d(TAG, "startLoc: permission is not ok");
            onAction(MyCode.ECode.NoPermission, mJavaFunc, "--- startLoc, 定位授权失败");
        }
        return location;
    }

    private void init(String msg){
        Log.d(TAG, "init: jsonMsg:" + msg);
        stopLoc();
        mPointList = new ArrayList<>();

        // Default of 5 seconds, kept when msg is not valid JSON, has no "timeout", or gives a
        // value of 0 or less.
        int time = 5;
        try {
            JSONObject jo = new JSONObject(msg);
            time = jo.getInt("timeout");
            if(time <= 0) {
                time = 5;
            }
        }catch (Exception ex){
            Log.e(TAG, "--- JSONObject error:"+ex.getMessage());
        }
        // Seconds to milliseconds, e.g. timeout 8 gives 8000 ms.
        time *= 1000;
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Log.d(TAG, "Timeout 66666666666: " );
                // Timeout fallback: report whatever fix the providers last cached, which may be
                // null.
                Location loc = getLastLocation();
                onLoc(loc,"Timeout");
            }
        };
        mTimer = new Timer();
        // The task runs on the Timer's own thread; because onLoc calls stopLoc, which cancels this
        // timer, the repeat normally never fires.
        mTimer.schedule(task, time, time); // 延时 time 毫秒后执行，之后每 time 毫秒执行一次

        // Only onLocationChanged changes state; the other callbacks just log.
        mGpsLocationListener = new LocationListener() {
            // Provider的状态在可用、暂时不可用和无服务三个状态直接切换时触发此函数
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                Log.d(TAG, String.format("--- onStatusChanged mGpsLocationListener, provider:%s", provider));
            }

            // Provider被enable时触发此函数，比如GPS被打开
            @Override
            public void onProviderEnabled(String provider) {
                Log.d(TAG, String.format("--- onProviderEnabled mGpsLocationListener, provider:%s", provider));
            }

            // Provider被disable时触发此函数，比如GPS被关闭
            @Override
            public void onProviderDisabled(String provider) {
                Log.d(TAG, String.format("--- onProviderDisabled mGpsLocationListener, provider:%s", provider));
            }

            // 当坐标改变时触发此函数，如果Provider传进相同的坐标，它就不会被触发
            @Override
            public void onLocationChanged(Location location) {
                onLoc(location, "Gps");
            }
        };

        // Same as the GPS listener, but results are tagged "Network".
        mNetworkLocationListener = new LocationListener() {
            // Provider的状态在可用、暂时不可用和无服务三个状态直接切换时触发此函数
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                Log.d(TAG, String.format("--- onStatusChanged mNetworkLocationListener, provider:%s", provider));
            }

            // Provider被enable时触发此函数，比如GPS被打开
            @Override
            public void onProviderEnabled(String provider) {
                Log.d(TAG, String.format("--- onProviderEnabled mNetworkLocationListener, provider:%s", provider));
            }

            // Provider被disable时触发此函数，比如GPS被关闭
            @Override
            public void onProviderDisabled(String provider) {
                Log.d(TAG, String.format("--- onProviderDisabled mNetworkLocationListener, provider:%s", provider));
            }

            // 当坐标改变时触发此函数，如果Provider传进相同的坐标，它就不会被触发
            @Override
            public void onLocationChanged(Location location) {
                onLoc(location, "Network");
            }
        };
    }

    /**
     * Synchronized with onLoc so a report and a teardown cannot interleave. Each resource is
     * released only when present and then nulled, so repeated calls only clear the list again.
     */
    public synchronized void stopLoc() {
        mPointList = null;
        LocationManager locationManager = (LocationManager) MainActivity.Instance.getSystemService(Context.LOCATION_SERVICE);// 得到定位管理器对象
        if(mNetworkLocationListener != null) {
            locationManager.removeUpdates(mNetworkLocationListener);
            mNetworkLocationListener = null;
        }

        if(mGpsLocationListener != null){
            locationManager.removeUpdates(mGpsLocationListener);
            mGpsLocationListener = null;
        }

        if(mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Runs run immediately when both permissions are held; otherwise asks ActivityMgr for both
     * with request code 31004. perRun ignores the CPerReq it receives and simply calls run, which
     * is why startLoc's Runnable checks again.
     */
    private void checkPermission(Runnable run){
        boolean perm = MainActivity.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)&& MainActivity.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION);

        ActivityMgr.PerRunnable perRun = new ActivityMgr.PerRunnable() {
            @Override
            public void run(ActivityMgr.CPerReq perReq) {
                run.run();
            }
        };

        if(perm){
            //已经拥有权限
            Log.d(TAG, "checkPermission: permission is ok");
            run.run();
        }else{
            Log.d(TAG, "checkPermission: permission is not ok");
            String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            ActivityMgr.getIns().reqPermissions(perms, 31004, perRun);
        }
    }

    /**
     * True when either GPS or network location is switched on.
     */
    private boolean isLocationServiceEnable() {
        LocationManager locationManager = (LocationManager) MainActivity.Instance.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gps || network;
    }

    /**
     * Appends the fix and sends the whole list. Since init creates a fresh list and stopLoc ends
     * the request, the list normally holds one point. E.g. a GPS fix at 31.2304, 121.4737 sends
     * code Succ with msg [{"lat":31.2304,"lon":121.4737,"msg":"Gps"}].
     */
    private synchronized void onLoc(Location location, String msg) {
        if (location != null && mPointList != null) {
            Log.d(TAG, String.format("--- type:%s, onLocationResult, lat:%.6f, lon:%.6f", msg, location.getLatitude(), location.getLongitude()));
            String reverseGeocodingUrl = String.format("https://maps.googleapis.com/maps/api/geocode/json?latlng=%.6f,%.6f&key=YOUR_API_KEY&tdsourcetag=s_pcqq_aiomsg", location.getLatitude(), location.getLongitude());
            mPointList.add(location);

            try {
                JSONArray arrayObj = new JSONArray();
                for (Location l : mPointList) {
                    JSONObject pointObj = new JSONObject();
                    pointObj.put("lat", l.getLatitude());
                    pointObj.put("lon", l.getLongitude());
                    // Every point is tagged with the source of the current call, not the source it
                    // came from.
                    pointObj.put("msg", msg);

                    arrayObj.put(pointObj);
                }
                onAction(MyCode.ECode.Succ, mJavaFunc, arrayObj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                onAction(MyCode.ECode.JsonError, mJavaFunc, "--- json error");
            }
        } else {
            // Reached for a null fix or when no request is active, e.g. a second callback after
            // stopLoc already ran.
            onAction(MyCode.ECode.LocationFail, mJavaFunc, "location == null");
        }
        // Runs on every path, so a single report ends the request.
        stopLoc();
    }
}
