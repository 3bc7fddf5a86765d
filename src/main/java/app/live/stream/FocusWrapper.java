/*
 * Wraps a view's focus listener, passing each focus change to the original listener and then to a
 * callback. It stops doing anything once the view holds a different focus listener.
 */
package app.live.stream;

import android.view.View;

public final class FocusWrapper implements View.OnFocusChangeListener {
    private FocusCallback callback;
    /**
     * Not final and package-visible: the hook code reads it to unwrap nested wrappers, and
     * onFocusChange clears it when this wrapper is superseded.
     */
    View.OnFocusChangeListener wrappedListener;

    public FocusWrapper(View.OnFocusChangeListener onFocusChangeListener, FocusCallback focusCallback) {
        this.wrappedListener = onFocusChangeListener;
        this.callback = focusCallback;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View v, boolean hasFocus) {
        // 已被替换时释放引用
        if (v.getOnFocusChangeListener() != this) {
            this.callback = null;
            this.wrappedListener = null;
            return;
        }
        // The original listener sees the change before the tracking callback does.
        if (this.wrappedListener != null) {
            this.wrappedListener.onFocusChange(v, hasFocus);
        }
        if (this.callback != null) {
            this.callback.onSelected(hasFocus);
        }
    }

    public interface FocusCallback {
        void onSelected(boolean selected);

    }
}
