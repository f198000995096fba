/* Stand-in for the engine's launcher activity, which the engine itself provides. */
package com.evrivel.unreal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Started by a push click, hands the click on as the app's own click broadcast.
 */
public class GameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handOnPushClick(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handOnPushClick(intent);
    }

    private void handOnPushClick(Intent intent) {
        String clickAction = getPackageName() + ".push.action.CLICK";
        if (intent != null && clickAction.equals(intent.getAction())) {
            Intent broadcast = new Intent(clickAction).setPackage(getPackageName());
            if (intent.getExtras() != null) {
                broadcast.putExtras(intent.getExtras());
            }
            sendBroadcast(broadcast.putExtra("broadcastSenderName", getClass().getName()));
        }
    }
}
