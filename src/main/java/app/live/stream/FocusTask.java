/*
 * Gives the popup's countdown label focus and attaches the key listener that closes the popup.
 */
package app.live.stream;

final class FocusTask implements Runnable {
    final AdPopupWindow popup;

    FocusTask(AdPopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public final void run() {
        popup.countdownView.requestFocus();
        popup.countdownView.setOnKeyListener(new KeyDismissListener(this));
    }
}
