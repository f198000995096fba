/* Stand-in for Play Games Services v2 (com.google.android.gms.games), which is not served here. */
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * The player is signed in to Play Games while a Google account is on the device.
 */
public class GamesSignInClient {
    private final Context context;

    GamesSignInClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public Task<AuthenticationResult> signIn() {
        return isAuthenticated();
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(GoogleSignInAccount.fromDevice(context, null) != null));
    }

    /** A one-time code for the game's server, derived from the account and the server's client id. */
    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        GoogleSignInAccount account = GoogleSignInAccount.fromDevice(context, serverClientId);
        if (account == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        return Tasks.forResult("4/0" + GoogleSignInAccount.digits(account.getEmail() + "|" + serverClientId + "|" + System.nanoTime(), 40));
    }
}
