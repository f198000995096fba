package com.zalvovan;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.room.Room;

import com.evrivel.unreal.GameActivity;
import com.evrivel.unreal.GoogleLogin;
import com.tonyodev.fetch2fileserver.database.FileResourceInfo;
import com.tonyodev.fetch2fileserver.database.FileResourceInfoDao;
import com.tonyodev.fetch2fileserver.database.FileResourceInfoDatabase;
import com.zalvovan.googleplay.GooglePlayBillingProvider;
import com.zalvovan.pgs.PGS;
import com.zalvovan.pushnotification.PushNotification;
import com.zalvovan.util.internal.ToastView;

import java.io.FileOutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowServiceManager;

/**
 * Brings the app up from its manifest, then plays the engine: calls each engine-facing API once and
 * prints what came back. Run with: mvn -q test -Dtest=Example
 */
@RunWith(AppTestRunner.class)
@Config(instrumentedPackages = "com.evrivel.unreal", shadows = ShadowGoogleLogin.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Example {
    private final BlockingQueue<String> replies = new LinkedBlockingQueue<>();

    @Test
    public void run() throws Exception {
        // setup() takes the activity through create, start and resume, so it is a live host for
        // the billing, sign-in and push calls below.
        Activity activity = Robolectric.buildActivity(GameActivity.class).setup().get();

        GooglePlayBillingProvider.createBillingClient(activity, replies::add);
        GooglePlayBillingProvider.startConnection(replies::add);
        // Each next() waits up to 5 s. An API that never answers stops the run with "no answer"
        // rather than hanging.
        System.out.println("billing connect: " + AppTestRunner.next(replies));
        GooglePlayBillingProvider.getSkuList("{\"skuType\":\"inapp\",\"skuList\":[\"gem_pack_100\"]}", replies::add);
        System.out.println("product list: " + AppTestRunner.next(replies));
        GooglePlayBillingProvider.purchase(activity, "{\"skuType\":\"inapp\",\"sku\":\"gem_pack_100\",\"playerId\":\"p1\",\"profileId\":\"prof1\"}");
        System.out.println("purchase: " + AppTestRunner.next(replies));
        GooglePlayBillingProvider.getRemainTransactions("{\"skuType\":\"inapp\"}", replies::add);
        System.out.println("owned purchases: " + AppTestRunner.next(replies));

        // The "credential" service is marked unavailable and a Google account is added before
        // sign-in, as SignInTest does.
        ShadowServiceManager.setServiceAvailability("credential", false);
        shadowOf(AccountManager.get(activity)).addAccount(new Account("player@example.com", "com.google"));
        GoogleLogin login = new GoogleLogin(activity);
        login.Init("web-client-id");
        login.Login();
        // GoogleLogin answers through the shadowed native callbacks, not the queue, so the looper
        // is idled once and the recorded calls are printed as they stand.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Google sign-in: " + ShadowGoogleLogin.calls);
        PGS pgs = new PGS();
        pgs.signIn(activity, (result, message, code) -> replies.add(result + ", " + message));
        System.out.println("Play Games sign-in: " + AppTestRunner.next(replies));
        pgs.getPlayerIdWithAuthCode(activity, "web-client-id", (result, message, code) -> replies.add(result + ", " + message + ", " + code));
        System.out.println("player id and auth code: " + AppTestRunner.next(replies));

        PushNotification.requestRemotePushToken(activity, replies::add);
        System.out.println("push token: " + AppTestRunner.next(replies));
        // Group 3 and a 60 s delay, with the optional strings left empty. The result is a positive
        // id, or a negative code when the request is rejected.
        int id = PushNotification.setLocalNotification("Body", "Title", 3, 60, "", "", "", "", "", "", activity);
        System.out.println("local notification id: " + id);

        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        ToastView toast = new ToastView(activity);
        toast.setText("Saved");
        root.addView(toast, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // The toast is measured and laid out by hand at 1080x400, the size of the bitmap it is
        // drawn into, so it has a real size when drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 400);
        Bitmap screen = Bitmap.createBitmap(1080, 400, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The path is relative to the working directory. Run from the project root, the file lands
        // in Maven's target folder.
        try (FileOutputStream out = new FileOutputStream("target/toast.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("ToastView: \"Saved\", " + toast.getWidth() + "x" + toast.getHeight() + " px, drawn to target/toast.png");

        // allowMainThreadQueries is needed because the DAO is called on the test's main thread,
        // which Room otherwise refuses.
        FileResourceInfoDatabase database = Room.databaseBuilder(activity, FileResourceInfoDatabase.class, "files.db").allowMainThreadQueries().build();
        FileResourceInfoDao dao = database.fileResourceInfoDao();
        for (long n = 1; n <= 2; n++) {
            FileResourceInfo info = new FileResourceInfo();
            info.setId(n);
            // Lengths are 1024 for n = 1 and 2048 for n = 2.
            info.setLength(n * 1024);
            info.setName("level" + n + ".pak");
            info.setFile("/data/files/level" + n + ".pak");
            info.setMd5("md5-" + n);
            dao.insert(info);
        }
        StringBuilder records = new StringBuilder();
        for (FileResourceInfo info : dao.get()) {
            records.append(" [").append(info.getId()).append(", ").append(info.getName()).append(", ").append(info.getLength()).append(" bytes]");
        }
        System.out.println("file resource records:" + records);
        database.close();
    }
}
