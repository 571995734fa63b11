/*
 * Wraps a Play Billing client for one-time in-app products and reports results to a
 * BillingUpdatesListener. The constructor starts the connection and signals setup when it
 * succeeds. Later requests go through executeServiceRequest, which runs them at once while
 * connected, or otherwise reconnects first and runs them on success. SKU details from
 * querySkuDetailsAsync are cached so purchaseSync can find them by id. Purchases from the update
 * callback or queryPurchases are cached in mPurchases so consumeAsync can find them by token, so
 * SKUs must be queried before buying and a purchase must be cached before it is consumed.
 */
package com.yang.androidaar.pay;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class GooglePayManager implements PurchasesUpdatedListener {
    private static final String TAG = "--- GooglePayManager";
    /**
     * Purchases known by token. Each successful update appends to this list, queryPurchases
     * rebuilds it, and the listener receives this same list object.
     */
    private final List<Purchase> mPurchases = new ArrayList<>();
    private final BillingUpdatesListener mBillingUpdatesListener;
    private final Activity mActivity;

    /**
     * Last SKU details returned by querySkuDetailsAsync, replaced on each response; null until the
     * first response.
     */
    private List<SkuDetails> mQueryItemList = null;

    private BillingClient mBillingClient;
    /**
     * Set true on a successful setup and false on a service disconnect; executeServiceRequest uses
     * it to decide between running a request and reconnecting.
     */
    private boolean mIsServiceConnected;

    /**
     * The cache is updated before the listener hears of the purchase, so a consumeAsync call made
     * from onPurchaseFinished already finds the purchase by its token.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        purchasesUpdate(billingResult,list);
        mBillingUpdatesListener.onPurchaseFinished(billingResult, list);
    }

    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onPurchaseFinished(BillingResult billingResult, List<Purchase> purchases);

        void onQueryPurchasesFinished(int responseCode, List<Purchase> purchases);

        void onConsumeFinished(Purchase purchase,int billingResponseCode);

        void onQueryItemList(BillingResult billingResult, List<SkuDetails> skuDetailsList);
    }

    public GooglePayManager(Activity activity, BillingUpdatesListener updatesListener) {
        Log.d(TAG, "Creating Billing client.");
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;

        // enablePendingPurchases lets pending purchases arrive; they are cached like the others
        // but fail verifyPurchase until their state becomes PURCHASED.
        mBillingClient = BillingClient.newBuilder(mActivity).enablePendingPurchases().setListener(this).build();
        Log.d(TAG, "Starting setup.");

        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                mBillingUpdatesListener.onBillingClientSetupFinished();
            }
        });
    }

    private void purchasesUpdate(BillingResult billingResult, List<Purchase> list)
    {
        int billingResponseCode = billingResult.getResponseCode();

        // Only an OK result adds to the cache; a cancel or any other code leaves mPurchases
        // untouched and is just logged.
        if (billingResponseCode == BillingClient.BillingResponseCode.OK) {
            for (Purchase purchase : list) {
                mPurchases.add(purchase);
            }
        } else if (billingResponseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.i(TAG, "purchasesUpdate() - user cancelled the purchase flow - skipping");
        } else {
            Log.w(TAG, "purchasesUpdate() got unknown resultCode: " + billingResponseCode);
        }
    }

    /**
     * Needs querySkuDetailsAsync to have returned this id first; otherwise the lookup fails and
     * the purchase is dropped with only a log and no listener callback.
     */
    public void purchaseSync(String id)
    {
        SkuDetails skuDetails = getSkuDetail(id);
        if (skuDetails == null)
        {
            Log.e(TAG,"--- purchaseSync, skuDetails is null, id:" + id);
            return;
        }

        initiatePurchaseFlow(skuDetails);
    }

    private void initiatePurchaseFlow(final SkuDetails skuDetails) {
        Runnable purchaseFlowRequest = new Runnable() {
            @Override
            public void run() {
                BillingFlowParams purchaseParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                // This result only says whether the flow opened; the purchase itself arrives later
                // through onPurchasesUpdated.
                BillingResult br = mBillingClient.launchBillingFlow(mActivity, purchaseParams);
                int billingResponseCode = br.getResponseCode();
                if (billingResponseCode == BillingClient.BillingResponseCode.OK) {
                    Log.i(TAG, "launchBillingFlow ok");
                } else {
                    Log.i(TAG, "launchBillingFlow fail, resultCode:" + billingResponseCode);
                }
            }
        };

        executeServiceRequest(purchaseFlowRequest);
    }


    /**
     * The connection is ended only while the client reports ready, and only in that case is the
     * client reference cleared.
     */
    public void destroy() {
        Log.d(TAG, "Destroying the manager.");

        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    public void querySkuDetailsAsync(final List<String> skuList) {
        Runnable queryRequest = new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        // Storing the list before notifying lets the listener call purchaseSync
                        // from inside onQueryItemList.
                        mQueryItemList = skuDetailsList;
                        mBillingUpdatesListener.onQueryItemList(billingResult,skuDetailsList);
                    }
                });
            }
        };

        executeServiceRequest(queryRequest);
    }

    public void consumeAsync(String token) {
        final Purchase purchase = getPurchase(token);
        // Only a PURCHASED purchase is consumed; any other state is reported at once to
        // onConsumeFinished with the literal code 6, and no billing call is made.
        if(!verifyPurchase(purchase))
        {
            Log.e(TAG,"consumeAsync, verifyPurchase fail, PurchaseState:" + purchase.getPurchaseState());
            mBillingUpdatesListener.onConsumeFinished(purchase,6);
        }
        else
        {
            Runnable consumeRequest = new Runnable() {
                @Override
                public void run() {
                    ConsumeParams consumeParams = ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .setDeveloperPayload(purchase.getDeveloperPayload()).build();
                    // The listener receives the cached Purchase object together with the billing
                    // response code; the purchase stays in mPurchases after consuming.
                    mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                            mBillingUpdatesListener.onConsumeFinished(purchase, billingResult.getResponseCode());
                        }
                    });
                }
            };

            executeServiceRequest(consumeRequest);
        }
    }

    /**
     * On OK the cache is cleared and refilled from the returned list, and the listener then gets
     * mPurchases; on any other code it gets null.
     */
    private void onQueryPurchasesFinished(Purchase.PurchasesResult result) {

        List<Purchase> data = null;
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {

            mPurchases.clear();

            purchasesUpdate(result.getBillingResult(), result.getPurchasesList());
            data = mPurchases;
        } else {
            data = null;
        }

        mBillingUpdatesListener.onQueryPurchasesFinished(result.getResponseCode(), data);
    }

    public void queryPurchases() {
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                // queryPurchases returns its result directly rather than through a callback, and
                // the time it took is logged.
                final Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                Log.i(TAG, "Querying purchases elapsed time: " + (System.currentTimeMillis() - time) + "ms");
                if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.i(TAG, "Skipped subscription purchases query since they are not supported");
                } else {
                    Log.w(TAG, "queryPurchases() got an error response code: " + purchasesResult.getResponseCode());
                }
                onQueryPurchasesFinished(purchasesResult);
            }
        };

        executeServiceRequest(queryToExecute);
    }

    /**
     * Starts an asynchronous connection; executeOnSuccess runs only on an OK setup, so a request
     * handed in by executeServiceRequest is dropped with just a log if setup fails.
     */
    @SuppressWarnings("Convert2Lambda")
    public void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                Log.d(TAG, "Setup finished. Response code: " + responseCode);
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                } else {
                    Log.w(TAG, "--- onBillingSetupFinished: billingResponseCode:"+responseCode);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.w(TAG, "--- onBillingServiceDisconnected");
                mIsServiceConnected = false;
            }
        });
    }

    /**
     * Requests are not queued: while disconnected, each call starts its own connection attempt and
     * runs its request once that attempt succeeds.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            Log.d(TAG, "--- executeServiceRequest, mIsServiceConnected is false");
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable);
        }
    }

    /**
     * PENDING and every other non-PURCHASED state return false.
     */
    public boolean verifyPurchase(Purchase purchase) {
        if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
        {
            return true;
        }
        return false;
    }

    /**
     * Linear search of mPurchases by token; when nothing matches it prints the current stack and
     * returns null.
     */
    private Purchase getPurchase(String token)
    {
        for(Purchase purchase : mPurchases)
        {
            if(purchase.getPurchaseToken().equals(token))
            {
                return purchase;
            }
        }

        Thread.dumpStack();
        Log.i(TAG,"not found getPurchase, token:"+ token);
        return null;
    }

    /**
     * Linear search of the cached SKU details by product id; returns null when no query has
     * answered yet or the id was not among the results.
     */
    private SkuDetails getSkuDetail(String id)
    {
        if (mQueryItemList != null)
        {
            for (SkuDetails skuDetails : mQueryItemList)
            {
                if (skuDetails.getSku().equals(id))
                {
                    return skuDetails;
                }
            }
        }

        Log.e(TAG,"not found skuDetails, id:"+ id);
        return null;
    }

}
