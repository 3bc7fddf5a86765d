/*
 * Closes the popup it was built for when the cancel button is clicked, and does nothing else.
 */
package app.live.stream;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
        popup.dismiss();
    }

    final UpgradePopupBase popup;

    CancelClickListener(UpgradePopupBase popup) {
        this.popup = popup;
    }
}
