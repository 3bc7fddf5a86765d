/*
 * Shows a short toast from code that has no context, by asking android.app.ActivityThread through
 * reflection for the current Application and passing that to Toast.
 */
package app.live.stream;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a short toast through the running application, so callers need no context.
 */
public final class Toaster {

    private Toaster() {
    }

    public static void show(String text) {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            // currentApplication is static, so invoke takes null as its receiver.
            Context application = (Context) activityThread.getMethod("currentApplication").invoke(null);
            Toast.makeText(application, text, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // Any reflection or toast failure is printed and nothing is shown; the caller never
            // sees an exception.
            e.printStackTrace();
        }
    }
}
