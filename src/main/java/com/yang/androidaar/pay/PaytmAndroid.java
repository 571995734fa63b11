package com.yang.androidaar.pay;

import com.yang.androidaar.MainActivity;

//android 支付端
public class PaytmAndroid {
    private final String mTag = "PaytmAndroid";

    public void purchase(String purchaseData)
    {
    }

    public void cancelTransaction(String purchaseData)
    {
    }

    public void FinishToPurchase(String jsonValue)
    {
        //告诉平台跟新数据
        //发送jsonValue回去平台
        MainActivity.callUnityFunc("PurchasePaytm", jsonValue);
    }
}
