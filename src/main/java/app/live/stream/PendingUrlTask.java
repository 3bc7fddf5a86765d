package app.live.stream;

final class PendingUrlTask implements Runnable {
    @Override
    public final void run() {
        // The pending id is read and cleared before the call, so it is consumed once.
        String pendingId = PromotionManager.channelId;
        PromotionManager.channelId = "";
        PromotionManager.onChannelChanged(pendingId);
    }
}
