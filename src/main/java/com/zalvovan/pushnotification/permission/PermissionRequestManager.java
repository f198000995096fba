/*
 * Checks and requests runtime permissions and tells a listener whether all were granted.
 * requestPermission first computes the current grant states with getGrantResult. If any is denied,
 * it launches PermissionRequestActivity with a ResultReceiver bound to the main looper, and when
 * that receiver fires it checks the grants again and passes the fresh results on. The instance is
 * a lazily created singleton with no fields of its own.
 */
package com.zalvovan.pushnotification.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

public class PermissionRequestManager {
    private static PermissionRequestManager INSTANCE;

    private static final String PERMISSION_POST_NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS";

    public interface PermissionsResultListener {
        void onRequestPermissionsResult(String[] permissions, int[] grantResults, boolean isAllGranted);
    }

    private PermissionRequestManager() {}

    public static synchronized PermissionRequestManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PermissionRequestManager();
        }
        return INSTANCE;
    }

    public void openAppNotificationSettings(Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        context.startActivity(intent);
    }

    public void requestPermission(Context context, String[] permissions, PermissionsResultListener permissionsResultListener) {
        final int[] grantResults = getGrantResult(context, permissions);
        if (!isAllGranted(grantResults)) {
            PermissionRequestActivity.requestPermission(context, permissions,
                    new ResultReceiver(new Handler(Looper.getMainLooper())) {
                        @Override
                        protected void onReceiveResult(int resultCode, Bundle resultData) {
                            super.onReceiveResult(resultCode, resultData);
                            // Grants are read again here because the activity sends back an empty
                            // bundle rather than the dialog's results.
                            int[] innerGrantResults = getGrantResult(context, permissions);
                            permissionsResultListener.onRequestPermissionsResult(permissions, innerGrantResults, isAllGranted(innerGrantResults));
                        }
                    }
            );
        } else {
            // A new int array is all zeros, which equals PERMISSION_GRANTED, so every entry is
            // reported granted. An empty permission array also lands here, because isAllGranted of
            // no entries is true.
            permissionsResultListener.onRequestPermissionsResult(permissions, new int[permissions.length], true);
        }
    }

    public boolean areNotificationsEnabled(Context context) {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        return notificationManagerCompat.areNotificationsEnabled();
    }

    private int[] getGrantResult(Context context, String[] permissions) {
        int[] grantResults = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            // Below API 33 (TIRAMISU), posting notifications is not a runtime permission, so it is
            // counted as granted instead of being passed to checkSelfPermission.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && permissions[i].equals(PERMISSION_POST_NOTIFICATIONS)) {
                grantResults[i] = PackageManager.PERMISSION_GRANTED;
            } else {
                grantResults[i] = ContextCompat.checkSelfPermission(context, permissions[i]);
            }
        }
        return grantResults;
    }

    private boolean isAllGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            // Example: {GRANTED, DENIED} returns false at the second entry, and {} returns true.
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }
}
