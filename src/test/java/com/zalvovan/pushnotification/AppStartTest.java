package com.zalvovan.pushnotification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zalvovan.AppTestRunner;
import com.zalvovan.pushnotification.preference.CPPNativeShredPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The app's start, through ApplicationInitProvider as the manifest registers it. */
@RunWith(AppTestRunner.class)
public class AppStartTest {
    @Test
    public void appStartInitialisesPreferencesAndClickReceiver() {
        Application app = RuntimeEnvironment.getApplication();
        // This is written straight to the file the singleton reads, so a match shows
        // ApplicationInitProvider set it up before the test ran.
        app.getSharedPreferences("cpp_native_shared", Context.MODE_PRIVATE).edit().putString("PushNickname", "Hero").commit();
        assertEquals("Hero", CPPNativeShredPref.getInstance().getPushNickname());

        app.sendBroadcast(new Intent(app.getPackageName() + ".push.action.CLICK").setPackage(app.getPackageName())
                .putExtra("pushExecuteUrl", "https://example.org/x"));
        // Broadcasts are delivered on the main looper, so no activity has started until it is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.org/x", opened.getDataString());
    }
}
