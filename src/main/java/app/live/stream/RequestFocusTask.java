/*
 * Gives the confirm button focus when run, letting UpgradePopupBase post the request with a 100 ms
 * delay.
 */
package app.live.stream;

import android.widget.TextView;

final class RequestFocusTask implements Runnable {
    @Override
    public final void run() {
        view.requestFocus();
    }

    final UpgradePopupBase popup;
    final TextView view;

    RequestFocusTask(UpgradePopupBase popup, TextView view) {
        this.popup = popup;
        this.view = view;
    }
}
