package com.zalvovan.pushnotification;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import com.zalvovan.pushnotification.local.LocalNotificationManager;
import com.zalvovan.pushnotification.notification.NotificationChannelManager;
import com.zalvovan.pushnotification.notification.NotificationUtils;
import com.zalvovan.pushnotification.permission.PermissionRequestManager;
import com.zalvovan.pushnotification.preference.NotificationSharedPref;
import com.zalvovan.pushnotification.remote.RemoteNotificationManager;
import com.zalvovan.pushnotification.util.DLog;

/**
 * PushNotification
 */
public class PushNotification {

    /**
     * 푸시 권한의 상태 (-99)
     *
     * 현재 푸시 권한 상태를 확인할 수 없을 경우 사용되는 결과값
     *</p>
     * result = -99
     */
    public static int PERMISSION_CODE_NONE = -99;

    /**
     * 푸시 권한의 상태 (-1)
     *
     * 현재 푸시 권한이 없음 혹은 권한 요청 실패시 사용되는 결과값
     * </p>
     * result = -1
     */
    public static int PERMISSION_CODE_DENIED = -1;

    /**
     * 푸시 권한의 상태 (0)
     *
     * 현재 푸시 권한이 있음 혹은 권한 요청 허용시 사용되는 결과값
     * </p>
     * result = 0
     */
    public static int PERMISSION_CODE_GRANTED = 0;

