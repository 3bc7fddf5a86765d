/*
 * Downloads the popup's image on a background thread and hands the decoded bitmap to ImageShowTask
 * through the shared main handler. A failure, a non-200 response or an undecodable body leaves
 * bitmap null, so nothing is shown and the popup keeps only its label.
 */
package app.live.stream;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class ImageLoadTask implements Runnable {
    final AdPopupWindow popup;
    final Context context;

    ImageLoadTask(AdPopupWindow popup, Context context) {
        this.popup = popup;
        this.context = context;
    }

    @Override
    public final void run() {
        HttpURLConnection connection = null;
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            URL url = new URL(popup.imageUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();
            int responseCode = connection.getResponseCode();
            // Returning here skips decoding; the finally block still closes the connection.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                return;
            }
            is = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e2) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (bitmap != null) {
            // The image view is added on the main thread, if its handler exists
            MainHandlerHolder holder = MainHandlerHolder.getInstance();
            ImageShowTask showTask = new ImageShowTask(popup, context, bitmap);
            // The show task is dropped if the shared handler has not been created yet.
            if (holder.handler != null) {
                holder.handler.post(showTask);
            }
        }
    }
}
