/*
 * Exercises Paytm payments through MainActivity in both ways the order's pay_type selects: a web
 * page in a WebView added over the content view, and the app SDK. Each test checks the replies
 * under PurchasePaytm and CancelPaytm to show which ending answered which call, and that a cancel
 * with nothing pending sends nothing.
 */
package com.yang.androidaar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.paytm.pgsdk.PaytmPGService;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class PaytmTest extends UnityTestBase {
    /**
     * Builds a full order JSON in which only pay_type changes; its callback_url, transaction_url
     * and checkSumHash are the values the web test looks for.
     */
    static String order(String payType) {
        return "{\"pay_type\":\"" + payType + "\",\"mid\":\"M1\",\"website\":\"WEBSTAGING\",\"industry_type_id\":\"Retail\","
                + "\"channel_id\":\"WAP\",\"order_id\":\"O1\",\"cust_id\":\"C1\",\"txn_amount\":\"10.00\","
                + "\"callback_url\":\"https://pay.example/callback\",\"checkSumHash\":\"H1\","
                + "\"transaction_url\":\"https://pay.example/process\",\"pay_environment\":\"Pay_Debug\",\"refresh_tips\":\"Wait\"}";
    }

    private ViewGroup content() {
        return (ViewGroup) activity.findViewById(android.R.id.content);
    }

    /**
     * The payment page is expected to be the last child added to the content view, with the
     * WebView as its first child.
     */
    private WebView openPage() {
        activity.PurchasePaytm(order("Pay_Web"));
        ViewGroup page = (ViewGroup) content().getChildAt(content().getChildCount() - 1);
        return (WebView) page.getChildAt(0);
    }

    private static final String Success = "{\"status\":\"TXN_SUCCESS\",\"resCode\":\"10001\"}";
    private static final String Cancel = "{\"status\":\"TXN_FAILURE\",\"resCode\":\"10008\"}";

    @Test
    public void webPaymentPostsTheFormAndRepliesFromItsPage() throws Exception {
        // The child count before any page is open, used to show that each page is removed again.
        int views = content().getChildCount();
        WebView web = openPage();
        // The page loads an HTML form that posts the order to transaction_url, with checkSumHash
        // sent as CHECKSUMHASH.
        String html = shadowOf(web).getLastLoadData().data;
        assertTrue(html.contains("action='https://pay.example/process'"));
        assertTrue(html.contains("name='CHECKSUMHASH' value='H1'"));
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Navigating to the callback URL ends the payment with the Success reply and removes the
        // page.
        client.shouldOverrideUrlLoading(web, "https://pay.example/callback?ORDERID=O1");
        assertEquals(views, content().getChildCount());

        web = openPage();
        // A cancelTransaction URL gives the Cancel reply under PurchasePaytm.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://pay.example/cancelTransaction");
        openPage();
        // CancelPaytm with a page open replies Cancel under its own func instead; after idle, the
        // content view is back to its starting count.
        activity.CancelPaytm("");
        idle();
        assertEquals(views, content().getChildCount());
        // An unknown pay_type is expected to send no reply.
        activity.PurchasePaytm("{\"pay_type\":\"Pay_Other\"}");
        assertEquals(Arrays.asList(Success, Cancel), replies("PurchasePaytm"));
        assertEquals(Collections.singletonList(Cancel), replies("CancelPaytm"));
    }

    @Test
    public void appPaymentRepliesTheSdksAnswerOrTheCancel() throws Exception {
        // With no status set, the SDK is expected to answer with the failure carrying resCode
        // 10004.
        activity.PurchasePaytm(order("Pay_Android"));
        idle();
        PaytmPGService.setNextStatus("TXN_SUCCESS");
        activity.PurchasePaytm(order("Pay_Android"));
        idle();
        // Cancelling before the looper runs gives a reply only under CancelPaytm, and the second
        // cancel, with nothing pending, adds no reply.
        activity.PurchasePaytm(order("Pay_Android"));
        activity.CancelPaytm("");
        idle();
        activity.CancelPaytm("");
        assertEquals(Arrays.asList("{\"status\":\"TXN_FAILURE\",\"resCode\":\"10004\"}", Success), replies("PurchasePaytm"));
        assertEquals(Collections.singletonList(Cancel), replies("CancelPaytm"));
    }
}
