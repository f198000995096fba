/*
 * Runs each BillingCallable on one shared background thread, so blocking calls execute one at a
 * time in submission order, and hands each result to its callback.
 */
package com.zalvovan.googleplay.internal;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GooglePlayBillingExecutor {
    private static final String TAG = "GooglePlayBillingExecutor";
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void execute(final BillingCallable callable, final Callback<String> resultCallback) {
        Log.d(TAG, "execute: " + callable.hashCode());

        executor.execute(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "call: " + callable.hashCode());
                String result = callable.call();
                Log.d(TAG, "return: " + callable.hashCode());

                // The callback runs on the executor thread, not on the caller's thread.
                resultCallback.invoke(result);
            }
        });
    }

}
