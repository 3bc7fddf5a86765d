/*
 * Robolectric tests of UninstallConfirmPopup and NewVersionPopup. Each test shows a popup for a
 * package, finds its button row in the content view, clicks confirm or cancel, then checks what
 * the shadows recorded: whether the popup closed, the latest toast and the next started activity.
 * A confirm must close the popup, show that popup's own toast and start an ACTION_DELETE for the
 * same package; cancel must only close. The uninstall test also pins the confirm button's focus
 * and colours.
 */
package app.live.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConfirmPopupTest {
    private Activity activity;
    private ShadowApplication application;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        application = shadowOf(RuntimeEnvironment.getApplication());
    }

    // The popup's button row: confirm, then cancel
    private LinearLayout buttons(PopupWindow popup) {
        // Lets 100 ms of main-looper tasks run before the layout is read, so the checks see the
        // popup after its queued work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Child 1 of the content view is the button row; a change to the popup layout breaks this
        // index.
        return (LinearLayout) ((LinearLayout) popup.getContentView()).getChildAt(1);
    }

    private void assertUninstallRequested(String packageName) {
        // getNextStartedActivity removes the intent it returns, so each call sees one intent, and
        // null when none was started.
        Intent intent = application.getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, intent.getAction());
        // Matches the data URI AppUtil.confirm builds: "package:" followed by the name.
        assertEquals("package:" + packageName, intent.getDataString());
    }

    @Test
    public void uninstallConfirmShowsItsToastAndRequestsTheUninstall() {
        UninstallConfirmPopup.showUninstallHint(activity, "com.example.old");
        PopupWindow popup = application.getLatestPopupWindow();
        TextView confirm = (TextView) buttons(popup).getChildAt(0);
        // Confirm holds focus before any key press.
        assertTrue(confirm.isFocused());
        // The cast holds only while the background is a plain ColorDrawable; both colours are
        // compared as full ARGB ints.
        assertEquals(0xff0492fb, ((ColorDrawable) confirm.getBackground()).getColor());
        assertEquals(0xffffffff, confirm.getCurrentTextColor());

        confirm.performClick();

        assertFalse(popup.isShowing());
        assertEquals("同意卸载", ShadowToast.getTextOfLatestToast());
        assertUninstallRequested("com.example.old");
    }

    @Test
    public void newVersionConfirmShowsItsOwnToast() {
        NewVersionPopup.showNewVersionHint(activity, "com.example.old");
        buttons(application.getLatestPopupWindow()).getChildAt(0).performClick();

        // Same flow through NewVersionPopup: only the toast text differs, and the uninstall still
        // targets the given package.
        assertEquals("打开新版", ShadowToast.getTextOfLatestToast());
        assertUninstallRequested("com.example.old");
    }

    @Test
    public void cancelOnlyClosesAndAnEmptyMessageShowsNothing() {
        // An empty package name shows no popup at all.
        UninstallConfirmPopup.showUninstallHint(activity, "");
        assertNull(application.getLatestPopupWindow());

        UninstallConfirmPopup.showUninstallHint(activity, "com.example.old");
        PopupWindow popup = application.getLatestPopupWindow();
        // Child 1 of the row is cancel.
        buttons(popup).getChildAt(1).performClick();

        assertFalse(popup.isShowing());
        // Cancel starts no activity and shows no toast; the earlier empty-name call left none
        // either.
        assertNull(application.getNextStartedActivity());
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
