/* Stand-in for Google Sign-In of play-services-auth (legacy GoogleSignIn), whose service is not on these machines. */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.CommonStatusCodes;

public final class GoogleSignInStatusCodes extends CommonStatusCodes {
    public static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignInStatusCodes() {
    }

    public static String getStatusCodeString(int statusCode) {
        switch (statusCode) {
            case SIGN_IN_CANCELLED:
                return "SIGN_IN_CANCELLED";
            default:
                return CommonStatusCodes.getStatusCodeString(statusCode);
        }
    }
}
