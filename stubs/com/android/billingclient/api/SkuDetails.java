// Stand-in for Google Play Billing 3 (billing, not rebuilt): see BillingClient.
// A product as the store describes it, in JSON: productId, title, description, price.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        json = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getDescription() {
        return json.optString("description");
    }

    public String getOriginalPrice() {
        return json.optString("price");
    }

    public String getIconUrl() {
        return json.optString("iconUrl");
    }
}
