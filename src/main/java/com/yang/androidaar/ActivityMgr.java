package com.yang.androidaar;

import android.content.Intent;
import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Starts activities for a result and asks for permissions, and runs the runnable registered under
 * the request code when its answer reaches MainActivity. Codes nobody registered are ignored.
 */
public class ActivityMgr {
    static final String TAG = "--- ActivityMgr";
    static ActivityMgr instance;

    public static ActivityMgr getIns() {
        if (instance == null) {
            instance = new ActivityMgr();
        }
        return instance;
    }

    public interface ActRunnable {
        void run(CActReq actReq);
    }

    public interface PerRunnable {
        void run(CPerReq perReq);
    }

    public static class CActReq {
        public int requestCode;
        public int resultCode;
        public Intent data;

        @Override
        public String toString() {
            return String.format("requestCode:%d, resultCode:%d, data:%s", requestCode, resultCode, data);
        }
    }

    public static class CPerReq {
        public int requestCode;
        public String[] permissions;
        public int[] grantResults;

        @Override
        public String toString() {
            return String.format("requestCode:%d, permissions:%s, grantResults:%s", requestCode,
                    Arrays.toString(permissions), Arrays.toString(grantResults));
        }
    }

    private final HashMap<Integer, ActRunnable> mActRunnables = new HashMap<>();
    private final HashMap<Integer, PerRunnable> mPerRunnables = new HashMap<>();

    public void startActForResult(Intent intent, int requestCode, ActRunnable runnable) {
        mActRunnables.put(requestCode, runnable);
        MainActivity.Instance.startActivityForResult(intent, requestCode);
    }

    public void reqPermissions(String[] permissions, int requestCode, PerRunnable runnable) {
        mPerRunnables.put(requestCode, runnable);
        MainActivity.reqPermissions(permissions, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActRunnable runnable = mActRunnables.remove(requestCode);
        if (runnable == null) {
            return;
        }
        CActReq actReq = new CActReq();
        actReq.requestCode = requestCode;
        actReq.resultCode = resultCode;
        actReq.data = data;
        Log.d(TAG, "--- onActivityResult, " + actReq);
        runnable.run(actReq);
    }

    public void onReqPerResult(int requestCode, String[] permissions, int[] grantResults) {
        PerRunnable runnable = mPerRunnables.remove(requestCode);
        if (runnable == null) {
            return;
        }
        CPerReq perReq = new CPerReq();
        perReq.requestCode = requestCode;
        perReq.permissions = permissions;
        perReq.grantResults = grantResults;
        Log.d(TAG, "--- onReqPerResult, " + perReq);
        runnable.run(perReq);
    }
}
