/*
 * Lazily created singleton that reads the cpp_native_shared preference file for foreground push
 * flags, common log data and a push nickname. getInstanceWithInit binds it to that file through
 * the application context. getInstance alone returns the same object, whose reads give defaults
 * until an earlier call has bound it.
 */
package com.zalvovan.pushnotification.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvovan.pushnotification.data.CommonLogData;

public class CPPNativeShredPref extends BaseSharedPreferences {
    private SharedPreferences sharedPref;

    private static CPPNativeShredPref cppNativeShredPref;

    private static final String SHARED_NAME_NATIVE_SHARE = "cpp_native_shared";

    private static final String KEY_ALLOW_FOREGROUND_LOCAL_PUSH = "AllowForegroundLocalPush";
    private static final String KEY_ALLOW_FOREGROUND_NOTICE_PUSH = "AllowForegroundNoticePush";
    private static final String KEY_ALLOW_FOREGROUND_GAME_PUSH = "AllowForegroundGamePush";
    private static final String KEY_COMMON_LOG_JSON = "CommonLogJson";
    private static final String KEY_LOG_URL = "LogURL";
    public static final String KEY_PUSH_NICKNAME = "PushNickname";

    public static synchronized CPPNativeShredPref getInstanceWithInit(Context context) {
        CPPNativeShredPref ins = getInstance();
        // A null context keeps any earlier binding; a non-null one binds again on every call.
        if (context != null) ins.init(context);
        return ins;
    }

    public static synchronized CPPNativeShredPref getInstance() {
        if (cppNativeShredPref == null) {
            cppNativeShredPref = new CPPNativeShredPref();
        }
        return cppNativeShredPref;
    }

    private void init(Context context) {
        // Using the application context keeps this static instance from holding a short-lived
        // activity.
        sharedPref = context.getApplicationContext().getSharedPreferences(SHARED_NAME_NATIVE_SHARE, Context.MODE_PRIVATE);
    }

    private CPPNativeShredPref() {}

    public boolean isAllowForegroundLocalPush() {
        // Flags are stored as strings: "true" or "TRUE" reads as allowed, while a missing key, "1"
        // or "yes" read as not allowed.
        return getString(KEY_ALLOW_FOREGROUND_LOCAL_PUSH).equalsIgnoreCase("true");
    }

    public boolean isAllowForegroundNoticePush() {
        return getString(KEY_ALLOW_FOREGROUND_NOTICE_PUSH).equalsIgnoreCase("true");
    }

    public boolean isAllowForegroundGamePush() {
        return getString(KEY_ALLOW_FOREGROUND_GAME_PUSH).equalsIgnoreCase("true");
    }

    public CommonLogData getCommonLogData() {
        // Both values are passed as raw strings, and each is empty when missing or when the store
        // is unbound.
        return new CommonLogData(getString(KEY_COMMON_LOG_JSON), getString(KEY_LOG_URL));
    }

    public String getPushNickname() {
        return getString(KEY_PUSH_NICKNAME, "");
    }

    @Override
    public SharedPreferences getPreferences() {
        return sharedPref;
    }
}
