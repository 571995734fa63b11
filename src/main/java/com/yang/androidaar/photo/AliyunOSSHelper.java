/*
 * Uploads a local image to an OSS bucket, or downloads an object into a local file, and reports
 * each outcome as JSON through MainActivity.callUnityFunc. Both entry points parse the request
 * JSON into OssInfo, lazily build one shared OSS client, and start an asynchronous put or get. The
 * SDK then completes it on its callback, which sends {"succ","object","image_path"} to the
 * function named in javaUpFunc or javaDownFunc. The client signs each request by posting the
 * string to sign, with token and uid, to a signing URL. Because the client is built only once, the
 * endpoint and sign URL of the first request stay in use for later ones. token and uid are set
 * only by UploadImage.
 */
package com.yang.androidaar.photo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.yang.androidaar.MainActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

//
// OSS参数定义
// {
//  "imgPath" : "本地路径",
//  "object" : "Oss目标路径",
//  "bucket" : "公共桶名称",
//  "endpoint" : "接入域名",
//  "signUrl" : "签名url地址"
// }
//

public class AliyunOSSHelper {
    private final String TAG = "AliyunOSSHelper";

    /**
     * Singleton created on the first getIns() call and kept for the life of the process.
     */
    private static AliyunOSSHelper _instance;
    /**
     * Built by the first initOSS call and reused by every later upload and download.
     */
    private OSS oss;
    /**
     * Read by the signer each time it signs, so its value is the one current at signing time
     * rather than at request time.
     */
    private String token;
    private String uid;

    /**
     * Name of the callback function passed to callUnityFunc; each entry point sets it before any
     * of its callbacks can fire.
     */
    private String javaUpFunc;
    private String javaDownFunc;


    public static AliyunOSSHelper getIns()
    {
        if (_instance == null)
            _instance = new AliyunOSSHelper();

        return _instance;
    }

    public AliyunOSSHelper()
    {
    }

    ////////////////////////////////////////////////////////////////////////////////

    private void initOSS(Activity activity, final OssInfo info) {
        // Skipped once a client exists, so endpoint and signUrl in later OssInfo objects have no
        // effect.
        if (oss == null) {
            // The SDK passes the string to sign to signContent and uses the returned signature;
            // every failure path below returns null instead.
            OSSCredentialProvider credentialProvider = new OSSCustomSignerCredentialProvider() {
                @Override
                public String signContent(String content) {

                    String signResult = null;

                    //签名的地址
                    String url = info.signUrl;


                    Log.d(TAG,"sign url:" + url);

                    //向业务服务器发送请求
                    OkHttpClient client = new OkHttpClient();

                    // Request body sent to the signing server is {"Content": content, "Token":
                    // token, "UID": uid}.
                    final JSONObject reqJson = new JSONObject();
                    try {
                        reqJson.put("Content", content);
                        reqJson.put("Token", token);
                        reqJson.put("UID",uid);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e(TAG,"reqJson create err:" + e.toString());
                        return signResult;
                    }

                    MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                    final RequestBody body = RequestBody.create(JSON, reqJson.toString());

                    Request request = new Request.Builder()
                            .url(url)
                            .post(body)
                            .build();

                    Call call = client.newCall(request);

                    try {
                        // execute() is synchronous and blocks this thread until the signing server
                        // answers or the call fails.
                        Response response = call.execute();

                        String jsonStr = response.body().string();
                        try {
                            JSONObject jsonObj = new JSONObject(jsonStr);
                            // The signature is taken from the "SignStr" field; a missing field or
                            // non-JSON reply throws and yields null.
                            signResult = jsonObj.getString("SignStr");
                        } catch (JSONException e) {

                            e.printStackTrace();
                            Log.e(TAG,"json parse err:" + e.toString());
                            return signResult;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        return signResult;
                    }

                    return signResult;
                }
            };

            ClientConfiguration conf = new ClientConfiguration();
            conf.setConnectionTimeout(15 * 1000);   // 连接超时，15秒
            conf.setSocketTimeout(15 * 1000);       // Socket超时，15秒
            conf.setMaxConcurrentRequest(5);        // 最大并发请求数，5个
            conf.setMaxErrorRetry(2);               // 失败后最大重试次数，2次

            // The application context is used so that the long-lived client does not keep the
            // passed activity alive.
            oss = new OSSClient(activity.getApplicationContext(), info.endpoint, credentialProvider,conf);
        }
    }

    public void UploadImage(final Activity activity, String jsonInfo) {
        final OssInfo info = new OssInfo(jsonInfo);
        // If the JSON lacks any OssInfo key, the call returns with no callback at all.
        if (!info.Useful) return;

        try {
            // token and uid are optional: if "token" is missing, neither is changed. If only "uid"
            // is missing, token is updated and uid keeps its earlier value.
            JSONObject reqJson = new JSONObject(jsonInfo);
            token=reqJson.getString("token");
            uid=reqJson.getString("uid");
        } catch (JSONException e) {
            Log.e("OssInfo","UploadImg Json 数据解析失败");
        }

        // Set before the missing-file check so that the early failure callback below already has a
        // target.
        javaUpFunc = "UploadImage";

        File file = new File(info.localPath);
        // A missing local file is reported as a failure at once, before any client is built.
        if (!file.exists()) {
            Log.e(TAG, "UploadImg 失败，图片地址不存在：" + info.localPath);
            uploadImageCallback(false, info.objName, info.localPath);
            return;
        }

        Log.d(TAG, "要上传的图片地址：" + info.localPath);

        initOSS(activity, info);

        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest(info.bucket, info.objName, info.localPath);

        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        });

