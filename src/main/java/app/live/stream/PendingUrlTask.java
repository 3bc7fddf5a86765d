package app.live.stream;

final class PendingUrlTask implements Runnable {
    @Override
    public final void run() {
        // The pending URL is read and cleared before the call, so it is consumed once.
        String pendingUrl = PromotionManager.pendingUrl;
        PromotionManager.pendingUrl = "";
        PromotionManager.onChannelChanged(pendingUrl);
    }
}
