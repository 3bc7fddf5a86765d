/*
 * Robolectric tests of AdPopupWindow. Each test shows an ad whose image URL is built from
 * StreamRequester.serviceUrl, waits for the popup to fill, moves the main looper's clock to drive
 * the countdown, and checks whether the popup is still showing and which AdClose events
 * StubService collected. A new StubService is made before and stopped after every test, so events
 * from one test do not leak into the next.
 */
package app.live.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdPopupWindowTest {
    private StubService service;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        service = new StubService();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        service.stop();
    }

    private AdPopupWindow showAd(int seconds) throws Exception {
        AdPopupWindow.show(activity, StreamRequester.serviceUrl + "ad.png", seconds);
        // Robolectric remembers the latest popup shown; the cast holds because show builds an
        // AdPopupWindow.
        AdPopupWindow popup = (AdPopupWindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // await polls the condition, so the test does not depend on how fast the popup's content
        // arrives.
        StubService.await(() -> popup.container.getChildCount() == 2);
        assertTrue(popup.container.getChildAt(0) instanceof ImageView);
        return popup;
    }

    @Test
    public void anyKeyClosesTheAdAndReportsTheCloseOnce() throws Exception {
        AdPopupWindow popup = showAd(5);
        // The main looper is paused, so this runs exactly one second of countdown: 5 − 1 leaves 4
        // on the label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("按任意键关闭此广告 | 4S", popup.countdownView.getText().toString());

        popup.countdownView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Ten more seconds outlast the rest of the countdown, so exactly one event proves a key
        // close is not followed by a timed close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        assertFalse(popup.isShowing());
        List<JSONObject> closes = StubService.events("AdClose");
        assertEquals(1, closes.size());
        assertTrue(closes.get(0).getBoolean("byUser"));
        // seconds counts what elapsed before the close, 1, not the 5 configured.
        assertEquals(1, closes.get(0).getInt("seconds"));
    }

    @Test
    public void theCountdownsEndClosesTheAd() throws Exception {
        AdPopupWindow popup = showAd(2);
        // Two seconds on a two-second ad let the countdown run out; byUser false and seconds 2
        // mark a timed close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertFalse(popup.isShowing());
        List<JSONObject> closes = StubService.events("AdClose");
        assertEquals(1, closes.size());
        assertFalse(closes.get(0).getBoolean("byUser"));
        assertEquals(2, closes.get(0).getInt("seconds"));
    }

    @Test
    public void anEmptyImageUrlShowsNothing() {
        // An empty image URL makes show return before any popup is created, so Robolectric has
        // none recorded.
        AdPopupWindow.show(activity, "", 5);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }
}
