/*
 * Reports a single 0–4 signal level for whichever network is active, through a lazily created
 * singleton. The constructor reads MainActivity.Instance, so that activity must exist before the
 * first getIns call; it also fetches the Wi-Fi, telephony and connectivity services. Mobile
 * strength is not read on demand. Instead, a PhoneStateListener registered by start/onResume and
 * removed by stop/onPause caches the converted level in mPhoneLevel whenever signal strength
 * changes. getLevel picks either the Wi-Fi RSSI or that cached value, according to the active
 * network type, and check forwards the result as a string through MainActivity.callUnityFunc.
 */
package com.yang.androidaar.sigal;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.yang.androidaar.MainActivity;

public class SignalHelper {
    static final String TAG = "--- signal";
    /**
     * Annotation types used only as holders of int constants and as markers on int values, giving
     * an enum-like set without an enum class.
     */
    public @interface ENetType {
        int None = 0;                // 无网络
        int Wifi = 1;                // Wifi
        int Mobile = 2;            // 手机网络
        
    }
    
    public @interface ESignalLevel {
        int NoneOrUnkonwn = 0;                // 无信号或者无效信号
        int Poor = 1;            // 差
        int Moderate = 2;        // 一般
        int Good = 3;            // 好
        int Greate = 4;            // 优秀
    }
    
    /**
     * Created by the first getIns call; later calls return the same object, so the services and
     * listener are fetched once.
     */
    static SignalHelper instance;
    public static SignalHelper getIns() {
        if (instance == null) {
            instance = new SignalHelper();
        }
        return instance;
    }
    
    Activity mActivity = null;
    Context mContext = null;
    PhoneStateListener mPhoneStateListener = null;
    WifiManager mWifiManager = null;
    TelephonyManager mTelephonyManager = null;
    ConnectivityManager mConnectivityManager = null;
    
    /**
     * Starts at Greate, so until the listener receives its first signal callback a mobile
     * connection reports the top level.
     */
    int mPhoneLevel = ESignalLevel.Greate;
    PhoneSignalStrenth mPhoneSignalStrenth = null;
    private SignalHelper() {
        mActivity = MainActivity.Instance;
        mContext = mActivity.getApplicationContext();
        
        // WifiManager 获取wifi系统服务
        mWifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
        // 获取电话管理服务
        mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // 获取连接管理服务
        mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        mPhoneSignalStrenth = new PhoneSignalStrenth();
        // 声明手机状态监听
        mPhoneStateListener = new PhoneStateListener(){
            //获取电话运营商状态
            @Override
            public void onServiceStateChanged(ServiceState serviceState) {
                super.onServiceStateChanged(serviceState);
                Log.d("--- ccc", "--- onServiceStateChanged, serviceState:" + serviceState.getState());
            }
            
            //获取手机信号值
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                super.onSignalStrengthsChanged(signalStrength);
                // Runs only while registered with LISTEN_SIGNAL_STRENGTHS; the value stored here
                // is what getMobileLevel later returns.
                mPhoneLevel = mPhoneSignalStrenth.myConvertLevel(signalStrength);
            }
        };
        
        
    }
    
    @ENetType
    public int getNetWorkType(){
        // 1、检查网络是否联接
        @ENetType
        int type = ENetType.None;                // 无网络
        // 获取网络的链接情况
        NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
        // No active network, or one that is not connected, reports None.
        if (info == null || ! info.isConnected()) {
            return type;
        }
        
        String name = info.getTypeName();
        Log.d(TAG, "--- getNetWorkType, name:" + name);
        // Compared case-insensitively against the type name; any other type name leaves the result
        // None.
        if (name.equalsIgnoreCase("WIFI")) {
            type = ENetType.Wifi;
        }
        else if(name.equalsIgnoreCase("MOBILE")){
            type = ENetType.Mobile;
        }
        return type;
    }
    
    
    
    
    
    @ESignalLevel
    private int getWifiLevel() {
        // 该值可以获取到信号强度 信号一般在-100 -- 0 之间 0当然是最大值
        int rssi = mWifiManager.getConnectionInfo().getRssi();
        int level = ESignalLevel.NoneOrUnkonwn;
        // RSSI is in dBm; e.g. -65 falls in the second band and gives Good. A positive value or
        // anything below -100 lands in NoneOrUnkonwn.
        if (rssi <= 0 && rssi >= -60) {
            level = ESignalLevel.Greate;        // 强
        }
        else if (rssi < -60 && rssi >= -70) {
            level = ESignalLevel.Good;            // 较好
        }
        else if (rssi < -70 && rssi >= -80) {
            level = ESignalLevel.Moderate;        // 一般
        }
        else if (rssi < -80 && rssi >= -100) {
            level = ESignalLevel.Poor;        // 弱
        }
        else{
            level = ESignalLevel.NoneOrUnkonwn;                // 无或未知
        }
        
        Log.d(TAG, "--- getWifiLevel:" + level);
        return level;
    }
    
    @ESignalLevel
    private int getMobileLevel() {
        Log.d(TAG, "--- getMobileLevel:" + mPhoneLevel);
        return mPhoneLevel;
    }
    
    
    public int getLevel() {
        int netType = getNetWorkType();
        int level = ESignalLevel.NoneOrUnkonwn;
        
        switch (netType){
            case ENetType.Wifi:
                level = getWifiLevel();
                break;
            case ENetType.Mobile:
                // Returns the cached listener value, not a fresh reading.
                level = getMobileLevel();
                break;
            // No network keeps the NoneOrUnkonwn default.
            case ENetType.None:
                break;
            default:
                Log.e(TAG, "--- 未知网络类型:"+netType );
                break;
        }
    
        Log.d(TAG, "--- getLevel, level:" + level);
        return level;
    }
    
    public void check(){
        // The level is sent as its decimal string, e.g. "3", under the name SigalCheck.
        MainActivity.callUnityFunc("SigalCheck", String.valueOf(getLevel()));
    }
    
    public void start(){
        onResume();
    }
    
    public void stop(){
        onPause();
    }
    
    /**
     * Unregisters the listener by re-listening with LISTEN_NONE, so mPhoneLevel keeps its last
     * value until onResume.
     */
    public void onPause() {
        //注销
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
    }
    /**
     * The mask requests signal-strength callbacks only, so the listener's onServiceStateChanged is
     * not triggered by this registration.
     */
    public void onResume() {
        // 注册
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }
}
