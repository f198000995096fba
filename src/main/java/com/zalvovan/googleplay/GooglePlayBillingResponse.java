/*
 * Carries a billing result code, a message, a detail code, an optional detail message and extra
 * data, and encodes them as one JSON object. The nested Response enum lists fixed codes and
 * messages. Its getBuilder seeds a Builder, whose setters fill in the detail fields and extra data
 * before build creates the response. encodeToJson merges the extra data into the top level of the
 * same object next to the three standard keys.
 */
package com.zalvovan.googleplay;

import com.zalvovan.googleplay.internal.JsonSerializable;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayBillingResponse implements JsonSerializable {

    public final static String KEY_RESPONSE_CODE = "resultCode";
    public final static String KEY_RESPONSE_MESSAGE = "resultMessage";
    public final static String KEY_RESPONSE_DETAIL_CODE = "detailCode";
    /**
     * Has the same text as KEY_RESPONSE_PURCHASE, so data stored under either constant ends up in
     * the same JSON field.
     */
    public final static String KEY_RESPONSE_REMAIN = "purchases";
    public final static String KEY_RESPONSE_PURCHASE = "purchases";
    public final static String KEY_RESPONSE_CONSUME = "purchaseToken";
    public final static String KEY_RESPONSE_SKULIST = "skuDetails";
    public final static String KEY_RESPONSE_CODE_IN_APP_MESSAGE = "inAppMessageResponseCode";
    public final static String KEY_PURCHASE_TOKEN_IN_APP_MESSAGE = "inAppMessagePurchaseToken";

    public int responseCode;
    public String responseMessage;
    public int detailCode;
    public String detailMessage;
    public Map<String, Object> responseData;

    public GooglePlayBillingResponse(int responseCode, String responseMessage,
                                     int detailCode, String detailMessage,
                                     Map<String, Object> responseData) {
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
        this.detailCode = detailCode;
        this.detailMessage = detailMessage;
        this.responseData = responseData;
    }

    public static class Builder {

        /**
         * The code and message are fixed once the Builder is constructed; only the detail fields
         * and the data map have setters.
         */
        final private int responseCode;
        final private String responseMessage;
        private int detailCode;
        private String detailMessage;
        private Map<String, Object> responseData;

        public Builder(int responseCode, String responseMessage, int detailCode,
                       String detailMessage, Map<String, Object> responseData) {
            this.responseCode = responseCode;
            this.responseMessage = responseMessage;
            this.detailCode = detailCode;
            this.detailMessage = detailMessage;
            this.responseData = responseData;
        }

        public Builder setDetailCode(int code) {
            detailCode = code;
            return this;
        }

        public Builder setDetailMessage(String message) {
            detailMessage = message;
            return this;
        }

        public Builder setResponseData(Map<String, Object> map) {
            responseData = map;
            return this;
        }

        public GooglePlayBillingResponse build() {
            return new GooglePlayBillingResponse(responseCode, responseMessage,
                    detailCode, detailMessage, responseData);
        }
    }

    /**
     * Each constant pairs a response code with its message; every constant except SUCCESS leaves
     * detailCode at -1, while SUCCESS sets it to 0.
     */
    enum Response {

        SUCCESS(0, "Success.", 0),
        USER_CANCELED(1, "User canceled."),
        REQUEST_PARSING_ERROR(2, "Request Json parsing error."),
        REQUEST_PARAMETER_ERROR(3, "Request parameter is invalid."),
        NOT_CREATED_ERROR(4, "BillingClient was not created."),
        NOT_INITIALIZED_ERROR(5, "BillingClient was not initialized."),
        ALREADY_INITIALIZED_ERROR(6, "BillingClient was already initialized."),
        MARKET_ERROR(7, "Market error occurred."),
        FEATURE_NOT_SUPPORTED_ERROR(8, "Google play services update required.");

        public final int responseCode;
        public final String responseMessage;
        public final int detailCode;

        Response(int responseCode, String responseMessage) {
            this(responseCode, responseMessage, -1);
        }

        Response(int responseCode, String responseMessage, int detailCode) {
            this.responseCode = responseCode;
            this.responseMessage = responseMessage;
            this.detailCode = detailCode;
        }

        /**
         * The new Builder starts with no detail message and no data map, so encodeToJson writes
         * only the three standard keys until setDetailMessage or setResponseData is called.
         */
        public Builder getBuilder() {
            return new Builder(responseCode, responseMessage, detailCode,
                    null, null);
        }
    }

    private String getMessage() {
        // Appends the detail in parentheses only when one is set, for example "User canceled."
        // with detail "timeout" gives "User canceled. (timeout)".
        return responseMessage + (detailMessage != null ? (" (" + detailMessage + ")") : "");
    }

    @Override
    public JSONObject encodeToJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // resultMessage receives the combined text from getMessage rather than responseMessage
            // alone.
            jsonObject.put(KEY_RESPONSE_CODE, responseCode)
                    .put(KEY_RESPONSE_MESSAGE, getMessage())
                    .put(KEY_RESPONSE_DETAIL_CODE, detailCode);

            // Extra entries are written after the standard keys, so a data key such as
            // "resultCode" replaces the value written above, and a null value removes the key.
            if (responseData != null) {
                for (String key : responseData.keySet()) {
                    jsonObject.put(key, responseData.get(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    public String encodeToJsonString() {
        // If encoding fails partway, the string is built from whatever keys were added before the
        // JSONException.
        return encodeToJson().toString();
    }
}
