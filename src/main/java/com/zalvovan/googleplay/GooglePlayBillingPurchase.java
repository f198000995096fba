/*
 * Copies the fields of a Play Billing Purchase into plain public fields and encodes them as a flat
 * JSON object. The one-argument constructor pulls each value from the library object and passes it
 * to the ten-argument constructor, which only assigns. encodeToJson then writes every field under
 * a key named after it, turning the product list into a JSON array.
 */
package com.zalvovan.googleplay;

import com.android.billingclient.api.Purchase;
import com.zalvovan.googleplay.internal.JsonSerializable;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayBillingPurchase implements JsonSerializable {

    /**
     * Holds the product ids returned by getProducts, kept under the name skus both here and in the
     * JSON output.
     */
    public List<String> skus;
    public String purchaseToken;
    public String orderId;
    public int purchaseState;
    public long purchaseTime;
    public boolean isAutoRenewing;
    public String originalJson;
    public boolean isAcknowledged;
    public String obfuscatedAccountId;
    public String obfuscatedProfileId;

    /**
     * Calls getAccountIdentifiers twice, once for the account id and once for the profile id, and
     * forwards both results together with the other getters in the order the ten-argument
     * constructor expects.
     */
    public GooglePlayBillingPurchase(Purchase purchase) {
        this(purchase.getProducts(), purchase.getOrderId(), purchase.getPurchaseToken(),
                purchase.getPurchaseState(), purchase.getPurchaseTime(), purchase.isAutoRenewing(),
                purchase.isAcknowledged(), purchase.getAccountIdentifiers().getObfuscatedAccountId(),
                purchase.getAccountIdentifiers().getObfuscatedProfileId(),
                purchase.getOriginalJson());
    }

    public GooglePlayBillingPurchase(List<String> skus, String orderId, String purchaseToken,
                                     int purchaseState, long purchaseTime, boolean isAutoRenewing,
                                     boolean isAcknowledged, String obfuscatedAccountId,
                                     String obfuscatedProfileId, String originalJson) {
        this.skus = skus;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
        this.purchaseTime = purchaseTime;
        this.isAutoRenewing = isAutoRenewing;
        this.isAcknowledged = isAcknowledged;
        this.obfuscatedAccountId = obfuscatedAccountId;
        this.obfuscatedProfileId = obfuscatedProfileId;
        this.originalJson = originalJson;
    }

    @Override
    public JSONObject encodeToJson() {
        // A null skus list still produces an empty skus array, so readers of the JSON always find
        // that key.
        JSONObject jsonObject = new JSONObject();
        JSONArray skusJson = new JSONArray();
        try {
            if(skus != null) {
                for (String item : skus) {
                    skusJson.put(item);
                }
            }

            jsonObject.put("skus", skusJson)
                    .put("orderId", orderId)
                    .put("purchaseToken", purchaseToken)
                    .put("purchaseState", purchaseState)
                    .put("purchaseTime", purchaseTime)
                    .put("isAutoRenewing", isAutoRenewing)
                    .put("isAcknowledged", isAcknowledged)
                    .put("obfuscatedAccountId", obfuscatedAccountId)
                    .put("obfuscatedProfileId", obfuscatedProfileId)
                    .put("originalJson", originalJson);
        } catch (JSONException e) {
            // The exception is only printed; whatever keys were added before the failure are still
            // returned.
            e.printStackTrace();
        }

        return jsonObject;
    }

}
