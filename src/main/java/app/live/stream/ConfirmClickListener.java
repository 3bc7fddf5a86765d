package app.live.stream;

import android.content.Context;
import android.view.View;

final class ConfirmClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
        // Dismisses first, then runs the subclass hook, then passes the popup's package name to
        // AppUtil.confirm.
        popup.dismiss();
        popup.onConfirm();
        AppUtil.confirm(popup.packageName, context);
    }

    final UpgradePopupBase popup;
    final Context context;

    ConfirmClickListener(UpgradePopupBase popup, Context context) {
        this.popup = popup;
        this.context = context;
    }
}
