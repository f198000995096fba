package com.zalvovan.googleplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.evrivel.unreal.GameActivity;
import com.zalvovan.AppTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Billing: the engine's calls on GooglePlayBillingProvider against the billing stand-in. */
@RunWith(AppTestRunner.class)
public class BillingTest {
    private final BlockingQueue<String> purchases = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> replies = new LinkedBlockingQueue<>();
    private Activity activity;

    /** The provider is a process singleton: each test starts it as a fresh app would. */
    @Before
    public void resetProvider() throws Exception {
        // The provider is reset by reflection because a client left connected by an earlier test
        // would make startConnection answer 6 instead of 0.
        Method getInstance = GooglePlayBillingProvider.class.getDeclaredMethod("getInstance");
        getInstance.setAccessible(true);
        Object provider = getInstance.invoke(null);
        // The listeners, the client, the country and the observer flag all go back to how a fresh
        // process starts them.
        for (String name : new String[] {"billingClient", "purchaseListener", "purchaseCallback", "billingConfigChangeListener"}) {
            set(provider, name, null);
        }
        set(provider, "billingConfigCountry", "");
        set(provider, "isLifecycleObserverRegistered", false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void set(Object target, String name, Object value) throws Exception {
        Field field = GooglePlayBillingProvider.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    private static JSONObject next(BlockingQueue<String> queue) throws Exception {
        return new JSONObject(AppTestRunner.next(queue));
    }

    private void connect() throws Exception {
        GooglePlayBillingProvider.createBillingClient(activity, purchases::add);
        GooglePlayBillingProvider.startConnection(replies::add);
        assertEquals(0, next(replies).getInt("resultCode"));
    }

    /**
     * The stub cancels any flow not marked paid, and a completed paid flow clears the mark, so the
     * mark is set again for each purchase.
     */
    private JSONObject buy(String type, String sku, String offerToken) throws Exception {
        BillingClient.setNextPurchasePaid(true);
        GooglePlayBillingProvider.purchase(activity, new JSONObject().put("skuType", type).put("sku", sku)
                .put("playerId", "p1").put("profileId", "prof1").put("offerToken", offerToken).toString());
        JSONObject reply = next(purchases);
        assertEquals(0, reply.getInt("resultCode"));
        return reply.getJSONArray("purchases").getJSONObject(0);
    }

    private JSONArray owned(String type) throws Exception {
        // skuType is spliced into the JSON text unescaped, so it must contain no quote or
        // backslash.
        GooglePlayBillingProvider.getRemainTransactions("{\"skuType\":\"" + type + "\"}", replies::add);
        JSONObject reply = next(replies);
        assertEquals(0, reply.getInt("resultCode"));
        return reply.getJSONArray("purchases");
    }

    @Test
    public void connectOnceThenAlreadyInitialised() throws Exception {
        connect();
        assertTrue(GooglePlayBillingProvider.isBillingClientReady());
        GooglePlayBillingProvider.startConnection(replies::add);
        // 6 answers a second connection attempt on a client that is already ready.
        assertEquals(6, next(replies).getInt("resultCode"));
    }

    @Test
    public void callsBeforeTheClientExistsAreRejected() throws Exception {
        assertFalse(GooglePlayBillingProvider.isBillingClientReady());
        GooglePlayBillingProvider.startConnection(replies::add);
        // Without createBillingClient, startConnection answers 4 and getSkuList answers 5.
        assertEquals(4, next(replies).getInt("resultCode"));
        GooglePlayBillingProvider.getSkuList("{\"skuType\":\"inapp\",\"skuList\":[\"gem_pack_100\"]}", replies::add);
        assertEquals(5, next(replies).getInt("resultCode"));
    }

    @Test
    public void productListFromTheCatalogue() throws Exception {
        connect();
        // An id missing from the catalogue is left out of skuDetails, not reported as an error.
        GooglePlayBillingProvider.getSkuList("{\"skuType\":\"inapp\",\"skuList\":[\"gem_pack_100\",\"no_such_id\"]}", replies::add);
        JSONObject reply = next(replies);
        assertEquals(0, reply.getInt("resultCode"));
        JSONArray details = reply.getJSONArray("skuDetails");
        assertEquals(1, details.length());
        JSONObject gem = details.getJSONObject(0);
        assertEquals("100 Gems", gem.getString("title"));
        assertEquals("$0.99", gem.getString("price"));
        // Micros are the price times 1,000,000, so $0.99 gives 990000.
        assertEquals(990000, gem.getLong("priceAmountMicros"));
        assertEquals("USD", gem.getString("priceCurrencyCode"));

        GooglePlayBillingProvider.getSkuList("{\"skuType\":\"subs\",\"skuList\":[\"vip_pass\"]}", replies::add);
        JSONObject offer = next(replies).getJSONArray("skuDetails").getJSONObject(0)
                .getJSONArray("subscriptionOfferDetails").getJSONObject(0);
        JSONArray phases = offer.getJSONArray("pricingPhases");
        assertEquals(2, phases.length());
        assertEquals("P1W", phases.getJSONObject(0).getString("billingPeriod"));
        assertEquals(1, phases.getJSONObject(0).getInt("billingCycleCount"));
        // A phase with no cycle count leaves out the key rather than writing 0.
        assertFalse(phases.getJSONObject(1).has("billingCycleCount"));

        // Text that is not JSON gives 2.
        GooglePlayBillingProvider.getSkuList("not json", replies::add);
        assertEquals(2, next(replies).getInt("resultCode"));
        // An empty skuList gives 3.
        GooglePlayBillingProvider.getSkuList("{\"skuType\":\"inapp\",\"skuList\":[]}", replies::add);
        assertEquals(3, next(replies).getInt("resultCode"));
    }

    @Test
    public void purchaseUnpaidThenPaid() throws Exception {
        connect();
        String request = "{\"skuType\":\"inapp\",\"sku\":\"gem_pack_100\",\"playerId\":\"p1\",\"profileId\":\"prof1\"}";
        // Nothing marks this flow paid, so the stub cancels it and answers 1 with no purchases.
        // This holds only while no earlier flow left the stub's static paid flag set.
        GooglePlayBillingProvider.purchase(activity, request);
        JSONObject unpaid = next(purchases);
        assertEquals(1, unpaid.getInt("resultCode"));
        assertEquals(0, unpaid.getJSONArray("purchases").length());

        JSONObject purchase = buy("inapp", "gem_pack_100", "");
        assertEquals("gem_pack_100", purchase.getJSONArray("skus").getString(0));
        assertEquals(1, purchase.getInt("purchaseState"));
        // The account id is the SHA-256 hex of playerId; the profile id passes through unchanged.
        assertEquals(sha256Hex("p1"), purchase.getString("obfuscatedAccountId"));
        assertEquals("prof1", purchase.getString("obfuscatedProfileId"));
    }

    @Test
    public void purchaseRequestsThatCannotBeBought() throws Exception {
        connect();
        // An unknown sku and a subscription with no offerToken both fail with 3 and a message; a
        // request without a sku gives 2.
        GooglePlayBillingProvider.purchase(activity, "{\"skuType\":\"inapp\",\"sku\":\"no_such_id\",\"playerId\":\"p1\",\"profileId\":\"prof1\"}");
        JSONObject unknown = next(purchases);
        assertEquals(3, unknown.getInt("resultCode"));
        assertTrue(unknown.getString("resultMessage").contains("sku is invalid"));
        GooglePlayBillingProvider.purchase(activity, "{\"skuType\":\"subs\",\"sku\":\"vip_pass\",\"playerId\":\"p1\",\"profileId\":\"prof1\"}");
        JSONObject noOffer = next(purchases);
        assertEquals(3, noOffer.getInt("resultCode"));
        assertTrue(noOffer.getString("resultMessage").contains("offerToken is empty."));
        GooglePlayBillingProvider.purchase(activity, "{\"skuType\":\"inapp\"}");
        assertEquals(2, next(purchases).getInt("resultCode"));
    }

    @Test
    public void consumeRemovesThePurchaseAndSubscriptionsAreAcknowledged() throws Exception {
        connect();
        String token = buy("inapp", "gem_pack_100", "").getString("purchaseToken");
        assertEquals(1, owned("inapp").length());
        GooglePlayBillingProvider.consume("{\"skuType\":\"inapp\",\"purchaseToken\":\"" + token + "\"}", replies::add);
        JSONObject consumed = next(replies);
        assertEquals(0, consumed.getInt("resultCode"));
        assertEquals(token, consumed.getString("purchaseToken"));
        assertEquals(0, owned("inapp").length());

        // A token the store never issued gives 7, with the store's ITEM_NOT_OWNED (8) as
        // detailCode.
        GooglePlayBillingProvider.consume("{\"skuType\":\"inapp\",\"purchaseToken\":\"nobody-owns-this\"}", replies::add);
        JSONObject notOwned = next(replies);
        assertEquals(7, notOwned.getInt("resultCode"));
        assertEquals(8, notOwned.getInt("detailCode"));

        String subToken = buy("subs", "vip_pass", "vip_pass.monthly.first-week-free").getString("purchaseToken");
        // A subscription is acknowledged rather than consumed: it stays owned, now with
        // isAcknowledged true.
        GooglePlayBillingProvider.consume("{\"skuType\":\"subs\",\"purchaseToken\":\"" + subToken + "\"}", replies::add);
        assertEquals(0, next(replies).getInt("resultCode"));
        assertTrue(owned("subs").getJSONObject(0).getBoolean("isAcknowledged"));
    }

    @Test
    public void ownedPurchasesStayUntilConsumed() throws Exception {
        connect();
        String token = buy("inapp", "gem_pack_100", "").getString("purchaseToken");
        assertEquals(token, owned("inapp").getJSONObject(0).getString("purchaseToken"));
        // Purchases are listed per type, so the in-app purchase does not appear under subs.
        assertEquals(0, owned("subs").length());
        // An empty skuType is rejected with 3.
        GooglePlayBillingProvider.getRemainTransactions("{\"skuType\":\"\"}", replies::add);
        assertEquals(3, next(replies).getInt("resultCode"));
    }

    @Test
    public void inAppMessages() throws Exception {
        connect();
        GooglePlayBillingProvider.showInAppMessage(activity, replies::add);
        JSONObject reply = next(replies);
        assertEquals(0, reply.getInt("resultCode"));
        assertEquals(0, reply.getInt("inAppMessageResponseCode"));
        // A null activity gives 3.
        GooglePlayBillingProvider.showInAppMessage(null, replies::add);
        assertEquals(3, next(replies).getInt("resultCode"));
    }

    @Test
    public void countryIsSyncedWhenTheAppComesToTheForeground() throws Exception {
        BlockingQueue<String> countries = new LinkedBlockingQueue<>();
        GooglePlayBillingProvider.setBillingConfigChangeListener(countries::add);
        connect();
        // Idling runs whatever connect queued on the main thread before the foreground change.
        shadowOf(Looper.getMainLooper()).idle();
        // Bringing a GameActivity to the foreground is what starts the country sync.
        Robolectric.buildActivity(GameActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The expected country is the one the stub reads from the device locale.
        String country = activity.getResources().getConfiguration().getLocales().get(0).getCountry();
        assertEquals(country, GooglePlayBillingProvider.getBillingConfigCountry());
        // The listener hears the country exactly once.
        assertEquals(1, countries.size());
        assertEquals(country, countries.poll());
    }

    private static String sha256Hex(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))) {
            // %02x on a negative byte adds 256, so -1 gives "ff"; the 32 digest bytes make 64
            // characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
