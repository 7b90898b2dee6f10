/*
 * Prints the pager's page titles, marking the current one with an asterisk, and then the texts of
 * the views that share a parent with the set-wallpaper button. It asserts nothing; its value is
 * the printed output.
 */
package money.etlwallpaper.com;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The README's start command: starts the app as its launcher does and prints what the first screen shows. */
@RunWith(RobolectricTestRunner.class)
public class FirstScreen {
    @Test
    public void show() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Running queued main-thread work lets the pager attach its fragments before the views are
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = activity.findViewById(R.id.pager);
        System.out.println("Pages:");
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            System.out.println((i == pager.getCurrentItem() ? " * " : "   ") + pager.getAdapter().getPageTitle(i));
        }
        System.out.println("Home page:");
        print(activity.findViewById(R.id.btnSetWallpaper).getParent());
    }

    private static void print(Object view) {
        if (view instanceof TextView) {
            System.out.println("   [" + ((TextView) view).getText() + "]");
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
            // A view whose class is named AdView is marked as a banner after its children are
            // printed.
            if (view.getClass().getSimpleName().equals("AdView")) System.out.println("   (banner ad)");
        }
    }
}
