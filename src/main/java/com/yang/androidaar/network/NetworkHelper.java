/*
 * Tracks the current network type and pushes changes out as JSON. StartNetChangeListener sets the
 * callback name, registers a NetBroadcastReceiver on Android N and later, and takes an immediate
 * reading. Each reading then flows through onChangeListener, which updates netType only when the
 * type differs and, while a callback name is set, sends the connect flag and type name to
 * MainActivity.callUnityPerFunc. StopNetChangeListener unregisters the receiver and clears the
 * name; after that, readings still update netType but nothing is sent.
 */
package com.yang.androidaar.network;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.Log;

import com.yang.androidaar.MainActivity;
import com.yang.androidaar.sigal.SignalHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkHelper implements NetBroadcastReceiver.NetChangeListener  {

    private static NetworkHelper _instance = null;
    private final String TAG = "NetworkHelper";

    private String javaChangeFunc;
    /**
     * Holds the last reported type; it starts at Java's default 0, so the first reading counts as
     * a change only if it differs from 0.
     */
    private int netType;
    NetBroadcastReceiver netBroadcastReceiver;

    /**
     * Lazily created singleton; each NetBroadcastReceiver fetches it here as its listener.
     */
    public static NetworkHelper getIns() {
        if (_instance == null) {
            _instance = new NetworkHelper();
        }
        return _instance;
    }

    public void StartNetChangeListener()
    {
        Log.d(TAG,"StartNetChangeListener");
        javaChangeFunc = "NetStateChange";
        // Runtime registration happens only on API 24 and above; below that nothing is registered
        // here and only the CheckNet call that follows runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            netBroadcastReceiver = new NetBroadcastReceiver();
            MainActivity.Instance.registerReceiver(netBroadcastReceiver, intentFilter);
        }
        CheckNet();
    }

    public void CheckNet()
    {
        onChangeListener(SignalHelper.getIns().getNetWorkType());
    }

    public boolean isNetConnect()
    {
        if(netType == SignalHelper.ENetType.Mobile)
        {
            return true;
        }
        else if(netType == SignalHelper.ENetType.Wifi)
        {
            return true;
        }

        return false;
    }

    public String getNetTypeName()
    {
        if(netType == SignalHelper.ENetType.Mobile)
        {
            return "Mobile";
        }
        else if(netType == SignalHelper.ENetType.Wifi)
        {
            return "Wifi";
        }

        return "None";
    }

    public void StopNetChangeListener()
    {
        Log.d(TAG,"StopNetChangeListener");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if(netBroadcastReceiver != null) {
                try{
                    MainActivity.Instance.unregisterReceiver(netBroadcastReceiver);
                    netBroadcastReceiver = null;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        javaChangeFunc = null;
    }

    @Override
    public void onChangeListener(int netInfoType) {

        Log.d(TAG,"onChangeListener: " + netInfoType);
        // Duplicate readings are dropped: a Wifi reading while netType already holds Wifi sends
        // nothing, while a switch to Wifi sends {"net_connect":true,"type":"Wifi"}.
        if(netType != netInfoType){
            Log.w(TAG, String.format("network change from %d to %d", netType, netInfoType));
            netType = netInfoType;
            if(javaChangeFunc != null) {
                try {
                    JSONObject jsonValue = new JSONObject();
                    jsonValue.put("net_connect",isNetConnect());
                    jsonValue.put("type",getNetTypeName());
                    MainActivity.callUnityPerFunc(javaChangeFunc, jsonValue.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG,"onChangeListener Json 数据构建失败："+e.toString());
                }
            }
        }
    }
}
