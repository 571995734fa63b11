/*
 * Watches the navigation of a payment page shown in a WebView and ends the transaction when the
 * page reaches the callback URL or a cancel page. onPageStarted and shouldOverrideUrlLoading both
 * lead to transactionFinished, which removes and destroys the WebView and then passes a JSON
 * status string to the PaytmWeb object's FinishToPurchase. The root layout, callback URL and
 * PaytmWeb are shared state set once in the constructor. destroy() detaches the root layout and
 * clears these references, so transactionFinished relies on destroy() not having run yet.
 */
package com.yang.androidaar.pay;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class PaytmWebViewClient extends WebViewClient {

    private final String mTag = "PaytmWebViewClient";

    private RelativeLayout mWebViewRootLayout = null;
    private String mCallbackUrl = "";
    private PaytmWeb mPaytmWeb = null;

    ////////////////////////////////////////////////////////////////////////////////

    public PaytmWebViewClient(RelativeLayout webViewRootLayout, String callbackUrl, PaytmWeb paytmWeb)
    {
        mWebViewRootLayout = webViewRootLayout;
        mCallbackUrl = callbackUrl;
        mPaytmWeb = paytmWeb;
    }

    ////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.d(mTag, "------ 开始加载页面，url： " + url);

        // Only URLs shorter than 100 characters count here, so a longer URL that merely contains
        // the callback text, for example as a query parameter, does not end the transaction from
        // this callback.
        if (url.length() < 100 && url.contains(mCallbackUrl)) {
            transactionFinished(view, "TXN_SUCCESS", "10001");
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Log.d(mTag, "------ 结束加载页面，url： " + url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log.d(mTag, "------ 加载错误，url： " + failingUrl);
    }

    ////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.d(mTag, "------ 拦截加载，url： " + url);

        // A null URL is handed back to the WebView untouched.
        if (url == null) return false;

        // Cancel is tested before the callback URL, so a URL containing both reports
        // TXN_FAILURE/10008. A URL matching only "succ" leaves status and resCode empty, so
        // FinishToPurchase receives {"status":"","resCode":""}.
        if (url.contains("cancelTransaction") || url.contains(mCallbackUrl) || url.contains("succ")) {
            String status = "", resCode = "";

            if (url.contains("cancelTransaction")) {
                status = "TXN_FAILURE";
                resCode = "10008";
            } else if (url.contains(mCallbackUrl)) {
                status = "TXN_SUCCESS";
                resCode = "10001";
            }
            transactionFinished(view, status, resCode);
        }

        // Always returns false, so the WebView keeps handling the load itself; the checks above
        // only report the result.
        return false;
    }

    ////////////////////////////////////////////////////////////////////////////////

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        Uri uri = Uri.parse(url);

        return super.shouldInterceptRequest(view, url);
    }

    ////////////////////////////////////////////////////////////////////////////////
    // SDK >= 21 (Android >= 5.0)

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

        String url = request.getUrl().toString();

        String method = request.getMethod();
        Boolean isRedirect = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            isRedirect = request.isRedirect();
        }
        Boolean isGet = method.equalsIgnoreCase("get");

        String headers = "标题名称与标题值, ";
        Map<String, String> requestHeaders = request.getRequestHeaders();
        for (Map.Entry<String, String> entry: requestHeaders.entrySet()) {
            headers = headers + entry.getKey() + " : " + entry.getValue() + " , ";
        }

        return super.shouldInterceptRequest(view, request);
    }

    ////////////////////////////////////////////////////////////////////////////////

    private HashMap<String, String> paramForGet(Uri uri){
        HashMap<String, String> map = new HashMap<>();
        Set<String> names = uri.getQueryParameterNames();
        for (String name : names){
            map.put(name, uri.getQueryParameter(name));
        }
        return map;
    }

    /**
     * Builds the message for FinishToPurchase, e.g. ("TXN_SUCCESS", "10001") gives
     * {"status":"TXN_SUCCESS","resCode":"10001"}.
     */
    private String getTransactionMsg(String status, String resCode) {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("status", status);
            object.put("resCode", resCode);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(mTag, "获取交易结果信息: " + e.getMessage());
        }
        return object.toString();
    }

    private void transactionFinished(WebView webView, String status, String resCode) {
        // The WebView is torn down before the listener is told, so the page can raise no further
        // callbacks into the result handling.
        destroyWebView(webView);
        if (mPaytmWeb != null) mPaytmWeb.FinishToPurchase(getTransactionMsg(status, resCode));
    }

    private void destroyWebView(WebView webView) {
        // The view is detached from its layout before destroy() so that the layout holds no
        // destroyed child.
        mWebViewRootLayout.removeView(webView);
        webView.destroy();
    }

    private void destroyRootLayout() {
        // The root layout's parent is assumed to be a ViewGroup, which is the case for any
        // attached view holding children.
        ViewGroup group = (ViewGroup) mWebViewRootLayout.getParent();
        group.removeView(mWebViewRootLayout);
    }

    /**
     * Removes the whole root layout from the screen and drops both references.
     */
    public void destroy() {
        destroyRootLayout();
        mWebViewRootLayout = null;
        mPaytmWeb = null;
    }

}
