/*
 * Static helpers used when posting notifications: they check whether this process is in the
 * foreground, hand out rolling notification ids persisted through NotificationSharedPref, check
 * whether notifications are enabled for the app and optionally for one channel, and build
 * PendingIntent flags. The only state they share is the stored id counter.
 */
package com.zalvovan.pushnotification.notification;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import com.zalvovan.pushnotification.preference.NotificationSharedPref;

import java.util.List;

public class NotificationUtils {
    public static final int GRANTED_CODE_DENIED=1;
    public static final int GRANTED_CODE_AUTHORIZED=2;

    /**
     * Looks up this process by its pid in the running-process list; a null list or no matching
     * entry gives false.
     */
    public static boolean isAppForeground(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appList = am.getRunningAppProcesses();
        if (appList != null) {
            for (ActivityManager.RunningAppProcessInfo app : appList) {
                if (app.pid == pid) {
                    return (app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
                }
            }
        }
        return false;
    }

    public static int getNotificationId(Context context) {
        NotificationSharedPref sharedPref = NotificationSharedPref.getInstance();

        int notificationId = sharedPref.loadNotificationId();
        // Ids wrap around: a stored 5 returns 6, and a stored 200000000 resets to 0 and returns 1,
        // so issued ids stay between 1 and 200000000.
        if(notificationId >= 200000000) {
            notificationId = 0;
        }
        notificationId += 1;

        // The new id is saved before it is returned, so the next call continues from it.
        sharedPref.saveNotificationId(notificationId);

        return notificationId;
    }

    public static boolean isNotificationEnabled(Context context) {
        return isNotificationEnabled(context, "");
    }

    /**
     * An empty channelId checks only the app-wide switch; otherwise a channel whose importance the
     * user set to NONE also counts as disabled.
     */
    public static boolean isNotificationEnabled(Context context, String channelId) {
        boolean areNotificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
        boolean channelEnabled = true;

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            if(!channelId.isEmpty()) {
                NotificationChannel channel = notificationManager.getNotificationChannel(channelId);

                // 채널이 생성되어 있고, 사용자에 의해 중요도가 NONE 으로 설정된 경우
                if(channel.getImportance() == NotificationManager.IMPORTANCE_NONE)
                    channelEnabled = false;
            }
        } catch(Exception e) {
            // 채널을 조회할 수 없으면 활성 상태로 간주
        }

        return areNotificationsEnabled && channelEnabled;
    }

    /**
     * FLAG_UPDATE_CURRENT makes a matching existing PendingIntent keep its identity but take the
     * new extras; FLAG_IMMUTABLE stops the receiver from changing the intent, and recent Android
     * versions require every PendingIntent to state its mutability.
     */
    public static int getUpdateCurrentFlag() {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;

        flags = flags | PendingIntent.FLAG_IMMUTABLE;

        return flags;
    }

}
