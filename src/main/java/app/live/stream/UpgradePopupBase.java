/*
 * Builds the layout shared by the upgrade and uninstall popups: a title line over a row holding
 * confirm and cancel buttons, sized from the screen metrics. Confirm dismisses, calls the
 * onConfirm hook that subclasses override, then hands packageName to AppUtil.confirm; cancel only
 * dismisses. Focus moves to the confirm button shortly after construction.
 */
package app.live.stream;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class UpgradePopupBase extends PopupWindow {

    LinearLayout container = null;
    String packageName;

    protected UpgradePopupBase(LinearLayout parent, int width) {
        // The height follows the content while the caller fixes the width.
        super(parent, width, LinearLayout.LayoutParams.WRAP_CONTENT);
        container = parent;
        Context context = parent.getContext();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Content is 5/16 of the screen width, just under the popup's third: 600 px of 1920
        // against a 640 px popup.
        int contentWidth = 5 * dm.widthPixels / 16;

        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(contentWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleParams.gravity = Gravity.CENTER;
        titleParams.topMargin = 50;
        titleParams.bottomMargin = 60;
        titleParams.leftMargin = 50;
        titleParams.rightMargin = 50;

        TextView titleView = new TextView(context);
        titleView.setText("正在使用新版小鱼影视。卸载旧版小鱼影视释放存储空间？");
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 38.0F);
        titleView.setTextColor(0xff333333);
        titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        titleView.setLayoutParams(titleParams);
        titleView.setPadding(50, 0, 50, 0);
        container.addView(titleView);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER);

        // The button row is a twentieth of the screen height, e.g. 54 px on a 1080 px screen, and
        // the buttons fill it through MATCH_PARENT.
        int contentHeight = dm.heightPixels / 20;
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, contentHeight);
        contentParams.bottomMargin = 15;
        contentParams.gravity = Gravity.CENTER_HORIZONTAL;
        container.addView(content, contentParams);

        // Each button is a third of the content width, e.g. 200 px, so both buttons plus the 15 px
        // gap take about two thirds of it.
        int cellWidth = contentWidth / 3;
        LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(cellWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        // Only the confirm button gets a right margin, which spaces it from cancel.
        cellParams.setMargins(0, 0, 15, 0);

        TextView confirmView = createButton("同意卸载", context, new ConfirmClickListener(this, context));
        content.addView(confirmView, cellParams);

        TextView cancelView = createButton("取消", context, new CancelClickListener(this));
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(cellWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        content.addView(cancelView, cancelParams);

        // The confirm button, not cancel, receives the first focus, 100 ms after construction
        // through the view's message queue.
        confirmView.postDelayed(new RequestFocusTask(this, confirmView), 100L);
    }

    /**
     * Empty by default; ConfirmClickListener calls it after dismiss and before AppUtil.confirm.
     */
    protected void onConfirm() {
    }

    /**
     * Every button starts white with grey 32 px text and is focusable in touch mode, so
     * ButtonFocusListener's colour swap applies to touch and key navigation alike.
     */
    private TextView createButton(String label, Context context, View.OnClickListener listener) {
        TextView button = new TextView(context);
        button.setText(label);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32.0F);
        button.setTextColor(0xff555555);
        button.setFocusable(true);
        button.setFocusableInTouchMode(true);
        button.setClickable(true);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(listener);
        button.setBackgroundColor(0xffffffff);
        button.setOnFocusChangeListener(new ButtonFocusListener(this, button));
        return button;
    }
}
