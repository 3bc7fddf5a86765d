/*
 * Process-wide singleton with one shared Handler slot; PromotionManager.mainHandler fills it with
 * a main-looper handler on first use and reuses it afterwards.
 */
package app.live.stream;

import android.os.Handler;

/**
 * Holds the main-thread handler. It stays null until a caller sets a Handler on the main looper.
 */
public final class MainHandlerHolder {
    private static final MainHandlerHolder INSTANCE = new MainHandlerHolder();

    /**
     * Public and writable by anyone; whatever handler sits here receives every task
     * PromotionManager posts.
     */
    public Handler handler = null;

    private MainHandlerHolder() {
    }

    public static MainHandlerHolder getInstance() {
        return INSTANCE;
    }
}
