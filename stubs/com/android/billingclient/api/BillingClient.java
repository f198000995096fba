/* Stand-in for the Play Billing Library (com.android.billingclient), whose service is not on these machines. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A client of a small local store: the products of catalogue.json, and the purchases the device
 * owns, kept per product type in the app's shared preferences until they are consumed. A purchase
 * flow ends unpaid (USER_CANCELED) unless setNextPurchasePaid was called for it.
 */
public class BillingClient {
    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int FEATURE_NOT_SUPPORTED = -2;
        int DEVELOPER_ERROR = 5;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
        String PRODUCT_DETAILS = "fff";
    }

    public interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface ConnectionState {
        int DISCONNECTED = 0;
        int CONNECTING = 1;
        int CONNECTED = 2;
        int CLOSED = 3;
    }

    private static volatile boolean nextPurchasePaid = false;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private int connectionState = ConnectionState.DISCONNECTED;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** Plays the buyer: the next purchase flow is paid instead of cancelled. */
    public static void setNextPurchasePaid(boolean paid) {
        nextPurchasePaid = paid;
    }

    /**
     * This stub connects at once and calls the listener before returning; the real client binds to
     * the Play service and answers later.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        connectionState = ConnectionState.CONNECTED;
        stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
    }

    public boolean isReady() {
        return connectionState == ConnectionState.CONNECTED;
    }

    public int getConnectionState() {
        return connectionState;
    }

    public BillingResult isFeatureSupported(String feature) {
        if (!isReady()) {
            return disconnected();
        }
        boolean known = FeatureType.SUBSCRIPTIONS.equals(feature) || FeatureType.PRODUCT_DETAILS.equals(feature);
        return known ? result(BillingResponseCode.OK, "") : result(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Feature is not supported: " + feature);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        if (!isReady()) {
            responseListener.onProductDetailsResponse(disconnected(), found);
            return;
        }
        JSONArray catalogue = catalogue();
        for (QueryProductDetailsParams.Product product : params.productList) {
            for (int i = 0; i < catalogue.length(); i++) {
                JSONObject entry = catalogue.optJSONObject(i);
                if (entry.optString("productId").equals(product.productId) && entry.optString("type").equals(product.productType)) {
                    found.add(new ProductDetails(entry));
                }
            }
        }
        responseListener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), found);
    }

    /** The flow's outcome reaches the PurchasesUpdatedListener afterwards, on the main thread. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) {
            return disconnected();
        }
        BillingFlowParams.ProductDetailsParams item = params.productDetailsParamsList.get(0);
        String productId = item.productDetails.getProductId();
        String type = item.productDetails.getProductType();
        BillingResult outcome;
        List<Purchase> purchases = null;
        if (ProductType.SUBS.equals(type) && !hasOffer(item.productDetails, item.offerToken)) {
            outcome = result(BillingResponseCode.DEVELOPER_ERROR, "Offer token is not valid for " + productId);
        } else if (owns(type, productId)) {
            outcome = result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
        } else if (!nextPurchasePaid) {
            outcome = result(BillingResponseCode.USER_CANCELED, "User canceled.");
        } else {
            nextPurchasePaid = false;
            Purchase purchase = record(type, productId, params);
            outcome = result(purchase == null ? BillingResponseCode.DEVELOPER_ERROR : BillingResponseCode.OK, "");
            purchases = purchase == null ? null : Collections.singletonList(purchase);
        }
        final BillingResult finalOutcome = outcome;
        final List<Purchase> finalPurchases = purchases;
        new Handler(Looper.getMainLooper()).post(() -> listener.onPurchasesUpdated(finalOutcome, finalPurchases));
        return result(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        if (!isReady()) {
            responseListener.onConsumeResponse(disconnected(), params.purchaseToken);
            return;
        }
        SharedPreferences owned = store(ProductType.INAPP);
        if (!owned.contains(params.purchaseToken)) {
            responseListener.onConsumeResponse(result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned."), params.purchaseToken);
            return;
        }
        owned.edit().remove(params.purchaseToken).commit();
        responseListener.onConsumeResponse(result(BillingResponseCode.OK, ""), params.purchaseToken);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        if (!isReady()) {
            responseListener.onAcknowledgePurchaseResponse(disconnected());
            return;
        }
        for (String type : new String[] {ProductType.INAPP, ProductType.SUBS}) {
            SharedPreferences owned = store(type);
            String purchase = owned.getString(params.purchaseToken, null);
            if (purchase != null) {
                try {
                    owned.edit().putString(params.purchaseToken, new JSONObject(purchase).put("acknowledged", true).toString()).commit();
                    responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK, ""));
                    return;
                } catch (JSONException e) {
                    break;
                }
            }
        }
        responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned."));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> purchases = new ArrayList<>();
        if (!isReady()) {
            responseListener.onQueryPurchasesResponse(disconnected(), purchases);
            return;
        }
        for (Map.Entry<String, ?> entry : store(params.productType).getAll().entrySet()) {
            try {
                purchases.add(new Purchase((String) entry.getValue(), ""));
            } catch (JSONException e) {
                // a record that can't be read is not reported
            }
        }
        responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), purchases);
    }

    /** The store has no message waiting, so none is shown. */
    public BillingResult showInAppMessages(Activity activity, InAppMessageParams params, InAppMessageResponseListener responseListener) {
        if (!isReady()) {
            return disconnected();
        }
        responseListener.onInAppMessageResponse(new InAppMessageResult(InAppMessageResult.InAppMessageResponseCode.NO_ACTION_NEEDED, null));
        return result(BillingResponseCode.OK, "");
    }

    /** The billing country is the country of the device's locale. */
    public void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener responseListener) {
        if (!isReady()) {
            responseListener.onBillingConfigResponse(disconnected(), null);
            return;
        }
        String country = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        responseListener.onBillingConfigResponse(result(BillingResponseCode.OK, ""), new BillingConfig(country));
    }

    private boolean hasOffer(ProductDetails product, String offerToken) {
        for (ProductDetails.SubscriptionOfferDetails offer : product.getSubscriptionOfferDetails()) {
            if (offer.getOfferToken().equals(offerToken)) {
                return true;
            }
        }
        return false;
    }

    private boolean owns(String type, String productId) {
        for (Object purchase : store(type).getAll().values()) {
            try {
                if (new Purchase((String) purchase, "").getProducts().contains(productId)) {
                    return true;
                }
            } catch (JSONException e) {
                // a record that can't be read owns nothing
            }
        }
        return false;
    }

    private Purchase record(String type, String productId, BillingFlowParams params) {
        try {
            String token = UUID.randomUUID().toString();
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA." + token.substring(0, 18).toUpperCase())
                    .put("packageName", context.getPackageName())
                    .put("productIds", new JSONArray().put(productId))
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", token)
                    .put("obfuscatedAccountId", params.obfuscatedAccountId)
                    .put("obfuscatedProfileId", params.obfuscatedProfileId)
                    .put("autoRenewing", ProductType.SUBS.equals(type))
                    .put("acknowledged", false);
            store(type).edit().putString(token, json.toString()).commit();
            return new Purchase(json.toString(), "");
        } catch (JSONException e) {
            return null;
        }
    }

    private SharedPreferences store(String type) {
        return context.getSharedPreferences("billing_store_" + type, Context.MODE_PRIVATE);
    }

    private static JSONArray catalogue() {
        try (InputStream in = BillingClient.class.getResourceAsStream("catalogue.json");
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONArray(scanner.next());
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service is not connected.");
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        /**
         * The argument is ignored and build never checks that this was called; the real builder
         * throws when pending purchases were not enabled.
         */
        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
