/*
 * Adds the downloaded bitmap to the popup on the main thread as a full-size ImageView stretched
 * with FIT_XY.
 */
package app.live.stream;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.ImageView;

final class ImageShowTask implements Runnable {
    final AdPopupWindow popup;
    final Context context;
    final Bitmap bitmap;

    ImageShowTask(AdPopupWindow popup, Context context, Bitmap bitmap) {
        this.popup = popup;
        this.context = context;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Index 0 puts the image under the countdown label, which FrameLayout draws afterwards, so
        // the label stays visible.
        popup.container.addView(imageView, 0, params);
        imageView.setImageBitmap(bitmap);
    }
}
