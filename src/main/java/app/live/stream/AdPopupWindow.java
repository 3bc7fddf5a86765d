/*
 * Shows a full-screen popup with a translucent container, a downloaded image and a countdown
 * label, and closes it after totalSeconds or on a key press. The constructor starts the image
 * download (ImageLoadTask, then ImageShowTask on the main thread) and styles the label. It then
 * posts FocusTask to attach the key listener and schedules run() once a second on the shared main
 * handler. Every close path goes through dismiss(), and the dismissed flag makes
 * PromotionManager.reportClose fire once per popup, with a user-close flag and the seconds
 * elapsed.
 */
package app.live.stream;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public final class AdPopupWindow extends PopupWindow implements Runnable {
    /**
     * Holds the countdown label and, once downloaded, the image view added beneath it.
     */
    FrameLayout container;
    String imageUrl;
    int totalSeconds;
    int remainingSeconds;
    TextView countdownView;
    /**
     * Set before dismiss() when the close has already been reported, so dismiss() skips its own
     * report.
     */
    boolean dismissed;

    private AdPopupWindow(FrameLayout container, int width, int height, String imageUrl, int totalSeconds) {
        super(container, width, height);
        this.container = container;
        this.totalSeconds = totalSeconds;
        this.imageUrl = imageUrl;
        final Context context = container.getContext();
        // The download runs off the main thread; its result is posted through the shared main
        // handler, which this constructor creates further down if it is absent.
        new Thread(new ImageLoadTask(this, context)).start();
        this.countdownView = new TextView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        params.topMargin = 50;
        params.rightMargin = 80;
        this.container.addView(this.countdownView, params);
        this.countdownView.setTextColor(Color.WHITE);
        this.countdownView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30.0f);
        this.countdownView.setPadding(30, 10, 30, 10);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setCornerRadius(100.0f);
        background.setColor(0x55000000);
        this.countdownView.setBackgroundDrawable(background);
        this.countdownView.setFocusable(true);
        this.countdownView.setFocusableInTouchMode(true);
        this.countdownView.setClickable(true);
        // Posting defers the focus request and key listener setup to a later main-loop pass on
        // this view.
        this.countdownView.post(new FocusTask(this));
        this.remainingSeconds = this.totalSeconds;
        // Start the one-second countdown on the main thread
        MainHandlerHolder holder = MainHandlerHolder.getInstance();
        if (holder.handler == null) {
            holder.handler = new Handler(Looper.getMainLooper());
        }
        // Removing any queued tick first keeps at most one pending run() for this popup.
        holder.handler.removeCallbacks(this);
        holder.handler.postDelayed(this, 1000L);
    }

    @Override
    public final void dismiss() {
        MainHandlerHolder holder = MainHandlerHolder.getInstance();
        if (holder.handler == null) {
            holder.handler = new Handler(Looper.getMainLooper());
        }
        // Cancelling the tick stops run() from firing after the popup is gone.
        holder.handler.removeCallbacks(this);
        if (!this.dismissed) {
            // A close not already reported counts as a user close; with totalSeconds 10 and
            // remainingSeconds 7 it reports 3 seconds elapsed.
            PromotionManager.reportClose(true, this.totalSeconds - this.remainingSeconds);
        }
        super.dismiss();
    }

    @Override
    public final void run() {
        // One tick per second: with totalSeconds 5 the label shows 4, 3, 2, 1, and the fifth tick
        // reports 5 seconds and closes. A totalSeconds of 0 or 1 closes on the first tick.
        this.remainingSeconds -= 1;
        if (this.remainingSeconds <= 0) {
            PromotionManager.reportClose(false, this.totalSeconds - this.remainingSeconds);
            // Set before dismiss() so the timed close is not reported a second time as a user
            // close.
            this.dismissed = true;
            dismiss();
        } else {
            this.countdownView.setText(String.format("按任意键关闭此广告 | %sS", this.remainingSeconds));
            MainHandlerHolder holder = MainHandlerHolder.getInstance();
            if (holder.handler == null) {
                holder.handler = new Handler(Looper.getMainLooper());
            }
            holder.handler.removeCallbacks(this);
            holder.handler.postDelayed(this, 1000L);
        }
    }

    public static void show(final Activity activity, String imageUrl, int totalSeconds) {
        // Nothing is shown for a null activity or an empty image URL.
        if (activity == null || TextUtils.isEmpty(imageUrl)) {
            return;
        }
        FrameLayout container = new FrameLayout(activity);
        container.setBackgroundColor(0x45000000);
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // The popup takes the display's full width and height in pixels.
        AdPopupWindow popup = new AdPopupWindow(container, dm.widthPixels, dm.heightPixels, imageUrl, totalSeconds);
        popup.setTouchable(true);
        popup.setFocusable(true);
        try {
            // If setting the background or the elevation throws, an empty BitmapDrawable is used
            // as the background instead.
            popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                popup.setElevation(1.0f);
            }
        } catch (Exception e) {
            popup.setBackgroundDrawable(new BitmapDrawable());
        }
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
    }
}
