/*
 * Relays connectivity broadcasts to the NetworkHelper singleton: each CONNECTIVITY_ACTION intent
 * triggers a fresh network-type reading from SignalHelper, which is handed to the listener's
 * onChangeListener.
 */
package com.yang.androidaar.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.yang.androidaar.sigal.SignalHelper;

public class NetBroadcastReceiver extends BroadcastReceiver {

    private static String TAG = "NetBroadcastReceiver";
    public interface NetChangeListener {
        void onChangeListener(int netType);
    }

    public NetChangeListener listener;

    /**
     * Wires each new receiver to the shared NetworkHelper, so by default every reading updates
     * that singleton's stored network type.
     */
    public NetBroadcastReceiver() {
        listener  = NetworkHelper.getIns();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG,"NetBroadcastReceiver changed");
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            int netType = SignalHelper.getIns().getNetWorkType();
            if(listener != null) {
                listener.onChangeListener(netType);
            }
        }
    }
}
