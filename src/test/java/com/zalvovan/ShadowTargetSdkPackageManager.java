package com.zalvovan;

import android.app.ApplicationPackageManager;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/** Robolectric's package manager lacks getTargetSdkVersion(String); Android answers it from the manifest. */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ShadowTargetSdkPackageManager extends ShadowApplicationPackageManager {
    @Implementation
    protected int getTargetSdkVersion(String packageName) throws PackageManager.NameNotFoundException {
        // Answered from the application info loaded from the manifest. An unknown package name
        // throws NameNotFoundException.
        return RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(packageName, 0).targetSdkVersion;
    }
}
