/*
 * Calls onClosed on PromotionManager's listener when one is set.
 */
package app.live.stream;

final class ListenerNotifyTask implements Runnable {
    @Override
    public final void run() {
        if (PromotionManager.listener != null) {
            PromotionManager.listener.onClosed();
        }
    }
}
