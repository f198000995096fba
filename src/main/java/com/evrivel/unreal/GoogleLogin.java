package com.evrivel.unreal;

import android.app.Activity;
import android.content.Intent;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialCustomException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.GetCredentialInterruptedException;
import androidx.credentials.exceptions.GetCredentialProviderConfigurationException;
import androidx.credentials.exceptions.GetCredentialUnknownException;
import androidx.credentials.exceptions.GetCredentialUnsupportedException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

/**
 * Bridges Google sign-in to native code. It prefers the Credential Manager flow, falls back to the
 * legacy GoogleSignIn activity when no credential exists, and reports every outcome through the
 * native callbacks.
 */
public class GoogleLogin {
    private static final int REQUEST_SIGN_IN = 9001;
    private static final String TAG = "GoogleSignInNative";
    private static final String TYPE_GOOGLE_ID_TOKEN_CREDENTIAL = "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL";
    Activity activity;
    private CredentialManager credentialManager;
    private GoogleSignInClient mGoogleSignInClient;
    private final Logger GoogleLog = new Logger("UE", "NMSDK");
    boolean bInitialized = false;
    private boolean bInitializedLegacy = false;
    public static final int GOOGLE_RESPONSE_OK = 0;
    public static final int GOOGLE_RESPONSE_CANCELED = 1;
    public static final int GOOGLE_RESPONSE_ERROR = 2;
    public static final int GOOGLE_RESPONSE_DEVELOPER_ERROR = 3;
    public static final int SIGN_IN_RESULT_SUCCESS = 0;
    public static final int SIGN_IN_RESULT_CONFIGURATION_ERROR = 1;
    public static final int SIGN_IN_RESULT_CUSTOM_ERROR = 2;
    public static final int SIGN_IN_RESULT_INTERRUPTED_ERROR = 3;
    public static final int SIGN_IN_RESULT_UNSUPPORTED_ERROR = 4;
    public static final int SIGN_IN_RESULT_USER_CANCELED_ERROR = 5;
    public static final int SIGN_IN_RESULT_UNKNOWN_ERROR = 6;
    public static final int SIGN_IN_RESULT_EXCEPTION = 9;
    public static final int SIGN_OUT_RESULT_SUCCESS = 0;
    public static final int SIGN_OUT_RESULT_EXCEPTION = 1;
    private String ServerClientId;

    private native void nativeLoginFailed(int errorCode, String message);

    private native void nativeLoginSuccess(String idToken);

    private native void nativeLogoutComplete(int resultCode, String message);

    public GoogleLogin(Activity inActivity) {
        this.activity = inActivity;
    }

    /**
     * Returns false only for a null id; an empty string is accepted. A second call keeps the first
     * id and manager and returns true, so the client id cannot be changed after the first
     * successful call.
     */
    public boolean Init(String InServerClientId) {
        this.GoogleLog.debug("GoogleLogin::Init()");
        if (InServerClientId == null) {
            this.GoogleLog.error("GoogleLogin::Init() - InServerClientId is null or empty");
            return false;
        }
        // This logs the field before it is assigned, so on the first call it prints the previous
        // value rather than InServerClientId.
        this.GoogleLog.debug("GoogleLogin::Init() -  ClientId: " + this.ServerClientId);
        if (!this.bInitialized) {
            this.ServerClientId = InServerClientId;
            this.credentialManager = CredentialManager.create(this.activity);
            this.bInitialized = true;
        }
        return this.bInitialized;
    }

