/*
 * Robolectric tests of the gallery page that talk to a real local Parse backend. The first expects
 * three rows, newest first, and checks that tapping a grid cell with synthetic touch events hands
 * that wallpaper's addresses to the video dialog. The second points the Parse client at an
 * unreachable port and checks that the grid gets no adapter and the activity keeps running.
 */
package money.etlwallpaper.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/** Needs the local Parse backend with its four rows (parse-server/parse-local.sh start). */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    private MainActivity activity;

    private RecyclerView open() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            // The gallery builds no layout around its grid, so the fragment's view is the
            // RecyclerView itself.
            if (page instanceof GalleryFragment) return (RecyclerView) page.getView();
        }
        throw new AssertionError("no gallery page");
    }

    @Test
    public void visibleWallpapersShowNewestFirstAndATapOpensTheirVideo() throws Exception {
        RecyclerView grid = open();
        // The backend holds four rows but only three cells are expected.
        TestHttps.waitFor(() -> grid.getChildCount() == 3);
        ThumbnailAdapter adapter = (ThumbnailAdapter) grid.getAdapter();
        List<String> previews = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) previews.add(adapter.getWallpaper(i).previewUrl);
        assertEquals(Arrays.asList("https://localhost/p4.jpg", "https://localhost/p2.jpg", "https://localhost/p1.jpg"),
                previews);

        View second = grid.getChildAt(1);
        // A point five pixels inside the second cell's top-left corner, so the touch lands on that
        // cell and not on its edge.
        float x = second.getLeft() + 5, y = second.getTop() + 5;
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at the same point 50 ms apart are read as a tap.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();

        VideoDialogFragment dialog = (VideoDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("video");
        assertEquals("https://localhost/p2.jpg", dialog.getArguments().getString("preview_url"));
        assertEquals("http://localhost/v2.mp4", dialog.getArguments().getString("video_url"));
    }

    @Test
    public void withoutTheBackendTheGalleryStaysEmpty() throws Exception {
        // The Parse client keeps its server URL in a private static field; it is swapped for port
        // 9 on loopback, where nothing is expected to listen, and restored in finally so later
        // tests reach the real backend.
        Field server = Class.forName("com.parse.ParseRESTCommand").getDeclaredField("server");
        server.setAccessible(true);
        Object backend = server.get(null);
        server.set(null, new URL("http://127.0.0.1:9/parse/"));
        try {
            ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            // Counting completed tasks before opening lets the wait tell when the gallery's own
            // background query has finished.
            long done = pool.getCompletedTaskCount();
            RecyclerView grid = open();
            TestHttps.waitFor(() -> pool.getCompletedTaskCount() > done && pool.getActiveCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(grid.getAdapter());
            assertFalse(activity.isFinishing());
        } finally {
            server.set(null, backend);
        }
    }
}
