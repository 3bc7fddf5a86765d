/*
 * Layout listener that emits a PageEventShow event for a tagged view whenever its width or height
 * changes. It reads the name with the tracker's tagKey, in the same way as getViewName.
 */
package app.live.stream;

import android.text.TextUtils;
import android.view.View;

final class ViewLayoutTracker extends ViewLayoutListener {
    final ViewEventTracker tracker;

    ViewLayoutTracker(ViewEventTracker tracker) {
        this.tracker = tracker;
    }

    @Override // android.view.View.OnLayoutChangeListener
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        super.onLayoutChange(view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
        // Only a size change counts. A view going from 0x0 to 200x80 gives 0 != 80 and fires,
        // while a move that keeps 200x80 fires nothing.
        if (oldBottom - oldTop != bottom - top || oldRight - oldLeft != right - left) {
            String viewName;
            if (view == null) {
                viewName = "";
            } else {
                Object tagObj = view.getTag(tracker.tagKey);
                if (tagObj == null) {
                    viewName = "";
                } else {
                    viewName = tagObj.toString();
                }
            }
            if (!TextUtils.isEmpty(viewName)) {
                EventTracker.track("PageEventShow", tracker.buildEvent(viewName));
            }
        }
    }

}
