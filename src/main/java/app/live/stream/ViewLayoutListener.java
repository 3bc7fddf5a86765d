/*
 * Marker type with a do-nothing onLayoutChange, so subclasses override only the callback they need
 * and an instanceof check can tell these listeners from others on a view.
 */
package app.live.stream;

import android.view.View;

/**
 * Base of the layout listeners that ViewEventTracker hangs on views, so it can find and remove
 * the ones it added earlier.
 */
public abstract class ViewLayoutListener implements View.OnLayoutChangeListener {

    @Override // android.view.View.OnLayoutChangeListener
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
    }
}
