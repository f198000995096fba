/*
 * Builds and posts one notification from a push payload, plus a group summary for it.
 * showNotification stores the push nickname and the resolved channel settings in fields and asks
 * ImageLoader for the payload's bitmaps. Only inside the loader's completion callback does it
 * build the styled notification, substituting the nickname into texts that carry the placeholder
 * token. The callback may run later on a pool thread and reads those fields at that point, so it
 * sees whatever the latest showNotification call on this instance stored.
 */
package com.zalvovan.pushnotification.notification;

import android.app.Notification;
import android.content.Context;
import android.graphics.drawable.Icon;
import android.text.Html;
import android.text.Spanned;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.zalvovan.pushnotification.data.NotificationPayload;
import com.zalvovan.pushnotification.data.NotificationSettings;
import com.zalvovan.pushnotification.preference.CPPNativeShredPref;
import com.zalvovan.pushnotification.util.DLog;
import com.zalvovan.pushnotification.util.Utils;

public class NotificationController {

    /**
     * Placeholder token replaced by the stored nickname in the character texts.
     */
    private static String CHARACTER_KEY = "NMG_KEY_CHARACTER";

    private enum TextType {
        TITLE,
        MESSAGE,
        BIG_TITLE,
        BIG_MESSAGE
    }

    /**
     * Set by showNotification and read later by the image callback and by makeGroupNotification.
     */
    private @Nullable NotificationSettings notificationSettings = null;
    private String characterName = "";

