/*
 * Reads the stream_id query parameter from a URL and tells PromotionManager of a stream switch
 * when that id differs from the current one or no promotion URL is set.
 */
package app.live.stream;

import android.content.Context;
import android.text.TextUtils;

import java.net.URI;
import java.net.URL;

final class StreamIdParseTask implements Runnable {
    final String url;
    final Context context;

    StreamIdParseTask(String url, Context context) {
        this.url = url;
        this.context = context;
    }

    @Override
    public final void run() {
        // A URL with no query makes getQuery() null and ends the run in the empty catch. A
        // parameter without "=" is skipped.
        try {
            URL url = new URL(this.url);
            URI uri = url.toURI();
            String query = uri.getQuery();
            String[] params = query.split("&");
            String streamId = "";
            for (String param : params) {
                int index = param.indexOf("=");
                if (index < 0) {
                    continue;
                }
                String key = param.substring(0, index);
                String value = param.substring(index + 1);
                if (key.equals("stream_id")) {
                    streamId = value;
                    break;
                }
            }

            // A missing or empty stream_id does nothing.
            if (!TextUtils.isEmpty(streamId)) {
                if (!TextUtils.equals(streamId, PromotionManager.currentStreamId) || TextUtils.isEmpty(PromotionManager.promoUrl)) {
                    PromotionManager.onStreamSwitch(streamId, context);
                }
            }
        } catch (Exception e) {
        }
    }
}
