/*
 * Runs the host-side flow end to end under Robolectric: a play URL goes through PromotionManager
 * to the ad popup, a key press closes it, an uninstall prompt is confirmed, and the events
 * SpiderAgent logged are printed. Each step waits on or advances the main looper before reading
 * the next state, because the ad is prepared off the main thread and the popups post their work.
 * Results are only printed.
 */
package app.live.stream;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.elinkway.spider.SpiderAgent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The example: does the host app's part and prints what comes out. It asserts nothing; plain
 * `mvn -B test` leaves it out and the README's example command runs it alone.
 */
@RunWith(RobolectricTestRunner.class)
public class HostAppExample {

    @Test
    public void run() throws Exception {
        // Created before the host steps and stopped at the end of the run.
        StubService service = new StubService();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowApplication application = shadowOf(activity.getApplication());
        // SpiderAgent starts before any event, so the loop at the end can read what it logged
        // under its tag.
        SpiderAgent.init(activity);
        System.out.println("host: stream service at " + StreamRequester.serviceUrl);

        // Printed when the task reportClose posts after the key close runs.
        PromotionManager.listener = () -> System.out.println("host: the ad closed");
        // onPlayUrl hands the URL to a worker thread, so the popup shows up later and await polls
        // for it.
        PromotionManager.onPlayUrl(activity, "http://127.0.0.1/live/cctv1.m3u8?stream_id=cctv1");
        StubService.await(() -> application.getLatestPopupWindow() != null);
        AdPopupWindow ad = (AdPopupWindow) application.getLatestPopupWindow();
        // Two children in the container mark the ad as filled in, as in AdPopupWindowTest.
        StubService.await(() -> ad.container.getChildCount() == 2);
        System.out.println("host: ad shown with " + ad.imageUrl + " for " + ad.totalSeconds + " s");
        // One second of main-looper time runs one countdown tick before the label is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("host: countdown reads " + ad.countdownView.getText());
        ad.countdownView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Runs the tasks the close posted, including the listener's print.
        shadowOf(Looper.getMainLooper()).idle();

        UninstallConfirmPopup.showUninstallHint(activity, "com.example.oldtv");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Same lookup as ConfirmPopupTest: child 1 of the content view is the button row, and its
        // child 0 is confirm.
        LinearLayout buttons = (LinearLayout) ((LinearLayout) application.getLatestPopupWindow().getContentView()).getChildAt(1);
        buttons.getChildAt(0).performClick();
        System.out.println("host: toast " + ShadowToast.getTextOfLatestToast());
        Intent intent = application.getNextStartedActivity();
        // The same ACTION_DELETE with "package:com.example.oldtv" that AppUtil.confirm builds.
        System.out.println("host: system asked for " + intent.getAction() + " " + intent.getData());

        // Lists everything SpiderAgent logged during the run, such as the AdClose from the key
        // press.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SpiderAgent")) {
            System.out.println("event: " + item.msg);
        }
        service.stop();
    }
}
