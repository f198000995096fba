/* Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), which is not served here. */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

/**
 * Hands out this install's registration token, made on first request and kept in the app's
 * preferences. The context comes from FirebaseMessagingInitializer at app start.
 */
public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private volatile Context context;

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Unlike Firebase, which fetches the token from FCM servers, this stub makes a random one
     * locally.
     */
    public Task<String> getToken() {
        if (context == null) {
            return Tasks.forException(new IllegalStateException("Firebase Messaging is not initialized."));
        }
        SharedPreferences pref = context.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE);
        synchronized (this) {
            String token = pref.getString("token", null);
            if (token == null) {
                byte[] bytes = new byte[96];
                new SecureRandom().nextBytes(bytes);
                token = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
                pref.edit().putString("token", token).commit();
            }
            return Tasks.forResult(token);
        }
    }
}
