package app.live.stream;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.net.URL;

/**
 * Downloads the popup image off the main thread and hands the decoded bitmap to ImageShowTask.
 */
final class ImageLoadTask implements Runnable {
    final AdPopupWindow popup;
    final Context context;

    ImageLoadTask(AdPopupWindow popup, Context context) {
        this.popup = popup;
        this.context = context;
    }

    @Override
    public final void run() {
        Bitmap bitmap = null;
        try {
            // Any status but 200 leaves the popup with only its dimmed background and countdown.
            byte[] body = StreamRequester.fetch(new URL(popup.imageUrl));
            if (body != null) {
                bitmap = BitmapFactory.decodeByteArray(body, 0, body.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed decode leaves bitmap null and nothing is posted. When the shared handler is
        // null, the bitmap is dropped as well.
        if (bitmap != null) {
            // The image view is added on the main thread, if its handler exists
            MainHandlerHolder holder = MainHandlerHolder.getInstance();
            ImageShowTask showTask = new ImageShowTask(popup, context, bitmap);
            if (holder.handler != null) {
                holder.handler.post(showTask);
            }
        }
    }
}