    public void Login() {
        this.GoogleLog.debug("GoogleLogin::Login()");
        if (!this.bInitialized) {
            this.GoogleLog.error("GoogleLogin::Login() - Need a Init().");
            return;
        }
        GetSignInWithGoogleOption signInWithGoogleOption = new GetSignInWithGoogleOption.Builder(this.ServerClientId).build();
        GetCredentialRequest request = new GetCredentialRequest.Builder().addCredentialOption(signInWithGoogleOption).build();
        this.GoogleLog.debug("GoogleLogin::Login() - Create request " + request);
        // Runnable::run runs the callback on whichever thread the credential manager delivers on,
        // not on the UI thread, so native callbacks may arrive off the main thread. The null
        // argument means the request cannot be cancelled.
        this.credentialManager.getCredentialAsync(this.activity, request, null, Runnable::run, new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
            @Override
            public void onResult(GetCredentialResponse inResult) {
                GoogleLogin.this.GoogleLog.debug("GoogleLogin::Login() - CredentialManagerCallback onResult");
                Credential credential = inResult.getCredential();
                if (credential instanceof CustomCredential) {
                    CustomCredential customCredential = (CustomCredential) credential;
                    if (GoogleLogin.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(customCredential.getType())) {
                        try {
                            GoogleIdTokenCredential googleIdTokenCredential = GoogleIdTokenCredential.createFrom(customCredential.getData());
                            String idToken = googleIdTokenCredential.getIdToken();
                            GoogleLogin.this.SignInSucceeded(idToken);
                            return;
                        } catch (Exception e) {
                            // Parsing failures of the token payload are reported as
                            // SIGN_IN_RESULT_EXCEPTION rather than thrown, so native always gets
                            // exactly one success or failure per credential result.
                            GoogleLogin.this.SignInFailed(SIGN_IN_RESULT_EXCEPTION, "Received an invalid google id token response");
                            return;
                        }
                    }
                    GoogleLogin.this.GoogleLog.error("GoogleLogin::Login() - Unexpected type of credential");
                    GoogleLogin.this.SignInFailed(SIGN_IN_RESULT_EXCEPTION, "Unexpected type of credential");
                    return;
                }
                // Non-custom credentials such as passwords are also rejected with
                // SIGN_IN_RESULT_EXCEPTION, but unlike the branch above this one writes no error
                // log.
                GoogleLogin.this.SignInFailed(SIGN_IN_RESULT_EXCEPTION, "Unexpected type of credential");
            }

            @Override
            public void onError(GetCredentialException inError) {
                // Each credential exception type maps to its SIGN_IN_RESULT_* code. Unrecognised
                // types map to SIGN_IN_RESULT_EXCEPTION. The order of these checks matters only if
                // one exception type extends another.
                if (inError instanceof GetCredentialProviderConfigurationException) {
                    GoogleLogin.this.SignInFailed(SIGN_IN_RESULT_CONFIGURATION_ERROR, inError.getMessage());
                } else if (inError instanceof GetCredentialCustomException) {
                    GoogleLogin.this.SignInFailed(SIGN_IN_RESULT_CUSTOM_ERROR, inError.getMessage());
                } else if (inError instanceof GetCredentialInterruptedException) {
                    GoogleLogin.this.SignInFailed(SIGN_IN_RESULT_INTERRUPTED_ERROR, inError.getMessage());
                } else if (inError instanceof GetCredentialUnsupportedException) {
                    GoogleLogin.this.SignInFailed(SIGN_IN_RESULT_UNSUPPORTED_ERROR, inError.getMessage());
                } else if (inError instanceof GetCredentialCancellationException) {
                    GoogleLogin.this.SignInFailed(SIGN_IN_RESULT_USER_CANCELED_ERROR, inError.getMessage());
                } else if (inError instanceof GetCredentialUnknownException) {
                    GoogleLogin.this.SignInFailed(SIGN_IN_RESULT_UNKNOWN_ERROR, inError.getMessage());
                } else if (inError instanceof NoCredentialException) {
                    // No credential available: fall back to the legacy sign-in flow
                    GoogleLogin.this.LoginLegacy();
                } else {
                    GoogleLogin.this.SignInFailed(SIGN_IN_RESULT_EXCEPTION, inError.getMessage());
                }
            }
        });
    }

    public void LoginLegacy() {
        this.GoogleLog.debug("GoogleLogin::LoginLegacy()");
        // The legacy client is built lazily, once, from the id stored by Init. Logout uses this
        // flag to decide whether a legacy sign-out is needed.
        if (!this.bInitializedLegacy) {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(this.ServerClientId).requestProfile().requestEmail().build();
            this.mGoogleSignInClient = GoogleSignIn.getClient(this.activity, gso);
            this.bInitializedLegacy = true;
        }
        Intent signInIntent = this.mGoogleSignInClient.getSignInIntent();
        if (signInIntent != null) {
            this.GoogleLog.debug("GoogleLogin::LoginLegacy() - login start activity:");
            this.activity.startActivityForResult(signInIntent, REQUEST_SIGN_IN);
            return;
        }
        this.GoogleLog.debug("GoogleLogin::LoginLegacy() - getSignInIntent failure:");
        nativeLoginFailed(SIGN_IN_RESULT_CUSTOM_ERROR, "");
    }

    /**
     * The host activity must forward its results here. Only REQUEST_SIGN_IN (9001) is handled, and
     * any other request code is ignored silently.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        this.GoogleLog.debug("GoogleLogin::onActivityResult: " + requestCode + " result: " + resultCode);
        if (requestCode == REQUEST_SIGN_IN) {
            this.GoogleLog.debug("onActivityResult REQUEST_SIGN_IN");
            this.GoogleLog.debug("data: " + (data != null ? data.toString() : "null"));
            // The result code only affects logging, because the account task below decides
            // success or failure even when the user backed out.
            if (resultCode == Activity.RESULT_OK) {
                this.GoogleLog.debug("signing in");
            }
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                this.GoogleLog.debug("Sign in success");
                nativeLoginSuccess(account.getIdToken());
            } catch (ApiException e) {
                this.GoogleLog.debug("Sign in failure:" + GoogleSignInStatusCodes.getStatusCodeString(e.getStatusCode()));
                // DEVELOPER_ERROR usually means a misconfigured client id or signing key. It is
                // reported as SIGN_IN_RESULT_CONFIGURATION_ERROR. All other failures, including
                // user cancellation, become SIGN_IN_RESULT_EXCEPTION.
                if (e.getStatusCode() == GoogleSignInStatusCodes.DEVELOPER_ERROR) {
                    nativeLoginFailed(SIGN_IN_RESULT_CONFIGURATION_ERROR, "");
                } else {
                    nativeLoginFailed(SIGN_IN_RESULT_EXCEPTION, "");
                }
            }
            this.GoogleLog.debug("onActivityResult end");
        }
    }

    /**
     * When both flows were initialised, two sign-outs run and nativeLogoutComplete can be called
     * twice, once per flow, in either order. When neither was initialised, it is never called.
     */
    public void Logout() {
        this.GoogleLog.debug("Logout started");
        if (this.bInitializedLegacy) {
            this.mGoogleSignInClient.signOut().addOnCompleteListener(this.activity, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    boolean success = task.isSuccessful();
                    GoogleLogin.this.GoogleLog.debug("Logout success:" + success);
                    GoogleLogin.this.nativeLogoutComplete(success ? SIGN_OUT_RESULT_SUCCESS : SIGN_OUT_RESULT_EXCEPTION, "");
                }
            });
        }
        if (this.bInitialized) {
            ClearCredentialStateRequest clearRequest = new ClearCredentialStateRequest();
            this.credentialManager.clearCredentialStateAsync(clearRequest, null, Runnable::run, new CredentialManagerCallback<Void, ClearCredentialException>() {
                @Override
                public void onResult(Void result) {
                    GoogleLogin.this.GoogleLog.debug("Sign Out Success" + result);
                    GoogleLogin.this.nativeLogoutComplete(SIGN_OUT_RESULT_SUCCESS, "");
                }

                @Override
                public void onError(ClearCredentialException error) {
                    GoogleLogin.this.GoogleLog.debug("Sign Out Failed" + error);
                    GoogleLogin.this.nativeLogoutComplete(SIGN_OUT_RESULT_EXCEPTION, error.getMessage());
                }
            });
            return;
        }
        // Reached only when Init never succeeded. A legacy sign-out started above may still
        // complete.
        this.GoogleLog.error("credentialManager is null. Please Call createConfiguration() method");
    }

    private void SignInSucceeded(String inIdToken) {
        this.GoogleLog.debug("SignInSucceeded()");
        nativeLoginSuccess(inIdToken);
    }

    private void SignInFailed(int inErrorCode, String inMessage) {
        this.GoogleLog.debug("SignInFailed() - ErrorCode=" + inErrorCode + ", Message=" + inMessage);
        nativeLoginFailed(inErrorCode, inMessage);
    }
}
