package com.zalvovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Looper;
import android.util.Base64;

import com.evrivel.unreal.GoogleLogin;
import com.zalvovan.pgs.PGS;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowServiceManager;

/** Sign-in: GoogleLogin and PGS as the engine calls them, its native half played by ShadowGoogleLogin. */
@RunWith(AppTestRunner.class)
@Config(instrumentedPackages = "com.evrivel.unreal", shadows = ShadowGoogleLogin.class)
public class SignInTest {
    private static final String CLIENT_ID = "web-client-id";
    private final List<String> calls = ShadowGoogleLogin.calls;
    private final BlockingQueue<String> pgsResults = new LinkedBlockingQueue<>();
    private Activity activity;

    @Before
    public void startHost() {
        // calls is a static list shared by all tests, so it is cleared here along with switching
        // the credential service off.
        ShadowServiceManager.setServiceAvailability("credential", false);
        calls.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void addGoogleAccount() {
        shadowOf(AccountManager.get(activity)).addAccount(new Account("player@example.com", "com.google"));
    }

    private void awaitCalls(int count) throws InterruptedException {
        // Up to 200 rounds of 10 ms, about 2 s, with the main looper idled each round. The final
        // idle and the exact count check also catch surplus calls.
        for (int i = 0; i < 200 && calls.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(calls.toString(), count, calls.size());
    }

    private static JSONObject tokenPayload(String call) throws Exception {
        // Strips "nativeLoginSuccess(" and ")" to get the ID token, then reads its middle, payload
        // part as URL-safe Base64 JSON.
        String token = call.substring("nativeLoginSuccess(".length(), call.length() - 1);
        return new JSONObject(new String(Base64.decode(token.split("\\.")[1], Base64.URL_SAFE), "UTF-8"));
    }

    @Test
    public void credentialManagerSignIn() throws Exception {
        GoogleLogin login = new GoogleLogin(activity);
        login.Login();
        // Login before Init reports nothing, and Init(null) returns false.
        assertFalse(login.Init(null));
        awaitCalls(0);

        addGoogleAccount();
        assertTrue(login.Init(CLIENT_ID));
        login.Login();
        awaitCalls(1);
        JSONObject payload = tokenPayload(calls.get(0));
        assertEquals("player@example.com", payload.getString("email"));
        assertEquals(CLIENT_ID, payload.getString("aud"));
    }

    @Test
    public void legacyFallbackWhenNoCredential() throws Exception {
        GoogleLogin login = new GoogleLogin(activity);
        login.Init(CLIENT_ID);
        login.Login();
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        // 9001 is the request code used by the fallback sign-in. Below, a result under 9002 is
        // ignored and a cancelled 9001 fails.
        assertEquals(9001, signIn.requestCode);
        awaitCalls(0);

        addGoogleAccount();
        login.onActivityResult(9001, Activity.RESULT_OK, signIn.intent);
        login.onActivityResult(9002, Activity.RESULT_OK, signIn.intent);
        login.onActivityResult(9001, Activity.RESULT_CANCELED, null);
        awaitCalls(2);
        assertEquals("player@example.com", tokenPayload(calls.get(0)).getString("email"));
        // Three results go in but only two calls come out, the 9002 one being dropped; the cancel
        // gives code 9.
        assertEquals("nativeLoginFailed(9, )", calls.get(1));
    }

    @Test
    public void emptyServerClientIdIsADeveloperError() throws Exception {
        GoogleLogin login = new GoogleLogin(activity);
        // With an empty client id, the legacy result fails with code 1 even though an account
        // exists.
        login.Init("");
        login.LoginLegacy();
        addGoogleAccount();
        login.onActivityResult(9001, Activity.RESULT_OK, shadowOf(activity).getNextStartedActivityForResult().intent);
        awaitCalls(1);
        assertEquals("nativeLoginFailed(1, )", calls.get(0));
    }

    @Test
    public void logoutOncePerInitialisedFlow() throws Exception {
        GoogleLogin login = new GoogleLogin(activity);
        // Logout before Init reports nothing. After Init it reports once, and after LoginLegacy
        // the next Logout adds two more, 3 in all.
        login.Logout();
        awaitCalls(0);

        login.Init(CLIENT_ID);
        login.Logout();
        awaitCalls(1);

        login.LoginLegacy();
        login.Logout();
        awaitCalls(3);
        assertEquals("nativeLogoutComplete(0, )", calls.get(1));
        assertEquals("nativeLogoutComplete(0, )", calls.get(2));
    }

    @Test
    public void playGamesSignIn() throws Exception {
        PGS pgs = new PGS();
        // A null activity fails at once. Without an account the sign-in reports "User canceled",
        // and with one it gives true, "Success" and an empty code.
        pgs.signIn(null, (result, message, code) -> pgsResults.add(result + "|" + message));
        assertEquals("false|PGS sign-in failed : Activity is null", AppTestRunner.next(pgsResults));
        pgs.signIn(activity, (result, message, code) -> pgsResults.add(result + "|" + message));
        assertEquals("false|PGS sign-in failed : User canceled", AppTestRunner.next(pgsResults));
        addGoogleAccount();
        pgs.signIn(activity, (result, message, code) -> pgsResults.add(result + "|" + message + "|" + code));
        assertEquals("true|Success|", AppTestRunner.next(pgsResults));
    }

    @Test
    public void playerIdWithServerAuthCode() throws Exception {
        PGS pgs = new PGS();
        pgs.getPlayerIdWithAuthCode(activity, CLIENT_ID, (result, message, code) -> pgsResults.add(message));
        // With no account the error is "Not authenticated"; an empty client id gives its own
        // message.
        assertEquals("Getting serverSideAccessToken is failed : Not authenticated", AppTestRunner.next(pgsResults));
        pgs.getPlayerIdWithAuthCode(activity, "", (result, message, code) -> pgsResults.add(message));
        assertEquals("Getting serverSideAccessToken is failed : oAuthWebClientId is empty", AppTestRunner.next(pgsResults));

        addGoogleAccount();
        pgs.getPlayerIdWithAuthCode(activity, CLIENT_ID, (result, message, code) -> pgsResults.add(result + "|" + message + "|" + code));
        String[] first = AppTestRunner.next(pgsResults).split("\\|");
        assertEquals("true", first[0]);
        assertEquals("Success", first[1]);
        // On success the code is JSON holding a non-empty playerId and serverAuthCode.
        JSONObject ids = new JSONObject(first[2]);
        assertNotEquals("", ids.getString("playerId"));
        assertNotEquals("", ids.getString("serverAuthCode"));
        pgs.getPlayerIdWithAuthCode(activity, CLIENT_ID, (result, message, code) -> pgsResults.add(code));
        // The player id must be the same on a second call.
        assertEquals(ids.getString("playerId"), new JSONObject(AppTestRunner.next(pgsResults)).getString("playerId"));
    }
}
