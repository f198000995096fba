/*
 * Receives Firebase data messages, turns them into a NotificationPayload and shows them through
 * NotificationController, logging each stage with PushLogSender. onMessageReceived drops a message
 * when no game code is stored, then sends a RECEIVED log, decides whether the push is in-game,
 * builds the payload, and chooses whether to show it from foreground state and stored flags. The
 * game code, push id, A/B test value and in-game flag are fields set at the start of each message.
 * The log, click-intent and dismiss-intent helpers read those fields later, so they depend on that
 * order.
 */
package com.zalvovan.pushnotification.remote;

import android.app.PendingIntent;
import android.content.Intent;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zalvovan.pushnotification.data.NotificationPayload;
import com.zalvovan.pushnotification.log.PushLogSender;
import com.zalvovan.pushnotification.notification.NotificationController;
import com.zalvovan.pushnotification.notification.NotificationUtils;
import com.zalvovan.pushnotification.preference.CPPNativeShredPref;
import com.zalvovan.pushnotification.util.DLog;
import com.zalvovan.pushnotification.util.Utils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FCMService extends FirebaseMessagingService {
    private final String TAG = FCMService.class.getSimpleName();

    private String mGameCode = "";
    private String mPushId = "";
    private String mABTest = "";
    private boolean mIsInGamePush = false;

    @Override
    public void onNewToken(String token) {
        DLog.d("onNewToken: " +  token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();

        DLog.d("onMessageReceived: " + data);

        mGameCode = CPPNativeShredPref.getInstanceWithInit(getApplicationContext()).getCommonLogData().gameCode;
        // An empty game code stops processing before any log is sent or any notification is shown.
        if (mGameCode.isEmpty()) {
            DLog.d("Did not show notification because the game code is empty");
            return;
        }

        // pushId and abTest go through Utils.optString, with "0" as the fallback for pushId.
        // isInGamePush reads the raw pushId from the map again rather than this field.
        mPushId = Utils.optString(data.get("pushId"), "0");
        mABTest =  Utils.optString(data.get("abTest"));

        // 1. Send RECEIVED log
        sendReceivePushLog(getCustomChannelId(data));

        // 2. Check whether in-game push or not
        mIsInGamePush = isInGamePush(data);

        // 3. Make NotificationPayload
        NotificationPayload payload = makePayloadFromRemoteData(data);

        // 4. Show notification
        if (NotificationUtils.isAppForeground(getApplicationContext())) {
            { // Send RECEIVED_RUN log
                // In the foreground a RECEIVED_RUN log is sent whether or not the notification is
                // then shown.
                ArrayList<String> labels = new ArrayList<String>();
                labels.add("RECEIVED_RUN");
                new PushLogSender().sendLog(labels, mGameCode, mPushId, mABTest);
            }

            // In the foreground, in-game pushes follow AllowForegroundGamePush and other pushes
            // follow AllowForegroundNoticePush. getInstance reuses the binding made by
            // getInstanceWithInit above.
            if (mIsInGamePush) {
                if (CPPNativeShredPref.getInstance().isAllowForegroundGamePush()) {
                    new NotificationController().showNotification(getApplicationContext(), payload);
                } else {
                    DLog.d("Foreground game notification is NOT allowed");
                }
            } else {
                if (CPPNativeShredPref.getInstance().isAllowForegroundNoticePush()) {
                    new NotificationController().showNotification(getApplicationContext(), payload);
                } else {
                    DLog.d("Foreground notice notification is NOT allowed");
                }
            }
        } else {
            // In the background, every message that got this far is shown.
            new NotificationController().showNotification(getApplicationContext(), payload);
        }
    }

    private void sendReceivePushLog(String customChannelId) {
        ArrayList<String> labels = new ArrayList<String>();
        labels.add("RECEIVED");

        // PUSH_OFF is added when NotificationUtils reports notifications off for the channel id
        // read from content-data, which may be empty.
        if (!NotificationUtils.isNotificationEnabled(getApplicationContext(), customChannelId)) {
            labels.add("PUSH_OFF");
        }

        // Add send push log task
        new PushLogSender().sendLog(labels, mGameCode, mPushId, mABTest);
    }

    private NotificationPayload makePayloadFromRemoteData(Map<String, String> data) {
        String contentData = null;
        String contentTitle = null;
        String contentText = null;
        String largeIconUrl = null;
        int remoteType = NotificationPayload.TYPE_DEFAULT;
        String bigContentTitle = "";
        String bigContentText = "";
        String bigPictureUrl = "";
        String characterTitle = "";
        String characterMessage = "";
        String characterBigTitle = "";
        String characterBigMessage = "";
        String customChannelId = "";

        int notificationId = NotificationUtils.getNotificationId(getApplicationContext());
        contentData = data.get("content-data");
        String executeUrl = "";
        // content-data is an optional JSON string carrying the big-style texts, a picture URL, the
        // character texts, a channel id, a type, and an execute-data object whose url is opened on
        // click. A parse error leaves every field at its default.
        if (contentData != null) {
            try {
                JSONObject contentDataJson = new JSONObject(contentData);
                bigContentTitle = contentDataJson.optString("big-title", "");
                bigContentText = contentDataJson.optString("big-alert", "");
                bigPictureUrl = contentDataJson.optString("url", "");
                characterTitle = contentDataJson.optString("characterTitle", "");
                characterMessage = contentDataJson.optString("characterMSG", "");
                characterBigTitle = contentDataJson.optString("characterBigTitle", "");
                characterBigMessage = contentDataJson.optString("characterBigMSG", "");
                customChannelId = contentDataJson.optString("channelId", "");
                // type falls back to TYPE_DEFAULT when absent or not convertible to an int.
                remoteType = contentDataJson.optInt("type", NotificationPayload.TYPE_DEFAULT);
                JSONObject jsonObjectExecute = contentDataJson.optJSONObject("execute-data");
                if (jsonObjectExecute != null) {
                    executeUrl = jsonObjectExecute.optString("url", "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The modulo keeps the value below 100000000 and so within int range. Example:
        // 123456789012 ms gives 56789012 for the click intent and, after the pre-decrement below,
        // 56789011 for dismiss.
        int notificationClickRequestCode = (int)(System.currentTimeMillis() % 100000000);

        contentTitle = data.get("title");
        // The title is URL-decoded when present; otherwise the application label is used. The
        // alert text is decoded the same way.
        if (contentTitle != null) {
            contentTitle = decodeString(contentTitle);
        } else {
            contentTitle = Utils.getApplicationLabel(getApplicationContext());
        }
        contentText = decodeString(Utils.optString(data.get("alert")));
        largeIconUrl = Utils.optString(data.get("large-icon"));

        NotificationPayload payload = new NotificationPayload();
        payload.notificationId = notificationId;
        payload.notificationGroupId = NotificationPayload.DEFAULT_REMOTE_GROUP_ID;
        payload.notificationGroupKey = NotificationPayload.DEFAULT_REMOTE_GROUP_KEY;
        payload.contentTitle = contentTitle;
        payload.contentText = contentText;
        payload.largeIconUrl = largeIconUrl;
        payload.bigContentTitle = bigContentTitle;
        payload.bigContentText = bigContentText;
        payload.bigPictureUrl = bigPictureUrl;
        payload.clickIntent = getNotificationClickIntent(executeUrl, notificationClickRequestCode);
        // The pre-decrement gives the dismiss intent a request code one less than the click
        // intent's.
        payload.dismissIntent = getNotificationDismissIntent(--notificationClickRequestCode);
        payload.remoteType = remoteType;
        payload.characterTitle = characterTitle;
        payload.characterMessage = characterMessage;
        payload.characterBigTitle = characterBigTitle;
        payload.characterBigMessage = characterBigMessage;
        payload.customChannelId = customChannelId;
        return payload;
    }

    private PendingIntent getNotificationClickIntent(String executeUrl, int requestCode) {
        String packageName = getPackageName();
        // With no launch intent for the package there is no click target, and the payload's
        // clickIntent is null.
        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);

        if (intent != null) {
            // The click log JSON carries gameCode, pushId and, when set, abTest;
            // NotificationClickReceiver parses these same keys.
            JSONObject pushClickLogData = new JSONObject();
            try {
                pushClickLogData.put("gameCode", mGameCode)
                        .put("pushId", mPushId);
                if (mABTest != null && (!mABTest.isEmpty())) {
                    pushClickLogData.put("abTest", mABTest);
                }
            } catch (JSONException e) {
                // ignored
            }

            intent.putExtra("pushClickLog", pushClickLogData.toString());
            // In-game pushes never carry an execute URL, even when content-data has one.
            if (!mIsInGamePush && !executeUrl.isEmpty()) {
                intent.putExtra("pushExecuteUrl", executeUrl);
            }
            // SINGLE_TOP lets a launcher activity already at the top receive the intent instead of
            // a new instance being created.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            // This action matches the one NotificationClickReceiver registers for.
            intent.setAction(getPackageName() + ".push.action.CLICK");

            return PendingIntent.getActivity(getApplicationContext(), requestCode, intent, NotificationUtils.getUpdateCurrentFlag());
        }
        return null;
    }

    private PendingIntent getNotificationDismissIntent(int requestCode) {
        // The dismiss extras repeat the click log fields as separate strings rather than as one
        // JSON value.
        Intent intent = new Intent(getApplicationContext(), NotificationDismissReceiver.class);
        intent.putExtra("gameCode", mGameCode)
                .putExtra("pushId", mPushId);
        if (mABTest != null && (!mABTest.isEmpty())) {
            intent.putExtra("abTest", mABTest);
        }
        intent.setAction(NotificationDismissReceiver.ACTION_DISMISS);
        return PendingIntent.getBroadcast(getApplicationContext(), requestCode, intent, NotificationUtils.getUpdateCurrentFlag());
    }

    private boolean isInGamePush(Map<String, String> data) {
         // A push whose pushId is empty or missing counts as in-game.
         return TextUtils.isEmpty(Utils.optString(data.get("pushId")));
    }

    private String decodeString(String value) {
        String decodeStr = "";
        try {
            // Example: "Hello%20World" becomes "Hello World", and a literal + also becomes a
            // space. If decoding throws or yields an empty string, the input is returned
            // unchanged.
            decodeStr = URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {

        }
        return decodeStr.isEmpty() ? value : decodeStr;
    }

    private String getCustomChannelId(Map<String, String> data) {
        // Parses content-data separately from makePayloadFromRemoteData; bad or missing JSON gives
        // an empty id.
        String contentData = data.get("content-data");
        if (contentData != null) {
            try {
                JSONObject contentDataJson = new JSONObject(contentData);
                return contentDataJson.optString("channelId", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

}
