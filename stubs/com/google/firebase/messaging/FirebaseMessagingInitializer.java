/* Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), which is not served here. */
package com.google.firebase.messaging;

import android.content.Context;

import androidx.startup.Initializer;

import java.util.Collections;
import java.util.List;

/**
 * Gives FirebaseMessaging the app's context at start (androidx.startup, from the manifest).
 */
public final class FirebaseMessagingInitializer implements Initializer<FirebaseMessaging> {
    @Override
    public FirebaseMessaging create(Context context) {
        FirebaseMessaging.getInstance().init(context);
        return FirebaseMessaging.getInstance();
    }

    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }
}
