/*
 * Lazily created singleton over the push_notification_shared preference file. It holds the last
 * notification id, a saved remote settings JSON string and a set of custom channel ids. As with
 * the other preference wrapper, getInstanceWithInit must have bound it to a context before reads
 * return stored values.
 */
package com.zalvovan.pushnotification.preference;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class NotificationSharedPref extends BaseSharedPreferences {
    private SharedPreferences sharedPref;

    private static NotificationSharedPref notificationSharedPref;

    private static final String SHARED_NAME_INNER_ONLY = "push_notification_shared";

    public static final String KEY_PRE_NOTIFICATION_ID = "pre_notification_id";
    public static final String KEY_REMOTE_SETTINGS_RESPONSE = "remote_settings_response";
    public static final String KEY_CUSTOM_CHANNEL_ID_LIST = "custom_channel_id_list";

    public static synchronized NotificationSharedPref getInstanceWithInit(Context context) {
        NotificationSharedPref ins = getInstance();
        if (context != null) ins.init(context);
        return ins;
    }

    public static synchronized NotificationSharedPref getInstance() {
        if (notificationSharedPref == null) {
            notificationSharedPref = new NotificationSharedPref();
        }
        return notificationSharedPref;
    }

    private void init(Context context) {
        sharedPref = context.getApplicationContext().getSharedPreferences(SHARED_NAME_INNER_ONLY, Context.MODE_PRIVATE);
    }

    private NotificationSharedPref() {}

    public void saveNotificationId(int notificationId) { setInt(KEY_PRE_NOTIFICATION_ID, notificationId); }

    public int loadNotificationId() {
        // Defaults to 1 when nothing was saved or the store is unbound.
        return getInt(KEY_PRE_NOTIFICATION_ID, 1);
    }

    public void saveRemoteSettingResponse(String json) { setString(KEY_REMOTE_SETTINGS_RESPONSE, json); }

    /**
     * Returns an empty string when no response has been saved.
     */
    public String loadRemoteSettingResponse() { return getString(KEY_REMOTE_SETTINGS_RESPONSE, ""); }

    public void saveCustomChannelIdList(Set<String> value) { setStringSet(KEY_CUSTOM_CHANNEL_ID_LIST, value); }

    /**
     * When nothing is stored, a new empty HashSet comes back. A stored set comes from
     * SharedPreferences and should be copied before it is changed.
     */
    public Set<String> loadCustomChannelIdList() { return getStringSet(KEY_CUSTOM_CHANNEL_ID_LIST, new HashSet<>()); }

    @Override
    public SharedPreferences getPreferences() { return sharedPref; }
}
