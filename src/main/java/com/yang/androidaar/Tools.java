/*
 * Static helpers for the app. They check Google Play services and whether a package is installed,
 * show one-button dialogs, install an APK, read and write files, hash strings with MD5, derive a
 * device ID, open URLs and end the process. installApk has the most involved path. It picks a
 * route by SDK level, and on O and later it sends the user to the unknown-sources settings screen
 * through ActivityMgr and checks again on return. Then comes the runtime permission step, and
 * finally it starts the installer and kills the process. getFile resolves every file path under
 * the app's external files directory, and installApk, getUri and writeFile all use it.
 */
package com.yang.androidaar;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Tools {
    private static final String TAG = "--- Tools";

    // 检查系统是否支持谷歌服务
    static public boolean checkIsSupportGoogle() {
        // Returns true only for SUCCESS, so any other status counts as unsupported. It checks
        // MainActivity.Instance rather than a passed context.
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultGMS = googleApiAvailability.isGooglePlayServicesAvailable(MainActivity.Instance);
        return (resultGMS == ConnectionResult.SUCCESS);
    }

    // 判断程序是否安装
    static public boolean checkAppInstalled(Context context, String pkName) {
        // Returns false for a null or empty name without a lookup; NameNotFoundException means the
        // package is not installed.
        if (pkName == null || pkName.isEmpty()) {
            return false;
        }
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(pkName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    /**
     * Holds the default texts for tips02; tips01 overwrites all three fields.
     */
    static public class CTip01 {
        public String title = "Tips";
        public String msg = "Hello world";
        public String yes = "Yes";
    }

    static public void tips01(Context context, String jsonStr, Runnable task) {
        String title = "title";
        String msg = "message";
        String yes = "Yes";
        try {
            // Keys are read in order, and a missing key throws and stops the reads. For example,
            // {"title":"A"} gives title A with msg "message" and button "Yes".
            JSONObject jsonObj = new JSONObject(jsonStr);
            title = jsonObj.getString("title");
            msg = jsonObj.getString("msg");
            yes = jsonObj.getString("yes");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CTip01 tip = new CTip01();
        tip.title = title;
        tip.msg = msg;
        tip.yes = yes;
        tips02(context, tip, task);
    }

    static public void tips02(Context context, CTip01 tipArg, final Runnable task) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(tipArg.title);
        builder.setMessage(tipArg.msg);
        builder.setPositiveButton(tipArg.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (task != null) {
                    task.run();
                }
            }

        });
        // Because the dialog can't be cancelled, it closes only through the button. task may be
        // null.
        builder.setCancelable(false);
        builder.show();
    }

    static public void installApkRummy(final Context context, final String fileName) {
        // Puts the name under the "apks/" folder inside the external files directory.
        String filePath = "apks/" + fileName;
        installApk(context, filePath);
    }

    static public void installApk(final Context context, final String filePath) {
        // 安装应用
        final Runnable instalFn = new Runnable() {
            @Override
            public void run() {
                // if file is not exist, no installApk
                File file = getFile(context, filePath);
                // If the file is missing, it only logs and returns, so no installer starts and the
                // process stays alive.
                if (!file.exists()) {
                    String msg = "--- installApk, file dont exist, filePath:" + filePath;
                    Log.e(TAG, msg);
                    return;
                }

                // install
                Uri apkUri = getUri(context, filePath);
                Intent installIntent = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK lets the start work when context is not an activity.
                installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // From N the URI comes from FileProvider, so the installer needs a read grant to
                // open it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                // Grants read and write access on the URI to each activity that can handle the
                // install intent.
                List<ResolveInfo> resInfoList = context.getPackageManager()
                        .queryIntentActivities(installIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    context.grantUriPermission(packageName, apkUri,
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                context.startActivity(installIntent);
                // Kills the app's own process right after the installer is started.
                killSelf();
            }
        };

        // 检测是否有安装app权限
        final Runnable checkPermissionFn = new Runnable() {
            @Override
            public void run() {
                if (!MainActivity.checkPermission(Manifest.permission.REQUEST_INSTALL_PACKAGES)) {
                    // 无安装app权限
                    Log.e(TAG, "installApkRummy: no Permission, request");
                    // After the permission result the install runs whether or not it was granted;
                    // a denial is only logged.
                    final ActivityMgr.PerRunnable perRunnable = new ActivityMgr.PerRunnable() {
                        @Override
                        public void run(ActivityMgr.CPerReq perReq) {
                            instalFn.run();
                            if (perReq.grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                                Log.e(TAG, "installApkRummy: reject permission, kill pid, " + perReq);
                            }
                        }
                    };
                    String[] permissions = new String[]{
                            Manifest.permission.REQUEST_INSTALL_PACKAGES
                    };
                    // Asks for the permission with request code 31001.
                    ActivityMgr.getIns().reqPermissions(permissions, 31001, perRunnable);
                } else {
                    instalFn.run();
                }
            }
        };

        // 版本适配
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean canInstall = context.getPackageManager().canRequestPackageInstalls();
            if (canInstall) {
                // 有安装app权限
                instalFn.run();
            } else {
                // 无安装app权限, 请求安装app权限
                CTip01 ctip = new CTip01();
                ctip.msg = "Go to turn on 'allow' install this app.";
                // Tapping the button opens this package's unknown-sources settings screen with
                // request code 21001.
                tips02(context, ctip, new Runnable() {
                    @Override
                    public void run() {
                        ActivityMgr.ActRunnable actRunnable = new ActivityMgr.ActRunnable() {
                            @Override
                            public void run(ActivityMgr.CActReq actReq) {
                                Log.d(TAG, "actRunnable, " + actReq);
                                // Checks again after the user returns. If installs are still not
                                // allowed, it calls installApk again, which shows the dialog
                                // again, so this repeats until the user allows it.
                                boolean canInstall = context.getPackageManager().canRequestPackageInstalls();
                                if (canInstall) {
                                    checkPermissionFn.run();
                                } else {
                                    installApk(context, filePath);
                                }
                            }
                        };
                        final Uri pkUri = Uri.parse("package:" + context.getPackageName());
                        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, pkUri);
                        ActivityMgr.getIns().startActForResult(intent, 21001, actRunnable);
                    }
                });
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissionFn.run();
        } else {
            instalFn.run();
        }
    }

    static public Uri getUri(Context context, String filePath) {
        File file = getFile(context, filePath);
        Uri apkUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {      // 适配 Android
            // The authority is the package name plus ".fileprovider" and must match a provider the
            // app declares. Before N a plain file URI is used.
            apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } else {
            apkUri = Uri.fromFile(file);
        }
        return apkUri;
    }

    static public File getFile(Context context, String filePath) {
        File file = context.getExternalFilesDir("");
        // Joins with a slash. For example, "apks/x.apk" becomes <external files dir>/apks/x.apk.
        String path = file.getAbsolutePath() + '/' + filePath;
        file = new File(path);
        return file;
    }

    static public void writeFile(Context context, String fileName, String content) throws IOException {
        File file = getFile(context, fileName);
        // Replaces any existing file. The bytes use the platform default charset, and the stream
        // is closed even if the write fails.
        FileOutputStream fos = new FileOutputStream(file);
        try {
            fos.write(content.getBytes());
        } finally {
            fos.close();
        }
    }

    //前往打开定位中心
    public static void openLocSettions() {
        Log.d(TAG, "--- openLocation");
        // 定位服务
        ActivityMgr.ActRunnable actRunnable = new ActivityMgr.ActRunnable() {
            @Override
            public void run(ActivityMgr.CActReq actReq) {
                Log.d(TAG, "ActivityMgr result: " + actReq.toString());
            }
        };
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // The result is only logged, under request code 21002.
        ActivityMgr.getIns().startActForResult(intent, 21002, actRunnable);
    }

    static public String getDeviceId(Context context) {
        // Returns the MD5 hex of ANDROID_ID, so the raw ID is not passed on.
        String deviceId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceId = MD5(deviceId);
        return deviceId;
    }

    static public boolean isIntentExist(Context context, Intent intent) {
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            return true;
        }
        return false;
    }

    public static String MD5(String str) {
        // 定义 MD5 算法提供者
        MessageDigest md = null;
        String outStr = "";
        try {
            md = MessageDigest.getInstance("MD5");
            byte[] inputBuff = str.getBytes("UTF-8");
            byte[] outputBuff = md.digest(inputBuff);
            // 转字符串
            StringBuffer hexValue = new StringBuffer();
            for (int i = 0; i < outputBuff.length; i++) {
                int val = outputBuff[i] & 0xff;
                // OR-ing with 0x100 always gives three hex digits, and substring(1,3) keeps the
                // last two, so leading zeros stay. For example, byte 0x0a becomes 0x10a, then
                // "10a", then "0a". Any failure leaves the result as "".
                int newVal = val | 0x100;
                hexValue.append(Integer.toHexString(newVal).substring(1, 3));
            }
            outStr = hexValue.toString();
        } catch (Exception e) {
            Log.e(TAG, "--- MD5 error: " + e.getMessage());
            e.printStackTrace();
        }
        return outStr;
    }

    public static String getAssetsFileStr(Context context, String filePath) {
        InputStream is = null;
        try {
            is = context.getAssets().open(filePath);
            // Sizes the buffer from available() and reads once. Any failure logs and returns "",
            // so an empty result can mean a missing file.
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            return new String(buffer, "utf8");
        } catch (Exception e) {
            String msg = "--- getAssetsFileStr, no file:" + filePath;
            Log.e(TAG, msg);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    static public void killSelf() {
        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
    }

    public static boolean openUrl(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Returns true only when some activity resolves the URL and starting it does not
            // throw.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean gotoGooglePlay(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Limited to the Play Store package, so this returns false when that store is absent,
            // even if a browser could open the URL.
            intent.setPackage("com.android.vending");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
