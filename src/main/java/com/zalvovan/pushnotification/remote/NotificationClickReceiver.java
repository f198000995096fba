/*
 * Listens at runtime for broadcasts whose action is the package name plus ".push.action.CLICK",
 * and handles each by sending a CLICK log and opening a web URL. It reads the same pushClickLog
 * and pushExecuteUrl extras that FCMService puts on its click intent. The receiver object is
 * created once per instance and reused on later calls.
 */
package com.zalvovan.pushnotification.remote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import androidx.core.content.ContextCompat;

import com.zalvovan.pushnotification.log.PushLogSender;
import com.zalvovan.pushnotification.util.DLog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationClickReceiver {
    private BroadcastReceiver mOnNewIntentReceiver = null;

    public void setOnIntentEventReceiver(Context context) {
        DLog.d("Set intent event receiver");
        if (mOnNewIntentReceiver == null) {
            mOnNewIntentReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (context != null) {
                        pushClick(context, intent);
                    } else {
                        DLog.w("Context is null");
                    }
                }
            };
        }

        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. A null context skips
        // registration, but the receiver is still created.
        if (context != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(context.getPackageName() + ".push.action.CLICK");
            ContextCompat.registerReceiver(context, mOnNewIntentReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    private void pushClick(Context context, Intent intent) {
        if (intent != null) {
            // broadcastSenderName is optional and only logged.
            String broadcastSenderName = intent.getStringExtra("broadcastSenderName");
            if (broadcastSenderName != null) {
                DLog.d("Received new intent event from " + broadcastSenderName);
            }

            String pushClickLog = intent.getStringExtra("pushClickLog");
            if (pushClickLog != null) {
                // Send CLICK push log
                try {
                    JSONObject pushClickLogData = new JSONObject(pushClickLog);
                    String gameCode = pushClickLogData.optString("gameCode");
                    String pushId = pushClickLogData.optString("pushId");
                    // abTest defaults to empty when the key is absent, and gameCode and pushId
                    // come from optString. Malformed JSON skips the log but not the URL handling
                    // below.
                    String abTest = pushClickLogData.has("abTest") ? pushClickLogData.optString("abTest") : "";
                    ArrayList<String> labels = new ArrayList<String>();
                    labels.add("CLICK");
                    new PushLogSender().sendLog(labels, gameCode, pushId, abTest);
                } catch (JSONException e) { }
            }

            String pushExecuteUrl = intent.getStringExtra("pushExecuteUrl");
            // Only http and https URLs are opened, in whatever app handles ACTION_VIEW; other
            // schemes are ignored.
            if (pushExecuteUrl != null && (pushExecuteUrl.startsWith("http://") || pushExecuteUrl.startsWith("https://"))) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(pushExecuteUrl));
                // NEW_TASK allows the start from a context that may not be an activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        }
    }
}
