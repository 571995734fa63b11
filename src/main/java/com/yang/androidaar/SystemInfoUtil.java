package com.yang.androidaar;

import android.os.Build;
import android.util.Log;

import org.json.JSONObject;

/**
 * Writes the device's facts to sysInfo.txt as one JSON object, for Unity to read.
 */
public class SystemInfoUtil {
    static final String TAG = "--- SystemInfoUtil";

    public static void dumpAllSysInfo() {
        try {
            JSONObject info = new JSONObject();
            info.put("deviceId", Tools.getDeviceId(MainActivity.Instance));
            info.put("brand", Build.BRAND);
            info.put("model", Build.MODEL);
            info.put("release", Build.VERSION.RELEASE);
            info.put("sdk", Build.VERSION.SDK_INT);
            Tools.writeFile(MainActivity.Instance, MainActivity.File_SysInfo, info.toString());
        } catch (Exception e) {
            Log.e(TAG, "--- dumpAllSysInfo, err:" + e.getMessage());
        }
    }
}
