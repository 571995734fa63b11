/*
 * Connects JSON-string requests to Google Play billing through GooglePayManager and sends every
 * reply back as a JSON string through MainActivity.callUnityFunc. Each public request first passes
 * through checkValid, which checks Google Play services availability and then login through
 * ActionGoogle before the billing call runs. GooglePayManager reports back through the
 * BillingUpdatesListener methods. These turn purchases or SKU details into {"code","itemArr"} and
 * send it under the same function name the request used, so the receiver matches replies by that
 * name. Failures go out under that same name as {"code","msg"}.
 */
package com.yang.androidaar;

import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.yang.androidaar.action.ActionGoogle;
import com.yang.androidaar.login.LoginBase;
import com.yang.androidaar.pay.GooglePayManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayHelper implements GooglePayManager.BillingUpdatesListener {
    final String TAG = "--- pay";

    static PayHelper instance;

    /**
     * Creates the single instance lazily and calls init at once, so the billing manager exists
     * before any request runs. init reads MainActivity.Instance, so that activity must already be
     * set on the first call.
     */
    public static PayHelper getIns() {
        if (instance == null) {
            instance = new PayHelper();
            instance.init();
        }
        return instance;
    }

    static final int PayError = -1123;

    GooglePayManager ggGooglePayManager = null;
    /**
     * Only a positive Google services result is cached here; while it stays false, every request
     * checks again.
     */
    boolean isSupportGG = false;

    private PayHelper() {
    }

    public void init() {
        ggGooglePayManager = new GooglePayManager(MainActivity.Instance, this);
    }

    // 判断是否支持Google
    public void checkValid(String javaFunc, Runnable task) {
        // Steps run in a fixed order: services check, then login, then the task, so the task never
        // runs unless both pass. An unsupported device reports code 3 and stops before any login
        // attempt.
        if (!isSupportGG) {
            isSupportGG = Tools.checkIsSupportGoogle();
            if (!isSupportGG) {
                String error = String.format("--- call %s error.\nnot support google!!", javaFunc);
                int code = 3;
                onError(javaFunc, error, code);
                return;
            }
        }

        // The first callback runs the task on login success, and any exception the task throws is
        // reported with code 4. The second callback handles login failure and passes on the code
        // carried in loginInfo.
        ActionGoogle.getIns().checkLogin(javaFunc, new LoginBase.LoginRunnable() {
            @Override
            public void run(LoginBase.CLoginInfo loginInfo) {
                try {
                    task.run();
                } catch (Exception e) {
                    e.printStackTrace();
                    String error = String.format("--- call %s error.\n%s", javaFunc, e.getMessage());
                    int code = 4;
                    onError(javaFunc, error, code);
                }
            }
        }, new LoginBase.LoginRunnable() {
            @Override
            public void run(LoginBase.CLoginInfo loginInfo) {
                String error = String.format("--- call %s error.\n", javaFunc);
                int code = loginInfo.code;
                onError(javaFunc, error, code);
            }
        });
    }

    // 查询
    public void queryItemList(final String jsonMsg) {
        final String javaFunc = "QueryItemList";
        checkValid(javaFunc, new Runnable() {
            @Override
            public void run() {
                List<String> skuArr = new ArrayList<>();
                try {
                    // jsonMsg must be a JSON array of strings; for example ["a","b"] yields the
                    // list [a, b], and "[]" sends an empty list. On a parse failure, code 6 is
                    // reported and no query is sent.
                    JSONArray jsonArr = new JSONArray(jsonMsg);
                    for (int i = 0; i < jsonArr.length(); i++) {
                        String temp = jsonArr.getString(i);
                        skuArr.add(temp);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String error = String.format("--- call %s error.\n%s", javaFunc, e.getMessage());
                    int code = 6;
                    onError(javaFunc, error, code);
                    return;
                }

                // The result arrives later in onQueryItemList.
                ggGooglePayManager.querySkuDetailsAsync(skuArr);
            }
        });
    }

    // 查询充值记录
    public void queryPurchase(String jsonMsg) {
        final String javaFunc = "QueryPurchase";
        checkValid(javaFunc, new Runnable() {
            @Override
            public void run() {
                // The result arrives later in onQueryPurchasesFinished.
                ggGooglePayManager.queryPurchases();
            }
        });
    }

    // 充值
    public void purchase(final String itemId) {
        final String javaFunc = "Purchase";
        checkValid(javaFunc, new Runnable() {
            @Override
            public void run() {
                // Posts the purchase launch onto the activity's UI thread; the outcome arrives in
                // onPurchaseFinished.
                MainActivity.Instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ggGooglePayManager.purchaseSync(itemId);
                    }
                });
            }
        });
    }

    // 消耗1个充值记录
    public void consume(final String token) {
        final String javaFunc = "Consume";
        checkValid(javaFunc, new Runnable() {
            @Override
            public void run() {
                // token is the purchase token that getPurchaseJO sends as "token"; the result
                // arrives in onConsumeFinished.
                ggGooglePayManager.consumeAsync(token);
            }
        });
    }

    @Override
    public void onBillingClientSetupFinished() {
        String msg = "--- onBillingClientSetupFinished, Setup successful";
        Log.d(TAG, msg);
    }

    @Override
    public void onConsumeFinished(Purchase purchase, int responseCode) {
        final String javaFunc = "Consume";
        try {
            String msg = "--- onConsumeFinished, code:" + responseCode;
            Log.d(TAG, msg);
            final JSONObject itemJO = getPurchaseJO(purchase);
            JSONObject data = new JSONObject();
            // The billing code is folded so that 0 stays 0 and any other value becomes 7; for
            // example, a responseCode of 1 is sent as 7. The other callbacks pass the raw code
            // instead.
            data.put("code", responseCode == 0 ? 0 : 7);
            data.put("item", itemJO);
            MainActivity.callUnityFunc(javaFunc, data.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "--- onConsumeFinished, error:" + e.getMessage());
            onError(javaFunc, e.getMessage(), 6);
        }
    }

    @Override
    public void onPurchaseFinished(BillingResult billingResult, List<Purchase> purchases) {
        final String javaFunc = "Purchase";
        try {
            int responseCode = billingResult.getResponseCode();
            String msg = "--- onPurchaseFinished: responseCode:" + responseCode;
            msg += ", num:" + (purchases != null ? purchases.size() : 0);
            Log.d(TAG, msg);

            JSONObject json = new JSONObject();
            // A JSONException here is only printed, and whatever was already put into json is
            // still sent.
            try {
                json.put("code", responseCode);
                json.put("itemArr", getPurchaseJA(purchases));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // 调用javaFunc返回消息
            MainActivity.callUnityFunc(javaFunc, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "--- onPurchaseFinished, error:" + e.getMessage());
            onError(javaFunc, e.getMessage(), 6);
        }
    }

    @Override
    public void onQueryPurchasesFinished(int responseCode, List<Purchase> purchases) {
        final String javaFunc = "QueryPurchase";
        try {
            String msg = "--- onQueryPurchasesFinished, ResponseCode:" + responseCode;
            msg += ", num:" + (purchases != null ? purchases.size() : 0);
            Log.d(TAG, msg);
            JSONObject json = new JSONObject();
            json.put("code", responseCode);
            // A null purchase list becomes an empty itemArr, so the reply always contains the key.
            json.put("itemArr", getPurchaseJA(purchases));
            // 调用javaFunc返回消息
            MainActivity.callUnityFunc(javaFunc, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "--- onQueryPurchasesFinished, error:" + e.getMessage());
            onError(javaFunc, e.getMessage(), 6);
        }
    }

    @Override
    public void onQueryItemList(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        final String javaFunc = "QueryItemList";
        try {
            int responseCode = billingResult.getResponseCode();
            String msg = "--- onQueryItemList: responseCode:" + responseCode;
            msg += ", num:" + (skuDetailsList != null ? skuDetailsList.size() : 0);
            Log.d(TAG, msg);

            JSONObject json = new JSONObject();
            json.put("code", responseCode);
            JSONArray itemJA = new JSONArray();
            // A null list gives an empty itemArr. Each entry carries title, descr, price and
            // ggItemId, with price taken as the original price string.
            if (skuDetailsList != null) {
                for (SkuDetails skuDetails : skuDetailsList) {
                    String title = skuDetails.getTitle();
                    String price = skuDetails.getOriginalPrice();
                    String descr = skuDetails.getDescription();
                    String ggItemId = skuDetails.getSku();
                    skuDetails.getIconUrl();

                    JSONObject jsonItem = new JSONObject();
                    jsonItem.put("title", title);
                    jsonItem.put("descr", descr);
                    jsonItem.put("price", price);
                    jsonItem.put("ggItemId", ggItemId);
                    itemJA.put(jsonItem);
                }
            }
            json.put("itemArr", itemJA);

            // 调用javaFunc返回消息
            MainActivity.callUnityFunc(javaFunc, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "--- onQueryItemList, error:" + e.getMessage());
            onError(javaFunc, e.getMessage(), 6);
        }
    }

    // ------------------------------ private --------------------------------------
    private JSONArray getPurchaseJA(List<Purchase> purchases) {
        // Returns an empty array for null, so callers can put it into JSON without checking.
        JSONArray itemJA = new JSONArray();
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                JSONObject itemJO = getPurchaseJO(purchase);
                itemJA.put(itemJO);
            }
        }
        return itemJA;
    }

    /**
     * Always puts the same five keys. If a put fails, the exception is printed and the partly
     * filled object is still returned.
     */
    private JSONObject getPurchaseJO(Purchase purchase) {
        String ggItemId = purchase.getSku();
        String ggItemToken = purchase.getPurchaseToken();
        int ggState = purchase.getPurchaseState();
        String ggOrderId = purchase.getOrderId();
        String payload = purchase.getDeveloperPayload();

        JSONObject itemJO = new JSONObject();
        try {
            itemJO.put("ggItemId", ggItemId);
            itemJO.put("token", ggItemToken);
            itemJO.put("state", ggState);
            itemJO.put("ggOrderId", ggOrderId);
            itemJO.put("payload", payload);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return itemJO;
    }

    /**
     * Builds {"code":ecode,"msg":errorMsg} and sends it under the request's function name. For
     * example, onError("Consume", "x", 6) sends {"code":6,"msg":"x"} to "Consume".
     */
    private void onError(String javaFunc, String errorMsg, @MyCode.ECode int ecode) {
        try {
            JSONObject error = new JSONObject();
            error.put("code", ecode);
            error.put("msg", errorMsg);
            MainActivity.callUnityFunc(javaFunc, error.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
