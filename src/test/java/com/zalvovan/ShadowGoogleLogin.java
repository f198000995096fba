package com.zalvovan;

import com.evrivel.unreal.GoogleLogin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The engine's native half of GoogleLogin: records each callback as "name(args)".
 */
@Implements(GoogleLogin.class)
public class ShadowGoogleLogin {
    /**
     * Static and copy-on-write: the list outlives each test and may be written from threads other
     * than the test's, so tests clear it before use.
     */
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    /**
     * Each method stands in for the native one, so tests run without the engine's native library.
     */
    @Implementation
    protected void nativeLoginFailed(int errorCode, String message) {
        calls.add("nativeLoginFailed(" + errorCode + ", " + message + ")");
    }

    @Implementation
    protected void nativeLoginSuccess(String idToken) {
        calls.add("nativeLoginSuccess(" + idToken + ")");
    }

    @Implementation
    protected void nativeLogoutComplete(int resultCode, String message) {
        calls.add("nativeLogoutComplete(" + resultCode + ", " + message + ")");
    }
}
