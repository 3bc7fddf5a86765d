package app.live.stream;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.LinearLayout;

public final class UninstallConfirmPopup extends UpgradePopupBase {

    @Override
    protected final void onConfirm() {
        Toaster.show("同意卸载");
    }

    private UninstallConfirmPopup(LinearLayout parent, int width) {
        super(parent, width);
    }

    /**
     * A null or empty package name shows nothing. Otherwise the name is kept on the popup, and the
     * confirm listener later passes it to AppUtil.confirm. Width is a third of the screen, e.g.
     * 640 px of 1920.
     */
    public static void showUninstallHint(Activity activity, String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            LinearLayout root = new LinearLayout(activity);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(0xfff0f0f0);
            root.setGravity(Gravity.CENTER_HORIZONTAL);
            UninstallConfirmPopup p = new UninstallConfirmPopup(root, dm.widthPixels / 3);
            p.packageName = packageName;
            p.setTouchable(true);
            p.setFocusable(true);
            // Falls back to a plain BitmapDrawable if the dark background or the elevation call
            // throws. Elevation is only set from API 21.
            try {
                p.setBackgroundDrawable(new ColorDrawable(0xff000000));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    p.setElevation(6.0F);
                }
            } catch (Exception e) {
                p.setBackgroundDrawable(new BitmapDrawable());
            }
            p.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }
}
