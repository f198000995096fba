/*
 * Turns callback-style work into a blocking call: call() starts work, then waits on a one-count
 * latch until the callback stores the string and releases it.
 */
package com.zalvovan.googleplay.internal;

import java.util.concurrent.CountDownLatch;

public abstract class BillingCallable {
    private static final String TAG = "BillingCallable";
    private String result;

    public String call() {
        final CountDownLatch count = new CountDownLatch(1);
        Log.d(TAG, "wait: " + hashCode());

        work(new Callback<String>() {
            @Override
            public void invoke(String result) {
                BillingCallable.this.result = result;
                count.countDown();
            }
        });

        try {
            // Blocks indefinitely if work never invokes the callback; an interrupt ends the wait
            // and returns result as it stands.
            count.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "return: " + hashCode());
        return result;
    }

    public abstract void work(Callback<String> callback);
}
