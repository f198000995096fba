/*
 * Uses content-provider creation as a startup hook: onCreate initializes the notification and
 * native shared preferences and registers the notification click receiver. Each of these gets the
 * application context. The data methods do nothing: query, getType and insert return null, and
 * delete and update return 0.
 */
package com.zalvovan.pushnotification;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zalvovan.pushnotification.preference.CPPNativeShredPref;
import com.zalvovan.pushnotification.preference.NotificationSharedPref;
import com.zalvovan.pushnotification.remote.NotificationClickReceiver;
import com.zalvovan.pushnotification.util.DLog;

/**
 * Used during application initialization to create an application context access point.
 */

public class ApplicationInitProvider extends ContentProvider {

    /**
     * (Overrides) onCreate
     */
    @Override
    public boolean onCreate() {
        DLog.d("ApplicationInitProvider in PushNotification created");
        Context context = getContext();
        // With a null context nothing is initialized, and onCreate still returns false.
        if (context != null) {
            // Passing on the application context ties the initializers to the app's lifetime
            // rather than to the provider's context.
            context = context.getApplicationContext();

            // init NotificationSharedPref
            NotificationSharedPref.getInstanceWithInit(context);
            // init CPPNativeShredPref
            CPPNativeShredPref.getInstanceWithInit(context);
            // Intent broadcast setting for local push
            new NotificationClickReceiver().setOnIntentEventReceiver(context);
        }
        return false;
    }

    /**
     * (Overrides) query
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // No data is served, so callers always get null here.
        return null;
    }

    /**
     * (Overrides) getType
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * (Overrides) insert
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    /**
     * (Overrides) delete
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * (Overrides) update
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
