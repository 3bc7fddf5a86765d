/*
 * Drives the ad shown when the player switches streams. A play URL enters through onPlayUrl; while
 * no ad is up, a new worker thread runs StreamIdParseTask on it, and onStreamSwitch, off the main
 * thread, fetches the promotion and posts the popup to the main thread. The adShowing flag gates
 * new URLs: it is set before the post and cleared only by reportClose, which also sends AdClose,
 * notifies the listener and replays a held URL through the main handler. All state is static and
 * shared by every caller.
 */
package app.live.stream;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.net.URL;

import org.json.JSONObject;

/**
 * Brings up the full-screen ad of the stream a play URL names, and holds play URLs that come
 * while an ad is on screen until it closes.
 */
public final class PromotionManager {
    /**
     * A play URL that came while an ad was on screen; PendingUrlTask plays it after the close.
     */
    static String pendingUrl = "";
    /**
     * Set at each onStreamSwitch, even when the promotion fetch then fails.
     */
    static String currentStreamId = "";
    /**
     * Absolute image URL of the current promotion; emptied at each switch before the fetch.
     */
    static String promoUrl = "";
    /**
     * Set by the host; ListenerNotifyTask, posted by reportClose, tells it of each close.
     */
    public static Listener listener;
    /**
     * The activity last given to onPlayUrl; every parse task started by onChannelChanged,
     * including replays of a held URL, gets this one.
     */
    private static Activity activity;
    /**
     * volatile because onStreamSwitch writes it on a worker thread while onChannelChanged reads it
     * on the caller's thread.
     */
    private static volatile boolean adShowing = false;

    private PromotionManager() {
    }

    public interface Listener {
        void onClosed();
    }

    /**
     * The player's entry: called with its activity for each play URL it sets.
     */
    public static void onPlayUrl(Activity activity, String url) {
        PromotionManager.activity = activity;
        onChannelChanged(url);
    }

    static void onChannelChanged(String url) {
        // Only the latest URL is kept: a second URL during one ad replaces the first.
        if (adShowing) {
            pendingUrl = url;
            return;
        }
        // Parsing and network work leave the caller's thread; each URL gets its own new thread.
        new Thread(new StreamIdParseTask(url, activity)).start();
    }

    /**
     * Asks the stream service for the stream's promotion and shows its ad. Runs off the main
     * thread.
     */
    static void onStreamSwitch(String streamId, final Context context) {
        // Emptying promoUrl first means a failed fetch leaves no image URL from the previous
        // stream.
        currentStreamId = streamId;
        promoUrl = "";
        final int seconds;
        try {
            // StreamRequester.get gives an empty body on any failure, which makes the JSONObject
            // constructor throw and ends in the catch below; for stream "cctv1" the path is
            // "promotion/cctv1".
            JSONObject promotion = new JSONObject(StreamRequester.get("promotion/" + streamId));
            seconds = promotion.getInt("seconds");
            promoUrl = new URL(new URL(StreamRequester.serviceUrl), promotion.getString("url")).toString();
        } catch (Exception e) {
            // Missing keys or a malformed URL also land here: no ad, and adShowing stays false so
            // later URLs go straight through.
            return;
        }
        // A context that is not an activity gets no popup, and adShowing stays false.
        if (context instanceof Activity) {
            // Set on this thread before the post, so URLs that arrive before the popup is actually
            // on screen are already held.
            adShowing = true;
            // Copied into a final local because the runnable runs later, when another switch may
            // have emptied promoUrl.
            final String imageUrl = promoUrl;
            mainHandler().post(new Runnable() {
                @Override
                public void run() {
                    AdPopupWindow.show((Activity) context, imageUrl, seconds);
                }
            });
        }
    }

    /**
     * The ad is off screen: reports the close, tells the listener and plays a held URL.
     */
    static void reportClose(boolean byUser, int seconds) {
        // Cleared first so the PendingUrlTask posted below passes onChannelChanged's adShowing
        // check instead of being held again.
        adShowing = false;
        try {
            JSONObject event = new JSONObject();
            event.put("byUser", byUser);
            event.put("seconds", seconds);
            // seconds is the count the caller passes; the tests expect 1 for a key press one
            // second into a five-second ad and 2 for a two-second ad that ran out.
            EventTracker.track("AdClose", event);
        } catch (Exception ignored) {
        }
        Handler handler = mainHandler();
        // Both tasks go to the same main-thread handler in order, so the listener hears of the
        // close before the held URL is played.
        handler.post(new ListenerNotifyTask());
        if (!TextUtils.isEmpty(pendingUrl)) {
            handler.post(new PendingUrlTask());
        }
    }

    /**
     * Creates the shared main-looper handler on first use, so every post lands on the main thread
     * whichever thread calls.
     */
    private static Handler mainHandler() {
        MainHandlerHolder holder = MainHandlerHolder.getInstance();
        if (holder.handler == null) {
            holder.handler = new Handler(Looper.getMainLooper());
        }
        return holder.handler;
    }
}
