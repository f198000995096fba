/*
 * Creates, updates and deletes Android notification channels from custom settings that
 * NotificationCustomSettings loads, falling back to one high-importance channel with the ID
 * "default". createChannel resolves the channel for a single payload and returns the ID the
 * notification must be posted on. updateCustomChannels syncs all configured channels at once and
 * prunes removed ones. Both reload the custom settings first, and both route custom channel
 * creation through createCustomChannel. Re-creating an existing ID makes no second channel.
 */
package com.zalvovan.pushnotification.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.zalvovan.pushnotification.data.NotificationPayload;
import com.zalvovan.pushnotification.data.NotificationSettings;
import com.zalvovan.pushnotification.util.Utils;

import java.util.ArrayList;

public class NotificationChannelManager {

    // Default channel ID used for notifications without channel information.
    private static final String DEFAULT_CHANNEL_ID = "default";

    /**
     * Create a notification channel and returns the channel ID.
     *
     * @param context {@link Context} pass the context of the caller.
     * @param  payload {@link NotificationPayload} pass the notification payload.
     * @return String passes the channel ID.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public String createChannel(Context context, NotificationPayload payload) {
        /** Custom Channel Settings */
        NotificationCustomSettings.getInstance().loadCustomSettings(context);
        // The lookup uses the payload's send type and requested channel ID; the custom path is
        // taken only for a found setting whose channelId is non-empty.
        NotificationSettings settings = NotificationCustomSettings.getInstance().getNotificationSettingsFromChannelId(payload.pushSendType, payload.customChannelId);
        String createdChannelId = "";
        if (settings != null && !settings.channelId.isEmpty()) {
            createdChannelId = createCustomChannel(context, settings);
        }
        // createCustomChannel returns that non-empty ID, so the fallback channel is created only
        // when no usable setting exists.
        return TextUtils.isEmpty(createdChannelId) ? createDefaultChannel(context) : createdChannelId;
    }

    /**
     * Builds the fallback channel, named after the app label with an empty description; unlike
     * custom channels, it enables vibration and does not set badge visibility.
     */
    public String createDefaultChannel(Context context) {
        CharSequence name = Utils.getApplicationLabel(context);
        String defaultChannelId = DEFAULT_CHANNEL_ID;
        String description = "";
        int importance = NotificationManager.IMPORTANCE_HIGH;

        NotificationChannel channel = new NotificationChannel(defaultChannelId, name, importance);
        channel.setDescription(description);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        channel.setLightColor(Color.GREEN);
        channel.enableLights(true);
        channel.enableVibration(true);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);

        return defaultChannelId;
    }

    /**
     * Re-applies configured channels, then deletes IDs listed as removed, then deletes the
     * fallback channel when only custom channels are wanted. An empty settings list skips all of
     * this, deletions included. Because deletion runs last, an ID found both in the settings and
     * in the removed list ends up deleted.
     */
    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    public void updateCustomChannels(Context context) {
        NotificationCustomSettings.getInstance().loadCustomSettings(context);
        ArrayList<NotificationSettings> list = NotificationCustomSettings.getInstance().getAllNotificationSettings();
        if (list.size() > 0) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Apps targeting API 33 or later create every configured channel here. Older targets
            // only refresh channels already present on the device, leaving new ones to be created
            // by createChannel when a notification needs them.
            if (isTargetingMoreThanTiramisu(context)) {
                for (NotificationSettings setting : list) {
                    createCustomChannel(context, setting);
                }
            } else {
                // Each existing channel is matched against every setting by ID, and each match
                // re-applies that setting.
                for (NotificationChannel channel : manager.getNotificationChannels()) {
                    for (NotificationSettings setting : list) {
                        if (channel.getId().equals(setting.channelId)) {
                            createCustomChannel(context, setting);
                        }
                    }
                }
            }

            ArrayList<String> deleteChannelList = NotificationCustomSettings.getInstance().getRemovedChannelIdList();
            if (!deleteChannelList.isEmpty()) {
                deleteNotificationChannel(context, deleteChannelList);
            }

            if (NotificationCustomSettings.getInstance().useOnlyCustomChannels()) {
                ArrayList<String> removeChannelList = new ArrayList<>();
                // Only the fallback ID is removed here; custom channels stay.
                removeChannelList.add(DEFAULT_CHANNEL_ID);
                deleteNotificationChannel(context, removeChannelList);
            }
        }
    }

    /**
     * Also true when the target SDK equals TIRAMISU, not only above it.
     */
    private boolean isTargetingMoreThanTiramisu(Context context) {
        return context.getApplicationContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU;
    }

    /**
     * Names and describes the channel in the device language, takes importance and badge
     * visibility from the settings, and returns the settings' channel ID for posting.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private String createCustomChannel(Context context, NotificationSettings settings) {
        NotificationChannel channel = new NotificationChannel(settings.channelId, settings.getChannelNameByDeviceLanguage(), settings.getImportance());
        channel.setDescription(settings.getChannelDescriptionByDeviceLanguage());
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        channel.setLightColor(Color.GREEN);
        channel.enableLights(true);
        channel.setShowBadge(settings.showBadge);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);

        return settings.channelId;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void deleteNotificationChannel(Context context, ArrayList<String> deleteChannelIds) {
        // Each ID is passed straight to the manager in list order.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (String deleteId : deleteChannelIds) {
            manager.deleteNotificationChannel(deleteId);
        }
    }
}
