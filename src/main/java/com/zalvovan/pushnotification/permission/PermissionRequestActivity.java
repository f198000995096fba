/*
 * Hosts a runtime permission request for callers that are not activities. requestPermission packs
 * the permission array and a ResultReceiver into the launch intent, and onCreate reads them back
 * and asks the system. onRequestPermissionsResult then signals the receiver before the activity
 * closes, sending an empty bundle instead of the grant results, so the caller has to check grant
 * state again itself.
 */
package com.zalvovan.pushnotification.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.zalvovan.pushnotification.R;

public class PermissionRequestActivity extends Activity {
    /**
     * Used both as the system request code and as the resultCode sent to the receiver.
     * onRequestPermissionsResult does not compare it.
     */
    private static final int REQUEST_CODE = 9999;
    /**
     * Intent extra key for passing permissions
     */
    private static final String KEY_PERMISSIONS = "permissions";
    /**
     * Parcelable key for passing Receiver
     */
    private static final String KEY_LISTENER = "listener";

    private ResultReceiver resultReceiver = null;
    private String[] permissions = null;

    public static void requestPermission(Context context, String[] permissions, ResultReceiver receiver) {
        startRequestPermissions(context, permissions, receiver);
    }

    private static void startRequestPermissions(Context context, String[] permissions, ResultReceiver receiver) {
        Intent intent = new Intent(context, PermissionRequestActivity.class);
        intent.putExtra(KEY_PERMISSIONS, permissions)
                .putExtra(KEY_LISTENER, receiver)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_request);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // API 33 and later use the typed getParcelable overload; older releases fall back to
            // the untyped one.
            resultReceiver = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? bundle.getParcelable(KEY_LISTENER, ResultReceiver.class) : bundle.getParcelable(KEY_LISTENER);
            permissions = bundle.getStringArray(KEY_PERMISSIONS);
        }
        if (permissions != null) {
            this.requestPermissions(permissions, REQUEST_CODE);
        } else {
            // With no permissions to ask for, the activity closes without calling the receiver, so
            // a waiting listener is never called back.
            activityFinish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (resultReceiver != null) {
            resultReceiver.send(REQUEST_CODE, new Bundle());
        }
        activityFinish();
    }

    private void activityFinish() {
        finish();
        // Zero transition animations pair with FLAG_ACTIVITY_NO_ANIMATION at launch, so the
        // activity appears and goes away without a visible transition.
        overridePendingTransition(0, 0);
    }
}
