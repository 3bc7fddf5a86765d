/*
 * Focus callback that emits a PageEventSelect event when a named view gains focus. Focus loss and
 * empty names produce nothing.
 */
package app.live.stream;

import android.text.TextUtils;

final class PageSelectCallback implements FocusWrapper.FocusCallback {
    final String viewName;
    final ViewEventTracker tracker;

    PageSelectCallback(ViewEventTracker tracker, String viewName) {
        this.tracker = tracker;
        this.viewName = viewName;
    }

    @Override // app.live.stream.FocusWrapper.FocusCallback
    public final void onSelected(boolean selected) {
        if (selected) {
            if (!TextUtils.isEmpty(viewName)) {
                // buildEvent reads pageName now, at focus time, not when the hook was installed.
                EventTracker.track("PageEventSelect", tracker.buildEvent(viewName));
            }
        }
    }
}
