/*
 * Drives Google Play purchases through MainActivity against a BillingClient that sells only the
 * products a test adds and charges only after payNextPurchase. The first test lists, buys, queries
 * and consumes one product after a Google sign-in. The second checks the reply codes when Google
 * Play services are missing, when sign-in is cancelled, and when the item list is not JSON.
 */
package com.yang.androidaar;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class StoreTest extends UnityTestBase {
    private JSONObject reply(String func, int index) throws Exception {
        return new JSONObject(replies(func).get(index));
    }

    @Test
    public void storeListsSellsAndConsumesBehindGoogleSignIn() throws Exception {
        BillingClient.putProduct(new SkuDetails("{\"productId\":\"coin_1\",\"title\":\"Coins\",\"description\":\"100 coins\",\"price\":\"$0.99\"}"));
        // Listing needs Google sign-in first, which is answered below; only coin_1 is known, so a
        // single item comes back.
        activity.QueryItemList("[\"coin_1\",\"coin_2\"]");
        answer(RESULT_OK, SignInTest.googleAccount());
        JSONArray items = reply("QueryItemList", 0).getJSONArray("itemArr");
        assertEquals(1, items.length());
        // Fields are renamed in the reply: description becomes descr and productId becomes
        // ggItemId.
        assertEquals("{\"title\":\"Coins\",\"descr\":\"100 coins\",\"price\":\"$0.99\",\"ggItemId\":\"coin_1\"}", items.getString(0));

        // Not marked as paid, so the purchase ends as a user cancel and replies code 1 with an
        // empty itemArr.
        activity.Purchase("coin_1");
        idle();
        assertEquals("{\"code\":1,\"itemArr\":[]}", replies("Purchase").get(0));
        BillingClient.payNextPurchase();
        activity.Purchase("coin_1");
        idle();
        JSONObject bought = reply("Purchase", 1).getJSONArray("itemArr").getJSONObject(0);
        assertEquals(0, reply("Purchase", 1).getInt("code"));
        assertEquals("coin_1", bought.getString("ggItemId"));
        // The purchase token that QueryPurchase lists and Consume takes.
        String token = bought.getString("token");

        activity.QueryPurchase("");
        assertTrue(replies("QueryPurchase").get(0).contains(token));
        activity.Consume(token);
        // Consuming the same token again replies 7, and an unknown token replies 4.
        activity.Consume(token);
        activity.Consume("unknown");
        assertEquals(Arrays.asList(0, 7, 4), codes("Consume"));
        assertEquals(token, reply("Consume", 0).getJSONObject("item").getString("token"));
    }

    @Test
    public void storeRepliesMissingGoogleServicesFailedSignInAndBadJson() throws Exception {
        setGoogleServices(false);
        // Without Google Play services, QueryPurchase replies 3.
        activity.QueryPurchase("");
        setGoogleServices(true);
        activity.QueryItemList("[]");
        answer(RESULT_CANCELED, null);
        // A list that is not an array still opens sign-in; only after sign-in succeeds does
        // parsing fail with 6.
        activity.QueryItemList("coin_1");
        answer(RESULT_OK, SignInTest.googleAccount());
        assertEquals(Collections.singletonList(3), codes("QueryPurchase"));
        assertEquals(Arrays.asList(1, 6), codes("QueryItemList"));
    }
}