        // Returns immediately; the outcome arrives later on one of the two callbacks below.
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d("PutObject", "UploadSuccess");
                Log.d("ETag", result.getETag());
                Log.d("RequestId", result.getRequestId());

                // request.getObjectKey() is info.objName, so the reported "object" is the key that
                // was requested.
                uploadImageCallback(true, request.getObjectKey(), info.localPath);
            }

            // Either exception may be null; each is logged only when present, and a failure is
            // reported either way.
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {

                // 请求异常
                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                    Log.e(TAG, "客户端异常：" + clientException.toString());
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }

                uploadImageCallback(false, request.getObjectKey(), info.localPath);
            }

        });
    }

    /**
     * Example payload: {"succ":true,"object":"img/a.png","image_path":"/data/x.png"} sent to the
     * function named by javaUpFunc.
     */
    private void uploadImageCallback(boolean succ, String ossPath, String localPath) {
        try {
            JSONObject respJson = new JSONObject();
            respJson.put("succ", succ);
            respJson.put("object", ossPath);
            respJson.put("image_path", localPath);

            MainActivity.callUnityFunc(javaUpFunc, respJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "uploadImageCallback Json 数据构建失败：" + e.toString());
        }
    }

    /**
     * Reads no token or uid, so signing uses whatever the most recent UploadImage stored, or null
     * if none ran.
     */
    public void DownloadImage(final Activity activity, String jsonInfo) {
        final OssInfo info = new OssInfo(jsonInfo);
        if (!info.Useful) return;

        // Set here so that downloadImageCallback has a target name before the async request
        // completes.
        javaDownFunc = "DownloadImage";

        initOSS(activity, info);

        // 创建下载请求
        GetObjectRequest get = new GetObjectRequest(info.bucket, info.objName);
        // Turns on the SDK's CRC64 check of the downloaded data.
        get.setCRC64(OSSRequest.CRC64Config.YES);

        //设置下载进度回调
        get.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
            @Override
            public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
                Log.d("GetObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
                long percent = currentSize * 100 / totalSize;
            }
        });

        OSSLog.logDebug("asyncGetObject");
        oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                InputStream inputStream = result.getObjectContent();
                // The whole object is decoded into one Bitmap in memory; decodeStream returns null
                // for data it cannot decode.
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // A null return from SaveImage is treated as a save failure; the callback always
                // reports info.localPath, not the returned path.
                String imgPath = BitmapHelper.SaveImage(info.localPath, bitmap);
                if (imgPath == null) {
                    Log.d(TAG, "下载阿里云图片成功，但保存至本地失败，地址：" + info.localPath);
                    downloadImageCallback(false, request.getObjectKey(), info.localPath);
                }
                else {
                    Log.d(TAG, "下载阿里云图片成功，保存至本地：" + info.localPath);
                    downloadImageCallback(true, request.getObjectKey(), info.localPath);
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {

                // When both exceptions are present, the service exception's text replaces the
                // client one in the log line.
                String exMsg = "";
                // 请求异常
                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                    exMsg = clientException.toString();
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                    exMsg = serviceException.toString();
                }

                Log.e(TAG, "下载阿里云图片失败：" + exMsg);

                downloadImageCallback(false, request.getObjectKey(), info.localPath);
            }

        });
    }

    /**
     * Same payload shape as uploadImageCallback, sent to the function named by javaDownFunc.
     */
    private void downloadImageCallback(boolean succ, String ossPath, String localPath) {
        try {
            JSONObject respJson = new JSONObject();
            respJson.put("succ", succ);
            respJson.put("object", ossPath);
            respJson.put("image_path", localPath);

            MainActivity.callUnityFunc(javaDownFunc, respJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "downloadImageCallback Json 数据构建失败：" + e.toString());
        }
    }

    ////////////////////////////////////////////////////////////////////////////////

    public static class OssInfo {

        public String localPath;
        public String bucket;
        public String objName;
        public String endpoint;
        public String signUrl;

        /**
         * Becomes true only after all five keys above are read; any missing key leaves it false
         * and the remaining fields possibly null.
         */
        public boolean Useful = false;

        public OssInfo(String json)
        {
            try {
                JSONObject reqJson = new JSONObject(json);

                this.localPath = reqJson.getString("imgPath");
                this.bucket = reqJson.getString("bucket");
                this.objName = reqJson.getString("object");
                this.endpoint = reqJson.getString("endpoint");
                this.signUrl = reqJson.getString("signUrl");

                this.Useful = true;
            } catch (JSONException e) {
                // The same log text is used for both upload and download requests.
                Log.e("OssInfo","UploadImg Json 数据解析失败");
            }
        }
    }

}
