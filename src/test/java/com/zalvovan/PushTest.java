package com.zalvovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.evrivel.unreal.GameActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.zalvovan.pushnotification.PushNotification;
import com.zalvovan.pushnotification.notification.NotificationCustomSettings;
import com.zalvovan.pushnotification.permission.PermissionRequestActivity;
import com.zalvovan.pushnotification.remote.FCMService;
import com.zalvovan.pushnotification.remote.NotificationDismissReceiver;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Push: the engine's calls on PushNotification, and Android delivering to the service, receivers and worker. */
@RunWith(AppTestRunner.class)
@Config(shadows = ShadowTargetSdkPackageManager.class)
public class PushTest {
    private static final String POST_NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS";
    private Application app;
    private NotificationManager notifications;
    private LogServer logServer;

    @Before
    public void startApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        notifications = app.getSystemService(NotificationManager.class);
        // NotificationCustomSettings keeps a static instance. Clearing it by reflection keeps one
        // test's settings out of the next.
        Field settings = NotificationCustomSettings.class.getDeclaredField("instance");
        settings.setAccessible(true);
        settings.set(null, null);
        // SynchronousExecutor runs work on the calling thread, so enqueued and driven work
        // finishes before the call returns.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        logServer = new LogServer();
        // LogURL points uploads at this test's LogServer. The game code g1 in CommonLogJson is
        // what the log rows are checked against.
        storeLogSettings("{\"I_GameCode\":\"g1\",\"I_PID\":\"pid1\",\"I_LanguageCD\":\"en-US\"}");
        // Tests start in the background. Foreground is switched on only where its rule is tested.
        setForeground(false);
    }

    @After
    public void stopLogServer() {
        logServer.close();
    }

    private void storeLogSettings(String commonLogJson) {
        // commit() writes synchronously, so both values are in place before the code under test
        // reads them.
        app.getSharedPreferences("cpp_native_shared", Context.MODE_PRIVATE).edit()
                .putString("CommonLogJson", commonLogJson).putString("LogURL", logServer.url()).commit();
    }

    private void setForeground(boolean foreground) {
        // Only the importance differs between the two states; the process list reported holds just
        // this app.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null);
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
    }

    private int schedule(String content, String title, int group, int seconds) {
        // The six empty strings fill the optional arguments; only content, title, group and delay
        // vary between tests.
        return PushNotification.setLocalNotification(content, title, group, seconds, "", "", "", "", "", "", app);
    }

    private List<WorkInfo> scheduledWork() throws Exception {
        // Only work with this tag is seen, so it must match the tag the scheduling code uses.
        return WorkManager.getInstance(app).getWorkInfosByTag("CPP-Local-Notification").get();
    }

    private void runDelayedWork() throws Exception {
        for (WorkInfo work : scheduledWork()) {
            if (work.getState() == WorkInfo.State.ENQUEUED) {
                // Marking the initial delay met runs the job now. Only ENQUEUED work is driven, so
                // cancelled jobs are left alone.
                WorkManagerTestInitHelper.getTestDriver(app).setInitialDelayMet(work.getId());
            }
        }
    }

    private static String text(Notification notification, String key) {
        // String.valueOf turns a missing extra into "null" rather than throwing.
        return String.valueOf(notification.extras.getCharSequence(key));
    }

    private static JSONObject onlyRow(JSONArray rows) throws Exception {
        assertNotNull("no log upload", rows);
        assertEquals(1, rows.length());
        // Each row wraps its fields in a further "I_LogDes" object.
        return rows.getJSONObject(0).getJSONObject("I_LogDes");
    }

    @Test
    public void pushTokenIsMadeOncePerInstall() throws Exception {
        BlockingQueue<String> tokens = new LinkedBlockingQueue<>();
        PushNotification.requestRemotePushToken(app, tokens::add);
        JSONObject first = new JSONObject(AppTestRunner.next(tokens));
        assertEquals(0, first.getInt("code"));
        assertEquals("success", first.getString("message"));
        assertEquals(2, first.getInt("granted"));
        assertNotEquals("", first.getString("token"));
        PushNotification.requestRemotePushToken(app, tokens::add);
        // A second request must return the same token, not a new one.
        assertEquals(first.getString("token"), new JSONObject(AppTestRunner.next(tokens)).getString("token"));
    }

    @Test
    public void localNotificationIsShownAfterItsDelay() throws Exception {
        int id = schedule("Body", "Title", 3, 60);
        assertTrue(id > 0);
        assertEquals(0, shadowOf(notifications).size());
        runDelayedWork();
        Notification shown = shadowOf(notifications).getNotification(id);
        assertEquals("Title", text(shown, Notification.EXTRA_TITLE));
        assertEquals("Body", text(shown, Notification.EXTRA_TEXT));
        assertEquals("default", shown.getChannelId());
        // Showing the item also posts a group summary, here under id 300000003 for group 3.
        assertTrue((shadowOf(notifications).getNotification(300000003).flags & Notification.FLAG_GROUP_SUMMARY) != 0);
    }

    @Test
    public void localNotificationRequestRules() throws Exception {
        // Rejected requests: -1 for a zero delay, -2 for a negative group, -4 for empty content.
        // None of them enqueues work.
        assertEquals(-1, schedule("Body", "Title", 3, 0));
        assertEquals(-2, schedule("Body", "Title", -1, 60));
        assertEquals(-4, schedule("", "Title", 3, 60));
        assertTrue(scheduledWork().isEmpty());

        // In the foreground a due notification is not shown. With AllowForegroundLocalPush set to
        // "true" it is, together with its group summary, making 2.
        setForeground(true);
        schedule("Body", "Title", 3, 60);
        runDelayedWork();
        assertEquals(0, shadowOf(notifications).size());
        app.getSharedPreferences("cpp_native_shared", Context.MODE_PRIVATE).edit().putString("AllowForegroundLocalPush", "true").commit();
        schedule("Body", "Title", 3, 60);
        runDelayedWork();
        assertEquals(2, shadowOf(notifications).size());
    }

    @Test
    public void cancelledLocalNotificationsAreNeverShown() throws Exception {
        int id = schedule("Body", "Title", 1, 60);
        // Id 0 was never scheduled, so cancelling it returns false.
        assertFalse(PushNotification.cancelLocalNotification(app, 0));
        assertTrue(PushNotification.cancelLocalNotification(app, id));
        assertEquals(WorkInfo.State.CANCELLED, scheduledWork().get(0).getState());

        schedule("Body", "Title", 1, 60);
        schedule("Body 2", "Title", 2, 120);
        PushNotification.cancelAllLocalNotifications(app);
        // After cancelAllLocalNotifications every job is CANCELLED, so driving delayed work shows
        // nothing.
        runDelayedWork();
        for (WorkInfo work : scheduledWork()) {
            assertEquals(WorkInfo.State.CANCELLED, work.getState());
        }
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void notificationSettingAndPermission() throws Exception {
        // Both values change once notifications are turned off for the app.
        assertEquals(2, PushNotification.getNotificationSetting(app));
        assertEquals(0, PushNotification.getCurrentNotificationPermissionCode(app));
        shadowOf(notifications).setNotificationsEnabled(false);
        assertEquals(1, PushNotification.getNotificationSetting(app));
        assertEquals(-1, PushNotification.getCurrentNotificationPermissionCode(app));

        BlockingQueue<String> results = new LinkedBlockingQueue<>();
        for (boolean grant : new boolean[] {true, false}) {
            // Each round starts denied, so the request has to go through
            // PermissionRequestActivity.
            shadowOf(app).denyPermissions(POST_NOTIFICATIONS);
            PushNotification.requestNotificationPermission(app, result -> results.add(String.valueOf(result)));
            Intent request = shadowOf(app).getNextStartedActivity();
            assertEquals(PermissionRequestActivity.class.getName(), request.getComponent().getClassName());
            PermissionRequestActivity activity = Robolectric.buildActivity(PermissionRequestActivity.class, request).setup().get();
            assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
            if (grant) {
                // The grant is made before the result arrives, so the permission state agrees with
                // the 0 passed below.
                shadowOf(app).grantPermissions(POST_NOTIFICATIONS);
            }
            // The result 0 or -1 reaches the callback as "0" or "-1"; the request code is 9999.
            activity.onRequestPermissionsResult(9999, new String[] {POST_NOTIFICATIONS}, new int[] {grant ? 0 : -1});
            assertEquals(grant ? "0" : "-1", AppTestRunner.next(results));
        }
    }

    @Test
    public void openAppNotificationSettings() {
        PushNotification.openAppNotificationSettings(app);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    private static String channel(String id, String korean, String english) {
        // Each channel id gets a ko_KR and an en_US entry. The asserts expect the English names
        // even though ko_KR is given as the default locale.
        return "[{\"seq\":1,\"id\":\"" + id + "\",\"name\":\"" + korean + "\",\"locale\":\"ko_KR\"},"
                + "{\"seq\":2,\"id\":\"" + id + "\",\"name\":\"" + english + "\",\"locale\":\"en_US\"}]";
    }

    @Test
    public void customChannelsFollowTheRemoteSettings() {
        String both = channel("events", "이벤트", "Events") + "," + channel("rewards", "보상", "Rewards");
        PushNotification.setRemoteSettingResponse("{\"errorCode\":0,\"resultData\":{\"gameCode\":\"g1\",\"channelDefaultLocale\":\"ko_KR\",\"channelList\":[" + both + "]}}");
        PushNotification.updateCustomChannels(app);
        assertEquals("Events", notifications.getNotificationChannel("events").getName().toString());
        assertEquals("Rewards", notifications.getNotificationChannel("rewards").getName().toString());

        // A channel missing from a later list is deleted, while the listed one stays.
        String one = channel("events", "이벤트", "Events");
        PushNotification.setRemoteSettingResponse("{\"errorCode\":0,\"resultData\":{\"gameCode\":\"g1\",\"channelDefaultLocale\":\"ko_KR\",\"channelList\":[" + one + "]}}");
        PushNotification.updateCustomChannels(app);
        assertNotNull(notifications.getNotificationChannel("events"));
        assertNull(notifications.getNotificationChannel("rewards"));
    }

    private Notification receiveRemotePush() {
        Bundle data = new Bundle();
        data.putString("pushId", "101");
        // "%20" is decoded for display: the title shown is "Hello there".
        data.putString("title", "Hello%20there");
        data.putString("alert", "Body");
        data.putString("content-data", "{\"execute-data\":{\"url\":\"https://example.org/event\"}}");
        Robolectric.buildService(FCMService.class).create().get().onMessageReceived(new RemoteMessage(data));
        // The push also posts a group summary, so the item returned is the one without
        // FLAG_GROUP_SUMMARY. null means nothing was shown.
        for (Notification shown : shadowOf(notifications).getAllNotifications()) {
            if ((shown.flags & Notification.FLAG_GROUP_SUMMARY) == 0) {
                return shown;
            }
        }
        return null;
    }

    @Test
    public void remotePushIsLoggedAndShown() throws Exception {
        Notification shown = receiveRemotePush();
        // Receiving uploads exactly one RECEIVED row carrying the game code from CommonLogJson.
        JSONObject row = onlyRow(logServer.next(5000));
        assertEquals("RECEIVED", row.getString("eventType"));
        assertEquals("g1", row.getString("GameCode"));
        assertEquals("Hello there", text(shown, Notification.EXTRA_TITLE));
        assertEquals("Body", text(shown, Notification.EXTRA_TEXT));
        assertNotNull(shown.contentIntent);
        assertNotNull(shown.deleteIntent);
    }

    @Test
    public void remotePushWithoutGameCodeIsDropped() throws Exception {
        // Without a game code the push is not shown and nothing is uploaded. The test waits 500 ms
        // for an upload that must not come.
        storeLogSettings("");
        assertNull(receiveRemotePush());
        assertNull(logServer.next(500));
    }

    @Test
    public void pushClickIsLoggedAndOpensItsUrl() throws Exception {
        PendingIntent click = receiveRemotePush().contentIntent;
        // The RECEIVED upload is drained so that the next upload read is the click's.
        logServer.next(5000);
        // Launching GameActivity with the click's saved intent is what logs CLICK and opens the
        // push's url.
        Robolectric.buildActivity(GameActivity.class, shadowOf(click).getSavedIntent()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("CLICK", onlyRow(logServer.next(5000)).getString("eventType"));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.org/event", opened.getDataString());
    }

    @Test
    public void pushDismissIsLogged() throws Exception {
        PendingIntent dismiss = receiveRemotePush().deleteIntent;
        logServer.next(5000);
        dismiss.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("DISMISS", onlyRow(logServer.next(5000)).getString("eventType"));

        // A dismiss intent built by hand, carrying only pushId "101", must produce no upload.
        new NotificationDismissReceiver().onReceive(app, new Intent(NotificationDismissReceiver.ACTION_DISMISS).putExtra("pushId", "101"));
        assertNull(logServer.next(500));
    }
}
