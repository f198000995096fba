/*
 * Converts a Play Billing ProductDetails into a plain product record and encodes it as JSON.
 * create looks at the product type. Subscriptions get a list of offers, each with its pricing
 * phases. Any other type gets a single one-time price. encodeToJson follows the same type test to
 * decide whether to write a subscriptionOfferDetails array or flat price fields, so the type
 * string controls both construction and output.
 */
package com.zalvovan.googleplay;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.zalvovan.googleplay.data.PricingPhase;
import com.zalvovan.googleplay.data.SubscriptionOfferDetails;
import com.zalvovan.googleplay.internal.JsonSerializable;
import com.zalvovan.googleplay.internal.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayBillingSkuDetails implements JsonSerializable {

    public String sku;
    public String type;
    public String title;
    public String description;
    /**
     * Only price, priceAmountMicros and priceCurrencyCode are set here, and only for
     * non-subscription products; for subscriptions it stays an empty PricingPhase.
     */
    PricingPhase oneTimePurchaseOfferDetail;
    public ArrayList<SubscriptionOfferDetails> subscriptionOfferDetails;

    public GooglePlayBillingSkuDetails(String sku, String type, String title, String description, PricingPhase oneTimePurchaseOfferDetail, ArrayList<SubscriptionOfferDetails> subscriptionOfferDetails) {
        this.sku = sku;
        this.type = type;
        this.title = title;
        this.description = description;
        this.oneTimePurchaseOfferDetail = oneTimePurchaseOfferDetail;
        this.subscriptionOfferDetails = subscriptionOfferDetails;
    }

    public static GooglePlayBillingSkuDetails create(ProductDetails productDetails) {

        // Both holders are created up front, so the resulting object never has a null price object
        // or offer list, whichever branch runs.
        PricingPhase oneTime = new PricingPhase();
        ArrayList<SubscriptionOfferDetails> subs = new ArrayList<>();

        // Any type other than SUBS, including in-app products, takes the one-time branch below.
        if (productDetails.getProductType().equals(BillingClient.ProductType.SUBS)) {
            List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = productDetails.getSubscriptionOfferDetails();
            if (subscriptionOfferDetails != null) {
                // Each library offer becomes one SubscriptionOfferDetails in the same order; the
                // list is collected first, then appended to subs.
                subs.addAll(subscriptionOfferDetails
                        .stream()
                        .map(offerDetail -> {
                            SubscriptionOfferDetails offer = new SubscriptionOfferDetails();
                            offer.basePlanId = offerDetail.getBasePlanId();
                            offer.offerId = offerDetail.getOfferId();
                            offer.offerToken = offerDetail.getOfferToken();
                            offer.offerTags = offerDetail.getOfferTags();
                            // Every pricing phase of the offer becomes a PricingPhase in the same
                            // order, collected into an ArrayList.
                            offer.pricingPhases = offerDetail.getPricingPhases().getPricingPhaseList()
                                    .stream()
                                    .map(pricingPhase -> {
                                        PricingPhase phase = new PricingPhase();
                                        phase.price = pricingPhase.getFormattedPrice();
                                        // Micros are millionths of the currency unit, so 1990000
                                        // means 1.99.
                                        phase.priceAmountMicros = pricingPhase.getPriceAmountMicros();
                                        phase.priceCurrencyCode = pricingPhase.getPriceCurrencyCode();
                                        phase.billingPeriod = pricingPhase.getBillingPeriod();
                                        phase.recurrenceMode = pricingPhase.getRecurrenceMode();
                                        phase.billingCycleCount = pricingPhase.getBillingCycleCount();
                                        return phase;
                                    })
                                    .collect(Collectors.toCollection(ArrayList::new));

                            return offer;
                        })
                        .collect(Collectors.toList()));


            } else {
                // When offers are missing, subs stays empty and the record is still built, so
                // encodeToJson writes an empty subscriptionOfferDetails array.
                Log.w("GooglePlayBillingSkuDetails", "SubscriptionOfferDetails is null");
            }

        } else {
            ProductDetails.OneTimePurchaseOfferDetails onetimeOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
            if (onetimeOfferDetails != null) {
                oneTime.price = onetimeOfferDetails.getFormattedPrice();
                oneTime.priceAmountMicros = onetimeOfferDetails.getPriceAmountMicros();
                oneTime.priceCurrencyCode = onetimeOfferDetails.getPriceCurrencyCode();


            } else {
                // oneTime keeps its unset fields, and encodeToJson writes whatever defaults
                // PricingPhase holds.
                Log.w("GooglePlayBillingSkuDetails", "OneTimePurchaseOfferDetails is null");
            }
        }

        return new GooglePlayBillingSkuDetails(productDetails.getProductId(),
                productDetails.getProductType(),
                productDetails.getTitle(),
                productDetails.getDescription(),
                oneTime,
                subs);
    }


    @Override
    public JSONObject encodeToJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sku", sku)
                    .put("type", type)
                    .put("title", title)
                    .put("description", description);


            // Repeats the type test from create, so subscription records write their offers and
            // all other records write the flat price fields from oneTimePurchaseOfferDetail.
            if (type.equals(BillingClient.ProductType.SUBS)) {
                JSONArray jsonArray = new JSONArray();
                for (SubscriptionOfferDetails offerDetail : subscriptionOfferDetails) {
                    JSONArray offerTagsJson = new JSONArray();
                    for (String item : offerDetail.offerTags) {
                        offerTagsJson.put(item);
                    }

                    JSONArray pricingPhases = new JSONArray();
                    for (PricingPhase phase : offerDetail.pricingPhases) {
                        JSONObject priceJson = new JSONObject();
                        priceJson.put("price", phase.price)
                                .put("priceAmountMicros", phase.priceAmountMicros)
                                .put("priceCurrencyCode", phase.priceCurrencyCode)
                                .put("recurrenceMode", phase.recurrenceMode)
                                .put("billingPeriod", phase.billingPeriod);

                        // A count of zero or less leaves the key out; for example a phase with
                        // billingCycleCount 3 writes it, a phase with 0 does not.
                        if(phase.billingCycleCount > 0) {
                            priceJson.put("billingCycleCount", phase.billingCycleCount);
                        }
                        pricingPhases.put(priceJson);
                    }

                    JSONObject itemDetail = new JSONObject();
                    // Offer tags and pricing phases are nested as arrays inside each offer, in the
                    // order they appear in the lists.
                    itemDetail.put("basePlanId", offerDetail.basePlanId)
                            .put("offerId", offerDetail.offerId)
                            .put("offerToken", offerDetail.offerToken)
                            .put("pricingPhases", pricingPhases)
                            .put("offerTags", offerTagsJson);

                    jsonArray.put(itemDetail);
                }
                jsonObject.put("subscriptionOfferDetails", jsonArray);
            } else {
                jsonObject.put("price", oneTimePurchaseOfferDetail.price)
                        .put("priceAmountMicros", oneTimePurchaseOfferDetail.priceAmountMicros)
                        .put("priceCurrencyCode", oneTimePurchaseOfferDetail.priceCurrencyCode);
            }
        } catch (JSONException e) {
            // The exception is only printed, and the partly filled object is still returned.
            e.printStackTrace();
        }
        return jsonObject;
    }
}
