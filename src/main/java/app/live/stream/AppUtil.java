/*
 * Static helper that hands an uninstall request for a package to the system as an ACTION_DELETE
 * intent; the system then asks the user to confirm.
 */
package app.live.stream;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class AppUtil {

    private AppUtil() {
    }

    /**
     * Asks the system to uninstall the named package, the old app the popups' prompt names.
     */
    public static void confirm(String packageName, Context context) {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        // NEW_TASK is needed because the context may be an application rather than an activity,
        // and starting an activity from a non-activity context requires it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
