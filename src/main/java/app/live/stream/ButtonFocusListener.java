/*
 * Paints a popup button blue with white text while it holds focus, and white with grey text
 * otherwise, so the focused choice stands out.
 */
package app.live.stream;

import android.view.View;
import android.widget.TextView;

final class ButtonFocusListener implements View.OnFocusChangeListener {
    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        this.view.setBackgroundColor(hasFocus ? 0xff0492fb : 0xffffffff);
        this.view.setTextColor(hasFocus ? 0xffffffff : 0xff555555);
    }

    final UpgradePopupBase popup;
    final TextView view;

    ButtonFocusListener(UpgradePopupBase popup, TextView view) {
        this.popup = popup;
        this.view = view;
    }
}
