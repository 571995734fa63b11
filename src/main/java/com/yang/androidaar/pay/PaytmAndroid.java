/*
 * Runs a Paytm payment through the native SDK flow and reports the outcome once. purchase reads
 * the order fields from JSON, picks the production or staging service, marks a transaction as open
 * and starts it. Every SDK callback funnels into transactionFinished, which sends one result to
 * "PurchasePaytm" only while the transaction is still open. cancelTransaction closes the open
 * transaction and sends a cancel result to "CancelPaytm" instead, so later SDK callbacks for that
 * transaction are ignored.
 */
package com.yang.androidaar.pay;

import android.os.Bundle;
import android.util.Log;

import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.yang.androidaar.MainActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

//android 支付端
public class PaytmAndroid {
    private final String mTag = "PaytmAndroid";
    /**
     * True from the start of a transaction until its first result or cancel, which limits each
     * transaction to at most one report.
     */
    private boolean mInTransaction = false;     //交易进行中

    public void purchase(String purchaseData)
    {
        // Every key read here must be present: getString throws on a missing one, and the
        // JSONException path only logs, so no result is reported.
        try {
            JSONObject jsonObject = new JSONObject(purchaseData);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("MID", jsonObject.getString("mid"));
            map.put("WEBSITE", jsonObject.getString("website"));
            map.put("INDUSTRY_TYPE_ID", jsonObject.getString("industry_type_id"));
            map.put("CHANNEL_ID", jsonObject.getString("channel_id"));
            map.put("ORDER_ID", jsonObject.getString("order_id"));
            map.put("CUST_ID", jsonObject.getString("cust_id"));
            map.put("TXN_AMOUNT", jsonObject.getString("txn_amount"));
            map.put("CALLBACK_URL", jsonObject.getString("callback_url"));
            map.put("CHECKSUMHASH", jsonObject.getString("checkSumHash"));         //验证参数
            String payEnvironment = jsonObject.getString("pay_environment");  //环境参数

            // Only the exact value Pay_Release selects production; any other pay_environment,
            // including Pay_Debug, uses staging.
            PaytmPGService service = PaytmHelper.Pay_Release.equals(payEnvironment)
                    ? PaytmPGService.getProductionService() : PaytmPGService.getStagingService();
            service.initialize(new PaytmOrder(map));
            // The flag is raised before the transaction starts, so a result delivered during
            // startPaymentTransaction is not ignored by transactionFinished.
            mInTransaction = true;
            service.startPaymentTransaction(MainActivity.Instance, true, true, new PaytmPaymentTransactionCallback() {
                @Override
                public void onTransactionResponse(Bundle inResponse) {
                    String status = inResponse.getString("STATUS");
                    // STATUS maps to codes: TXN_SUCCESS gives 10001, PENDING gives 10002, and
                    // anything else is reported as TXN_FAILURE with 10004.
                    if (PaytmHelper.Pay_Status_Succ.equals(status)) {
                        transactionFinished(status, PaytmHelper.Pay_Code_Succ);
                    } else if (PaytmHelper.Pay_Status_Pending.equals(status)) {
                        transactionFinished(status, PaytmHelper.Pay_Code_Pending);
                    } else {
                        transactionFinished(PaytmHelper.Pay_Status_Failure, PaytmHelper.Pay_Code_Transaction_Finish);
                    }
                }

                // Each error and cancel callback reports TXN_FAILURE with its own code; for
                // example, pressing back gives resCode 10008.
                @Override
                public void networkNotAvailable() {
                    transactionFinished(PaytmHelper.Pay_Status_Failure, PaytmHelper.Pay_Code_Network_Not_Available);
                }

                @Override
                public void clientAuthenticationFailed(String inErrorMessage) {
                    transactionFinished(PaytmHelper.Pay_Status_Failure, PaytmHelper.Pay_Code_Client_Authentication_Failed);
                }

                @Override
                public void someUIErrorOccurred(String inErrorMessage) {
                    transactionFinished(PaytmHelper.Pay_Status_Failure, PaytmHelper.Pay_Code_Ui_Error);
                }

                @Override
                public void onErrorLoadingWebPage(int iniErrorCode, String inErrorMessage, String inFailingUrl) {
                    transactionFinished(PaytmHelper.Pay_Status_Failure, PaytmHelper.Pay_Code_Loading_WebPage_Error);
                }

                @Override
                public void onBackPressedCancelTransaction() {
                    transactionFinished(PaytmHelper.Pay_Status_Failure, PaytmHelper.Pay_Code_Transaction_Cancel);
                }

                @Override
                public void onTransactionCancel(String inErrorMessage, Bundle inResponse) {
                    transactionFinished(PaytmHelper.Pay_Status_Failure, PaytmHelper.Pay_Code_Transaction_Cancel);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(mTag, "PaytmAndroid.purchase,error: " + e.getMessage());
        }
    }

    /**
     * Acts only while a transaction is open; once it runs, transactionFinished drops the SDK's own
     * later result for that transaction.
     */
    public void cancelTransaction(String purchaseData)
    {
        Log.d(mTag, "------ 撤销支付 ");
        if (mInTransaction) {
            mInTransaction = false;
            MainActivity.callUnityFunc("CancelPaytm", getTransactionMsg(PaytmHelper.Pay_Status_Failure, PaytmHelper.Pay_Code_Transaction_Cancel));
        }
    }

    // 交易结束, 撤销后的回调不再上报
    private void transactionFinished(String status, String resCode) {
        if (mInTransaction) {
            mInTransaction = false;
            FinishToPurchase(getTransactionMsg(status, resCode));
        }
    }

    /**
     * Builds the report body; a cancel, for example, gives
     * {"status":"TXN_FAILURE","resCode":"10008"}.
     */
    private String getTransactionMsg(String status, String resCode) {
        JSONObject object = new JSONObject();
        try {
            object.put("status", status);
            object.put("resCode", resCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Successful, pending and failed results all go through here to the same "PurchasePaytm" call.
     */
    public void FinishToPurchase(String jsonValue)
    {
        //告诉平台跟新数据
        //发送jsonValue回去平台
        MainActivity.callUnityFunc("PurchasePaytm", jsonValue);
    }
}
