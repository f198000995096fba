/*
 * Fetches the Firebase Cloud Messaging registration token through a process-wide singleton and
 * reports every outcome to a listener as a JSON string. requestRemotePushToken sets a busy flag so
 * that an overlapping request gets an immediate ERROR_ALREADY result. The flag is cleared in the
 * Firebase completion callback, or in the catch block if starting the request throws. All results
 * go through makeJsonResult, which builds the code, message and granted fields and merges in any
 * extra fields.
 */
package com.zalvovan.pushnotification.remote;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zalvovan.pushnotification.notification.NotificationUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Remote Notification Manager
 */
public class RemoteNotificationManager {
    private static RemoteNotificationManager INSTANCE;

    /**
     * These codes go into the JSON "code" field: 0 for success, -1 when a request is already
     * running, and -9999 for any other failure.
     */
    private final int ERROR_SUCCESS = 0;
    private final int ERROR_ALREADY = -1;
    private final int ERROR_UNKNOWN = -9999;

    /**
     * While this is true, new requests are rejected rather than queued; it is written both here
     * and inside the Firebase completion callback.
     */
    private boolean mIsRequestingToken = false;

    private RemoteNotificationManager() {
    }

    /**
     * Returns an instance of {@link RemoteNotificationManager}.
     *
     * @return An instance of {@link RemoteNotificationManager}
     */
    public synchronized static RemoteNotificationManager getInstance() {
        // The instance is created lazily, and the synchronized modifier stops two threads from
        // each building one.
        if (INSTANCE == null) {
            INSTANCE = new RemoteNotificationManager();
        }

        return INSTANCE;
    }

    /**
     * Request the token.
     *
     * @param listener The listener.
     */
    public void requestRemotePushToken(final RemotePushTokenListener listener) {
        // A second caller does not receive the pending request's token and must call again after
        // the first request completes.
        if (mIsRequestingToken) {
            listener.onComplete(makeJsonResult(ERROR_ALREADY, "Token request is already in progress.", null));
            return;
        }

        mIsRequestingToken = true;
        getFirebaseIdToken(listener);
    }

    private void getFirebaseIdToken(final RemotePushTokenListener listener) {
        try {
            FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                    // The flag is cleared before the listener runs, so a listener can start
                    // another request straight away.
                    mIsRequestingToken = false;
                    if (task.isSuccessful()) {
                        String token = task.getResult();
                        if (token == null) {
                            token = "";
                        }

                        // A successful task with a null or empty token falls through to the
                        // failure path below and is reported as ERROR_UNKNOWN.
                        if (!token.isEmpty()) {
                            Map<String, Object> resultData = new HashMap<>();
                            resultData.put("token", token);
                            listener.onComplete(makeJsonResult(ERROR_SUCCESS, "", resultData));
                            return;
                        }
                    }

                    Exception e = task.getException();
                    String errMsg = e != null ? e.getMessage() : null;
                    listener.onComplete(makeJsonResult(ERROR_UNKNOWN, errMsg != null ? errMsg : "Getting token is failed.", null));
                    }
                });
        } catch (Exception e) {
            // This handles synchronous failures, such as FirebaseMessaging.getInstance() throwing,
            // where no callback will ever arrive. Without this reset, every later request would
            // get ERROR_ALREADY.
            mIsRequestingToken = false;
            e.printStackTrace();

            String errMsg = e.getMessage();
            listener.onComplete(makeJsonResult(ERROR_UNKNOWN, errMsg != null ? errMsg : "Getting token is failed.", null));
        }
    }

    /**
     * For example, makeJsonResult(0, "", {token: "abc"}) yields
     * {"code":0,"message":"success","granted":GRANTED_CODE_AUTHORIZED,"token":"abc"}. The granted
     * field is set to the same constant for every code.
     */
    private String makeJsonResult(int code, String message, Map<String, Object> resultData) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (code == ERROR_SUCCESS) {
                message = "success";
            }

            jsonObject.put("code", code)
                    .put("message", message)
                    .put("granted", NotificationUtils.GRANTED_CODE_AUTHORIZED);

            // Extra keys are added last, so a key named "code", "message" or "granted" would
            // overwrite the standard field.
            if (resultData != null) {
                for (String key : resultData.keySet()) {
                    jsonObject.put(key, resultData.get(key));
                }
            }
        } catch (JSONException e) {
            // no-op
        }

        // If a put throws JSONException, the partly filled object is still returned.
        return jsonObject.toString();
    }

    public interface RemotePushTokenListener {
        /**
         * This will be called when getting push token.
         *
         * @param result a json string in the following format.
         *
         * <pre>
         *      {
         *          "code"      : 0,              // 0 is success, otherwise it's failure.
         *          "message"   : "message",
         *          "granted"   : 2,
         *          "token"     : "token"
         *      }
         * </pre>
         */
        void onComplete(String result);
    }
}
