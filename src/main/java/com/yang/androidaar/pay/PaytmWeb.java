/*
 * Runs a Paytm payment through a web checkout page shown over the app. purchase turns the order
 * JSON into an HTML form of hidden fields that a script posts to transaction_url. StartToPurchase
 * shows that page in a full-screen WebView on the UI thread, with a PaytmWebViewClient holding the
 * layout and callback URL. FinishToPurchase reports a result to "PurchasePaytm" and destroys that
 * client, while cancelTransaction reports a cancel to "CancelPaytm" and destroys it on the UI
 * thread.
 */
package com.yang.androidaar.pay;

import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.yang.androidaar.MainActivity;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

//web 支付端
public class PaytmWeb {

    private final String mTag = "PaytmWeb";
    /**
     * Non-null while a checkout page is showing; set on the UI thread in StartToPurchase and
     * cleared when the purchase finishes or is cancelled.
     */
    private PaytmWebViewClient mWebViewClient = null;

    public void purchase(String purchaseData)
    {
        try {
            JSONObject jsonObject = new JSONObject(purchaseData);
            // A TreeMap keeps the hidden inputs in key order, so CALLBACK_URL, CHANNEL_ID and
            // CUST_ID come first, and CHECKSUMHASH is appended after all the sorted fields.
            TreeMap<String, String> map = new TreeMap<String, String>();
            map.put("MID", jsonObject.getString("mid"));
            map.put("WEBSITE", jsonObject.getString("website"));
            map.put("INDUSTRY_TYPE_ID", jsonObject.getString("industry_type_id"));
            map.put("CHANNEL_ID", jsonObject.getString("channel_id"));
            map.put("ORDER_ID", jsonObject.getString("order_id"));
            map.put("CUST_ID", jsonObject.getString("cust_id"));
            map.put("TXN_AMOUNT", jsonObject.getString("txn_amount"));
            map.put("CALLBACK_URL", jsonObject.getString("callback_url"));

            String checkSumHash = jsonObject.getString("checkSumHash");         //验证参数
            String transactionUrl = jsonObject.getString("transaction_url");  //加载的界面的地址(环境)
            String payEnvironment = jsonObject.getString("pay_environment");  //环境参数
            // All four values must be present, pay_environment included, because getString throws
            // on a missing key and the purchase is then only logged.
            String refreshTips = jsonObject.getString("refresh_tips");        //等待webUI初始化信息


            StringBuilder sb = new StringBuilder();
            sb.append("<html>");
            sb.append("<head>");
            sb.append("<title>Merchant Checkout Page</title>");
            sb.append("</head>");
            sb.append("<body>");
            // Each interpolated value is HTML-encoded so quotes or angle brackets in the data
            // cannot break out of the tag or attribute.
            sb.append("<center><h1>" + TextUtils.htmlEncode(refreshTips) + "</h1></center>");
            sb.append("<form method='post' action='" + TextUtils.htmlEncode(transactionUrl) + "' name='paytm_form'>");
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String key = entry.getKey();
                String val = entry.getValue();
                sb.append("<input type='hidden' name='" + TextUtils.htmlEncode(key) + "' value='" + TextUtils.htmlEncode(val) + "'>");
            }
            sb.append("<input type='hidden' name='CHECKSUMHASH' value='" + TextUtils.htmlEncode(checkSumHash) + "'>");
            sb.append("</form>");
            // The inline script submits the form as soon as the page loads, which is why
            // JavaScript is enabled on the WebView.
            sb.append("<script type='text/javascript'>");
            sb.append("document.paytm_form.submit();");
            sb.append("</script>");
            sb.append("</body>");
            sb.append("</html>");

            StartToPurchase(sb.toString(), jsonObject.getString("callback_url"));
        }catch (JSONException e)
        {
            e.printStackTrace();
            Log.e(mTag, "PaytmHelper.purchase,error: " + e.getMessage());
        }
    }

    private void StartToPurchase(final String inHtml, final String callbackUrl)
    {
        // Views must be created and attached on the UI thread, so all of this is posted there even
        // when purchase is called from another thread.
        MainActivity.Instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //创建webView
                RelativeLayout relativeLayout = new RelativeLayout(MainActivity.Instance);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                WebView webView = new WebView(MainActivity.Instance);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                webView.setLayoutParams(layoutParams);
                relativeLayout.addView(webView);

                // addContentView layers the full-screen layout on top of the existing content
                // rather than replacing it.
                MainActivity.Instance.addContentView(relativeLayout, params);

                webView.loadData(inHtml, "text/html", "UTF-8");
                WebSettings webSettings = webView.getSettings();
                webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setJavaScriptEnabled(true);

                // The client gets the layout, the callback URL and this PaytmWeb; storing it marks
                // the web transaction as open.
                mWebViewClient = new PaytmWebViewClient(relativeLayout, callbackUrl, PaytmWeb.this);
                webView.setWebViewClient(mWebViewClient);
            }
        });
    }

    public void FinishToPurchase(String jsonValue)
    {
        //告诉平台跟新数据
        //发送jsonValue回去平台
        MainActivity.callUnityFunc("PurchasePaytm", jsonValue);

        // Clearing the client afterwards means a later cancelTransaction finds no open page and
        // sends nothing.
        if (null != mWebViewClient) {
            mWebViewClient.destroy();
            mWebViewClient = null;
        }
    }

    public void cancelTransaction(String sourceStr)
    {
        Log.d(mTag, "------ 撤销支付 ");
        //撤销交易
        if (null != mWebViewClient) {
            JSONObject object = null;
            try {
                object = new JSONObject();
                object.put("status", PaytmHelper.Pay_Status_Failure);
                object.put("resCode", PaytmHelper.Pay_Code_Transaction_Cancel);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(mTag, "撤销购买: " + e.getMessage());
            }
            MainActivity.callUnityFunc("CancelPaytm", object.toString());

            // The destroy and clear are posted to the UI thread, where the client was created.
            MainActivity.Instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebViewClient.destroy();
                    mWebViewClient = null;
                }
            });
        }
    }
}
