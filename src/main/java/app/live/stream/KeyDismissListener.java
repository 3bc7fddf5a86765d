/*
 * Closes the popup on any key press and reports it as a user close.
 */
package app.live.stream;

import android.view.KeyEvent;
import android.view.View;

final class KeyDismissListener implements View.OnKeyListener {
    final FocusTask focusTask;

    KeyDismissListener(FocusTask focusTask) {
        this.focusTask = focusTask;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only key-down acts. Setting dismissed first stops dismiss() from reporting again, and
        // returning false leaves the event unconsumed.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            PromotionManager.reportClose(true, focusTask.popup.totalSeconds - focusTask.popup.remainingSeconds);
            focusTask.popup.dismissed = true;
            focusTask.popup.dismiss();
        }
        return false;
    }
}
