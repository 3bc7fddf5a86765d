/*
 * Wraps a view's click listener so the original listener runs first and a tracking callback fires
 * after it. Either part may be null, and a null part is skipped.
 */
package app.live.stream;

import android.view.View;

public final class ClickWrapper implements View.OnClickListener {
    /**
     * Package-visible so the hook code can walk through nested wrappers back to the original
     * listener.
     */
    final View.OnClickListener wrappedListener;
    private final ClickCallback callback;

    public ClickWrapper(View.OnClickListener listener, ClickCallback clickCallback) {
        this.wrappedListener = listener;
        this.callback = clickCallback;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        if (wrappedListener != null) {
            wrappedListener.onClick(view);
        }
        if (callback != null) {
            callback.onTrack();
        }
    }

    public interface ClickCallback {
        void onTrack();

    }
}
