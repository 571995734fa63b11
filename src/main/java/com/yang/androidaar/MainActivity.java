/*
 * Unity activity that bridges C# and native helpers. Unity calls its public methods by name with
 * one JSON string, and each forwards to a helper singleton. Replies go back through callUnityFunc,
 * which wraps the function name and message as JSON and sends it with UnitySendMessage to the
 * GameObject and method registered by SetCallArgs; callUnityPerFunc does the same for the pair set
 * by SetPersistCallArgs. The static Instance, set in onCreate, gives helpers a context for
 * services, resources and permission checks. Activity results go to ActionFacebook, ActionGoogle
 * and ActivityMgr, and permission results go to ActivityMgr.
 */
package com.yang.androidaar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.yang.androidaar.action.ActionFacebook;
import com.yang.androidaar.action.ActionGoogle;
import com.yang.androidaar.action.ActionShareToOthers;
import com.yang.androidaar.action.ActionWhatApp;
import com.yang.androidaar.firebase.FirebaseHelper;
import com.yang.androidaar.network.NetworkHelper;
import com.yang.androidaar.pay.PaytmHelper;
import com.yang.androidaar.photo.AliyunOSSHelper;
import com.yang.androidaar.photo.PhotoManager;
import com.yang.androidaar.sigal.SignalHelper;
import com.yang.androidaar.views.SplashHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {

    /**
     * Set at the start of onCreate; static helpers such as checkPermission and GetStringVaule
     * dereference it, so they need onCreate to have run.
     */
    public static Activity Instance = null;

    /**
     * These names go in the "func" field of replies so Unity can tell which request a message
     * answers; most match the bridge method names below.
     */
    public static final String NativeFunc_SignInGoogle = "SignInGoogle";
    public static final String NativeFunc_SignInFacebook = "SignInFacebook";
    public static final String NativeFunc_SignOutGoogle = "SignOutGoogle";
    public static final String NativeFunc_SignOutFacebook = "SignOutFacebook";
    public static final String NativeFunc_QueryItemList = "QueryItemList";
    public static final String NativeFunc_QueryPurchase = "QueryPurchase";

    public static final String NativeFunc_Purchase = "Purchase";
    public static final String NativeFunc_Consume = "Consume";

    public static final String NativeFunc_PurchasePaytm = "PurchasePaytm";
    public static final String NativeFunc_CancelPaytm = "CancelPaytm";

    public static final String NativeFunc_Sigal = "SigalCheck";
    public static final String NativeFunc_NetStateChange = "NetStateChange";


    //  Unity 接收
    public static final String NativePersistFunc_FirebasePush = "FirebasePush";


    public static final String NativeFunc_ShareFBTimeline = "ShareFBTimeline";
    public static final String NativeFunc_ShareFBFriend = "ShareFBFriend";

    public static final String NativeFunc_ImageFromCamera = "ImageFromCamera";
    public static final String NativeFunc_ImageFromImageGraps = "ImageFromImageGraps";
    public static final String NativeFunc_UploadImage = "UploadImage";
    public static final String NativeFunc_DownloadImage = "DownloadImage";

    public static final String NativeFunc_OpenUrl = "OpenUrl";
    public static final String NativeFunc_GoogleMarket = "GoogleMarket";
    public static final String NativeFunc_Tips01 = "Tips01";
    public static final String NativeFunc_InstallApk = "InstallApk";
    public static final String NativeFunc_GoogleLoc = "GoogleLoc";
    public static final String NativeFunc_OpenLocSettions = "OpenLocSettions";



    public static final String NativeFunc_FBUserInfo = "FBUserInfo";
    public static final String NativeFunc_GGUserInfo = "GGUserInfo";
    public static final String NativeFunc_GGSendEmail = "GGSendEmail";

    public static final String NativeFunc_SetProgress = "SetProgress";
    public static final String NativeFunc_ProgressTips = "ProgressTips";

    public static final String NativeFunc_KillSelf = "KillSelf";



    public static final String File_ReportFile = "Report.txt";
    public static final String File_CfgFile = "PackCfg.json";
    public static final String File_SysInfo = "sysInfo.txt";
    public static final String File_Firebase = "firebaseId.txt";

    final String TAG = "--- main";

    /**
     * Looks up a string resource by its name at run time; getIdentifier returns 0 for an unknown
     * name, and getString(0) then throws Resources.NotFoundException.
     */
    public static String GetStringVaule(String key) {
        Resources resources = Instance.getResources();
        String packageName = Instance.getApplication().getPackageName();
        int resid = resources.getIdentifier(key, "string", packageName);
        return resources.getString(resid);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so LaunchReport and the helpers called below already see
        // a valid activity.
        Instance = this;
        LaunchReport.getIns().doReport();
        super.onCreate(savedInstanceState);
        // mUnityPlayer is created by UnityPlayerActivity.onCreate, so this must come after the
        // super call.
        SplashHelper.getIns().init(this, mUnityPlayer);
        SplashHelper.getIns().showSplash();
        FirebaseHelper.getIns().init();
        SystemInfoUtil.dumpAllSysInfo();
    }

    /**
     * Receiver GameObject and method names; they stay empty until Unity calls SetCallArgs or
     * SetPersistCallArgs, and UnitySendMessage is given whatever they hold.
     */
    private static String mGoName = "";
    private static String mCsharpFuncName = "";
    private static String mPerGoName = "";
    private static String mPerCsharpFuncName = "";

    /**
     * Unity calls this to choose which GameObject and method receive every callUnityFunc reply.
     */
    public void SetCallArgs(String goName, String csharpFuncName){
        mGoName = goName;
        mCsharpFuncName = csharpFuncName;
    }

    public void SetPersistCallArgs(String goName, String csharpFuncName){
        mPerGoName = goName;
        mPerCsharpFuncName = csharpFuncName;
    }

    /**
     * E.g. callUnityFunc("OpenUrl", "true") sends {"func":"OpenUrl","msg":"true"} to the
     * registered receiver; a JSONException means nothing is sent.
     */
    public static final void callUnityFunc(String func, String msg) {
        try {
            JSONObject rst = new JSONObject();
            rst.put("func", func);
            rst.put("msg", msg);
            UnityPlayer.UnitySendMessage(mGoName, mCsharpFuncName, rst.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same message format, but delivered to the receiver set by SetPersistCallArgs.
     */
    public static final void callUnityPerFunc(String func, String msg) {
        try {
            JSONObject rst = new JSONObject();
            rst.put("func", func);
            rst.put("msg", msg);
            UnityPlayer.UnitySendMessage(mPerGoName, mPerCsharpFuncName, rst.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when the permission is granted to Instance.
     */
    public static boolean checkPermission(String permision) {
        return ActivityCompat.checkSelfPermission(MainActivity.Instance, permision) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The user's answer arrives later in onRequestPermissionsResult.
     */
    public static void reqPermissions(String[] permisions, int reqCode) {
        ActivityCompat.requestPermissions(MainActivity.Instance, permisions, reqCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "--- onActivityResult, requestCode:"+requestCode);
        // Every request code goes to all three handlers; telling them apart is left to each
        // handler.
        ActionFacebook.getIns().onActivityResult(requestCode, resultCode, data);
        ActionGoogle.getIns().onActivityResult(requestCode, resultCode, data);
        ActivityMgr.getIns().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwarded to ActivityMgr, which issues requests such as code 31004 from LocationHelper2
        // and receives their answers here.
        ActivityMgr.getIns().onReqPerResult(requestCode, permissions, grantResults);
    }

    //==============================================================================================
    public void SignInGoogle(String json) {
        // The login and logout bridge calls ignore their json argument.
        LoginHelper.getIns().signGoogle();
    }

    public void SignInFacebook(String json) {
        LoginHelper.getIns().signFacebook();
    }

    public void SignOutGoogle(String json) {
        LoginHelper.getIns().logoutGoogle();
    }

    public void SignOutFacebook(String json) {
         LoginHelper.getIns().logoutFacebook();
    }

    //==============================================================================================
    //  内购
    public void QueryItemList(String json) {
        // Payment calls pass Unity's JSON through unchanged to PayHelper or PaytmHelper.
        PayHelper.getIns().queryItemList(json);
    }

    public void QueryPurchase(String json) {
        PayHelper.getIns().queryPurchase(json);
    }

    public void Purchase(String json) {
        PayHelper.getIns().purchase(json);
    }

    public void Consume(String json) {
        PayHelper.getIns().consume(json);
    }

    public void PurchasePaytm(String json){
        PaytmHelper.getIns().purchase(json);
    }

    public void CancelPaytm(String json){
        PaytmHelper.getIns().cancelTransaction(json);
    }

    //==============================================================================================
    public void SigalCheck(String json) {
        // The signal and network-listener calls ignore their json argument.
        SignalHelper.getIns().check();
    }

    public void SigalStart(String json) {
        SignalHelper.getIns().start();
    }

    public void SigalStop(String json) {
        SignalHelper.getIns().stop();
    }
    //==============================================================================================
    public void NetCheckStart(String json) {
        NetworkHelper.getIns().StartNetChangeListener();
    }

    public void NetCheckStop(String json) {
        NetworkHelper.getIns().StopNetChangeListener();
    }

    //==============================================================================================
    public void ShareFBTimeline(String json) {
        ActionFacebook.getIns().shareToTimeline(json);
    }

    public void ShareFBFriend(String json) {
        ActionFacebook.getIns().shareToFriend(json);
    }

    //==============================================================================================
    public void ShareToWhatApp(String json) {
        ActionWhatApp.getIns().shareToWhatApp(this, json);
    }

    public void ShareToOthers(String json) {
        ActionShareToOthers.getIns().shareToOthers(this, json);
    }

    //==============================================================================================
    public void ImageFromCamera(String json) {
        PhotoManager.getIns().OpenSysCamera(this, json);
    }

    public void ImageFromImageGraps(String json) {
        PhotoManager.getIns().OpenSysPhotoCategory(this, json);
    }

    public void UploadImage(String json) {
        AliyunOSSHelper.getIns().UploadImage(this, json);
    }

    public void DownloadImage(String json) {
        AliyunOSSHelper.getIns().DownloadImage(this, json);
    }

    //==============================================================================================
    public void OpenUrl(String json) {
        // The helper's result is turned into text with +"", e.g. true becomes "true".
        callUnityFunc(NativeFunc_OpenUrl, Tools.openUrl(Instance, json)+"");
    }

    public void GoogleMarket(String json) {
        callUnityFunc(NativeFunc_GoogleMarket, Tools.gotoGooglePlay(Instance, json)+"");
    }

    public void Tips01(String json) {
        Tools.tips01(this, json, new Runnable() {
            @Override
            public void run() {
                // Sent with an empty msg once Tools.tips01 runs the callback.
                callUnityFunc(NativeFunc_Tips01, "");
            }
        });
    }

    public void InstallApk(String json) {
        Tools.installApkRummy(this, json);
    }

    public void GoogleLoc(String json) {
        // json may hold "timeout" in seconds; the location result arrives later under GoogleLoc.
        LocationHelper2.getIns().startLoc(json);
    }

    //==============================================================================================
    public void FBUserInfo(String json) {
        ActionFacebook.getIns().getUserInfo(json);
    }

    public void GGUserInfo(String json) {
        ActionGoogle.getIns().getUserInfo(json);
    }

    public void GGSendEmail(String json){
        ActionGoogle.getIns().sendEmail(json);
    }

    //==============================================================================================
    public void SetProgress(String json){
        SplashHelper.getIns().setProgress(json);
    }

    public void ProgressTips(String json){
        SplashHelper.getIns().setTips(json);
    }

    public void HideSplash(String json){
        SplashHelper.getIns().hideSplash();
    }

    //============================================================
    //开启会转向系统页面
    public void OpenLocSettions(String json) {
        // Ignores json and sends no reply from here.
        Tools.openLocSettions();
    }

    @Override
    public void onPause() {
        // Called before super.onPause so a pending location request is stopped and reported as
        // Cancel when the activity pauses.
        LocationHelper2.getIns().onPause();
        super.onPause();
    }

    public void CopyText(final String json){
        // Clipboard work is posted to the UI thread; "playerId" is only the clip's label, while
        // json is the copied text.
        this.runOnUiThread(new Runnable() {
            @SuppressLint("NewApi")
            @Override
            public void run() {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("playerId", json);
                clipboard.setPrimaryClip(clip);
            }
        });
    }

    /**
     * callArgs is {"time": ms}; values under 200 become 200, e.g. 50 gives a restart alarm 200 ms
     * from now. An alarm on the RTC clock fires the app's launch intent, then the activity
     * finishes and the process is killed. A missing or non-integer "time" throws JSONException,
     * and nothing is scheduled.
     */
    public void RestartApplication(String callArgs) {
        try {
            JSONObject jo = new JSONObject(callArgs);
            int time = jo.getInt("time");
            if (time < 200) {
                time = 200;
            }
            Log.d("Unity", "========restart "+time);

            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            PendingIntent restartIntent = PendingIntent.getActivity(this, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
            AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            //超时之后重启应用
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + time, restartIntent);
            //结束进程
            finish();
            Tools.killSelf();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void KillSelf(String callArgs) {
        // Ignores callArgs and kills the process with no reply.
        Tools.killSelf();
    }

    //==============================================================================================
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
