/*
 * Bridges JSON-string requests to the Google Play Billing `BillingClient` and answers every call
 * with a JSON string built by `GooglePlayBillingResponse`, delivered through a `ResponseListener`.
 * All public static entry points forward to one lazily created singleton, which holds the shared
 * client, the purchase listener and callback, and the last known billing country.
 * `createBillingClient` must run first to build the client, and `startConnection` then connects
 * it; on success it also registers a process lifecycle observer that re-syncs the billing country
 * on each app start. The other operations parse and check their JSON input first. They then go
 * through `runAfterStartConnection`, which reconnects the client when needed, before calling the
 * matching billing API. Purchase outcomes arrive later in `onPurchasesUpdated`, which hands the
 * encoded result to the callback stored by the last launched purchase flow.
 */
package com.zalvovan.googleplay;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingConfig;
import com.android.billingclient.api.BillingConfigResponseListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.InAppMessageParams;
import com.android.billingclient.api.InAppMessageResponseListener;
import com.android.billingclient.api.InAppMessageResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.zalvovan.googleplay.GooglePlayBillingResponse.Response;
import com.zalvovan.googleplay.internal.BillingCallable;
import com.zalvovan.googleplay.internal.Callback;
import com.zalvovan.googleplay.internal.GooglePlayBillingExecutor;
import com.zalvovan.googleplay.internal.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayBillingProvider implements PurchasesUpdatedListener
{
    /**
     * Tag prefixed to every log line written by this class.
     */
    private static final String TAG = "PlayBillingProvider";
    /**
     * Version string, written once to the log when the singleton is constructed.
     */
    private static final String VERSION = "5.0.4.1";

    /**
     * Runs the asynchronous purchase work in `purchase()` as a `BillingCallable`, together with a
     * second callback that takes the resulting string.
     */
    private final GooglePlayBillingExecutor executor = new GooglePlayBillingExecutor();
    /**
     * Callback handed to `work()` by the executor, stored just before a billing flow is launched
     * so that `onPurchasesUpdated` can pass the purchase result back to it. The shown code only
     * ever assigns it at that point and never clears it, so a later update goes to the most
     * recently stored callback.
     */
    private Callback<String> purchaseCallback = null;
    /**
     * Receives every response of `purchase()`, including early validation errors, because
     * `purchase()` takes no listener of its own. Set when the client is first created or through
     * `setPurchaseListener`.
     */
    private ResponseListener purchaseListener = null;
    /**
     * Null until `createBillingClient` is called with a non-null activity; it is built at most
     * once and reused by every later call.
     */
    private BillingClient billingClient = null;

    /**
     * Starts empty and is replaced only when a billing config sync returns a different country
     * code than the one stored.
     */
    private String billingConfigCountry = "";
    /**
     * Single listener told about country changes; setting a new one replaces the old one.
     */
    private ResponseListener billingConfigChangeListener = null;
    /**
     * Guards `registerLifecycleObserver` so the process lifecycle gets only one observer, even if
     * the connection succeeds many times.
     */
    private boolean isLifecycleObserverRegistered;

    /**
     * Private so that the holder class is the only place an instance is created.
     */
    private GooglePlayBillingProvider()
    {
        android.util.Log.d(TAG, "[GooglePlayBillingProvider] version: " + VERSION);
    }

    /**
     * Initialization-on-demand holder: the JVM initializes the holder class once, on first access,
     * so every caller shares one instance without explicit locking.
     */
    private static GooglePlayBillingProvider getInstance()
    {
        return GooglePlayBillingProvider.GooglePlayBillingProviderHolder.instance;
    }

    /**
     * Registered through `setListener(this)`, so the billing client calls this for every purchase
     * update, including ones from flows launched by `purchase()`. The result is wrapped as a
     * response with a "purchases" array and passed to `purchaseCallback`.
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, @Nullable List<Purchase> purchases)
    {
        Log.d(TAG, "[onPurchasesUpdated] result: " + result.getResponseCode() + ", " + result.getDebugMessage() +
                ", size: " + (purchases != null ? purchases.size() : ""));

        // A null purchase list, which can come with error codes, still yields an empty array, so
        // the response always carries a "purchases" key.
        JSONArray purchaseArr = new JSONArray();
        if (purchases != null)
        {
            for (Purchase purchase : purchases)
            {
                purchaseArr.put(new GooglePlayBillingPurchase(purchase).encodeToJson());
            }
        }

        GooglePlayBillingResponse.Builder builder;
        // `OK` maps to `SUCCESS` and `USER_CANCELED` maps to `USER_CANCELED`. Any other code, for
        // example `ITEM_ALREADY_OWNED`, becomes `MARKET_ERROR`, keeping the raw code and debug
        // message in the detail fields for the caller.
        switch (result.getResponseCode())
        {
            case BillingClient.BillingResponseCode.OK:
                builder = Response.SUCCESS.getBuilder();
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                builder = Response.USER_CANCELED.getBuilder();
                break;
            default:
                builder = Response.MARKET_ERROR.getBuilder()
                        .setDetailCode(result.getResponseCode())
                        .setDetailMessage(result.getDebugMessage());
                break;
        }

        String purchaseData = builder
                .setResponseData(getSingleMap("purchases", purchaseArr))
                .build()
                .encodeToJsonString();

        // With no stored callback, meaning no purchase flow was ever launched here, the encoded
        // result is built but not delivered anywhere.
        if (purchaseCallback != null)
            purchaseCallback.invoke(purchaseData);
    }

    public static void createBillingClient(Activity activity, @NonNull ResponseListener listener)
    {
        getInstance().createBillingClientInternal(activity, listener);
    }

    /**
     * The shared-preferences log flag is read on every call with a non-null activity, even when
     * the client already exists. Only the first such call stores the listener and builds the
     * client. A null activity only logs, so a later `startConnection` reports `NOT_CREATED_ERROR`.
     */
    private void createBillingClientInternal(Activity activity, @NonNull ResponseListener listener)
    {
        Log.apiCalled("GooglePlayBillingProvider.createBillingClient()");

        if (activity != null)
        {
            // 엔진 측 로그 활성화/비활성화 처리
            SharedPreferences appSharedPref  = activity.getSharedPreferences("cpp_native_shared", Context.MODE_PRIVATE);
            if (appSharedPref != null)
            {
                // The flag is a string, and logging turns on only for a case-insensitive "true"; a
                // missing key falls back to "false".
                String useLog = appSharedPref.getString("UseLog", "false");
                Log.useLog = useLog.equalsIgnoreCase("true");
            }

            // A repeated call keeps the original client and the original purchase listener; the
            // listener passed in a second time is ignored.
            if (billingClient == null)
            {
                purchaseListener = listener;

                // Pending purchases are enabled for one-time products, and purchase updates are
                // routed to this object's `onPurchasesUpdated`.
                billingClient = BillingClient
                        .newBuilder(activity)
                        .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                        .setListener(this)
                        .build();
            }
        }
        else
        {
            Log.d(TAG, "Activity is NULL.");
        }

        Log.apiReturn("GooglePlayBillingProvider.createBillingClient()");
    }

    public static void startConnection(ResponseListener listener)
    {
        getInstance().startConnectionInternal(listener);
    }

    /**
     * Reports `NOT_CREATED_ERROR` before `createBillingClient` and `ALREADY_INITIALIZED_ERROR`
     * when the client is already ready; both answer synchronously. Otherwise the listener is
     * answered asynchronously once setup finishes.
     */
    private void startConnectionInternal(ResponseListener responseListener)
    {
        Log.apiCalled("GooglePlayBillingProvider.startConnection()");

        if (billingClient == null)
        {
            apiCallback(responseListener, "GooglePlayBillingProvider.startConnection()",
                    Response.NOT_CREATED_ERROR.getBuilder());
            return;
        }

        if (billingClient.isReady())
        {
            apiCallback(responseListener, "GooglePlayBillingProvider.startConnection()",
                    Response.ALREADY_INITIALIZED_ERROR.getBuilder());
            return;
        }

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result)
            {
                Log.d(TAG, "[startConnection::onBillingSetupFinished] result: " +
                        result.getResponseCode() + ", " + result.getDebugMessage());

                GooglePlayBillingResponse.Builder builder;
                switch (result.getResponseCode())
                {
                    case BillingClient.BillingResponseCode.OK:
                        builder = Response.SUCCESS.getBuilder();
                        // The lifecycle observer is registered only after a successful setup, so
                        // country syncing never starts against a client that failed to connect.
                        registerLifecycleObserver();
                        break;
                    default:
                    {
                        builder = Response.MARKET_ERROR.getBuilder()
                                .setDetailCode(result.getResponseCode())
                                .setDetailMessage(result.getDebugMessage());
                    }
                    break;
                }

                apiCallback(responseListener, "GooglePlayBillingProvider.startConnection()", builder);
            }

            // A dropped service connection is only logged here. The next request that goes through
            // `runAfterStartConnection` starts a new connection.
            @Override
            public void onBillingServiceDisconnected()
            {
                Log.d(TAG, "[startConnection::onBillingServiceDisconnected]");
            }
        });
    }

    public static void getSkuList(String jsonObjectString, @NonNull ResponseListener listener)
    {
        getInstance().getSkuListInternal(jsonObjectString, listener);
    }

    /**
     * Expects JSON such as {"skuType":"inapp","skuList":["a","b"]}, which becomes two products of
     * type "inapp". Every response, error or not, carries a "skuDetails" array so that callers can
     * read the same key in all cases.
     */
    private void getSkuListInternal(String jsonObjectString, @NonNull ResponseListener responseListener)
    {
        Log.apiCalled("GooglePlayBillingProvider.getSkuList()", jsonObjectString);

        String productType;
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        try {
            JSONObject jsonObj = new JSONObject(jsonObjectString);
            productType = jsonObj.getString("skuType");
            JSONArray skuList = jsonObj.getJSONArray("skuList");

            for (int i = 0; i < skuList.length(); ++i)
            {
                String sku = skuList.getString(i);
                products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(sku).setProductType(productType).build());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            apiCallback(responseListener, "GooglePlayBillingProvider.getSkuList()",
                    Response.REQUEST_PARSING_ERROR.getBuilder()
                            .setDetailMessage(e.getMessage())
                            .setResponseData(getSingleMap("skuDetails", new JSONArray())));
            return;
        }

        // Input checks run before connecting, so bad requests are answered synchronously on the
        // calling thread.
        if (productType.isEmpty())
        {
            apiCallback(responseListener, "GooglePlayBillingProvider.getSkuList()",
                    Response.REQUEST_PARAMETER_ERROR.getBuilder()
                            .setDetailMessage("skuType is empty.")
                            .setResponseData(getSingleMap("skuDetails", new JSONArray())));
            return;
        }

        if (products.isEmpty())
        {
            apiCallback(responseListener, "GooglePlayBillingProvider.getSkuList()",
                    Response.REQUEST_PARAMETER_ERROR.getBuilder()
                            .setDetailMessage("skuList is empty.")
                            .setResponseData(getSingleMap("skuDetails", new JSONArray())));
            return;
        }

        // The query runs only after the client is known to exist and is either ready or has been
        // asked to reconnect.
        runAfterStartConnection(new Callback<Boolean>()
        {
            @Override
            public void invoke(Boolean hasClient)
            {
                if (!hasClient)
                {
                    GooglePlayBillingResponse.Builder builder = Response.NOT_INITIALIZED_ERROR.getBuilder()
                            .setResponseData(getSingleMap("skuDetails", new JSONArray()));
                    apiCallback(responseListener, "GooglePlayBillingProvider.getSkuList()", builder);
                    return;
                }

                // Devices whose Play Store lacks product details support get
                // `FEATURE_NOT_SUPPORTED_ERROR` instead of a query.
                BillingResult result = billingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS);
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK)
                {
                    GooglePlayBillingResponse.Builder builder = Response.FEATURE_NOT_SUPPORTED_ERROR.getBuilder()
                            .setResponseData(getSingleMap("skuDetails", new JSONArray()));
                    apiCallback(responseListener, "GooglePlayBillingProvider.getSkuList()", builder);
                    return;
                }

                QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                        .setProductList(products)
                        .build();

                billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener()
                {
                    @Override
                    public void onProductDetailsResponse(BillingResult result, @NonNull List<ProductDetails> productDetailsList)
                    {
                        Log.d(TAG, "[queryProductDetailsAsync::onProductDetailsResponse] result: " +
                                result.getResponseCode() + ", " + result.getDebugMessage() + ", size: " + productDetailsList.size());

                        JSONArray jsonArr = new JSONArray();
                        // Details are converted even when the result code is an error, so a
                        // partial list, if any, still reaches the caller alongside the
                        // `MARKET_ERROR` code.
                        for (ProductDetails productDetails : productDetailsList)
                        {
                            jsonArr.put(GooglePlayBillingSkuDetails.create(productDetails).encodeToJson());
                        }

                        GooglePlayBillingResponse.Builder builder;
                        switch (result.getResponseCode())
                        {
                            case BillingClient.BillingResponseCode.OK:
                                builder = Response.SUCCESS.getBuilder();
                                break;
                            default:
                            {
                                builder = Response.MARKET_ERROR.getBuilder()
                                        .setDetailCode(result.getResponseCode())
                                        .setDetailMessage(result.getDebugMessage());
                            }
                            break;
                        }

                        builder.setResponseData(getSingleMap("skuDetails", jsonArr));

                        apiCallback(responseListener, "GooglePlayBillingProvider.getSkuList()", builder);
                    }
                });
            }
        });
    }

    public static void purchase(Activity activity, String jsonObjectString)
    {
        getInstance().purchaseInternal(activity, jsonObjectString);
    }

    /**
     * Requires "skuType", "sku", "playerId" and "profileId", while "offerToken" is optional and
     * needed only for subscriptions. Checks run in a fixed order: parse, type, subscription
     * support and offer token, sku, playerId, then profileId. The first failure is reported, with
     * an empty "purchases" array, and no later checks run.
     */
    private void purchaseInternal(Activity activity, String jsonObjectString)
    {
        Log.apiCalled("GooglePlayBillingProvider.purchase()", jsonObjectString);

        String productType;
        String sku;
        String playerId;
        String profileId;
        String offerToken;

        try {
            JSONObject jsonObj = new JSONObject(jsonObjectString);
            productType = jsonObj.getString("skuType");
            sku = jsonObj.getString("sku");
            playerId = jsonObj.getString("playerId");
            profileId = jsonObj.getString("profileId");
            // `optString` yields an empty string when the key is absent, so a missing offer token
            // is caught by the emptiness check below, not as a parsing error.
            offerToken = jsonObj.optString("offerToken");
        } catch (JSONException e) {
            e.printStackTrace();
            apiCallback(purchaseListener, "GooglePlayBillingProvider.purchase()",
                    Response.REQUEST_PARSING_ERROR.getBuilder()
                            .setDetailMessage(e.getMessage())
                            .setResponseData(getSingleMap("purchases", new JSONArray())));
            return;
        }

        if (productType.isEmpty())
        {
            apiCallback(purchaseListener, "GooglePlayBillingProvider.purchase()",
                    Response.REQUEST_PARAMETER_ERROR.getBuilder()
                            .setDetailMessage("skuType is empty.")
                            .setResponseData(getSingleMap("purchases", new JSONArray())));
            return;
        }

        if (productType.equals(BillingClient.ProductType.SUBS))
        {
            // a missing billingClient is reported as not initialized by runAfterStartConnection
            if (billingClient != null)
            {
                // This subscription feature check is skipped when no client exists yet; that case
                // is reported later as `NOT_INITIALIZED_ERROR` by `runAfterStartConnection`.
                BillingResult result = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK)
                {
                    GooglePlayBillingResponse.Builder builder = Response.FEATURE_NOT_SUPPORTED_ERROR.getBuilder()
                            .setResponseData(getSingleMap("purchases", new JSONArray()));
                    apiCallback(purchaseListener, "GooglePlayBillingProvider.purchase()", builder);
                    return;
                }
            }

            // A subscription cannot be bought without choosing an offer, so an empty token is
            // rejected before any network call.
            if(offerToken.isEmpty())
            {
                GooglePlayBillingResponse.Builder builder = Response.REQUEST_PARAMETER_ERROR.getBuilder()
                        .setDetailMessage("offerToken is empty.")
                        .setResponseData(getSingleMap("purchases", new JSONArray()));
                apiCallback(purchaseListener, "GooglePlayBillingProvider.purchase()", builder);
                return;
            }
        }

        if (sku.isEmpty())
        {
            apiCallback(purchaseListener, "GooglePlayBillingProvider.purchase()",
                    Response.REQUEST_PARAMETER_ERROR.getBuilder()
                            .setDetailMessage("sku is empty.")
                            .setResponseData(getSingleMap("purchases", new JSONArray())));
            return;
        }

        if (playerId.isEmpty())
        {
            apiCallback(purchaseListener, "GooglePlayBillingProvider.purchase()",
                    Response.REQUEST_PARAMETER_ERROR.getBuilder()
                            .setDetailMessage("playerId is empty.")
                            .setResponseData(getSingleMap("purchases", new JSONArray())));
            return;
        }

        if (profileId.isEmpty())
        {
            apiCallback(purchaseListener, "GooglePlayBillingProvider.purchase()",
                    Response.REQUEST_PARAMETER_ERROR.getBuilder()
                            .setDetailMessage("profileId is empty.")
                            .setResponseData(getSingleMap("purchases", new JSONArray())));
            return;
        }

        // Built before connecting so that the asynchronous callbacks below can capture it as an
        // effectively final value.
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(sku)
                .setProductType(productType)
                .build();

        runAfterStartConnection(new Callback<Boolean>()
        {
            @Override
            public void invoke(Boolean hasClient)
            {
                if (!hasClient)
                {
                    GooglePlayBillingResponse.Builder builder = Response.NOT_INITIALIZED_ERROR.getBuilder()
                            .setResponseData(getSingleMap("purchases", new JSONArray()));
                    apiCallback(purchaseListener, "GooglePlayBillingProvider.purchase()", builder);
                    return;
                }

                BillingResult result = billingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS);
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK)
                {
                    GooglePlayBillingResponse.Builder builder = Response.FEATURE_NOT_SUPPORTED_ERROR.getBuilder()
                            .setResponseData(getSingleMap("purchases", new JSONArray()));
                    apiCallback(purchaseListener, "GooglePlayBillingProvider.purchase()", builder);
                    return;
                }

                ArrayList<QueryProductDetailsParams.Product> products = new ArrayList<>();
                products.add(product);

                final QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                        .setProductList(products)
                        .build();

                // The query and launch happen inside `work()`. The second callback receives any
                // result string and forwards it to `purchaseListener`.
                executor.execute(new BillingCallable()
                {
                    @Override
                    public void work(Callback<String> purchaseDataCallback)
                    {
                        // The product is queried again to obtain the `ProductDetails` object that
                        // the billing flow needs; the sku string alone is not enough.
                        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener()
                        {
                            @Override
                            public void onProductDetailsResponse(BillingResult result, @NonNull List<ProductDetails> productDetailsList)
                            {
                                Log.d(TAG, "[queryProductDetailsAsync::onProductDetailsResponse] result: " + result.getResponseCode()
                                        + ", " + result.getDebugMessage() + ", size: " + productDetailsList.size());

                                // 구매 요청 오류 시 callback
                                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK)
                                {
                                    // Query failures are passed straight to the work callback as
                                    // `MARKET_ERROR` without storing `purchaseCallback`, so no
                                    // billing flow is launched.
                                    String purchaseData = Response.MARKET_ERROR.getBuilder()
                                            .setDetailCode(result.getResponseCode())
                                            .setDetailMessage(result.getDebugMessage())
                                            .setResponseData(getSingleMap("purchases", new JSONArray()))
                                            .build()
                                            .encodeToJsonString();
                                    purchaseDataCallback.invoke(purchaseData);
                                    return;
                                }

                                // 요청 파라미터 오류 시 callback
                                if (productDetailsList.isEmpty())
                                {
                                    // An OK result with no details means the store returned
                                    // nothing for this product id, which is reported as a
                                    // parameter error.
                                    String purchaseData = Response.REQUEST_PARAMETER_ERROR.getBuilder()
                                            .setDetailMessage("sku is invalid. The product is not registered on GooglePlayConsole.")
                                            .setResponseData(getSingleMap("purchases", new JSONArray()))
                                            .build()
                                            .encodeToJsonString();
                                    purchaseDataCallback.invoke(purchaseData);
                                    return;
                                }

                                // Stored only once a flow is about to launch; from then on the
                                // outcome arrives through `onPurchasesUpdated` rather than from
                                // this method.
                                purchaseCallback = purchaseDataCallback;

                                // The launch is posted to the main looper because this callback
                                // and the executor work may run on another thread, and the flow
                                // needs the activity.
                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                mainHandler.post(new Runnable()
                                {
                                    public void run()
                                    {
                                        // Only the first entry is used; the query asked for a
                                        // single product, so at most that one is expected.
                                        BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder =
                                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                                        .setProductDetails(productDetailsList.get(0));
                                        // to get an offer token, call ProductDetails.getSubscriptionOfferDetails()
                                        // for a list of offers that are available to the user
                                        if (productType.equals(BillingClient.ProductType.SUBS))
                                        {
                                            // For one-time products the offer token is not set,
                                            // even when the caller supplied one.
                                            productDetailsParamsBuilder.setOfferToken(offerToken);
                                        }
                                        BillingFlowParams.ProductDetailsParams productDetailsParams = productDetailsParamsBuilder.build();

                                        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                                        productDetailsParamsList.add(productDetailsParams);

                                        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder()
                                                .setProductDetailsParamsList(productDetailsParamsList)
                                                .setObfuscatedProfileId(profileId);

                                        // Digest to SHA-256
                                        String digested = digestSha256(playerId);
                                        // `playerId` was checked to be non-empty, so a null digest
                                        // here comes only from a hashing exception; the flow then
                                        // launches without an account id.
                                        if (digested != null)
                                        {
                                            Log.d(TAG, "digested playerId: " + digested);
                                            builder.setObfuscatedAccountId(digested);
                                        }

                                        BillingFlowParams billingFlowParams = builder.build();

                                        // Launch the billing flow
                                        billingClient.launchBillingFlow(activity, billingFlowParams);
                                    }
                                });
                            }
                        });
                    }
                }, new Callback<String>()
                {
                    // Receives result strings from the purchase work and re-posts them to the main
                    // thread, so `purchaseListener` is always called there.
                    @Override
                    public void invoke(String result)
                    {
                        /*
                         * work() 가 ExecutorService 에서 async 하게 실행되므로 main thread에서 purchase 결과를 받기 위해서는
                         * 여기서 넘어온 결과를 main thread 로 전하는 과정이 필요.
                         */

                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable()
                        {
                            public void run()
                            {
                                Log.apiCallback("GooglePlayBillingProvider.purchase()", result);
                                // With no purchase listener, the result is only logged.
                                if (purchaseListener != null)
                                {
                                    purchaseListener.onResponse(result);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    public static void consume(String jsonObjectString, @NonNull ResponseListener listener)
    {
        getInstance().consumeInternal(jsonObjectString, listener);
    }

    /**
     * Expects {"skuType": ..., "purchaseToken": ...}, and every response carries a "purchaseToken"
     * entry. Subscriptions are acknowledged, while every other type is consumed, which in Play
     * Billing lets a one-time product be bought again.
     */
    private void consumeInternal(String jsonObjectString, @NonNull ResponseListener responseListener)
    {
        Log.apiCalled("GooglePlayBillingProvider.consume()", jsonObjectString);

        String productType;
        String purchaseToken;

        try {
            productType = new JSONObject(jsonObjectString).getString("skuType");
            purchaseToken = new JSONObject(jsonObjectString).getString("purchaseToken");
        } catch (JSONException e) {
            e.printStackTrace();
            // Parse and parameter errors report an empty token, because the input token may not be
            // known.
            apiCallback(responseListener, "GooglePlayBillingProvider.consume()",
                    Response.REQUEST_PARSING_ERROR.getBuilder()
                            .setDetailMessage(e.getMessage())
                            .setResponseData(getSingleMap("purchaseToken", "")));
            return;
        }

        if (productType.isEmpty())
        {
            apiCallback(responseListener, "GooglePlayBillingProvider.consume()",
                    Response.REQUEST_PARAMETER_ERROR.getBuilder()
                            .setDetailMessage("skuType is empty.")
                            .setResponseData(getSingleMap("purchaseToken", "")));
            return;
        }

        if (purchaseToken.isEmpty())
        {
            apiCallback(responseListener, "GooglePlayBillingProvider.consume()",
                    Response.REQUEST_PARAMETER_ERROR.getBuilder()
                            .setDetailMessage("purchaseToken is empty.")
                            .setResponseData(getSingleMap("purchaseToken", "")));
            return;
        }

        runAfterStartConnection(new Callback<Boolean>()
        {
            @Override
            public void invoke(Boolean hasClient)
            {
                if (!hasClient)
                {
                    // Here the token has already been validated, so it is echoed back, letting the
                    // caller match the failure to its purchase.
                    GooglePlayBillingResponse.Builder builder = Response.NOT_INITIALIZED_ERROR.getBuilder()
                            .setResponseData(getSingleMap("purchaseToken", purchaseToken));
                    apiCallback(responseListener, "GooglePlayBillingProvider.consume()", builder);
                    return;
                }
                
                if (productType.equals(BillingClient.ProductType.SUBS))
                {
                    // Acknowledging keeps the subscription owned; consuming it would not fit a
                    // recurring product.
                    AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchaseToken)
                            .build();

                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener()
                    {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult)
                        {
                            Log.d(TAG, "[acknowledgePurchase::onAcknowledgePurchaseResponse] result: " +
                                    billingResult.getResponseCode() + ", " + billingResult.getDebugMessage());

                            // The acknowledge listener does not return a token, so the response
                            // carries an empty "purchaseToken", even on success.
                            consumeCompleted(responseListener, "GooglePlayBillingProvider.consume()", billingResult, "");
                        }
                    });
                }
                else
                {
                    // Consume the purchase async
                    ConsumeParams consumeParams = ConsumeParams.newBuilder()
                            .setPurchaseToken(purchaseToken)
                            .build();

                    // The consume listener returns the token it consumed, and that token is echoed
                    // in the response.
                    billingClient.consumeAsync(consumeParams, new ConsumeResponseListener()
                    {
                        @Override
                        public void onConsumeResponse(BillingResult billingResult, @NonNull String purchaseToken)
                        {
                            Log.d(TAG, "[consumeAsync::onConsumeResponse] result: " + billingResult.getResponseCode() + ", " +
                                billingResult.getDebugMessage() + ", purchaseToken: " + purchaseToken);

                            consumeCompleted(responseListener, "GooglePlayBillingProvider.consume()", billingResult, purchaseToken);
                        }
                    });
                }
            }
        });
    }

    /**
     * Shared completion for both branches: `OK` maps to `SUCCESS`, and any other code maps to
     * `MARKET_ERROR` with its code and message. The token is typed as `Object` only because it is
     * stored directly in the response map.
     */
    private void consumeCompleted(ResponseListener listener, String apiName, BillingResult billingResult, Object purchaseToken)
    {
        GooglePlayBillingResponse.Builder builder;
        switch (billingResult.getResponseCode())
        {
            case BillingClient.BillingResponseCode.OK:
                builder = Response.SUCCESS.getBuilder();
                break;
            default:
            {
                builder = Response.MARKET_ERROR.getBuilder()
                        .setDetailCode(billingResult.getResponseCode())
                        .setDetailMessage(billingResult.getDebugMessage());
            }
            break;
        }

        builder.setResponseData(getSingleMap("purchaseToken", purchaseToken));
        apiCallback(listener, apiName, builder);
    }

    public static void showInAppMessage(Activity activity, @NonNull ResponseListener listener)
    {
        getInstance().showInAppMessageInternal(activity, listener);
    }

    /**
     * A null activity is rejected with `REQUEST_PARAMETER_ERROR` and no response data. Otherwise
     * only transactional messages are requested, and once the client responds the caller gets
     * `SUCCESS` with the client's own in-app message response code.
     */
    private void showInAppMessageInternal(Activity activity, @NonNull ResponseListener responseListener)
    {
        if (activity == null)
        {
            apiCallback(responseListener, "GooglePlayBillingProvider.showInAppMessage()",
                    Response.REQUEST_PARAMETER_ERROR.getBuilder());
            return;
        }

        runAfterStartConnection(new Callback<Boolean>()
        {
            @Override
            public void invoke(Boolean hasClient)
            {
                if (!hasClient)
                {
                    apiCallback(responseListener, "GooglePlayBillingProvider.showInAppMessage()",
                            Response.NOT_INITIALIZED_ERROR.getBuilder());
                    return;
                }

                // Only the transactional category is requested, so the client shows only
                // purchase-related messages.
                InAppMessageParams inAppMessageParams = InAppMessageParams.newBuilder()
                        .addInAppMessageCategoryToShow(InAppMessageParams.InAppMessageCategoryId.TRANSACTIONAL)
                        .build();

                billingClient.showInAppMessages(activity, inAppMessageParams, new InAppMessageResponseListener()
                {
                    @Override
                    public void onInAppMessageResponse(InAppMessageResult inAppMessageResult)
                    {
                        // The purchase token is added only when the client returns a non-empty
                        // one, so callers must treat "inAppMessagePurchaseToken" as optional.
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("inAppMessageResponseCode", inAppMessageResult.getResponseCode());
                        if (!TextUtils.isEmpty(inAppMessageResult.getPurchaseToken()))
                        {
                            map.put("inAppMessagePurchaseToken", inAppMessageResult.getPurchaseToken());
                        }

                        GooglePlayBillingResponse.Builder builder = Response.SUCCESS.getBuilder()
                                .setResponseData(map);
                        apiCallback(responseListener, "GooglePlayBillingProvider.showInAppMessage()", builder);
                    }
                });
            }
        });
    }

    public static void getRemainTransactions(String jsonObjectString, @NonNull ResponseListener listener)
    {
        getInstance().getRemainTransactionsInternal(jsonObjectString, listener);
    }

    /**
     * Expects {"skuType": ...} and returns every purchase the store currently reports for that
     * type as a "purchases" array. Unlike the other parsers, a parse failure here is not printed
     * as a stack trace.
     */
    private void getRemainTransactionsInternal(String jsonObjectString, @NonNull ResponseListener responseListener)
    {
        Log.apiCalled("GooglePlayBillingProvider.getRemainTransactions()", jsonObjectString);

        String productType;

        try {
            productType = new JSONObject(jsonObjectString).getString("skuType");
        } catch (JSONException e) {
            apiCallback(responseListener, "GooglePlayBillingProvider.getRemainTransactions()",
                    Response.REQUEST_PARSING_ERROR.getBuilder()
                            .setDetailMessage(e.getMessage())
                            .setResponseData(getSingleMap("purchases", new JSONArray())));
            return;
        }

        if (productType.isEmpty())
        {
            apiCallback(responseListener, "GooglePlayBillingProvider.getRemainTransactions()",
                    Response.REQUEST_PARAMETER_ERROR.getBuilder()
                            .setDetailMessage("skuType is empty.")
                            .setResponseData(getSingleMap("purchases", new JSONArray())));
            return;
        }

        // Built before connecting so the async callback can capture it.
        final QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(productType)
                .build();

        runAfterStartConnection(new Callback<Boolean>()
        {
            @Override
            public void invoke(Boolean hasClient)
            {
                if (!hasClient)
                {
                    GooglePlayBillingResponse.Builder builder = Response.NOT_INITIALIZED_ERROR.getBuilder()
                            .setDetailMessage("skuType is empty.")
                            .setResponseData(getSingleMap("purchases", new JSONArray()));
                    apiCallback(responseListener, "GooglePlayBillingProvider.getRemainTransactions()", builder);
                    return;
                }

                billingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener()
                {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult result, @NonNull List<Purchase> purchases)
                    {
                        Log.d(TAG, "[queryPurchasesAsync::onQueryPurchasesResponse] result: " +
                                result.getResponseCode() + ", " + result.getDebugMessage() + ", size: " + purchases.size());

                        JSONArray purchaseArr = new JSONArray();
                        // Each returned purchase is encoded with the same
                        // `GooglePlayBillingPurchase` format used by `onPurchasesUpdated`, so both
                        // paths produce identical entries.
                        for (Purchase purchase : purchases)
                        {
                            purchaseArr.put(new GooglePlayBillingPurchase(purchase).encodeToJson());
                        }

                        GooglePlayBillingResponse.Builder builder;
                        switch (result.getResponseCode())
                        {
                            case BillingClient.BillingResponseCode.OK:
                                builder = Response.SUCCESS.getBuilder();
                                break;
                            default:
                            {
                                builder = Response.MARKET_ERROR.getBuilder()
                                        .setDetailCode(result.getResponseCode())
                                        .setDetailMessage(result.getDebugMessage());
                            }
                            break;
                        }

                        builder.setResponseData(getSingleMap("purchases", purchaseArr));

                        apiCallback(responseListener, "GooglePlayBillingProvider.getRemainTransactions()", builder);
                    }
                });
            }
        });
    }

    // BillingClient 가 생성되어 연결 준비가 되었는지 확인
    public static boolean isBillingClientReady()
    {
        return getInstance().isBillingClientReadyInternal();
    }

    /**
     * Returns false and logs an error when no client was created; otherwise returns the client's
     * own ready state without trying to connect.
     */
    private boolean isBillingClientReadyInternal()
    {
        if (billingClient == null)
        {
            Log.e(TAG, "billingClient is null");
            return false;
        }

        return billingClient.isReady();
    }

    // 국가코드를 반환
    public static String getBillingConfigCountry()
    {
        // Returns an empty string until the first sync stores a country code.
        return getInstance().billingConfigCountry;
    }

    // BillingConfig 에서 국가코드가 변경된 경우 호출됨
    public static void setBillingConfigChangeListener(@NonNull ResponseListener listener)
    {
        // Replaces any previously set listener. The listener receives only the new country code
        // string, not a JSON response.
        getInstance().billingConfigChangeListener = listener;
    }

    /**
     * 국가코드 동기화
     */
    private void syncBillingConfigCountry()
    {
        // Runs on each process start once the observer is registered. The listener fires only when
        // the code differs from the stored one. For example, with "" stored and "KR" returned, the
        // stored value becomes "KR" and the listener gets "KR"; a later sync that again returns
        // "KR" only logs. Failures, and cases without a client, leave the stored value unchanged.
        runAfterStartConnection(new Callback<Boolean>()
        {
            @Override
            public void invoke(Boolean hasClient)
            {
                if (!hasClient)
                {
                    Log.d(TAG, "syncBillingConfigCountry - billingClient is not ready.");
                    return;
                }

                GetBillingConfigParams params = GetBillingConfigParams.newBuilder().build();

                billingClient.getBillingConfigAsync(params, new BillingConfigResponseListener()
                {
                    @Override
                    public void onBillingConfigResponse(@NonNull BillingResult result, @Nullable BillingConfig config)
                    {
                        // A null config is treated like an error, because the country code cannot
                        // be read from it.
                        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || config == null)
                        {
                            Log.d(TAG, "onBillingConfigResponse failed : " + result.getResponseCode() + ", " + result.getDebugMessage());
                            return;
                        }

                        String lastSaveCountryCode = getInstance().billingConfigCountry;
                        String currentCountryCode = config.getCountryCode();

                        if (lastSaveCountryCode.equals(currentCountryCode))
                        {
                            Log.d(TAG, "onBillingConfigResponse countryCode is not changed : " + currentCountryCode);
                            return;
                        }

                        Log.d(TAG, "onBillingConfigResponse countryCode is changed : " + lastSaveCountryCode + " -> " + currentCountryCode);

                        // The value is updated before the listener runs, so a listener that calls
                        // `getBillingConfigCountry` sees the new code.
                        getInstance().billingConfigCountry = currentCountryCode;

                        ResponseListener changeListener = getInstance().billingConfigChangeListener;
                        if (changeListener != null)
                            changeListener.onResponse(currentCountryCode);
                    }
                });
            }
        });
    }

    /**
     * 엡이 시작되는 시점에 국가코드 동기화를 시도하기 위한 처리
     */
    private void registerLifecycleObserver()
    {
        // The flag is checked and set on the calling thread, while the observer itself is added on
        // the main looper, where `Lifecycle` observers must be added.
        if (isLifecycleObserverRegistered)
            return;

        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable()
        {
            public void run()
            {
                // A `LifecycleRegistry` brings a newly added observer up to the current state. If
                // the app is already started when this runs, `onStart`, and so a sync, fires right
                // away.
                DefaultLifecycleObserver observer = new DefaultLifecycleObserver()
                {
                    @Override
                    public void onStart(@NonNull LifecycleOwner owner)
                    {
                        syncBillingConfigCountry();
                    }
                };

                Lifecycle lifecycle = ProcessLifecycleOwner.get().getLifecycle();
                lifecycle.addObserver(observer);
            }
        });

        // Set before the posted runnable runs, so a second successful connection in between cannot
        // post another observer.
        isLifecycleObserverRegistered = true;
    }

    // SHA-256 으로 입력된 문자열을 해시함
    private String digestSha256(String plainText)
    {
        // Returns null for null or empty input, or when hashing throws. Otherwise the UTF-8 bytes
        // are hashed and returned as 64 lowercase hex characters.
        if (TextUtils.isEmpty(plainText))
        {
            Log.d(TAG, "plainText is Empty.");
            return null;
        }

        String result = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(plainText.getBytes(StandardCharsets.UTF_8));

            StringBuilder hexString = new StringBuilder();
            for (byte b : hash) {
                // Adding 0x100 forces three hex digits, and `substring(1)` drops the leading 1 to
                // keep a zero-padded pair. For example, byte 0x0a gives 266, which is "10a" and
                // becomes "0a"; byte -1 gives 511, which is "1ff" and becomes "ff".
                String hex = Integer.toString((b & 0xff) + 0x100, 16).substring(1);
                hexString.append(hex);
            }

            result = hexString.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * The callback gets false only when no client exists. A ready client, or one that is
     * `CONNECTING` or `CLOSED`, gets true at once without waiting, so callers then issue their
     * request to a client that is not yet ready. Any other state starts a new connection. The
     * callback then gets true when setup finishes, whatever the result code, and it is invoked
     * only from `onBillingSetupFinished`.
     */
    private void runAfterStartConnection(final Callback<Boolean> callback)
    {
        if (billingClient == null)
        {
            callback.invoke(false);
        }
        else if (isBillingClientReady())
        {
            callback.invoke(true);
        }
        else
        {
            int connectionState = billingClient.getConnectionState();
            if (connectionState == BillingClient.ConnectionState.CONNECTING ||
                connectionState == BillingClient.ConnectionState.CLOSED)
            {
                Log.w(TAG, "Reconnecting connectionState: " + connectionState + ". potentially transient state.");
                callback.invoke(true);
                return;
            }

            Log.d(TAG, "Reconnect billingClient.");
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult result)
                {
                    Log.d(TAG, "[startConnection::onBillingSetupFinished] result: " +
                            result.getResponseCode() + ", " + result.getDebugMessage());

                    callback.invoke(true);
                }

                @Override
                public void onBillingServiceDisconnected()
                {
                    Log.d(TAG, "[startConnection::onBillingServiceDisconnected]");
                }
            });
        }
    }

    /**
     * Encodes the built response, logs it under the API name, and hands it to the listener on
     * whatever thread reached this point. A null listener means the response is only logged.
     */
    private void apiCallback(ResponseListener listener, String apiName, GooglePlayBillingResponse.Builder responseBuilder)
    {
        String responseJson = responseBuilder.build().encodeToJsonString();
        Log.apiCallback(apiName, responseJson);
        if (listener != null)
        {
            listener.onResponse(responseJson);
        }
    }

    /**
     * Wraps a single key and value as the response data map, such as "purchases" with an array or
     * "purchaseToken" with a string.
     */
    private HashMap<String, Object> getSingleMap(String keyName, Object value)
    {
        HashMap<String, Object> map = new HashMap<>();
        map.put(keyName, value);
        return map;
    }

    /**
     * Package-private way to replace the listener that receives every `purchase()` response,
     * including one set earlier by `createBillingClient`.
     */
    static void setPurchaseListener(ResponseListener purchaseListener)
    {
        getInstance().setPurchaseListenerInternal(purchaseListener);
    }

    private void setPurchaseListenerInternal(ResponseListener purchaseListener)
    {
        this.purchaseListener = purchaseListener;
    }

    /**
     * Holds the singleton; it is loaded only on the first `getInstance` call, which makes creation
     * lazy.
     */
    private static class GooglePlayBillingProviderHolder
    {
        static final GooglePlayBillingProvider instance = new GooglePlayBillingProvider();
    }
}
