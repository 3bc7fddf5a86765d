/*
 * Attaches ViewEventTracker to a small view tree and reads its PageEventShow, PageEventSelect and
 * PageEventClick events back from the log. Only views tagged under tagKey are tracked, and each
 * event carries the tracker's pageName. A show is logged when a tagged view becomes visible or
 * takes a new size.
 */
package app.live.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewEventTrackerTest {
    /**
     * Any view id works as the key; it only has to match tracker.tagKey.
     */
    private static final int TAG_KEY = 0x7f0a0001;

    private static List<String> viewNames(String event) throws Exception {
        List<String> names = new ArrayList<>();
        for (JSONObject properties : StubService.events(event)) {
            assertEquals("home", properties.getString("pageName"));
            names.add(properties.getString("viewName"));
        }
        return names;
    }

    @Test
    public void namedViewsSendShowSelectAndClickEvents() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        Button play = new Button(activity);
        play.setTag(TAG_KEY, "play");
        play.setFocusableInTouchMode(true);
        boolean[] ownClick = {false};
        play.setOnClickListener(v -> ownClick[0] = true);
        TextView hidden = new TextView(activity);
        hidden.setTag(TAG_KEY, "banner");
        // Gone when tracking starts, so its show waits until it becomes visible.
        hidden.setVisibility(View.GONE);
        root.addView(play);
        root.addView(hidden);
        // Untagged, so it must never produce an event.
        root.addView(new TextView(activity));
        activity.setContentView(root);

        ViewEventTracker tracker = new ViewEventTracker();
        tracker.tagKey = TAG_KEY;
        tracker.pageName = "home";
        tracker.trackViewTree(root);
        // Only play is both visible and tagged at this point.
        assertEquals(1, viewNames("PageEventShow").size());

        play.requestFocus();
        // The tracker's click event does not replace the view's own listener, as ownClick shows.
        play.performClick();
        hidden.setVisibility(View.VISIBLE);
        StubService.await(() -> viewNames("PageEventShow").size() == 2);

        assertEquals("[play, banner]", viewNames("PageEventShow").toString());
        assertEquals("[play]", viewNames("PageEventSelect").toString());
        assertEquals("[play]", viewNames("PageEventClick").toString());
        assertTrue(ownClick[0]);

        // A layout pass that leaves the size as it was shows nothing; a new width alone does
        hidden.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, viewNames("PageEventShow").size());
        // Ten pixels wider at the same height is enough for a third show, from banner.
        hidden.setLayoutParams(new LinearLayout.LayoutParams(hidden.getWidth() + 10, hidden.getHeight()));
        StubService.await(() -> viewNames("PageEventShow").size() == 3);
    }
}