    /**
     * Register push
     * </p>
     * Requests the remote push device token
     *
     * @param context Activity context
     * @param onNewTokenListener remote token callback
     */
    public static void requestRemotePushToken(Context context, RemotePushTokenListener onNewTokenListener) {
        DLog.d("Call requestRemotePushToken");
        // The token request runs on a new background thread, and the result is posted back to the
        // main looper of the given context.
        new Thread(() -> RemoteNotificationManager.getInstance().requestRemotePushToken(new RemoteNotificationManager.RemotePushTokenListener() {
            @Override
            public void onComplete(String token) {
                DLog.d("onNewToken : " + token);
                // The listener is always called on the main thread, whichever thread delivers the
                // token.
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onNewTokenListener.onNewToken(token);
                    }
                });
            }
        })).start();
    }

    /**
     * (Overload) setLocalNotification
     */
    public static int setLocalNotification(String title, String message, int boardIndex, int triggerSecond, String priority, String ticker, String icon, String channelId, String largeIcon, String metaData, Context context) {
        // Forwards with an empty receiveDialog.
        return setLocalNotification(title, message, boardIndex, triggerSecond, priority, ticker, icon, channelId, largeIcon, metaData, "", context);
    }

    /**
     * Register local notification.
     * @param title Notification title
     * @param message Notification message body
     * @param boardIndex Notification index
     * @param triggerSecond Time up to (seconds) to receive notifications
     * @param priority priority
     * @param ticker Ticker after expanding status bar
     * @param icon Small icon
     * @param channelId Notification channel ID
     * @param largeIcon Large icon (optional)
     * @param metaData meta data  (remote push data format)
     * @param context Activity context
     * @return Local notification ID
     */
    public static int setLocalNotification(String title,
                                           String message,
                                           int boardIndex,
                                           int triggerSecond,
                                           String priority,
                                           String ticker,
                                           String icon,
                                           String channelId,
                                           String largeIcon,
                                           String metaData,
                                           String receiveDialog,
                                           Context context) {
        // Null strings become empty strings so the manager never receives null.
        if (title == null) {
            title = "";
        }
        if (message == null) {
            message = "";
        }
        if (priority == null) {
            priority = "";
        }
        if (ticker == null) {
            ticker = "";
        }
        if (icon == null) {
            icon = "";
        }
        if (channelId == null) {
            channelId = "";
        }
        if (largeIcon == null) {
            largeIcon = "";
        }
        if (metaData == null) {
            metaData = "";
        }
        if(receiveDialog == null) {
            receiveDialog = "";
        }
        return LocalNotificationManager.getInstance()
            .setLocalNotification(title, message, boardIndex, triggerSecond, priority, ticker, icon, channelId, largeIcon, metaData, receiveDialog, context);
    }

    /**
     * Delete a specific local notification
     *
     * @param context Activity context
     * @param boardIdx Local notification ID to be deleted
     * @return Return successful if there is an ID that matches boardIdx
     */
    public static boolean cancelLocalNotification(Context context, int boardIdx) {
        DLog.d("Call cancelLocalNotification : " + boardIdx);
        return LocalNotificationManager.getInstance().cancelLocalNotification(context, boardIdx);
    }

    /**
     * Delete all local notifications
     *
     * @param context Activity context
     */
    public static void cancelAllLocalNotifications(Context context) {
        DLog.d("Call cancelAllLocalNotifications");
        LocalNotificationManager.getInstance().cancelAllLocalNotifications(context);
    }

    /**
     * Returns whether notifications are enabled.
     * <p>
     * * Notifications on -> returns 2
     * * Notifications off -> returns 1
     *
     * @param context Activity context
     * @return 현재 사용자의 게임 알림 설정 여부
     */
    public static int getNotificationSetting(Context context) {
        DLog.d("Call getNotificationSetting");
        boolean isOn = NotificationUtils.isNotificationEnabled(context);
        // 0 is never returned.
        return isOn ? NotificationUtils.GRANTED_CODE_AUTHORIZED : NotificationUtils.GRANTED_CODE_DENIED;
    }

    /**
     * Check user's permission
     * @param context Activity context
     * @return The current push permission. 'PERMISSION_CODE_DENIED' is disabled and 'PERMISSION_CODE_GRANTED' is enabled. It returns 'PERMISSION_CODE_NONE' below Android 13.
     */
    public static int getCurrentNotificationPermissionCode(Context context) {
        DLog.d("Call getCurrentNotificationPermissionCode");
        int result = PERMISSION_CODE_NONE;
        // Before Android 13 there is no runtime notification permission, so the result stays
        // PERMISSION_CODE_NONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            result = PermissionRequestManager.getInstance().areNotificationsEnabled(context) ? PERMISSION_CODE_GRANTED : PERMISSION_CODE_DENIED;
        }
        return result;
    }

    /**
     * Push permission request
     * @param context Activity context
     * @param listener Callback when permission is requested
     */
    public static void requestNotificationPermission(Context context, NotificationPermissionResultListener listener) {
        DLog.d("Call requestNotificationPermission");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The runtime prompt is only possible when the app targets Android 13 or higher;
            // otherwise creating a notification channel lets the system show its own prompt.
            if (isTargetingMoreThanTiramisu(context)) {
                String[] permissions = new String[1];
                permissions[0] = "android.permission.POST_NOTIFICATIONS";
                PermissionRequestManager.getInstance().requestPermission(context, permissions, new PermissionRequestManager.PermissionsResultListener(){
                    @Override
                    public void onRequestPermissionsResult(String[] grantedPermissions, int[] grantResults, boolean isAllPermissionGranted) {
                        // Denied unless every requested permission was granted.
                        int resultCode = PERMISSION_CODE_DENIED;
                        if (isAllPermissionGranted) {
                            resultCode = PERMISSION_CODE_GRANTED;
                        }
                        listener.onRequestPermissionResult(resultCode);
                    }
                });
            } else {
                // permission popup not showed
                NotificationChannelManager manager = new NotificationChannelManager();
                manager.createDefaultChannel(context);
                listener.onRequestPermissionResult(PERMISSION_CODE_NONE);
            }
        } else {
            // permission popup not showed
            listener.onRequestPermissionResult(PERMISSION_CODE_NONE);
        }
    }

    /**
     * Navigate to the game setting screen in system settings
     * @param context Activity context
     */
    public static void openAppNotificationSettings(Context context) {
        DLog.d("Call openAppNotificationSettings");
        PermissionRequestManager.getInstance().openAppNotificationSettings(context);
    }

    /**
     * Save the response value of the remote setting
     * @param response Remote setting API response values (json string)
     */
    public static void setRemoteSettingResponse(String response) {
        DLog.d("Call setRemoteSettingResponse : " + response);
        NotificationSharedPref.getInstance().saveRemoteSettingResponse(response);
    }

    /**
     * Update custom notification channel settings
     * @param context Activity context
     */
    public static void updateCustomChannels(Context context) {
        DLog.d("Call updateCustomChannels");
        NotificationChannelManager manager = new NotificationChannelManager();
        manager.updateCustomChannels(context);
    }

    /**
     * Check whether the app targets Android 13 (Tiramisu) or higher
     *
     * @param context Activity context
     * @return If target is tiramisu, return TRUE, if lower than tiramisu, return FALSE
     */
    private static boolean isTargetingMoreThanTiramisu(Context context) {
        int targetSdkVersion = 0;
        // Reading the target SDK by package name needs Android 12 or higher; on older devices it
        // stays 0 and the result is false, which only matters on Android 13 or higher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            try {
                targetSdkVersion = context.getPackageManager().getTargetSdkVersion(context.getPackageName());
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Example: a target SDK of 33 returns true and 32 returns false.
        return targetSdkVersion >= Build.VERSION_CODES.TIRAMISU;
    }

    /**
     * Callback when issuing a push token
     */
    public interface RemotePushTokenListener {
        void onNewToken(String token);
    }

    /**
     * Callback with the notification permission request result
     */
    public interface NotificationPermissionResultListener {
        void onRequestPermissionResult(int result);
    }
 }
