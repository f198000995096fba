/* Stand-in for the credential provider of androidx.credentials:credentials-play-services-auth, whose Google service is not on these machines. */
package androidx.credentials.playservices;

import android.content.Context;
import android.os.CancellationSignal;

import androidx.credentials.CreateCredentialRequest;
import androidx.credentials.CreateCredentialResponse;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CredentialOption;
import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.CreateCredentialException;
import androidx.credentials.exceptions.CreateCredentialUnsupportedException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.util.concurrent.Executor;

/**
 * Answers a Sign in with Google request with the Google account on the device; with none there,
 * NoCredentialException. Clearing the credential state always succeeds.
 */
public final class CredentialProviderPlayServicesImpl implements androidx.credentials.CredentialProvider {
    private final Context context;

    public CredentialProviderPlayServicesImpl(Context context) {
        this.context = context;
    }

    @Override
    public boolean isAvailableOnDevice() {
        return true;
    }

    @Override
    public void onGetCredential(Context callerContext, GetCredentialRequest request, CancellationSignal cancellationSignal,
                                Executor executor, CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        for (CredentialOption option : request.getCredentialOptions()) {
            if (option instanceof GetSignInWithGoogleOption) {
                String serverClientId = ((GetSignInWithGoogleOption) option).getServerClientId();
                GoogleSignInAccount account = GoogleSignInAccount.fromDevice(context, serverClientId);
                if (account != null) {
                    GoogleIdTokenCredential credential = new GoogleIdTokenCredential.Builder()
                            .setId(account.getEmail()).setIdToken(account.getIdToken()).build();
                    executor.execute(() -> callback.onResult(new GetCredentialResponse(credential)));
                    return;
                }
            }
        }
        executor.execute(() -> callback.onError(new NoCredentialException("No Google account on this device.")));
    }

    @Override
    public void onCreateCredential(Context callerContext, CreateCredentialRequest request, CancellationSignal cancellationSignal,
                                   Executor executor, CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException> callback) {
        executor.execute(() -> callback.onError(new CreateCredentialUnsupportedException("Creating credentials is not supported.")));
    }

    @Override
    public void onClearCredential(ClearCredentialStateRequest request, CancellationSignal cancellationSignal,
                                  Executor executor, CredentialManagerCallback<Void, ClearCredentialException> callback) {
        executor.execute(() -> callback.onResult(null));
    }
}
