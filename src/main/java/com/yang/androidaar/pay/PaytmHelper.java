/*
 * Dispatches Paytm payment requests by pay_type to either a web checkout or the native SDK flow. A
 * single lazily created instance holds one PaytmWeb and one PaytmAndroid, each made on first use
 * and reused for later purchases. It forwards the raw JSON string, so each handler parses its own
 * fields. Cancellation goes to whichever handler exists, and the status and code constants here
 * are what both handlers put in their reports.
 */
package com.yang.androidaar.pay;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PaytmHelper {
    private final String mTag = "PaytmHelper";
    /**
     * Created on the first getIns call; the private constructor keeps code outside the class from
     * constructing other instances.
     */
    static PaytmHelper instance;
    //支付平台参数
    public static final String Pay_Debug = "Pay_Debug";            //调试
    public static final String Pay_Release = "Pay_Release";        //正式
    public static final String Pay_Web = "Pay_Web";                //web
    public static final String Pay_Android = "Pay_Android";        //android

    //插件返回code
    public static final String Pay_Code_Succ = "10001";                    //支付成功
    public static final String Pay_Code_Pending = "10002";                //正在支付
    public static final String Pay_Code_Ui_Error = "10003";                //ui 调用错误
    public static final String Pay_Code_Transaction_Finish = "10004";            //交易完成
    public static final String Pay_Code_Network_Not_Available = "10005";    //网络不可达
    public static final String Pay_Code_Client_Authentication_Failed = "10006";//客户端校验失败
    public static final String Pay_Code_Loading_WebPage_Error = "10007";    //加载交易页面网络不佳
    public static final String Pay_Code_Transaction_Cancel = "10008";            //交易取消

    //支付平台返回
    public static final String Pay_Status_Pending = "PENDING";            //交易挂起
    public static final String Pay_Status_Succ = "TXN_SUCCESS";            //交易成功
    public static final String Pay_Status_Failure = "TXN_FAILURE";        //交易失败

    private PaytmWeb mPaytmWeb = null;
    private PaytmAndroid mPaytmAndroid = null;

    private PaytmHelper() {

    }

    public static PaytmHelper getIns() {
        if (null == instance) {
            instance = new PaytmHelper();
        }
        return instance;
    }

    public void purchase(String purchaseData)
    {
        Log.d(mTag, "------ 收到的json数据： " + purchaseData);

        try {
            JSONObject jsonObject = new JSONObject(purchaseData);

            // A missing pay_type throws and is only logged; a value other than Pay_Web or
            // Pay_Android is logged and nothing else happens.
            String payType = jsonObject.getString("pay_type");
            if (payType.equals(Pay_Web)) {
                if (null == mPaytmWeb) {
                    mPaytmWeb = new PaytmWeb();
                }
                mPaytmWeb.purchase(purchaseData);
            }
            else if (payType.equals(Pay_Android)) {
                if (null == mPaytmAndroid) {
                    mPaytmAndroid = new PaytmAndroid();
                }
                mPaytmAndroid.purchase(purchaseData);
            }
            else
            {
                Log.e(mTag, "The payment type does not exist !!!");
            }
        }catch (JSONException e) {
            e.printStackTrace();
            Log.e(mTag, "PaytmHelper.purchase,error: " + e.getMessage());
        }
    }

    /**
     * Only one handler is told: when a PaytmWeb has been created it gets the cancel, and
     * PaytmAndroid is reached only if no web purchase was ever started.
     */
    public void cancelTransaction(String purchaseData)
    {
        Log.d(mTag, "------ 撤销支付 开始 ");
        if (null != mPaytmWeb) {
            mPaytmWeb.cancelTransaction(purchaseData);
        }
        else if (null != mPaytmAndroid) {
            mPaytmAndroid.cancelTransaction(purchaseData);
        }
    }
}
