/*
 * Click callback that emits a PageEventClick event built from the tracker's page name and this
 * view name. Views with an empty name are skipped.
 */
package app.live.stream;

import android.text.TextUtils;

final class PageClickCallback implements ClickWrapper.ClickCallback {
    final String viewName;
    final ViewEventTracker tracker;

    PageClickCallback(ViewEventTracker tracker, String viewName) {
        this.tracker = tracker;
        this.viewName = viewName;
    }

    @Override // app.live.stream.ClickWrapper.ClickCallback
    public final void onTrack() {
        if (!TextUtils.isEmpty(viewName)) {
            EventTracker.track("PageEventClick", tracker.buildEvent(viewName));
        }
    }
}
