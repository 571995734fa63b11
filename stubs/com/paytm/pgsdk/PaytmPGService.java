// Stand-in for the Paytm payment SDK (a payment service, not served, not rebuilt). A transaction
// shows the payment screen and later answers through onTransactionResponse with the order's
// STATUS and ORDERID. It answers unpaid (TXN_FAILURE) unless a test's own call has set another
// status for the next transaction.
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class PaytmPGService {
    private static String nextStatus = null;

    /** A test's own call: the next transaction answers with this status. */
    public static void setNextStatus(String status) {
        nextStatus = status;
    }

    private PaytmOrder order;

    public static PaytmPGService getStagingService() {
        return new PaytmPGService();
    }

    public static PaytmPGService getProductionService() {
        return new PaytmPGService();
    }

    public void initialize(PaytmOrder order) {
        this.order = order;
    }

    public void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAllChecksumResponseParamsToPG,
                                        final PaytmPaymentTransactionCallback callback) {
        final Bundle response = new Bundle();
        response.putString("ORDERID", order.getRequestParamMap().get("ORDER_ID"));
        response.putString("STATUS", nextStatus == null ? "TXN_FAILURE" : nextStatus);
        nextStatus = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onTransactionResponse(response);
            }
        });
    }
}
