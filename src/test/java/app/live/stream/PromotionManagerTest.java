/*
 * Drives PromotionManager.onPlayUrl with play URLs and watches the popup windows it opens, the URL
 * it holds back while an ad is up, and its close listener. Promotions come from StubService, so a
 * stream id with a file under stubs/service gets an ad and any other id gets a 404.
 */
package app.live.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class PromotionManagerTest {
    private StubService service;
    private Activity activity;
    private ShadowApplication application;

    @Before
    public void setUp() throws Exception {
        service = new StubService();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        application = shadowOf(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        service.stop();
    }

    @Test
    public void aStreamIdBringsUpItsAdAndAUrlGivenMeanwhilePlaysAfterTheClose() throws Exception {
        AtomicInteger closed = new AtomicInteger();
        // Counts every ad close; the first test expects one close per ad shown.
        PromotionManager.listener = closed::incrementAndGet;

        PromotionManager.onPlayUrl(activity, "http://127.0.0.1/live.m3u8?token=1&stream_id=cctv1");
        StubService.await(() -> application.getLatestPopupWindow() != null);
        AdPopupWindow first = (AdPopupWindow) application.getLatestPopupWindow();
        assertEquals(5, first.totalSeconds);

        // A URL given while the first ad shows is kept as pendingUrl instead of bringing up
        // another ad at once.
        PromotionManager.onPlayUrl(activity, "http://127.0.0.1/live.m3u8?stream_id=cctv5");
        assertEquals("http://127.0.0.1/live.m3u8?stream_id=cctv5", PromotionManager.pendingUrl);

        // The centre key on the countdown view closes the ad, which calls the listener and then
        // handles pendingUrl, giving the stream_id=cctv5 ad.
        first.countdownView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        StubService.await(() -> application.getLatestPopupWindow() != first);
        assertEquals(1, closed.get());
        AdPopupWindow second = (AdPopupWindow) application.getLatestPopupWindow();
        assertNotSame(first, second);
        assertEquals(3, second.totalSeconds);
        assertTrue(second.imageUrl.endsWith("/ad.png"));
        second.dismiss();
        StubService.await(() -> closed.get() == 2);
    }

    @Test
    public void noStreamIdOrNoPromotionShowsNothing() throws Exception {
        // Without a stream_id no request is made, as the single hit checked below shows.
        PromotionManager.onPlayUrl(activity, "http://127.0.0.1/live.m3u8?token=1");
        PromotionManager.onPlayUrl(activity, "http://127.0.0.1/live.m3u8?stream_id=unknown");
        StubService.await(() -> service.hits.containsKey("/promotion/unknown"));
        // The sleep gives the 404 response time to be handled, and idle runs whatever that posted
        // to the main looper, so a late popup would still be seen.
        Thread.sleep(200);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertNull(application.getLatestPopupWindow());
        assertEquals("", PromotionManager.promoUrl);
        assertEquals(1, service.hits.size());
    }
}
