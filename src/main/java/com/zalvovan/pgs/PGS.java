/*
 * Wraps Play Games Services sign-in and server-access requests behind a completion listener that
 * receives a success flag, a message and a payload string. signIn reports only whether the user
 * ended up authenticated. getPlayerIdWithAuthCode validates its inputs, checks authentication,
 * fetches the current player id, then requests a server auth code, and returns both as a JSON
 * string; a failure at any step stops the chain with a message naming that step.
 */
package com.zalvovan.pgs;

import android.app.Activity;

import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import org.json.JSONException;
import org.json.JSONObject;

public class PGS {
    private interface AuthenticateListener {
        void onAuthenticated(boolean isAuthenticated);
    }

    public interface PGSCompleteListener
    {
        /**
         * serverAuthCode is "" on every failure and on signIn success; only a successful
         * getPlayerIdWithAuthCode fills it, with JSON.
         */
        void onComplete(boolean result, String message, String serverAuthCode);
    }

    private final String KEY_PGS_SERVER_AUTH_CODE = "serverAuthCode";
    private final String KEY_PGS_PLAYER_ID = "playerId";

    private final String ERROR_MESSAGE_SUCCESS = "Success";

    // SignIn from PGS
    public void signIn(Activity activity, PGSCompleteListener listener) {
        // A null activity fails at once through the listener, before any Play Games client is
        // created.
        if (activity == null) {
            sendFailCallback(listener, "PGS sign-in failed : Activity is null");
            return;
        }

        GamesSignInClient gamesSignInClient = PlayGames.getGamesSignInClient(activity);
        gamesSignInClient.signIn().addOnCompleteListener(task -> {
            // A failed task means an error; a task that completes but is not authenticated is
            // reported as a user cancel.
            if (!task.isSuccessful()) {
                sendFailCallback(listener, "PGS sign-in failed : " + getMessage(task.getException()));
                return;
            }

            if (task.getResult().isAuthenticated()) {
                listener.onComplete(true, ERROR_MESSAGE_SUCCESS, "");
            }
            else {
                sendFailCallback(listener, "PGS sign-in failed : User canceled");
            }
        });
    }

    // Get the PlayerId and Authentication Code for the current user.
    public void getPlayerIdWithAuthCode(Activity activity, String oAuthWebClientId, PGSCompleteListener listener) {
        if (activity == null) {
            sendFailCallback(listener, "Getting serverSideAccessToken is failed : Activity is null");
            return;
        }

        // An empty client id fails before authentication is checked.
        if (oAuthWebClientId.isEmpty()) {
            sendFailCallback(listener, "Getting serverSideAccessToken is failed : oAuthWebClientId is empty");
            return;
        }

        // Each step starts only inside the previous step's success callback, so the player id is
        // known before server access is requested.
        isAuthenticated(activity, new AuthenticateListener() {
            @Override
            public void onAuthenticated(boolean isAuthenticated) {
                if (!isAuthenticated) {
                    sendFailCallback(listener, "Getting serverSideAccessToken is failed : Not authenticated");
                    return;
                }

                PlayGames.getPlayersClient(activity).getCurrentPlayerId().addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> playerTask) {
                        if (!playerTask.isSuccessful()) {
                            sendFailCallback(listener, "Getting playerId is failed : " + getMessage(playerTask.getException()));
                            return;
                        }

                        PlayGames.getGamesSignInClient(activity).requestServerSideAccess(oAuthWebClientId, false).addOnCompleteListener(new OnCompleteListener<String>() {
                            @Override
                            public void onComplete(Task<String> authTask) {
                                if (!authTask.isSuccessful()) {
                                    sendFailCallback(listener, "Getting serverSideAccessToken is failed : " + getMessage(authTask.getException()));
                                    return;
                                }

                                try {
                                    // Example payload:
                                    // {"playerId":"<id>","serverAuthCode":"<code>"}, built from
                                    // both completed tasks.
                                    String resultString = new JSONObject().put(KEY_PGS_PLAYER_ID, playerTask.getResult())
                                        .put(KEY_PGS_SERVER_AUTH_CODE, authTask.getResult())
                                        .toString();
                                    listener.onComplete(true, ERROR_MESSAGE_SUCCESS, resultString);
                                }
                                catch (JSONException e) {
                                    sendFailCallback(listener, "Getting serverSideAccessToken is failed : JSONException occurred");
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    private void isAuthenticated(Activity activity, AuthenticateListener listener) {
        PlayGames.getGamesSignInClient(activity).isAuthenticated().addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
            @Override
            public void onComplete(Task<AuthenticationResult> task) {
                // Short-circuits so that getResult() is read only from a successful task; a failed
                // check counts as not authenticated.
                boolean isAuthenticated = task.isSuccessful() && task.getResult().isAuthenticated();
                listener.onAuthenticated(isAuthenticated);
            }
        });
    }

    private void sendFailCallback(PGSCompleteListener listener, String message) {
        // Every failure passes an empty payload.
        listener.onComplete(false, message, "");
    }

    /**
     * Returns "" for a null exception or a null message, so failure texts end with an empty reason
     * instead of "null".
     */
    private String getMessage(Exception e) {
        if (e != null) {
            String message = e.getMessage();
            if (message != null) {
                return message;
            }
        }

        return "";
    }
}
