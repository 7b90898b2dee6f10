/*
 * Robolectric tests of the linked-apps page against the local HTTPS server: each test registers
 * JSON bodies for the primary and backup addresses, opens page 2 of the pager and waits until the
 * latest dialog is no longer showing. The files map is cleared after each test, so an unregistered
 * address answers 404, which drives the backup and empty-list cases. Rows are read back through
 * the list adapter, and a refresh is run by calling the swipe layout's private listener directly.
 */
package money.etlwallpaper.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppLinksTest {
    /**
     * Keys use the server's host/path form.
     */
    private static final String PRIMARY = "primary.example/static/app_links.json";
    private static final String BACKUP = "backup.example/static/app_links.json";
    /**
     * Three entries, one of which links to this app's own package and must not appear as a row;
     * the other two give a store link and a web link.
     */
    private static final String TWO_LINKS = "[{\"name\":\"Clock\",\"link\":\"com.example.clock\"},"
            + "{\"name\":\"This app\",\"link\":\"money.etlwallpaper.com\"},"
            + "{\"name\":\"Site\",\"link\":\"https://www.example.com/app\"}]";

    private MainActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        TestHttps.start();
    }

    @AfterClass
    public static void stopServer() {
        TestHttps.stop();
    }

    @After
    public void clearFiles() {
        TestHttps.files.clear();
    }

    private static void serve(String url, String json) {
        TestHttps.files.put(url, json.getBytes());
    }

    /** Opens the linked-apps page and waits until its first load ends. */
    private void open() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        // Done means a dialog was shown and then hidden; checking only that no dialog is showing
        // would pass before the load had even started.
        TestHttps.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && !dialog.isShowing();
        });
    }

    private ListView list() {
        return activity.findViewById(android.R.id.list);
    }

    private List<String> rows() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter, so the check sees the text getView sets
            // regardless of which rows are on screen.
            names.add(((TextView) list().getAdapter().getView(i, null, list())).getText().toString());
        }
        return names;
    }

    private void refresh() throws Exception {
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeContainer);
        // The layout keeps its refresh listener in a private field; calling it directly replaces a
        // swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Refreshing is switched on first, so waiting for it to turn off marks the end of the
        // reload.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        TestHttps.waitFor(() -> !swipe.isRefreshing());
    }

    @Test
    public void primaryLinksShowWithoutThisApp() throws Exception {
        serve(PRIMARY, TWO_LINKS);
        open();
        assertEquals(Arrays.asList("Clock", "Site"), rows());
    }

    @Test
    public void backupServesWhenThePrimaryAnswersAnError() throws Exception {
        // Only the backup is registered, so the primary answers 404.
        serve(BACKUP, "[{\"name\":\"Backup\",\"link\":\"com.example.backup\"}]");
        open();
        assertEquals(Arrays.asList("Backup"), rows());
    }

    @Test
    public void emptyViewShowsWhenBothFail() throws Exception {
        // Nothing is registered, so both addresses answer 404.
        open();
        assertEquals(View.VISIBLE, activity.findViewById(android.R.id.empty).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void tapOpensTheStorePageOrTheWebLink() throws Exception {
        serve(PRIMARY, TWO_LINKS);
        open();
        shadowOf(list()).performItemClick(0);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // A package-name link opens the store details page, while a link with a scheme opens as
        // given.
        assertEquals("market://details?id=com.example.clock", store.getDataString());
        shadowOf(list()).performItemClick(1);
        assertEquals("https://www.example.com/app", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void refreshShowsNewLinksAndKeepsTheRowsOnMalformedJson() throws Exception {
        serve(PRIMARY, TWO_LINKS);
        open();
        serve(PRIMARY, "[{\"name\":\"New\",\"link\":\"com.example.new\"}]");
        refresh();
        assertEquals(Arrays.asList("New"), rows());

        // Malformed JSON must leave the previous rows in place.
        serve(PRIMARY, "{not json");
        refresh();
        assertEquals(Arrays.asList("New"), rows());
    }
}
