package app.live.stream;

import android.text.TextUtils;

final class PageClickCallback implements ClickWrapper.ClickCallback {
    final String viewName;
    final ViewEventTracker tracker;

    PageClickCallback(ViewEventTracker tracker, String str) {
        this.tracker = tracker;
        this.viewName = str;
    }

    @Override // app.live.stream.ClickWrapper.ClickCallback
    public final void onTrack() {
        ViewEventTracker tracker = this.tracker;
        String name = this.viewName;
        if (!TextUtils.isEmpty(name)) {
            EventTracker.track("PageEventClick", tracker.buildEvent(name));
        }
    }
}
