/* Stand-in for Google Sign-In of play-services-auth (legacy GoogleSignIn), whose service is not on these machines. */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Base64;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Google account of the device (AccountManager type com.google), with an unsigned ID token
 * issued for the requested server client id.
 */
public class GoogleSignInAccount {
    private static final String ACCOUNT_TYPE = "com.google";

    private final String email;
    private final String idToken;

    private GoogleSignInAccount(String email, String idToken) {
        this.email = email;
        this.idToken = idToken;
    }

    /** The first Google account of the device, or null when there is none. */
    public static GoogleSignInAccount fromDevice(Context context, String serverClientId) {
        Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
        if (accounts.length == 0) {
            return null;
        }
        String email = accounts[0].name;
        return new GoogleSignInAccount(email, serverClientId == null ? null : idToken(email, serverClientId));
    }

    public String getEmail() {
        return email;
    }

    public String getIdToken() {
        return idToken;
    }

    /** A JWT with alg "none": header and payload, no signature. */
    private static String idToken(String email, String audience) {
        long now = System.currentTimeMillis() / 1000;
        try {
            JSONObject header = new JSONObject().put("alg", "none").put("typ", "JWT");
            JSONObject payload = new JSONObject()
                    .put("iss", "https://accounts.google.com")
                    .put("aud", audience)
                    .put("azp", audience)
                    .put("sub", digits("sub:" + email, 21))
                    .put("email", email)
                    .put("email_verified", true)
                    .put("iat", now)
                    .put("exp", now + 3600);
            return base64Url(header.toString()) + "." + base64Url(payload.toString()) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64Url(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /** A decimal number of the given length taken from the SHA-256 of the seed. */
    public static String digits(String seed, int length) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
            String number = new BigInteger(1, hash).toString();
            return "1" + number.substring(0, length - 1);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
