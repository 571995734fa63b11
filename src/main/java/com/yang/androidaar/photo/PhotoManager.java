package com.yang.androidaar.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.util.Log;

import com.yang.androidaar.ActivityMgr;
import com.yang.androidaar.MainActivity;
import com.yang.androidaar.MyCode;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picks an image from the system camera or gallery and saves it to the "imgPath" of the JSON
 * argument. Unity gets {"code","msg"} under the same name: 0 with imgPath, 1 when cancelled.
 */
public class PhotoManager {
    private final String TAG = "--- PhotoManager";
    static PhotoManager instance;

    public static PhotoManager getIns() {
        if (instance == null) {
            instance = new PhotoManager();
        }
        return instance;
    }

    public void OpenSysCamera(Activity activity, String json) {
        final String javaFunc = MainActivity.NativeFunc_ImageFromCamera;
        final String imgPath = getImgPath(javaFunc, json);
        if (imgPath == null) {
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ActivityMgr.getIns().startActForResult(intent, 21003, new ActivityMgr.ActRunnable() {
            @Override
            public void run(ActivityMgr.CActReq actReq) {
                Bitmap bitmap = null;
                if (actReq.data != null && actReq.data.getExtras() != null) {
                    bitmap = (Bitmap) actReq.data.getExtras().get("data");
                }
                onImage(javaFunc, actReq.resultCode, bitmap, imgPath);
            }
        });
    }

    public void OpenSysPhotoCategory(final Activity activity, String json) {
        final String javaFunc = MainActivity.NativeFunc_ImageFromImageGraps;
        final String imgPath = getImgPath(javaFunc, json);
        if (imgPath == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        ActivityMgr.getIns().startActForResult(intent, 21004, new ActivityMgr.ActRunnable() {
            @Override
            public void run(ActivityMgr.CActReq actReq) {
                Bitmap bitmap = null;
                if (actReq.data != null && actReq.data.getData() != null) {
                    try {
                        InputStream is = activity.getContentResolver().openInputStream(actReq.data.getData());
                        bitmap = BitmapFactory.decodeStream(is);
                        is.close();
                    } catch (Exception e) {
                        Log.e(TAG, "--- OpenSysPhotoCategory, err:" + e.getMessage());
                    }
                }
                onImage(javaFunc, actReq.resultCode, bitmap, imgPath);
            }
        });
    }

    private String getImgPath(String javaFunc, String json) {
        try {
            return new JSONObject(json).getString("imgPath");
        } catch (JSONException e) {
            e.printStackTrace();
            onAction(MyCode.ECode.JsonError, javaFunc, "--- parse json error:" + e.getMessage());
            return null;
        }
    }

    private void onImage(String javaFunc, int resultCode, Bitmap bitmap, String imgPath) {
        if (resultCode != Activity.RESULT_OK) {
            onAction(MyCode.ECode.Cancel, javaFunc, "--- cancel");
        } else if (BitmapHelper.SaveImage(imgPath, bitmap) == null) {
            onAction(MyCode.ECode.Error, javaFunc, "--- save image fail:" + imgPath);
        } else {
            onAction(MyCode.ECode.Succ, javaFunc, imgPath);
        }
    }

    private void onAction(@MyCode.ECode int code, String javaFunc, String msg) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("code", code);
            obj.put("msg", msg);
            MainActivity.callUnityFunc(javaFunc, obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
