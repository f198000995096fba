/* Stand-in for Play Games Services v2 (com.google.android.gms.games), which is not served here. */
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    private final Context context;

    PlayersClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The player id stays the same for an account. */
    public Task<String> getCurrentPlayerId() {
        GoogleSignInAccount account = GoogleSignInAccount.fromDevice(context, null);
        if (account == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        return Tasks.forResult("g" + GoogleSignInAccount.digits("player:" + account.getEmail(), 20));
    }
}
