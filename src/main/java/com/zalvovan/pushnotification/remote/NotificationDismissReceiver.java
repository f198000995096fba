/*
 * Handles the broadcast sent when a push notification is dismissed. It ignores null inputs and any
 * action other than ACTION_DISMISS. It then reads the game code, push id and A/B test tag from the
 * extras and passes a one-item "DISMISS" event list to PushLogSender.
 */
package com.zalvovan.pushnotification.remote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalvovan.pushnotification.log.PushLogSender;
import com.zalvovan.pushnotification.util.DLog;

import java.util.ArrayList;

public class NotificationDismissReceiver extends BroadcastReceiver {
    /**
     * The sender of the dismiss intent must use exactly this action string, or onReceive returns
     * without doing anything.
     */
    public static String ACTION_DISMISS = "zalvovan.push.action.DISMISS";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }

        String action = intent.getAction();
        if (action == null || (!action.equals(ACTION_DISMISS))) {
            return;
        }

        DLog.d("Received event : push notification dismiss");

        Bundle data = intent.getExtras();
        if (data != null) {
            String gameCode = data.getString("gameCode", "");
            String pushId = data.getString("pushId", "");
            // A missing abTest key becomes an empty string, the same default the two keys above
            // get.
            String abTest = data.containsKey("abTest") ? data.getString("abTest") : "";

            // Nothing is logged without a game code, so an intent with no extras or an empty
            // gameCode is dropped silently.
            if (!gameCode.isEmpty()) {
                ArrayList<String> eventTypeList = new ArrayList<>();
                eventTypeList.add("DISMISS");
                new PushLogSender().sendLog(eventTypeList, gameCode, pushId, abTest);
            }
        }
    }
}