    public void showNotification(Context context, NotificationPayload payload) {
        // Payloads without body text are dropped before any channel or image work.
        if (payload.contentText.isEmpty()) {
            return;
        }

        CPPNativeShredPref pref = CPPNativeShredPref.getInstance();
        characterName = pref.getPushNickname();

        // Must run before the settings lookup below, because createChannel is what loads the
        // custom settings; the returned ID may be the fallback "default".
        String channelId = new NotificationChannelManager().createChannel(context, payload);

        NotificationSettings settings = NotificationCustomSettings.getInstance().getNotificationSettingsFromChannelId(payload.pushSendType, channelId);
        // Falls back to the default settings when no entry matches the send type and resolved
        // channel ID.
        notificationSettings = (settings == null) ? NotificationCustomSettings.getInstance().getDefaultNotificationSettings() : settings;
        DLog.d("[" + payload.pushSendType.name() + "] NotificationSettings: " + notificationSettings);

        ImageLoader imageLoader = new ImageLoader();
        imageLoader.setImageBitmap(payload, new ImageLoader.CompleteListener() {
            @Override
            public void onComplete() {
                // Priority uses PRIORITY_MAX only when even the default settings are null; sound,
                // vibration and lights come from the system defaults.
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId)
                        .setContentTitle(fromHtml(getCharacterText(payload, TextType.TITLE)))
                        .setContentText(fromHtml(getCharacterText(payload, TextType.MESSAGE)))
                        .setSmallIcon(getSmallIconResourceId(context))
                        .setPriority((notificationSettings != null) ? notificationSettings.getPriority() : NotificationCompat.PRIORITY_MAX)
                        .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS).setAutoCancel(true);

                // A colour value of 0 counts as not configured, so no colour is set.
                if (notificationSettings != null && notificationSettings.getNotificationIconColor() != 0) {
                    notificationBuilder.setColor(notificationSettings.getNotificationIconColor());
                    DLog.d("[" + payload.pushSendType.name() + "] " + notificationSettings.channelId);
                }

                // GROUP_ALERT_CHILDREN lets this child alert while the summary posted below stays
                // silent.
                notificationBuilder.setGroup(payload.notificationGroupKey)
                        .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN);

                if (payload.largeIconBitmap != null) {
                    notificationBuilder.setLargeIcon(payload.largeIconBitmap);
                }

                String bigTitle = getCharacterText(payload, TextType.BIG_TITLE);
                // Empty big texts fall back to the collapsed title and message.
                bigTitle = bigTitle.isEmpty() ? getCharacterText(payload, TextType.TITLE) : bigTitle;
                String bigMessage = getCharacterText(payload, TextType.BIG_MESSAGE);
                bigMessage = bigMessage.isEmpty() ? getCharacterText(payload, TextType.MESSAGE) : bigMessage;

                NotificationCompat.Style style = null;
                if (payload.bigPictureBitmap != null) {
                    // The cast selects the Icon overload of bigLargeIcon, and null hides the large
                    // icon while the picture is expanded; the message becomes the summary line
                    // under the picture.
                    style = new NotificationCompat.BigPictureStyle()
                                .bigPicture(payload.bigPictureBitmap)
                                .bigLargeIcon((Icon)null)
                                .setBigContentTitle(fromHtml(bigTitle))
                                .setSummaryText(fromHtml(bigMessage));
                } else {
                    // Without a picture, the expanded view shows the full message as big text.
                    style = new NotificationCompat.BigTextStyle().setBigContentTitle(fromHtml(bigTitle)).bigText(fromHtml(bigMessage));
                }

                notificationBuilder.setStyle(style);

                if (payload.clickIntent != null) {
                    notificationBuilder.setContentIntent(payload.clickIntent);
                }

                if (payload.dismissIntent != null) {
                    notificationBuilder.setDeleteIntent(payload.dismissIntent);
                }

                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                // The child and the summary use separate IDs; reposting the summary under the same
                // group ID replaces the earlier one, keeping one summary per group.
                notificationManager.notify(payload.notificationId, notificationBuilder.build());

                Notification groupNotification = makeGroupNotification(context, payload, channelId);
                notificationManager.notify(payload.notificationGroupId, groupNotification);
            }
        });
    }

    /**
     * Summary carrying the app label as title and text and the child's group key; it uses the
     * group icon colour when that value is non-zero.
     */
    private Notification makeGroupNotification(Context context, NotificationPayload payload, String channelId) {
        String appName = Utils.getApplicationLabel(context);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(), channelId)
                .setContentTitle(appName)
                .setContentText(appName)
                .setSmallIcon(getSmallIconResourceId(context))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setGroup(payload.notificationGroupKey)
                .setGroupSummary(true)
                .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN)
                .setAutoCancel(true);

        if (notificationSettings != null && notificationSettings.getGroupNotificationIconColor() != 0) {
            builder.setColor(notificationSettings.getGroupNotificationIconColor());
        }

        return builder.build();
    }

    private int getSmallIconResourceId(Context context) {
        // Looks for a drawable named push_icon in the app package; getIdentifier returns 0 when it
        // is absent, and the application icon is used instead.
        int smallIconId = context.getResources().getIdentifier("push_icon", "drawable", context.getPackageName());
        if (smallIconId == 0) {
            smallIconId = context.getApplicationInfo().icon;
        }
        return smallIconId;
    }

    private Spanned fromHtml(String message) {
        // Legacy mode renders HTML tags in the texts, while plain text passes through unchanged.
        return Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY);
    }

    /**
     * Each type prefers its character variant with the placeholder replaced, otherwise the plain
     * payload field. Example: with nickname Hero and characterTitle "Hello NMG_KEY_CHARACTER",
     * TITLE yields "Hello Hero"; with an empty nickname it yields contentTitle.
     */
    private String getCharacterText(NotificationPayload payload, TextType type) {
        switch (type) {
            case TITLE:
                return canUseCharacterText(payload.characterTitle) ? payload.characterTitle.replace(CHARACTER_KEY, characterName) : payload.contentTitle;

            case MESSAGE:
                return canUseCharacterText(payload.characterMessage) ? payload.characterMessage.replace(CHARACTER_KEY, characterName) : payload.contentText;

            case BIG_TITLE:
                return canUseCharacterText(payload.characterBigTitle) ? payload.characterBigTitle.replace(CHARACTER_KEY, characterName) : payload.bigContentTitle;

            case BIG_MESSAGE:
                return canUseCharacterText(payload.characterBigMessage) ? payload.characterBigMessage.replace(CHARACTER_KEY, characterName) : payload.bigContentText;

            default:
                return "";
        }
    }

    /**
     * All three must hold: a stored nickname, a non-empty character text, and the placeholder
     * present in that text.
     */
    private boolean canUseCharacterText(String characterText) {
        return !characterName.isEmpty() && !characterText.isEmpty() && characterText.contains(CHARACTER_KEY);
    }

}
