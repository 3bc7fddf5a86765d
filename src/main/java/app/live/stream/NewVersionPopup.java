/*
 * Shows the shared upgrade popup centred over an activity and adds a toast to its confirm path.
 * Confirm dismisses the popup, shows the toast from onConfirm, then passes the stored package name
 * to AppUtil.confirm.
 */
package app.live.stream;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.LinearLayout;

public final class NewVersionPopup extends UpgradePopupBase {

    /**
     * Private, so instances come only from showNewVersionHint, which sets packageName before
     * showing.
     */
    private NewVersionPopup(LinearLayout parent, int width) {
        super(parent, width);
    }

    @Override
    protected final void onConfirm() {
        Toaster.show("打开新版");
    }

    /**
     * Nothing is shown for a null or empty package name. The popup is a third of the screen width,
     * e.g. 640 px on a 1920 px wide display.
     */
    protected static void showNewVersionHint(Activity activity, String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();

            LinearLayout root = new LinearLayout(activity);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(0xfff0f0f0);
            root.setGravity(Gravity.CENTER_HORIZONTAL);
            NewVersionPopup p = new NewVersionPopup(root, dm.widthPixels / 3);
            // Must be set before the user can confirm, because the confirm listener reads it at
            // click time.
            p.packageName = packageName;
            p.setTouchable(true);
            p.setFocusable(true);
            // If setting the black background or elevation throws, a plain BitmapDrawable is used
            // instead; elevation is only set on Lollipop and later.
            try {
                p.setBackgroundDrawable(new ColorDrawable(0xff000000));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    p.setElevation(6.0F);
                }
            } catch (Exception e) {
                p.setBackgroundDrawable(new BitmapDrawable());
            }
            // Anchored to the decor view, so the popup centres over the whole window.
            p.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }
}
