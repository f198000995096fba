package com.zalvovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.room.Room;

import com.tonyodev.fetch2fileserver.database.FileResourceInfo;
import com.tonyodev.fetch2fileserver.database.FileResourceInfoDao;
import com.tonyodev.fetch2fileserver.database.FileResourceInfoDao_Impl;
import com.tonyodev.fetch2fileserver.database.FileResourceInfoDatabase;
import com.zalvovan.util.internal.ToastView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The libraries: ToastView, and file resource records through the project's database. */
@RunWith(AppTestRunner.class)
public class LibraryTest {
    /**
     * dp times screen density, rounded. For example, 16 dp at density 2.0 gives 32 px, so the
     * expectations hold at any configured density.
     */
    private static int dp(Activity activity, float dp) {
        return Math.round(dp * activity.getResources().getDisplayMetrics().density);
    }

    @Test
    public void toastShowsItsTextOnThePill() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        ToastView toast = new ToastView(activity);
        toast.setText("Saved");
        root.addView(toast, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        TextView text = (TextView) toast.getChildAt(0);
        assertEquals("Saved", text.getText().toString());
        assertEquals(Color.WHITE, text.getCurrentTextColor());
        // The 0.5 tolerance covers the rounding done in dp() against the unrounded corner radius.
        assertEquals(dp(activity, 24), ((GradientDrawable) toast.getBackground()).getCornerRadius(), 0.5f);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) toast.getLayoutParams();
        // A toast added with plain WRAP_CONTENT params ends up with 16 dp side margins.
        assertEquals(dp(activity, 16), params.leftMargin);
        assertEquals(dp(activity, 16), params.rightMargin);

        // Even when offered exactly 1080 px, the toast's width must stay within 300 dp.
        toast.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertTrue(toast.getMeasuredWidth() <= dp(activity, 300));

        // Params that already carry a top margin are kept as given: no side margins are added to
        // them.
        ToastView placed = new ToastView(activity);
        FrameLayout.LayoutParams own = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        own.topMargin = 5;
        root.addView(placed, own);
        assertEquals(0, own.leftMargin);
        assertEquals(5, own.topMargin);
    }

    private static FileResourceInfo file(long id, String name) {
        FileResourceInfo info = new FileResourceInfo();
        info.setId(id);
        // Length is id * 100, so b.pak (id 2) is expected at 200.
        info.setLength(id * 100);
        info.setFile("/data/files/" + name);
        info.setName(name);
        info.setExtras("{\"kind\":\"pak\"}");
        info.setMd5("md5-" + name);
        return info;
    }

    @Test
    public void fileResourceRecords() {
        FileResourceInfoDatabase database = Room.databaseBuilder(RuntimeEnvironment.getApplication(), FileResourceInfoDatabase.class, "files.db")
                .allowMainThreadQueries().build();
        FileResourceInfoDao dao = database.fileResourceInfoDao();
        // The database must hand out Room's generated DAO.
        assertTrue(dao instanceof FileResourceInfoDao_Impl);

        dao.insert(Arrays.asList(file(1, "a.pak"), file(2, "b.pak")));
        List<FileResourceInfo> all = dao.get();
        assertEquals(2, all.size());
        FileResourceInfo b = all.get(1);
        assertEquals(Arrays.asList(2L, 200L, "/data/files/b.pak", "b.pak", "{\"kind\":\"pak\"}", "md5-b.pak"),
                Arrays.asList(b.getId(), b.getLength(), b.getFile(), b.getName(), b.getExtras(), b.getMd5()));
        assertEquals("a.pak", dao.get(1).getName());
        assertEquals(2, dao.get("b.pak").getId());
        // Id 9 is absent, so only two records come back. A missing id in the list is skipped, not
        // an error.
        assertEquals(2, dao.get(Arrays.asList(1L, 2L, 9L)).size());
        // A single lookup of an absent id gives null.
        assertNull(dao.get(9));
        // getPage(1, 1) must yield b.pak, the second of the two records.
        assertEquals("b.pak", dao.getPage(1, 1).get(0).getName());

        // Inserting an existing id replaces that row: the name becomes c.pak and the count stays
        // at 2.
        dao.insert(file(1, "c.pak"));
        assertEquals("c.pak", dao.get(1).getName());
        assertEquals(2, dao.get().size());
        dao.delete(dao.get(1));
        assertNull(dao.get(1));
        dao.deleteAll();
        assertTrue(dao.get().isEmpty());
        database.close();
    }
}
